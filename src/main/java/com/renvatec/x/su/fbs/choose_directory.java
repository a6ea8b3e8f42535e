/*
 * Lets the user pick a folder and file name, then saves the text passed in the "VT" intent extra
 * either to a local directory or to an SMB share. In device mode, folder lists come from busybox
 * commands run through SUEXEC and are shown by outputX, with Sub and depth tracking the path. In
 * PC mode, loadPCView looks up the current Wi-Fi profile, traverses the share on a worker thread
 * and hands CURlist to outputX2, with rewind holding the sub-path below mHost. pcDev decides which
 * branch list clicks, saveNow and saveContents take, and userAuth carries the stored credentials
 * into every SMB call.
 */
package com.renvatec.x.su.fbs;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.renvatec.x.su.fbs.iconifiedlist.IconifiedText;
import com.renvatec.x.su.fbs.iconifiedlist.IconifiedTextListAdapter;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jcifs.Config;
import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;

public class choose_directory extends Activity {

	private ListView listView;
	private Spinner fext;
	private Button save_as;
	private Button save_cancel;
	private ImageButton src_swx;
	private EditText fname;
	private TextView dpath;
	/**
	 * Rows currently on screen; list click positions index straight into this list, so it must
	 * match the adapter's order.
	 */
	private ArrayList<IconifiedText> directoryEntries = new ArrayList<IconifiedText>();

	WifiManager wifi;
	DhcpInfo info;
	WifiInfo wifiInfo;
	ConnectivityManager cm;
	NetworkInfo ni;
	/**
	 * Static, so credentials loaded in onCreate stay available to later SMB calls from this class.
	 */
	protected static NtlmPasswordAuthentication userAuth;
	private static Handler mHandler = new Handler();

	/**
	 * Shared with the SMB traversal; loadPCView clears it before each traversal and outputX2
	 * builds the PC listing from it.
	 */
	public static List<String> CURlist;
	ConnectionWizard connLogger = new ConnectionWizard(this);
	private String mHost = "";
	/**
	 * Empty means profiles are looked up by SSID name; once loadPCView fills it, later lookups use
	 * the "SSID ~ host" Profid key instead.
	 */
	private String multiProf = "";

	private String nwName = "";
	/**
	 * Share sub-path below mHost in PC mode, either empty or ending in "/", e.g. "docs/old/".
	 */
	private String rewind = "";
	
	private String dhcpInfo = "";
	private String rwParse = "";
	
	/**
	 * Last octet of this device's IP, taken from the DHCP info in onCreate.
	 */
	public int sub0 = 0;

	/**
	 * Local path built from the root by BrowseTO, e.g. "/sdcard/music"; empty means the starting
	 * listing.
	 */
	private String Sub = "";
	/**
	 * Number of folders entered in device mode; at 0 processList adds no ".." row.
	 */
	private int depth = 0;
	/**
	 * Text to be written, taken from the "VT" extra; if the extra bundle is absent, getExtras()
	 * returns null and onCreate throws.
	 */
	private String FileSource = "";
	private boolean pcDev = false;
	/**
	 * Spinner text of the chosen extension, appended to the file name when saving.
	 */
	String sValue = "";
	
	private static Handler handler = new Handler();
	private ProgressDialog myProgressDialog;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setTheme(android.R.style.Theme_Dialog);
		setContentView(R.layout.cur_dir);
		
		// Wi-Fi and connectivity handles are read once here; dhcpInfo and SSID values below come
		// from this snapshot.
		wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		info = wifi.getDhcpInfo();
		wifiInfo = wifi.getConnectionInfo();
		
		cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
		ni = cm.getActiveNetworkInfo();
		
		CURlist = new ArrayList<String>();
		connLogger.open();
		Cursor curNum;
		// multiProf is still empty at this point, so the lookup always goes by SSID name;
		// credentials are set only when a stored row exists.
		if (multiProf.matches("")) {
			curNum = connLogger.fetchCurrent(wifiInfo.getSSID(), "SSIDname");	
		} else {
			curNum = connLogger.fetchCurrent(wifiInfo.getSSID() + " ~ "
					+ multiProf, "Profid");
		}
		if (curNum.getCount() != 0) {
			userAuth = new NtlmPasswordAuthentication(null,
					curNum.getString(curNum.getColumnIndexOrThrow("SSIDid")),
					curNum.getString(curNum
							.getColumnIndexOrThrow("SSIDpass")));
		}
		curNum.close();
		connLogger.close();

		FileSource = getIntent().getExtras().getString("VT");
		
