/*
 * Shows the entries of an archive whose path arrives in the "VT" extra, and extracts chosen
 * entries either to a scratch folder for viewing or to a folder the user picks. onCreate picks a
 * reader by file extension. Each reader fills two parallel lists, short display names and full
 * entry paths, and then calls createListing, which turns every name into exactly one icon row.
 * Rows, names and paths therefore share an index, and targetSelection is what links a tapped row
 * back to its archive entry in extractEntry. Extract results and viewer launches come back through
 * onActivityResult, steered by the request code and by TaskController.
 */
package com.renvatec.x.su.fbs;

import static com.renvatec.x.su.fbs.choose_directory.shellQuote;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.renvatec.x.su.fbs.iconifiedlist.IconifiedText;
import com.renvatec.x.su.fbs.iconifiedlist.IconifiedTextListAdapter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ViewCompressed extends Activity {
	/**
	 * Archive path with a leading "/" added in onCreate; extractEntry picks the archive format
	 * from this, not from its archive argument.
	 */
	String VT;
	private ListView listView;
	/**
	 * Last path segment of each entry, shown to the user; index i matches zipEntryPaths and
	 * directoryEntries.
	 */
	private List<String> zipContentsView;
	/**
	 * Full entry paths, used both to drop duplicate prefixes while reading and to find the entry
	 * to extract.
	 */
	private List<String> zipEntryPaths = new ArrayList<String>();
	/**
	 * One list row per zipContentsView item, in the same order, so a list position indexes all
	 * three lists.
	 */
	private List<IconifiedText> directoryEntries = new ArrayList<IconifiedText>();
	Checker chkEnd = new Checker();
	private Button exitNow, exSingle, exAll;
	private String zipTitleBar;
	/**
	 * targetSelection is the last clicked or selected row. single_all holds the request code of
	 * the folder picker that was last opened.
	 */
	private int targetSelection, single_all;
	/**
	 * Target folder for single-entry extraction, read in onActivityResult.
	 */
	public static String saveToPath;
	/**
	 * ACTIVITY_SINGLE and ACTIVITY_ALL are folder-picker request codes; ACTIVITY_CREATE is used
	 * for processing and viewer activities.
	 */
	private static final int ACTIVITY_SINGLE = 0;
	private static final int ACTIVITY_ALL = 1;
	private static final int ACTIVITY_CREATE = 2;
	String fff=null;
	private static final int EX_FILE = Menu.FIRST;
	private static final int EX_ALL = Menu.FIRST + 1;
	/**
	 * 1 means a text view was started, so the next result should open txtView. It is reset to 0
	 * when that result arrives.
	 */
	private int TaskController = 0;
	ProgressDialog myProgressDialog2;


	/** Called when the activity is first created. */
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.zip_contents);
		zipContentsView = new ArrayList<String>();
		zipContentsView.clear();
		listView = (ListView) findViewById(R.id.zip_list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onClick(View v) {
			}

			public void onItemClick(AdapterView<?> parent, View view,
					int selection, long id) {
					// Must be set before BrowseTO, because extractEntry matches the entry by
					// targetSelection rather than by its selection argument.
					targetSelection = selection;
					BrowseTO(selection);
			}
		});
		listView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(
					AdapterView<?> parent,
					View view, int position, long id) {
				// Keeps targetSelection current when the row is chosen with keys or trackball
				// instead of a tap.
				targetSelection = position;
			}

			public void onNothingSelected(
					AdapterView<?> parent) {
			}
		});
		exitNow = (Button) findViewById(R.id.exit);
		exitNow.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SUEXEC exeScript = new SUEXEC();
				// Removes the scratch folder that tapped entries are extracted into; finish() runs
				// without waiting for the command.
				exeScript.xCmd = "rm -R /sdcard/tmpZip";
				exeScript.executeThread.start();
				finish();
			}
		});
		exSingle = (Button) findViewById(R.id.extract_single);
		exSingle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				chooseSingleFolder();
			}
		});

		exAll = (Button) findViewById(R.id.extract_all);
		exAll.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				chooseAllFolder();
			}
		});

		// UI Header
		Bundle b = getIntent().getExtras();
		// Example: extra "sdcard/a.zip" gives VT "/sdcard/a.zip" and the title "a.zip". An
		// extension not listed below runs no reader, so the list stays empty.
		VT = "/" + b.getString("VT");
		zipTitleBar = VT.substring(VT.lastIndexOf("/") + 1);
		setTitle(zipTitleBar);
		// Check for type Archive
		if (VT.endsWith(".zip") || VT.endsWith(".apk")) {
			readZipFile(VT);
		} else {
			if (VT.endsWith(".jar")) {
				readJarFile(VT);
			} else if (VT.endsWith(".tar")) {
				readTARFile(VT);
			} else if (VT.endsWith(".rar")) {
				readRARfile(VT);
			}
		}
	}

	/**
	 * Returning true consumes every key, Back included, so the Exit button is the way to leave.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return true;
	}

	/*
	 * Lists the entries of a tar archive and adds them to the listing.
	 */
	private void readTARFile(String fileName) {
		SUEXEC exeScript = new SUEXEC();
		// Lists the archive through a root shell; join() makes scriptOutput complete before it is
		// split.
		exeScript.xCmd = "tar -tf " + shellQuote(fileName);
		exeScript.executeThread.start();
		try {
			exeScript.executeThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		String[] zipEntryName = exeScript.scriptOutput.split("\n");
		for (String currentFile : zipEntryName) {
			// Each output line serves as both display name and path, and repeated lines are added
			// once.
			if (!zipContentsView.contains(currentFile)) {
				zipContentsView.add(currentFile);
				zipEntryPaths.add(currentFile);
			}
		}
		try {
			createListing();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/*
	 * Reads the entries of a zip file and adds their path parts to the listing.
	 */
	private void readZipFile(String fileName) {
		try {
			ZipFile zipFile = new ZipFile(fileName);
			for (Enumeration<? extends ZipEntry> e = zipFile.entries(); e
					.hasMoreElements();) {
				ZipEntry entry = e.nextElement();
				// Every path prefix becomes its own row. Example: "res/drawable/icon.png" adds
				// "res", "res/drawable" and "res/drawable/icon.png" with names "res", "drawable",
				// "icon.png". A trailing "/" yields no empty part, because split drops trailing
				// empty strings.
				String[] zipEntryName = entry.getName().split("/");
				String entryPath = "";
				for (String currentFile : zipEntryName) {
					entryPath += currentFile;
					if (!zipEntryPaths.contains(entryPath)) {
						zipContentsView.add(currentFile);
						zipEntryPaths.add(entryPath);
					}
					// The separator is appended after the contains check, so stored prefixes never
					// end in "/".
					entryPath += "/";
				}
			}
			zipFile.close();
		} catch (IOException e) {
			System.out.println("An IOException occurred: " + e.getMessage());
		}
		try {
			createListing();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/*
	 * Reads the entries of a jar file and adds their path parts to the listing.
	 */
	private void readJarFile(String fileName) {
		try {
			JarFile jarFile = new JarFile(fileName);
			for (Enumeration<JarEntry> e = jarFile.entries(); e
					.hasMoreElements();) {
				JarEntry entry = e.nextElement();
				String[] zipEntryName = entry.getName().split("/");
				String entryPath = "";
				for (String currentFile : zipEntryName) {
					entryPath += currentFile;
					if (!zipEntryPaths.contains(entryPath)) {
						zipContentsView.add(currentFile);
						zipEntryPaths.add(entryPath);
					}
					entryPath += "/";
				}
			}
			jarFile.close();
		} catch (IOException e) {
			System.out.println("An IOException occurred: " + e.getMessage());
		}
		try {
			createListing();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/*
	 * Reads the entries of a rar file and adds their path parts to the listing.
	 */
	private void readRARfile(String fileName) {
		RARFile rarfile = null;
		try {
			rarfile = new RARFile(fileName);
		} catch (IOException e1) {
			e1.printStackTrace();
			return;
		}
		for (Enumeration<RAREntry> e = rarfile.entries(); e
				.hasMoreElements();) {
			RAREntry entry = e.nextElement();
			// Same prefix walk as the zip reader, but RAR names are split on backslash and rebuilt
			// with it.
			String[] zipEntryName = entry.getName().split("\\\\");
			String entryPath = "";
			for (String currentFile : zipEntryName) {
				entryPath += currentFile;
				if (!zipEntryPaths.contains(entryPath)) {
					zipContentsView.add(currentFile);
					zipEntryPaths.add(entryPath);
				}
				entryPath += "\\";
			}
		}

		try {
			createListing();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void createListing() throws IOException {
		Drawable currentIcon;
		// A name without a dot is shown as "Dir: name" with a folder icon, whatever the entry
		// really is; ".x" gives index 0 only when the name has no dot. Otherwise the first
		// matching ending list picks the icon.
		for (int i = 0; i < zipContentsView.size(); i++) {
			// Controls the Icon icon
			if (("." + zipContentsView.get(i)).lastIndexOf(".") == 0) {
				// folder Icon
				currentIcon = getResources().getDrawable(R.drawable.folder);
				// The "Dir: " prefix is what BrowseTO checks to skip extraction.
				directoryEntries.add(new IconifiedText("",
								("Dir: " + zipContentsView.get(i)),
								currentIcon));
			}else if (chkEnd.chkEnding(zipContentsView.get(i),
					getResources().getStringArray(
							R.array.fileEndingImage))) {
				// Fileview Icon
				currentIcon = getResources().getDrawable(R.drawable.image);
				directoryEntries.add(new IconifiedText("",
								zipContentsView.get(i), currentIcon));
			} else if (chkEnd.chkEnding(zipContentsView.get(i),
					getResources().getStringArray(
							R.array.fileEndingWebText))) {
				// Fileview Icon
				currentIcon = getResources().getDrawable(R.drawable.webtext);
				directoryEntries.add(new IconifiedText("",
								zipContentsView.get(i), currentIcon));
			} else if (chkEnd.chkEnding(zipContentsView.get(i),
					getResources().getStringArray(
							R.array.fileEndingText))) {
				// Fileview Icon
				currentIcon = getResources().getDrawable(R.drawable.text);
				directoryEntries.add(new IconifiedText("",
								zipContentsView.get(i), currentIcon));
			} else if (chkEnd.chkEnding(zipContentsView.get(i),
					getResources().getStringArray(
							R.array.fileEndingPackage))) {
				// Fileview Icon
				currentIcon = getResources().getDrawable(R.drawable.packed);
				directoryEntries.add(new IconifiedText("",
								zipContentsView.get(i), currentIcon));
			} else if (chkEnd.chkEnding(zipContentsView.get(i),
					getResources().getStringArray(
							R.array.fileEndingVideo))) {
				// Fileview Icon
				currentIcon = getResources().getDrawable(R.drawable.video);
				directoryEntries.add(new IconifiedText("",
								zipContentsView.get(i), currentIcon));
			} else if (chkEnd.chkEnding(zipContentsView.get(i),
					getResources().getStringArray(
							R.array.fileEndingAudio))) {
				// Fileview Icon
				currentIcon = getResources().getDrawable(R.drawable.audio);
				directoryEntries.add(new IconifiedText("",
								zipContentsView.get(i), currentIcon));
			} else if (chkEnd.chkEnding(zipContentsView.get(i),
					getResources().getStringArray(
							R.array.fileEndingPDF))) {
				// Fileview Icon
				currentIcon = getResources().getDrawable(R.drawable.pdf);
				directoryEntries.add(new IconifiedText("",
								zipContentsView.get(i), currentIcon));
			}else if (chkEnd.chkEnding(zipContentsView.get(i),
					getResources().getStringArray(
							R.array.fileEndingSettings))) {
				// Settings Icon
				currentIcon = getResources().getDrawable(R.drawable.config);
				directoryEntries.add(new IconifiedText("",
								zipContentsView.get(i), currentIcon));
			} else if (chkEnd.chkEnding(zipContentsView.get(i),
					getResources().getStringArray(
							R.array.fileEndingAPK))) {
				// APK Icon
				currentIcon = getResources().getDrawable(R.drawable.apk);
				directoryEntries.add(new IconifiedText("",
								zipContentsView.get(i), currentIcon));
			} else if (chkEnd.chkEnding(zipContentsView.get(i),
					getResources().getStringArray(
							R.array.fileEndingShell))) {
				// BASH Icon
				currentIcon = getResources().getDrawable(R.drawable.cmd0);
				directoryEntries.add(new IconifiedText("",
								zipContentsView.get(i), currentIcon));
			} else if (chkEnd.chkEnding(zipContentsView.get(i),
					getResources().getStringArray(
							R.array.fileEndingDB))) {
				// DB Icon
				currentIcon = getResources().getDrawable(R.drawable.sql);
				directoryEntries.add(new IconifiedText("",
								zipContentsView.get(i), currentIcon));
			} else if (chkEnd.chkEnding(zipContentsView.get(i),
					getResources().getStringArray(
							R.array.fileEndingFont))) {
				// Font Icon
				currentIcon = getResources().getDrawable(R.drawable.ttf);
				directoryEntries.add(new IconifiedText("",
								zipContentsView.get(i), currentIcon));
			} else { // Unknown
				// Always true here, since dotless names took the first branch, so every name gets
				// exactly one row and indexes stay aligned.
				if (("." + zipContentsView.get(i)).lastIndexOf(".") != 0) {
					currentIcon = getResources().getDrawable(R.drawable.config);
					directoryEntries.add(new IconifiedText("",
									zipContentsView.get(i), currentIcon));
				}
			}
		}
		// The adapter is rebuilt from the full directoryEntries list after all rows are added.
		IconifiedTextListAdapter itla = new IconifiedTextListAdapter(this);
		itla.setListItems(directoryEntries);
		listView.setAdapter(itla);
		listView.setSelector(getResources().getDrawable(
				R.drawable.menu_listener4));
	}

	/**
	 * Rows marked as directories are ignored. Any other row is extracted to /sdcard/tmpZip/ in
	 * mode 0, which then opens it.
	 */
	private void BrowseTO(int selection) {
		try {
			// Directory entries are not extracted
			if (!directoryEntries.get(selection).getText()
					.startsWith("Dir: ")) {
				System.out.println(VT);
				System.out.println(directoryEntries.get(selection).getText());
				extractEntry(VT,
						directoryEntries.get(selection).getText(),0,"/sdcard/tmpZip/");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private String txtPth;
	private String mMime;

	/**
	 * Path and MIME type are kept in fields because startProcessing and onActivityResult read them
	 * later. matches() with these plain words acts as an equality test.
	 */
	private void startSubView(String acApp, String acMime, String vt) {
		txtPth = vt;
		mMime = acMime;
		// Task 1 opens the extracted file in an external viewer, and txtView follows on return.
		// Task 2 hands the path to DialogProcess.
		if (acApp.matches("ReadableText")) {
				startProcessing("cat " + shellQuote(vt), R.anim.text_edit, "", 1);
		} else if (acApp.matches("ZipArchive")) {
			startProcessing(vt, R.anim.unzip, "", 2);
		} else if (acApp.matches("WebText")) {
			Intent i = new Intent(this, webView.class);
			Bundle b = new Bundle();
			b.putString("VT", vt);
			b.putString("PT", vt);
			i.putExtras(b);
			startActivity(i);
		} else {
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setDataAndType(Uri.fromFile(new File(vt)),
					acMime);
			startActivity(i);
		}
	}

	/**
	 * wtd, wts, keepContext and taskS travel as the extras "process", "anime", "sContext" and
	 * "TaskControl". Every result comes back with request code ACTIVITY_CREATE.
	 */
	private void startProcessing(String wtd,int wts,String keepContext,int taskS) {
		TaskController = taskS;
		Intent i;
		// Task 1 sends an ACTION_VIEW intent; every other task goes to DialogProcess.
		if (TaskController==1) {
			i = new Intent(Intent.ACTION_VIEW);
		}else{
			i = new Intent(ViewCompressed.this, DialogProcess.class);
		}
		Bundle b = new Bundle();
		b.putString("process", wtd);
		b.putString("sContext", keepContext);
		b.putInt(
				"anime", wts);
		b.putInt("TaskControl", taskS);
		i.putExtras(b);
		// Needs txtPth and mMime from startSubView, so only calls made through startSubView should
		// use task 1.
		if (TaskController==1) {
			i.setDataAndType(Uri.fromFile(new File(txtPth)),
				mMime);
		}
		startActivityForResult(i,
				ACTIVITY_CREATE);
	}

	/**
	 * Runs for every returned activity. The TaskController check does not look at requestCode, and
	 * ACTIVITY_CREATE results match neither extraction branch below.
	 */
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		try {
		Bundle b = new Bundle();
		if (TaskController==1) {
			TaskController=0;
			// An empty rawSource ends handling here; otherwise txtView gets the extracted path and
			// the raw text.
			if (SUFBS.rawSource.matches("")) {
				return;
			} else {
				Intent i = new Intent(this, txtView.class);
				try {
					b.putString("VT", txtPth);
					b.putString("RAW", SUFBS.rawSource);
					i.putExtras(b);
					startActivityForResult(i, ACTIVITY_CREATE);
				} catch (NullPointerException e) {
					return;
				}
			}
		}
		//Read and save
		if (requestCode == ACTIVITY_SINGLE && resultCode == RESULT_OK) {
			// The picker result carries no entry, so the row is taken from targetSelection and
			// written into saveToPath in mode 1, which only shows a toast.
			String selectedFileString = directoryEntries.get(targetSelection)
					.getText();
			try {
				extractEntry(VT,selectedFileString,1,saveToPath);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Extract-all passes the archive path to DialogProcess as task 3.
		if (requestCode == ACTIVITY_ALL && resultCode == RESULT_OK) {
			startProcessing(VT,R.anim.zip,"",3);
		}
		}catch(NullPointerException e){
			// A NullPointerException anywhere in this handler is ignored and the result is
			// dropped.
			;
		}
	}

	/**
	 * Reads a whole file into one array sized from file.length() cast to int.
	 */
	public static byte[] getBytesFromFile(File file) throws IOException {
		InputStream is = new FileInputStream(file);
		// Get the size of the file
		long length = file.length();
		// You cannot create an array using a long type.
		// It needs to be an int type.
		byte[] bytes = new byte[(int) length];
		// Read in the bytes
		int offset = 0;
		int numRead = 0;
		// read() may return fewer bytes than asked, so it loops until the array is full or the
		// stream ends (-1).
		while (offset < bytes.length
				&& (numRead = is.read(bytes, offset, bytes.length - offset)) >= 0) {
			offset += numRead;
		}
		// Ensure all the bytes have been read in
		if (offset < bytes.length) {
			// Reached when the stream ended before length bytes, for example if the file shrank
			// after length() was taken.
			throw new IOException("Could not completely read file "
					+ file.getName());
		}
		// Close the input stream and return bytes
		is.close();
		return bytes;
	}

	/**
	 * Creates the target folder, then copies the entry whose full path is
	 * zipEntryPaths[targetSelection]. The copy is named saveToPathF + selectedFileString, so
	 * "res/drawable/icon.png" lands as "/sdcard/tmpZip/icon.png". Mode 0 opens the copy; mode 1
	 * shows a toast. Returns the 1024-byte copy buffer.
	 */
	public byte[] extractEntry(String archive,String selectedFileString, int mode, String saveToPathF) throws IOException{
		new File(saveToPathF).mkdirs();
		ZipFile zf = null;
		RARFile rarfile = null;
		Enumeration e;
		if (VT.endsWith(".rar")) {
			rarfile = new RARFile(archive);
			e = rarfile.entries();
		} else if (VT.endsWith(".tar")) {
			// tar extracts the named entry into saveToPathF itself, keeping its subfolders. The
			// listing line is the full path, so the mode-0 path below matches where tar wrote it.
			SUEXEC exeScript = new SUEXEC();
			exeScript.xCmd = "tar -xf " + shellQuote(archive) + " -C "
					+ shellQuote(saveToPathF) + " " + shellQuote(selectedFileString);
			exeScript.executeThread.start();
			try {
				exeScript.executeThread.join();
			} catch (InterruptedException ie) {
				ie.printStackTrace();
			}
			// An empty enumeration skips the copy loop, since tar has already written the file.
			e = Collections.emptyEnumeration();
		} else {
			zf = new ZipFile(archive);
			e = zf.entries();
		}
		byte[] buf = new byte[1024];
		String vtFileString;
		while (e.hasMoreElements()) {
			ZipEntry ze = (ZipEntry) e.nextElement();
			if (ze.getName().equals(zipEntryPaths.get(targetSelection))) {
				// Any earlier file of the same name is overwritten.
				FileOutputStream fout = new FileOutputStream(saveToPathF
						+ selectedFileString);
				// zf is null only for RAR, so the stream comes from whichever archive object was
				// opened.
				InputStream in = (zf == null) ? rarfile.getInputStream(ze) : zf.getInputStream(ze);
				int c;
				while (true) {
					// Copies in 1024-byte chunks until read returns -1.
					c = in.read(buf, 0, 1024);
					if (c <= -1) {
						break;
					}
					fout.write(buf, 0, c);
				}
				in.close();
				fout.close();
			}
		}
		if (zf != null) {
			zf.close();
		}
		// FileHandler maps the extracted path to an app kind and a MIME type, which startSubView
		// uses to choose a viewer.
		if (mode == 0) {
			vtFileString = saveToPathF + selectedFileString;
			FileHandler FH = new FileHandler();
			FH.openFile(vtFileString);
			startSubView(FH.AcApp, FH.AcMime, vtFileString);
		} else if (mode == 1) {
			Toast.makeText(
					this,
					selectedFileString + " Successfully extracted.",
					Toast.LENGTH_LONG).show();
		}
		return buf;
	}

	private void chooseSingleFolder() {
		// The request code is what onActivityResult uses to tell single extraction from
		// extract-all.
		single_all = ACTIVITY_SINGLE;
		Intent i = new Intent(this, extract_directory.class);
		// Activity returns an result if called with startActivityForResult
		startActivityForResult(i, single_all);
	}
	private void chooseAllFolder() {
		single_all = ACTIVITY_ALL;
		Intent i = new Intent(this, extract_directory.class);
		// Activity returns an result if called with startActivityForResult
		startActivityForResult(i, single_all);
	}

	/**
	 * Adds two items with ids EX_FILE and EX_ALL, titled "zip" and "unzip".
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(0, EX_FILE, 0, "zip");
		menu.add(0, EX_ALL, 0, "unzip");
		return true;
	}
	
	/**
	 * Walks the components of "/sdcard/" + parentName and calls mkdir for each prefix in turn,
	 * because mkdir creates only the last level. parent itself is made on any pass where it is
	 * still missing.
	 */
	private void createParentHierarchy(String parentName) throws IOException {
		File parent = new File("/sdcard/" + parentName);

		String[] parentsStrArr = parent.getAbsolutePath().split(
				File.separator == "/" ? "/" : "\\\\");

		for (int i = 0; i < parentsStrArr.length; i++) {
			StringBuffer currParentPath = new StringBuffer();
			for (int j = 0; j < i; j++) {
				currParentPath.append(parentsStrArr[j] + File.separator);
			}

			File currParent = new File("/sdcard/" + currParentPath.toString());

			if (!currParent.isDirectory()) {
				currParent.mkdir();
			}
			if (!parent.isDirectory()) {
				parent.mkdir();
			}
		}
	}
}
