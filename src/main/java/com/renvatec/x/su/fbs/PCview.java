/*
 * The tab's SMB location is held in statics: the host in mHost and credentials in userAuth, both
 * chosen in onResume from the ConnectionWizard profile for the current SSID, and the path below
 * the host in rewind. loadPCView runs traverse on a worker thread, which refills pclist through
 * PCEstb. outputX then turns pclist into rows for the shared adapter list. Copy and paste are
 * coordinated through SUFBS fields (pcContext, sContext, rDy, uCCP) shared with the Device tab.
 * Bookmarks and the home folder are stored with PCBookMarker under the key profile() builds.
 */
package com.renvatec.x.su.fbs;

import static com.renvatec.x.su.fbs.choose_directory.shellQuote;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.renvatec.x.su.fbs.iconifiedlist.IconifiedText;
import com.renvatec.x.su.fbs.iconifiedlist.IconifiedTextListAdapter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jcifs.Config;
import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbFile;

/** The PC tab: browses the SMB shares of the current Wi-Fi profile's host. */
public class PCview extends Activity {

	/**
	 * PASTE_ID is used by both the context menu and the options menu, and both lead to paste().
	 */
	private static final int COPY_ID = Menu.FIRST;
	private static final int PASTE_ID = Menu.FIRST + 1;
	private static final int BOOKMARK_ID = Menu.FIRST + 2;
	private static final int HOME_ID = Menu.FIRST + 3;
	private static final int BOOKMARKS_ID = Menu.FIRST + 4;
	private static final int GOHOME_ID = Menu.FIRST + 5;
	private static final int RESET_HOME_ID = Menu.FIRST + 6;
	private static final int CLEAR_BOOKMARKS_ID = Menu.FIRST + 7;
	private static final int CONNECTIONS_ID = Menu.FIRST + 8;
	private static final int REFRESH_ID = Menu.FIRST + 9;
	/**
	 * This request code marks the PCviewBooks result in onActivityResult.
	 */
	private static final int ACTIVITY_BOOKMARKS = 1;

	/** Icons by file ending, in SUFBS's order. */
	private static final int[][] ENDING_ICONS = {
			{ R.array.fileEndingImage, R.drawable.image },
			{ R.array.fileEndingWebText, R.drawable.webtext },
			{ R.array.fileEndingText, R.drawable.text },
			{ R.array.fileEndingPackage, R.drawable.packed },
			{ R.array.fileEndingVideo, R.drawable.video },
			{ R.array.fileEndingAudio, R.drawable.audio },
			{ R.array.fileEndingPDF, R.drawable.pdf },
			{ R.array.fileEndingSettings, R.drawable.config },
			{ R.array.fileEndingAPK, R.drawable.apk },
			{ R.array.fileEndingShell, R.drawable.cmd0 },
			{ R.array.fileEndingDB, R.drawable.sql },
			{ R.array.fileEndingFont, R.drawable.ttf } };

	/**
	 * smbCpFrom holds the full SMB path of the item picked with Copy.
	 */
	static String smbCpFrom = "";
	/**
	 * multiProf holds the profile's host part. While it is "", onResume looks the profile up by
	 * SSID alone.
	 */
	static String multiProf = "";
	static String nwName = "";
	static String mHost = "";
	/**
	 * rewind is "" at the host root. Otherwise it is a path of folder names, each ending in "/".
	 */
	static String rewind = "";
	static List<String> multiCP = new ArrayList<String>();
	static List<String> pclist = new ArrayList<String>();
	static List<String> hiddenFile3 = new ArrayList<String>();
	/**
	 * When true, the next bookmarks result skips the reload, and it is reset after that.
	 */
	static boolean backOut = false;
	/**
	 * The account stays anonymous until onResume finds a stored profile.
	 */
	static NtlmPasswordAuthentication userAuth = NtlmPasswordAuthentication.ANONYMOUS;