		listView = (ListView) findViewById(R.id.dir_list);
		fext = (Spinner) findViewById(R.id.file_ext);
		save_as =  (Button) findViewById(R.id.file_save);
		save_cancel =  (Button) findViewById(R.id.file_cancel);
		src_swx = (ImageButton)  findViewById(R.id.source_switch);
		dpath =  (TextView)  findViewById(R.id.dir_path);
		fname =  (EditText) findViewById(R.id.file_name);

		listView.setSelector(getResources().getDrawable(R.drawable.menu_listener));

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onClick(View v) {}
			public void onItemClick(AdapterView<?> arg0, View arg1, int selection, long arg3) {
				// Device mode delegates to BrowseTO; PC mode strips the share prefix from the row
				// text and then either goes up one level or descends into a folder.
				if (!pcDev) {
					BrowseTO(selection);
				} else if (pcDev) {
					String fnameX = directoryEntries.get(selection).getText().replace(subnetUrl + sub0 + "/" + rewind ,"");
					if (fnameX.matches(".. ")) {
						// Up one level: with rewind "a/b/", rwParse becomes "a/b" and rewind
						// becomes "a/"; from "a/" the result is "".
						rwParse = rewind.substring(0, rewind.lastIndexOf("/"));
						rewind = rwParse.substring(0, rwParse.lastIndexOf("/") + 1);
						loadPCView();
					} else if (fnameX.endsWith("/")) {
						// Descending appends the clicked folder up to its first "/", e.g. "a/"
						// plus "c/" gives "a/c/".
						rewind = rewind + fnameX.substring(0, fnameX.indexOf("/") + 1);
						loadPCView();
					}
				} 
			}
		});
		
		
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				this, R.array.extensions,
				android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		fext.setAdapter(adapter);
		fext.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView parent, View Sv, int position, long id) {
				TextView tx = (TextView) Sv;
				Log.i("\n\nid", String.valueOf(tx.getText()));
				 // The displayed text is kept as-is; saveNow treats "Any File" as no extension.
				 sValue = String.valueOf(tx.getText());
			}

			public void onNothingSelected(AdapterView arg0) {}
		});
		
		
		src_swx.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Switching to PC mode is tried only while Wi-Fi is enabled; loadPCView sets pcDev
				// itself only when a stored profile exists, otherwise the view falls back to the
				// local listing with the path reset.
				if (pcDev == false && wifi.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
					loadPCView();
				} else {
					src_swx.setImageDrawable(getResources().getDrawable(R.drawable.dev_scroll));
					pcDev = false;
					dpath.setText("");
					Sub = "";
					loadDevView();
				}
			}
		});
		
		
		save_as.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// An empty name is rejected before any path checks; IOExceptions from saving are
				// only logged.
				if (fname.length() == 0) {
					ToastMe("Please enter a valid File name.");
				} else {
					try {
						saveNow(dpath.getText(),fname.getText(), sValue);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		});
		
		save_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		dhcpInfo = info.toString();
		if(!dhcpInfo.matches("")) {
			// Take the own IP from the DhcpInfo text to build the SMB subnet prefix and last octet
			String mP = dhcpInfo.substring(7,dhcpInfo.indexOf(" gate"));
			mP = mP.replace(".", "/");
			String[] subIP = mP.split("/");
			subnetUrl = "smb://" + subIP[0] + "." + subIP[1] + "." + subIP[2] +".";
			sub0 = Integer.parseInt(subIP[3]);
			nwName = wifiInfo.getSSID();
			IPsubnet = getIPsubnet(info.ipAddress);
			// jCIFS settings are applied before the first SmbFile is created in loadPCView or
			// saveContents.
			Config.setProperty("jcifs.encoding", "Cp1252");
			Config.setProperty("jcifs.smb.lmCompatibility", "3");
			Config.setProperty("jcifs.netbios.hostname", "AndroidPhone");
			// The mode last used elsewhere in the app, SUFBS.cur_pc_dev, chooses which listing
			// appears first.
			if (SUFBS.cur_pc_dev == false) {
				loadDevView();
			} else if(SUFBS.cur_pc_dev == true) {
				src_swx.setImageDrawable(getResources().getDrawable(R.drawable.pc_scroll));
				pcDev = true;
				loadPCView();
			}
		} else {
			Toast.makeText(
					this,
					"No Shared Networks Found",
					Toast.LENGTH_LONG).show();
		}
	}
	/* end oncreate*/

	private void loadDevView() {
		// Lists directories in the shell's working directory; the join blocks the UI thread until
		// the command finishes.
		SUEXEC exeScript = new SUEXEC();
		exeScript.xCmd ="busybox ls -d */";
		exeScript.executeThread.start();
		try {
			exeScript.executeThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		outputX(exeScript.scriptOutput, exeScript.toString());
	}

	private void loadPCView() {
		// Cleared first so entries from the previous traversal do not mix into the new listing.
		CURlist.clear();
		final PCEstb pccon = new PCEstb();
		final Handler uiThreadCallback = new Handler();
		connLogger.open();
		Cursor curNum;
		if (multiProf.matches("")) {
			curNum = connLogger.fetchCurrent(nwName, "SSIDname");	
		} else {
			curNum = connLogger.fetchCurrent(nwName + " ~ "
					+ multiProf, "Profid");
		}
		if (curNum.getCount() != 0) {
			mHost = curNum.getString(curNum.getColumnIndexOrThrow("SSIDip"));
			multiProf = curNum.getString(curNum.getColumnIndexOrThrow("SSIDip")).replace("smb://", "").replace("/", "");
			src_swx.setImageDrawable(getResources().getDrawable(R.drawable.pc_scroll));
			pcDev = true;
			// Runs on the UI thread through uiThreadCallback, created here on that thread, once
			// the worker has finished traversing.
			final Runnable runInUIThread = new Runnable() {
				public void run() {
					outputX2();
					myProgressDialog.dismiss();
				}
			};
			myProgressDialog = ProgressDialog.show(choose_directory.this, "Please Wait...", "Syncing Files", true);
			myProgressDialog.setIcon(R.drawable.caution);
			myProgressDialog.show();
			new Thread() {
				public void run() {
					try {
						// The worker waits 500 ms, then traverses mHost plus rewind with the
						// stored credentials; SMB errors are only logged, and the UI callback is
						// posted either way.
						Thread.sleep(500);
						try {
							pccon.TraverseSMB(new SmbFile(mHost + rewind,userAuth),1,1);
						} catch (MalformedURLException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					uiThreadCallback.post(runInUIThread);
				}
			}.start();
		}  else {
			// The NullPointerException catch lets this branch continue to close the cursor even if
			// showing the toast throws.
			try {
				ToastMe("No current PC connection found.");
			} catch (NullPointerException e) {
			}
		}
		curNum.close();
		connLogger.close();
	}

	private void processList(String CMD2) {
		SUEXEC exeScript = new SUEXEC();
		exeScript.xCmd = CMD2;
		exeScript.executeThread.start();
		try {
			exeScript.executeThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		String upRef;
		// The ".. " row is added only below the starting folder, where the depth is above 0.
		if (depth == 0) {
			upRef = "";
		} else {
			upRef = ".. \n";
		}
		outputX(upRef + exeScript.scriptOutput, exeScript.toString());
	}

	/** Wraps a path in single quotes so the shell takes it literally. */
	static String shellQuote(String path) {
		// Each embedded quote becomes '\'' so it survives inside the quoted string: a'b becomes
		// 'a'\''b'.
		return "'" + path.replace("'", "'\\''") + "'";
	}

	private void BrowseTO(int selection) {
		String selectedFileString = directoryEntries.get(selection).getText();
		dpath = (TextView) findViewById(R.id.dir_path);
		// The up entry is honoured only in the first row. It cuts Sub at its last "/", e.g.
		// "/sdcard/music" becomes "/sdcard", then lists that folder again.
		if (selectedFileString.matches(".. ") && selection == 0) {
			if (depth != 0) {
				depth--;
			}
			int toS = Sub.lastIndexOf('/');
			Sub = Sub.substring(0,toS);
			dpath.setText(Sub);
			processList("cd " + shellQuote(Sub) + " ; busybox ls -d */");
		} else {
			// Descending appends "/name", so Sub always starts with "/" once a folder has been
			// entered.
			depth = depth + 1;
			Sub = Sub + "/" + selectedFileString;
			dpath.setText(Sub);
			processList("cd " + shellQuote(Sub) + " ; busybox ls -d */");
		}
	}

	private void saveNow(CharSequence dirPath, Editable fileName, String extension) 
			throws IOException {
		String dir = dirPath.toString();
		String file;
		String ext;
		if (extension.matches("Any File")) {
			ext = "";
		} else {
			ext = extension;
		}
		
		file = fileName.toString() + ext;

		// Local saves need a path longer than one character that exists as a directory; PC saves
		// check only the length, because the target is remote.
		if (pcDev == false && (dir.length() <= 1 || !new File(dir).isDirectory())) {
			Toast.makeText(this, "Root Directory is not a valid directory",
					Toast.LENGTH_SHORT).show();
		} else if (pcDev == true && (dir.length() <= 1)) {
			Toast.makeText(this, "Root Directory is not a valid directory",
					Toast.LENGTH_SHORT).show();
		} else {
			String s;
			// Adds a separator only when needed: dir "/sdcard" with file "notes" and extension
			// ".txt" gives "/sdcard/notes.txt".
			if (dir.endsWith("/")) {
				s = "";
			} else {
				s = "/";
			}
			saveContents(dir + s + file, ext);
		}
	}

	private void outputX(String scriptOutput, String lName) {
		directoryEntries.clear();
		Drawable currentIcon = getResources().getDrawable(R.drawable.folder);
		String[] ListEntries = scriptOutput.replaceAll("/", "").split("\n");
		for (String currentFile : ListEntries) {
			if (currentFile.matches(".. ")) {
				currentIcon = getResources().getDrawable(R.drawable.uponelevel);
			} else if (new File(Sub + "/" + currentFile).canWrite()) {
				currentIcon = getResources().getDrawable(R.drawable.folder);
			} else {
				currentIcon = getResources().getDrawable(R.drawable.folderlock);
			}
			directoryEntries.add(new IconifiedText("", currentFile,currentIcon));
			// The list is re-sorted and a new adapter is set after each row, so the view ends up
			// with the full sorted list.
			Collections.sort(directoryEntries);
			IconifiedTextListAdapter itla = new IconifiedTextListAdapter(this);
			itla.setListItems(directoryEntries);
			listView.setAdapter(itla);
		}
	}

	private void outputX2() {
		directoryEntries.clear();
		Drawable currentIcon = getResources().getDrawable(R.drawable.folder);
		// Any level below the share root gets a leading ".. " row.
		if (!rewind.matches("")) {
			directoryEntries.add(new IconifiedText("", ".. ",getResources().getDrawable(R.drawable.uponelevel)));
		}
		for (String currentFile : CURlist) {
			// Only folder entries, which end in "/", are shown, and the IPC$ share is skipped.
			if (currentFile.endsWith("/") && !currentFile.endsWith("IPC$/")) { 
				if  (currentFile.matches(".. ")) {
					currentIcon = getResources().getDrawable(R.drawable.uponelevel);
				} else if (new File(currentFile).canWrite()) {
					currentIcon = getResources().getDrawable(R.drawable.folder);
				} else {
					currentIcon = getResources().getDrawable(R.drawable.folderlock);
				}
				// Rows show names relative to the current location, so the click handler can
				// append them to rewind.
				directoryEntries.add(new IconifiedText("",currentFile.replace(mHost + rewind, ""),currentIcon));
				// Sorting happens only at the root, which keeps the ".. " row first in deeper
				// levels.
				if (rewind.matches("")) {
					Collections.sort(directoryEntries);
				}
			}
		}
			IconifiedTextListAdapter itla = new IconifiedTextListAdapter(this);
			itla.setListItems(directoryEntries);
			listView.setAdapter(itla);
			// The path label uses the second "/"-separated part of mHost plus rewind; if that part
			// is missing, the label is left unchanged.
			String[] currentLoc = mHost.split("/");
			try {
				dpath.setText(currentLoc[1] + rewind);
			} catch (ArrayIndexOutOfBoundsException ai) {
			}
	}

	/* Writes FileSource to the chosen path on a background thread */
	private void saveContents(final String SAVEAS, final String xt2) throws IOException {
		final Handler uiThreadCallback = new Handler();
		final Runnable runInUIThread = new Runnable() {
			public void run() {
				myProgressDialog.dismiss();
				// Runs on the UI thread after the worker finishes; the activity closes only on
				// success.
				if (saveFailed) {
					ToastMe(fname.getText().toString() + xt2 + " could not be saved");
				} else {
					ToastMe(fname.getText().toString() + xt2 + " saved successfully");
					finish();
				}
			}
		};
		// Reset before each attempt, because the worker sets it only on failure.
		saveFailed = false;
		myProgressDialog = ProgressDialog.show(choose_directory.this, "Please Wait...", "Saving File", true);
		myProgressDialog.setIcon(R.drawable.caution);
		myProgressDialog.show();
		new Thread() {
			public void run() {
			try {
				Thread.sleep(500);
				// PC mode writes to mHost followed by the chosen path through
				// PCeditText.writeRemote; local mode writes with a FileWriter.
				if  (pcDev == true) {
					SmbFile test = new SmbFile(mHost + SAVEAS, userAuth);
					PCeditText.writeRemote(test, FileSource);
				} else {
					// FileWriter creates or truncates the file before canWrite is checked, so the
					// check applies to the file just opened.
					Writer output = new BufferedWriter(new FileWriter(SAVEAS));
					if (new File(SAVEAS).canWrite()) {
						try {
							output.write(FileSource);
						} finally {
							output.close();
						}
					} else {
						// Marks the failure; a "Read Only File" toast is posted one second later
						// through the static handlers.
						saveFailed = true;
						final Runnable notification = new Runnable() {
							public void run() {
									mHandler.post(new Runnable() {
									public void run() {
										ToastMe("Read Only File");
									}
								});
							}
						};
						handler.postDelayed(notification, 1000);
					}
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (MalformedURLException e) {
				e.printStackTrace();
				saveFailed = true;
			} catch (SmbException e) {
				e.printStackTrace();
				saveFailed = true;
			} catch (UnknownHostException e) {
				e.printStackTrace();
				saveFailed = true;
			} catch (IOException e) {
				e.printStackTrace();
				saveFailed = true;
			}
			uiThreadCallback.post(runInUIThread);
			}
		}.start();
	}

	private void ToastMe(String Msg) {
		Toast.makeText(this, Msg,Toast.LENGTH_SHORT).show();
		// Also closes any open progress dialog, so messages shown during a load or save end the
		// wait indicator.
		if (myProgressDialog != null) {
			myProgressDialog.dismiss();
		}
	}

	@Override
	protected void onResume() {
		// List styling is applied again on each resume, so changes to the SUFBS settings made
		// elsewhere take effect.
		setSelectorColor();
		setListColor();
		super.onResume();
	}

	private void setSelectorColor() {
		// Values 0–5 map to selector drawables; any other value keeps the selector set in
		// onCreate.
		switch (SUFBS.selectorId) {
			case 0: listView.setSelector(getResources().getDrawable(R.drawable.menu_listener4));
	    		break;
	    	case 1: listView.setSelector(getResources().getDrawable(R.drawable.menu_listener0));
	    		break;
	    	case 2: listView.setSelector(getResources().getDrawable(R.drawable.menu_listener2));
	    		break;
	    	case 3: listView.setSelector(getResources().getDrawable(R.drawable.menu_listener));
	    		break;
	    	case 4: listView.setSelector(getResources().getDrawable(R.drawable.menu_listener1)); 
	    		break;
	    	case 5: listView.setSelector(getResources().getDrawable(R.drawable.menu_listener3)); 
	    		break;    	   
		}
	}
	
	private void setListColor() {
		// Values 0–3 set matching background and cache-hint colours; other values leave the list
		// colour unchanged.
		switch (SUFBS.listColor) {
			case 0: listView.setBackgroundColor(Color.BLACK);
					listView.setCacheColorHint(Color.BLACK);
		    		break;
		    	case 1: listView.setBackgroundColor(Color.DKGRAY);
		    		    listView.setCacheColorHint(Color.DKGRAY);
		    		break;
		    	case 2: listView.setBackgroundColor(Color.GRAY);
		    		    listView.setCacheColorHint(Color.GRAY);
		    		break;
		    	case 3: listView.setBackgroundColor(Color.LTGRAY);
		    		    listView.setCacheColorHint(Color.LTGRAY);
		    		break;
		}
	}

	
	private static String ipAddressToString(int addr) {
		StringBuffer buf = new StringBuffer();
		buf
			.append(addr & 0xff).append('.')
			.append((addr >>>= 8) & 0xff).append('.')
			.append((addr >>>= 8) & 0xff).append('.')
			.append((addr >>>= 8) & 0xff);
		return buf.toString();
	}

	private String IPsubnet;
	/**
	 * Same byte order, but keeps only the first three octets with a trailing dot: 0x0501A8C0 gives
	 * "192.168.1.".
	 */
	private static String getIPsubnet(int addr) {
		StringBuffer buf = new StringBuffer();
		buf
			.append(addr & 0xff).append('.')
			.append((addr >>>= 8) & 0xff).append('.')
			.append((addr >>>= 8) & 0xff).append('.');
		return buf.toString();
		}
	
	private String subnetUrl;
	/**
	 * Written by the save worker thread and read by the UI callback it posts after the write
	 * attempt.
	 */
	private boolean saveFailed;
}