	private ListView listView;
	private List<IconifiedText> directoryEntries = new ArrayList<IconifiedText>();
	private IconifiedTextListAdapter itla;
	private Checker chkEnd = new Checker();
	/**
	 * Both database helpers are opened and closed around each single use.
	 */
	ConnectionWizard connLogger = new ConnectionWizard(this);
	PCBookMarker assignBM = new PCBookMarker(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pc_list);
		// These jcifs settings are made before this activity creates any SmbFile.
		Config.setProperty("jcifs.encoding", "Cp1252");
		Config.setProperty("jcifs.smb.lmCompatibility", "3");
		Config.setProperty("jcifs.netbios.hostname", "AndroidPhone");

		listView = (ListView) findViewById(R.id.ListMe);
		listView.setOnCreateContextMenuListener(this);
		itla = new IconifiedTextListAdapter(this);
		// The adapter holds this same list object, so outputX's edits appear after
		// notifyDataSetChanged.
		itla.setListItems(directoryEntries);
		listView.setAdapter(itla);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int selection, long id) {
				BrowseTO(directoryEntries.get(selection).getText());
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		// The SSID is read on every resume, so joining another network selects that network's
		// profile.
		nwName = wifi.getConnectionInfo().getSSID();
		connLogger.open();
		// The first lookup uses the SSID alone. Once multiProf is set, the lookup key is "SSID ~
		// host".
		Cursor curNum = multiProf.matches("") ? connLogger.fetchCurrent(nwName, "SSIDname")
				: connLogger.fetchCurrent(nwName + " ~ " + multiProf, "Profid");
		// With no matching profile, the connection editor opens and nothing is listed.
		if (curNum.getCount() == 0) {
			curNum.close();
			connLogger.close();
			startActivity(new Intent(this, newConn.class));
			return;
		}
		mHost = curNum.getString(curNum.getColumnIndexOrThrow("SSIDip"));
		multiProf = mHost.replace("smb://", "").replace("/", "");
		userAuth = new NtlmPasswordAuthentication(null,
				curNum.getString(curNum.getColumnIndexOrThrow("SSIDid")),
				curNum.getString(curNum.getColumnIndexOrThrow("SSIDpass")));
		curNum.close();
		connLogger.close();
		loadPCView();
	}

	private String profile() {
		return nwName + " ~ " + multiProf;
	}

	/** Runs the job on a worker thread behind a progress dialog, then shows the listing. */
	private void inBackground(String msg, final Runnable job) {
		// The job runs on a worker thread. The dialog is dismissed and outputX runs on the UI
		// thread, because both touch views.
		final ProgressDialog dialog = ProgressDialog.show(this, "Please Wait...", msg, true);
		new Thread() {
			public void run() {
				job.run();
				runOnUiThread(new Runnable() {
					public void run() {
						dialog.dismiss();
						outputX();
					}
				});
			}
		}.start();
	}

	private void traverse() {
		// pclist is emptied before each walk, so it never mixes two listings.
		pclist.clear();
		try {
			new PCEstb().TraverseSMB(new SmbFile(mHost + rewind, userAuth), 1, 0);
		} catch (IOException e) {
			// On failure, the exception's text becomes the only row shown.
			pclist.add(e.toString());
		}
	}

	private void loadPCView() {
		inBackground("Syncing Files", new Runnable() {
			public void run() {
				traverse();
			}
		});
	}

	private void outputX() {
		directoryEntries.clear();
		String path = mHost + rewind;
		// The ".. " row appears only below the host root.
		if (!rewind.matches("")) {
			directoryEntries.add(new IconifiedText(path, ".. ",
					getResources().getDrawable(R.drawable.uponelevel)));
		}
		for (String entry : pclist) {
			// IPC$ is never listed.
			if (entry.endsWith("IPC$/")) {
				continue;
			}
			String name = entry.replace(path, "");
			int icon = R.drawable.config;
			if (name.endsWith("/")) {
				icon = R.drawable.folder;
			} else {
				// The first ending array that matches decides the icon, in ENDING_ICONS order. A
				// file with no match keeps the config icon.
				for (int[] endingIcon : ENDING_ICONS) {
					if (chkEnd.chkEnding(name, getResources().getStringArray(endingIcon[0]))) {
						icon = endingIcon[1];
						break;
					}
				}
			}
			directoryEntries.add(new IconifiedText(path, name, getResources().getDrawable(icon)));
		}
		itla.notifyDataSetChanged();
	}

	private void goUp() {
		// The search starts before the trailing "/". "a/b/" becomes "a/", and "a/" finds no slash
		// and becomes "".
		rewind = rewind.substring(0, rewind.lastIndexOf("/", rewind.length() - 2) + 1);
		loadPCView();
	}

	private void BrowseTO(String name) {
		if (name.matches(".. ")) {
			goUp();
		} else if (name.endsWith("/")) {
			// A folder name keeps its trailing "/", so rewind stays "/"-terminated.
			rewind = rewind + name;
			loadPCView();
		} else {
			FileHandler FH = new FileHandler();
			FH.openFile(name);
			// Only readable text and web text open, in PCtxtView. Other files do nothing.
			if (FH.AcApp.matches("ReadableText") || FH.AcApp.matches("WebText")) {
				// This flag is set before PCtxtView starts, so it is already true when PCtxtView
				// opens on the SMB path and name it is given.
				SUFBS.cur_pc_dev = true;
				Intent i = new Intent(this, PCtxtView.class);
				Bundle b = new Bundle();
				b.putString("smbFilePath", mHost + rewind);
				b.putString("smbFileName", name);
				i.putExtras(b);
				startActivity(i);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// At the host root, Back is handed to ViewHandler's seek bar. Below the root, it goes
			// up one folder. Back is always consumed here.
			if (rewind.matches("")) {
				ViewHandler.mSeekBar.setProgress(1);
			} else {
				goUp();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		// info.id is taken as the row index; this works because the adapter's getItemId returns
		// the position.
		String name = directoryEntries.get((int) ((AdapterView.AdapterContextMenuInfo) menuInfo).id).getText();
		if (!name.matches(".. ")) {
			menu.setHeaderTitle(name);
			menu.add(0, COPY_ID, 0, "Copy");
			// Paste is shown only while SUFBS.pcContext holds a device item.
			menu.add(0, PASTE_ID, 0, "Paste").setVisible(!SUFBS.pcContext.matches(""));
			menu.add(0, BOOKMARK_ID, 0, "Create Bookmark");
			// Set as Home is offered for folders only.
			menu.add(0, HOME_ID, 0, "Set as Home").setVisible(name.endsWith("/"));
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		String name = directoryEntries.get((int) ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).id).getText();
		switch (item.getItemId()) {
		case COPY_ID:
			// Copy records the full SMB path and sets SUFBS.rDy. It clears SUFBS.sContext, the
			// other copy source field.
			smbCpFrom = mHost + rewind + name;
			SUFBS.sContext = "";
			SUFBS.rDy = true;
			return true;
		case PASTE_ID:
			paste();
			return true;
		case BOOKMARK_ID:
			assignBM.open();
			assignBM.createBookMark(profile(), name.replace("'", "~~~"),
					(mHost + rewind + name).replace("'", "~~~"));
			assignBM.close();
			Toast.makeText(this, "Bookmark Added.", Toast.LENGTH_LONG).show();
			return true;
		case HOME_ID:
			assignBM.open();
			// Home is stored as a path below mHost, so Home assigns it straight to rewind.
			assignBM.createHome(profile(), rewind + name);
			assignBM.close();
			Toast.makeText(this, "Home Directory Set.", Toast.LENGTH_LONG).show();
			return true;
		}
		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(0, PASTE_ID, 0, R.string.paste_file);
		menu.add(0, BOOKMARKS_ID, 0, "Bookmarks");
		menu.add(0, GOHOME_ID, 0, "Home");
		menu.add(0, RESET_HOME_ID, 0, "Reset Home");
		menu.add(0, CLEAR_BOOKMARKS_ID, 0, "Clear Bookmarks");
		menu.add(0, CONNECTIONS_ID, 0, "Connections");
		menu.add(0, REFRESH_ID, 0, "Refresh");
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// Paste's visibility is recomputed each time the menu is shown.
		menu.findItem(PASTE_ID).setVisible(!SUFBS.pcContext.matches(""));
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
		case PASTE_ID:
			paste();
			return true;
		case BOOKMARKS_ID:
			assignBM.open();
			int count = assignBM.fetchFavs(profile()).getCount();
			assignBM.close();
			// Checking the count first means PCviewBooks never opens with no bookmarks for this
			// profile.
			if (count == 0) {
				Toast.makeText(this, "No Bookmarks for this Connection.", Toast.LENGTH_LONG).show();
			} else {
				startActivityForResult(new Intent(this, PCviewBooks.class), ACTIVITY_BOOKMARKS);
			}
			return true;
		case GOHOME_ID:
			assignBM.open();
			Cursor home = assignBM.fetchHome(profile());
			// With no stored home, rewind is left as it is, but the listing still reloads.
			if (home.getCount() != 0) {
				rewind = home.getString(home.getColumnIndexOrThrow("hPath"));
			}
			assignBM.close();
			loadPCView();
			return true;
		case RESET_HOME_ID:
			assignBM.open();
			assignBM.DeleteHOME(profile());
			assignBM.close();
			return true;
		case CLEAR_BOOKMARKS_ID:
			assignBM.open();
			assignBM.DropBooks();
			assignBM.close();
			return true;
		case CONNECTIONS_ID:
			startActivity(new Intent(this, newConn.class));
			return true;
		case REFRESH_ID:
			loadPCView();
			return true;
		}
		return super.onMenuItemSelected(featureId, item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (requestCode == ACTIVITY_BOOKMARKS) {
			// After the bookmarks screen, the listing reloads unless backOut was set. The flag is
			// then cleared for the next time.
			if (!backOut) {
				loadPCView();
			}
			backOut = false;
		}
	}

	/** Copies the device item SUFBS.pcContext into the listed folder; a Cut one leaves the device. */
	private void paste() {
		// The source and target are captured before the shared fields are cleared. Clearing them
		// hides Paste at once.
		final String from = SUFBS.pcContext;
		final String to = mHost + rewind;
		// uCCP is read now, before the worker runs, so it decides cut or copy as it stood when
		// Paste was picked.
		final boolean cut = SUFBS.uCCP == 1;
		SUFBS.pcContext = "";
		SUFBS.sContext = "";
		SUFBS.rDy = false;
		inBackground("Copying Files", new Runnable() {
			public void run() {
				try {
					File item = new File(from);
					// Items under sdcard/ are copied directly. Any other item is listed with find
					// through the root shell, and each path it prints is copied on its own.
					if (from.toLowerCase().contains("sdcard/")) {
						new CopyDir().cpNcrtSMB(item, new SmbFile(to + item.getName()
								+ (item.isDirectory() ? "/" : ""), userAuth), to, "", "");
					} else {
						String part1 = item.getParent() + "/";
						SUEXEC exeScript = new SUEXEC();
						// For example, from "/data/x" gives part1 "/data/"; find prints "x", "x/a"
						// and so on, and each copies to to + that path.
						exeScript.xCmd = "cd " + shellQuote(part1) + "; find " + shellQuote(item.getName());
						exeScript.executeThread.start();
						exeScript.executeThread.join();
						for (String part2 : exeScript.scriptOutput.split("\n")) {
							new CopyDir().cpNcrtSMB(new File(part1 + part2),
									new SmbFile(to + part2, userAuth), to, part1, part2);
						}
					}
					// The source is removed only after all copies ended without an exception. An
					// exception jumps past this step.
					if (cut) {
						SUEXEC rm = new SUEXEC();
						rm.xCmd = "rm -R " + shellQuote(from);
						rm.executeThread.start();
						rm.executeThread.join();
					}
				} catch (IOException e) {
					e.printStackTrace();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// The listing is rebuilt whatever the outcome, so the tab shows the share's
				// current state.
				traverse();
			}
		});
	}
}
