/*
 * Searches the file tree by running `find` piped into a case-insensitive `grep` through SUEXEC on
 * a worker thread, then lists the matching files with icons picked by file ending. Tapping a row
 * opens the file through FileHandler or offers to run it as a script. Long-pressing a row reads
 * its mode with `ls -ld` and offers cut, copy, delete, rename, email, chmod and properties. The
 * options menu remounts /system or /data and flips the shared SUFBS mount flags. Rows, Sub,
 * results and searchOutput are shared between these paths, so the list, its backing entries and
 * the stored output must stay in step.
 */
package com.renvatec.x.su.fbs;

import static com.renvatec.x.su.fbs.choose_directory.shellQuote;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvatec.x.su.fbs.iconifiedlist.IconifiedText;
import com.renvatec.x.su.fbs.iconifiedlist.IconifiedTextListAdapter;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class SearchBar extends Activity {

	/**
	 * Search input row; it and titleLay are kept so that one is visible while the other is gone.
	 */
	private TableLayout searchLay;
	private static final int CHMOD_ID = Menu.FIRST + 14;
	private static final int PROPERTIES_ID = Menu.FIRST + 17;

	private static final int DELETE_ID = Menu.FIRST + 12;
	private static final int RENAME_ID = Menu.FIRST + 13;
	private static final int EMAIL_ID = Menu.FIRST + 18;
	private static final int CUT_ID = Menu.FIRST + 9;
	private static final int COPY_ID = Menu.FIRST + 10;
	private static final int SRCH_ID = Menu.FIRST + 1;
	/**
	 * Request codes for startActivityForResult; onActivityResult prunes the result list only for
	 * ACTIVITY_COPY_MOVE, which every startProcessing call uses.
	 */
	private static final int ACTIVITY_CREATE = 4;
	private static final int ACTIVITY_COPY_MOVE = 3;
	private static final int MOUNT_BLK3 = Menu.FIRST + 5;
	private static final int MOUNT_BLK5 = Menu.FIRST + 6;
	private static final int MOUNT_BLK3S = Menu.FIRST + 7;
	private static final int MOUNT_BLK5S = Menu.FIRST + 8;
	ListView listView;
	/**
	 * Rows of the current result list, in the order the adapter shows them; click and context-menu
	 * handlers index it by position or id.
	 */
	private List<IconifiedText> directoryEntries = new ArrayList<IconifiedText>();
	Checker chkEnd = new Checker();
	private EditText srch;
	private ImageButton sbtn;
	private TableLayout titleLay;
	private ProgressDialog srchD;
	/**
	 * First path segment of SUFBS.Sub with its leading slash, recomputed after each search; every
	 * row's text is relative to it, so Sub + "/" + text gives the full path.
	 */
	static String Sub = "";
	/**
	 * Full path of the row picked in the context menu.
	 */
	private String f_from = "";
	/**
	 * Text last passed to outputX; onActivityResult removes lines from it and lists it again.
	 */
	private String searchOutput;
	/**
	 * Raw output of the last search, written on the worker thread and read on the UI thread
	 * through the posted runnable; it stays null until a search has finished.
	 */
	static String results;
	private String chmod_set = "";
	/**
	 * Row text of the picked entry, relative to Sub.
	 */
	private String f_name;
	static String openSrch = "";
	/**
	 * Path of the file last opened through startSubView; startProcessing reads it for task code 8.
	 */
	private String txtPth;
	private String SrchDir;
	/**
	 * Task code of the last startProcessing call; 8 marks a text view and is checked and reset in
	 * onActivityResult.
	 */
	private int TaskController = 0;
	/**
	 * Visibility given to the search bar on every onResume; set to GONE after a text view returns.
	 */
	static int SearchController = View.VISIBLE;
	/** Called when the activity is first created. */
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_list);
		titleLay = (TableLayout) findViewById(R.id.search_title);
		searchLay = (TableLayout) findViewById(R.id.search_table);
		listView = (ListView) findViewById(R.id.srch_results);
		listView.setSelector(getResources().getDrawable(
				R.drawable.menu_listener));
		listView.setOnCreateContextMenuListener(this);
		listView.setFastScrollEnabled(true);
		// onResume repaints the list through setListColor, so this value holds only until then.
		listView.setBackgroundColor(SUFBS.listColor);
		listView.setOnItemClickListener(new OnItemClickListener() {
			public void onClick(View v) {

			}

			public void onItemClick(AdapterView<?> parent, View view,
					int selection, long id) {

				// The tapped position indexes directoryEntries directly.
				BrowseTO(selection);
			}
		});
		srch = (EditText) findViewById(R.id.srch_txt);

		srch.setOnKeyListener(new OnKeyListener() {

			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean rtnkey;

				switch (keyCode) {

				case KeyEvent.KEYCODE_BACK:

					if (KeyEvent.KEYCODE_BACK == keyCode) {

						// `matches("")` is true only for empty text, so an empty field closes the
						// bar on back.
						if (searchLay.getVisibility() != View.GONE
								&& srch.getText().toString().matches("")) {
							searchLay.setVisibility(View.GONE);
							titleLay.setVisibility(View.VISIBLE);

						} else if (searchLay.getVisibility() != View.GONE
								&& !srch.getText().toString().matches("")) {
							// Let the text field handle the key while it holds text
							return false;
						} else {
							// With the bar already hidden, back sets the shared seek bar in
							// ViewHandler to 1, as onKeyDown and the cut and copy actions also do.
							ViewHandler.mSeekBar.setProgress(1);
						}

						rtnkey = true;
					} else {
						rtnkey = false;
					}
					break;
				default:
					rtnkey = false;
					break;
				}

				return rtnkey;
			}
		});
		
		sbtn = (ImageButton) findViewById(R.id.srch_button);

		sbtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				bgnSrch();
			}
		});
	}

	/**
	 * Does nothing; onKeyDown calls it on the search key.
	 */
	public final void abortBroadcast() {

	}

	/**
	 * Search key shows the bar and hides the title, then defers to the superclass; back closes an
	 * open bar or otherwise sets the seek bar to 1, and is always consumed; other keys go to the
	 * superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean rtnkey;
		switch (keyCode) {
		case KeyEvent.KEYCODE_SEARCH:
			searchLay.setVisibility(View.VISIBLE);
			titleLay.setVisibility(View.GONE);
			abortBroadcast();
			rtnkey = super.onKeyDown(keyCode, event);
			break;
		case KeyEvent.KEYCODE_BACK:
			if (KeyEvent.KEYCODE_BACK == keyCode) {

				if (searchLay.getVisibility() != View.GONE) {
					searchLay.setVisibility(View.GONE);
					titleLay.setVisibility(View.VISIBLE);
				} else {
					ViewHandler.mSeekBar.setProgress(1);
				}

				rtnkey = true;
			} else {
				ViewHandler.mSeekBar.setProgress(1);
				rtnkey = false;
			}
			break;
		default:
			rtnkey = super.onKeyDown(keyCode, event);
			break;
		}

		return rtnkey;
	}

	/**
	 * Starts a search: toggles the soft keyboard, shows a progress dialog and runs the shell
	 * command on a new thread, which hands the output back to the UI thread to dismiss the dialog
	 * and list the rows.
	 */
	@SuppressWarnings("deprecation")
	public void bgnSrch() {

		InputMethodManager x = (InputMethodManager) this
				.getSystemService(INPUT_METHOD_SERVICE);
		x.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
		final Runnable runInUIThread = new Runnable() {

			public void run() {
				srchD.dismiss();
				if (SUFBS.Sub.matches("")) {
					Sub = "";
				} else {
					// Finds the end of the first segment. For SUFBS.Sub "/sdcard/music",
					// substring(1) + "/" is "sdcard/music/", indexOf gives 6, plus 1 is 7, so Sub
					// becomes "/sdcard".
					int nParseE = (SUFBS.Sub.substring(1) + "/").indexOf("/") + 1;
					Sub = SUFBS.Sub.substring(0, nParseE);
				}
				outputX(results, "SEARCH");

			}
		};

		srchD = ProgressDialog.show(this, "File Search", "Searching...");
		srchD.setIcon(R.drawable.search);

		srchD.show();

		new Thread() {
			public void run() {
				// Waits 1.5 seconds, then runs the command and joins its thread, so results is set
				// before the runnable is posted.
				try {

					sleep(1500);
					SUEXEC exeScript = new SUEXEC();
					// Both the start path and the typed text are shell-quoted; grep matches the
					// text anywhere in each full path printed by find, directory parts included.
					exeScript.xCmd = "find " + shellQuote("/" + SUFBS.Sub)
							+ " | grep -i " + shellQuote(srch.getText().toString());
					System.out.println(exeScript.xCmd);
					exeScript.executeThread.start();
					try {
						exeScript.executeThread.join();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// If the sleep is interrupted, results keeps the previous search's output, and
					// that output is still listed.
					results = exeScript.scriptOutput;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				uiThreadCallback.post(runInUIThread);
			}

			// This field is initialised when the Thread object is built inside bgnSrch on the UI
			// thread, so posts run on the main looper.
			final Handler uiThreadCallback = new Handler();
		}.start();

	}

	/**
	 * Each time the activity returns, the field is cleared, the hint shows the current folder,
	 * colours are reread from SUFBS, and the bar takes the SearchController visibility.
	 */
	protected void onResume() {
		srch.setHint("Search in: " + SUFBS.Sub);
		srch.setText("");
		setSelectorColor();
		setListColor();
		super.onResume();
		displaySearchBar(SearchController);

	}

	private void displaySearchBar(int visibility) {
		searchLay.setVisibility(visibility);
		if (searchLay.getVisibility() != View.GONE) {
			titleLay.setVisibility(View.GONE);
		} else
			titleLay.setVisibility(View.VISIBLE);
	}

	/**
	 * Maps SUFBS.selectorId 0 to 5 onto selector drawables; any other value keeps the current
	 * selector.
	 */
	private void setSelectorColor() {
		switch (SUFBS.selectorId) {
		case 0:
			listView.setSelector(getResources().getDrawable(
					R.drawable.menu_listener4));
			break;
		case 1:
			listView.setSelector(getResources().getDrawable(
					R.drawable.menu_listener0));
			break;
		case 2:
			listView.setSelector(getResources().getDrawable(
					R.drawable.menu_listener2));
			break;
		case 3:
			listView.setSelector(getResources().getDrawable(
					R.drawable.menu_listener));
			break;
		case 4:
			listView.setSelector(getResources().getDrawable(
					R.drawable.menu_listener1));
			break;
		case 5:
			listView.setSelector(getResources().getDrawable(
					R.drawable.menu_listener3));
			break;
		}
		;
	}
	
	/**
	 * Maps SUFBS.listColor 0 to 3 onto a background and matching cache hint; any other value keeps
	 * the current colours.
	 */
	private void setListColor() {
		switch (SUFBS.listColor) {
		case 0:
			listView.setBackgroundColor(Color.BLACK);
			listView.setCacheColorHint(Color.BLACK);
			break;
		case 1:
			listView.setBackgroundColor(Color.DKGRAY);
			listView.setCacheColorHint(Color.DKGRAY);
			break;
		case 2:
			listView.setBackgroundColor(Color.GRAY);
			listView.setCacheColorHint(Color.GRAY);
			break;
		case 3:
			listView.setBackgroundColor(Color.LTGRAY);
			listView.setCacheColorHint(Color.LTGRAY);
			break;
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		menu.add(0, SRCH_ID, 0, R.string.search_root).setIcon(
				R.drawable.search);

		// These four items start with visibility from the SUFBS flags; onPrepareOptionsMenu
		// refreshes them before each display.
		menu.add(0, MOUNT_BLK3, 5, R.string.mount_system).setVisible(
				SUFBS.mnt3);

		menu.add(0, MOUNT_BLK3S, 6, R.string.mount_system_s).setVisible(
				SUFBS.mnt3s);

		menu.add(0, MOUNT_BLK5, 7, R.string.mount_data).setVisible(SUFBS.mnt5);

		menu.add(0, MOUNT_BLK5S, 8, R.string.mount_data_s).setVisible(
				SUFBS.mnt5s);

		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {

		SUEXEC exeScript = new SUEXEC();

		switch (item.getItemId()) {
		// Opens an empty search bar and returns without calling the superclass.
		case SRCH_ID:
			searchLay.setVisibility(View.VISIBLE);
			titleLay.setVisibility(View.GONE);
			srch.setText("");
			return true;

		case MOUNT_BLK3S:
			// Each mount case remounts, updates the SUFBS toggle image and swaps the pair of
			// flags, so the menu next offers the opposite mode. For example, MOUNT_BLK3 mounts
			// /system read-write, sets mnt3 false and mnt3s true.
			MntBlk("-r", "system");
			SUFBS.system_toggle.setImageResource(R.drawable.sysoff_button);
			SUFBS.mnt3 = true;
			SUFBS.mnt3s = false;
			break;

		case MOUNT_BLK5S:
			MntBlk("-r", "data");
			SUFBS.data_toggle.setImageResource(R.drawable.dataoff_button);
			SUFBS.mnt5 = true;
			SUFBS.mnt5s = false;
			break;
		case MOUNT_BLK3:
			MntBlk("-w", "system");
			SUFBS.system_toggle.setImageResource(R.drawable.syson_button);
			SUFBS.mnt3 = false;
			SUFBS.mnt3s = true;
			break;
		case MOUNT_BLK5:
			MntBlk("-w", "data");
			SUFBS.data_toggle.setImageResource(R.drawable.dataon_button);
			SUFBS.mnt5 = false;
			SUFBS.mnt5s = true;
			break;

		}
		return super.onMenuItemSelected(featureId, item);
	}

	/**
	 * Runs `ls -ld` on the long-pressed file, waiting on the UI thread, and turns its mode into a
	 * three-digit octal string that is shown in the CHMOD item and kept in chmod_set.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenuInfo menuInfo) {

		super.onCreateContextMenu(menu, view, menuInfo);

		AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;
		// info.id is used as an index into directoryEntries, so it must equal the row position.
		String fName = directoryEntries.get((int) info.id).getText();

		int nParseE = fName.lastIndexOf("/") + 1;

		// Splits the row text at its last slash. For "music/a.mp3" with Sub "/sdcard", this runs
		// cd "/sdcard/music/" and lists "a.mp3"; text with no slash gives cd Sub + "/".
		String chmod_type = "cd " + shellQuote(Sub + "/" + fName.substring(0, nParseE))
				+ "; busybox ls -ld " + shellQuote(fName.substring(nParseE));

		SUEXEC exeScript = new SUEXEC();
		exeScript.xCmd = chmod_type;
		exeScript.executeThread.start();
		try {
			exeScript.executeThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		// Turn the ls permission string into per-bit octal values
		String permBits = exeScript.scriptOutput.substring(1, 10)
				.replaceAll("r", "4").replaceAll("w", "2")
				.replaceAll("x", "1").replaceAll("X", "1")
				.replaceAll("-", "0");

		// The output must start with a 10-character mode string, or substring and parseInt throw.
		// A setuid or sticky letter in either case counts as the bit of its position. For example,
		// "rwsr-xr-t" becomes 4,2,s,4,0,1,4,0,t, which sums to 7, 5, 5 and gives "755".
		String ownerR = (permBits.substring(0, 1).toLowerCase().matches("[s-t]") ? "4"
				: permBits.substring(0, 1));
		String ownerW = (permBits.substring(1, 2).toLowerCase().matches("[s-t]") ? "2"
				: permBits.substring(1, 2));
		String ownerX = (permBits.substring(2, 3).toLowerCase().matches("[s-t]") ? "1"
				: permBits.substring(2, 3));
		String groupR = (permBits.substring(3, 4).toLowerCase().matches("[s-t]") ? "4"
				: permBits.substring(3, 4));
		String groupW = (permBits.substring(4, 5).toLowerCase().matches("[s-t]") ? "2"
				: permBits.substring(4, 5));
		String groupX = (permBits.substring(5, 6).toLowerCase().matches("[s-t]") ? "1"
				: permBits.substring(5, 6));
		String otherR = (permBits.substring(6, 7).toLowerCase().matches("[s-t]") ? "4"
				: permBits.substring(6, 7));
		String otherW = (permBits.substring(7, 8).toLowerCase().matches("[s-t]") ? "2"
				: permBits.substring(7, 8));
		String otherX = (permBits.substring(8).toLowerCase().matches("[s-t]") ? "1"
				: permBits.substring(8));

		int ownerSum = Integer.parseInt(ownerR)
				+ Integer.parseInt(ownerW) + Integer.parseInt(ownerX);
		int groupSum = Integer.parseInt(groupR)
				+ Integer.parseInt(groupW) + Integer.parseInt(groupX);
		int otherSum = Integer.parseInt(otherR)
				+ Integer.parseInt(otherW) + Integer.parseInt(otherX);

		// Only the three rwx digits are produced; later the chmod dialog shows this value as its
		// hint.
		chmod_set = (ownerSum + "" + groupSum + "" + otherSum + "");
		menu.setHeaderTitle(fName);

		menu.add(0, CUT_ID, 0, "Cut");
		menu.add(0, COPY_ID, 0, "Copy");
		menu.add(0, DELETE_ID, 0, "Delete");
		menu.add(0, RENAME_ID, 0, "Rename");
		menu.add(0, EMAIL_ID, 0, "Email File");
		menu.add(0, CHMOD_ID, 0, "CHMOD    (" + chmod_set + ")");
		menu.add(0, PROPERTIES_ID, 0, "Properties");
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		AdapterContextMenuInfo acmi = (AdapterContextMenuInfo) item
				.getMenuInfo();

		int clickedId = (int) acmi.id;

		// f_from is the full path and f_name the relative row text; every action below reads one
		// or both.
		f_from = Sub + "/" + directoryEntries.get(clickedId).getText();
		f_name = directoryEntries.get(clickedId).getText();

		Log.d("", "select the pop up menu");
		switch (item.getItemId()) {

		case RENAME_ID:
			reName(f_from, f_name);
			return true;
		case DELETE_ID:
			rmvFile(f_from, f_name);
			return true;
		case CHMOD_ID:
			chmod(f_from);
			return true;
		case PROPERTIES_ID:
			getInfo(Sub, f_name);
			return true;
		// Copy stores a `cp` prefix with the quoted source path in the shared SUFBS.sContext,
		// adding -R for directories. It then marks the kind in cp_mv and sets rDy.
		case COPY_ID: {
			SUFBS.sContext = "";
			String f_d;
			File myFile = new File(f_from);
			if (myFile.isDirectory()) {
				f_d = "-R ";
			} else
				f_d = " ";
			SUFBS.sContext += "cp " + f_d + shellQuote(f_from);

			SUFBS.cp_mv = "cp";
			SUFBS.rDy = true;
			ViewHandler.mSeekBar.setProgress(1);
			return true;
		}

		case CUT_ID: {
			SUFBS.sContext = "";
			File myFile = new File(f_from);
			if (myFile.isDirectory()) {

			} else {

			}
			// mv needs no recursive flag, so directories and files get the same prefix.
			SUFBS.sContext += "mv " + shellQuote(f_from);
			SUFBS.cp_mv = "mv";
			SUFBS.rDy = true;
			ViewHandler.mSeekBar.setProgress(1);
			return true;
		}

		case EMAIL_ID: {
			attachSend(f_from);
			return true;
		}

		}
		return false;
	}

	/**
	 * Every call records taskS in TaskController. Code 8 sends an ACTION_VIEW intent for txtPth
	 * with the given MIME type, and any other code starts DialogProcess with the command, context,
	 * animation and task code. Both use ACTIVITY_COPY_MOVE, and for code 8 txtPth must be set
	 * first.
	 */
	private void startProcessing(String wtd, int wts, String keepContext,
			int taskS, String cMime) {

		Intent i = null;
		TaskController = taskS;

		if (TaskController == 8) {
			i = new Intent(Intent.ACTION_VIEW);
		} else {
			i = new Intent(this, DialogProcess.class);
		}

		Bundle b = new Bundle();

		b.putString("process", wtd);
		b.putString("sContext", keepContext);
		b.putInt("anime", wts);
		b.putInt("TaskControl", taskS);
		i.putExtras(b);
		if (TaskController == 8) {
			i.setDataAndType(Uri.fromFile(new File(txtPth)), cMime);
		}
		startActivityForResult(i, ACTIVITY_COPY_MOVE);

	}

	/**
	 * Acts only after a search has produced results, and any NullPointerException in this block is
	 * ignored.
	 */
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		try {
			if (results != null) {
				if (requestCode == ACTIVITY_COPY_MOVE) {
					// Removes the picked file's line from the listed output, whatever the task or
					// result code. With Sub "/sdcard" and f_name "music/a.mp3" the removed text is
					// "//sdcard/music/a.mp3\n", as find prints it. A last line with no trailing
					// newline does not match and stays.
					String editFinal = searchOutput.replace("/" + Sub + "/"
							+ f_name + "\n", "");
					outputX(editFinal, "SEARCH");
				}

				;
				Bundle b = new Bundle();
				if (TaskController == 8) {
					// After a text view, the next onResume hides the search bar; the text viewer
					// opens only when SUFBS.rawSource is non-empty.
					SearchController = View.GONE;
					TaskController = 0;
					if (!SUFBS.rawSource.matches("")) {
						Intent i = new Intent(this, txtView.class);

						b.putString("VT", txtPth);
						b.putString("RAW", SUFBS.rawSource);
						i.putExtras(b);
						startActivityForResult(i, ACTIVITY_CREATE);
					}
				}
			}
		} catch (NullPointerException e) {
		}
	}

	/**
	 * Asks for confirmation, then sends `rm` or, for directories, `rm -R` to DialogProcess with
	 * the trash animation and task code 0. The directory test runs again when Yes is pressed.
	 */
	private void rmvFile(final String f2_del, String f_name) {

		final String s;
		FrameLayout fl = new FrameLayout(this);

		final File chkDir = new File(f2_del);

		if (chkDir.isDirectory()) {
			s = "Delete Directory?";
		} else
			s = "Delete File?";

		fl.setForegroundGravity(Gravity.CENTER);

		new AlertDialog.Builder(this).setView(fl).setTitle(s).setMessage(
				f_name).setPositiveButton("Yes",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						String s;
						if (chkDir.isDirectory()) {
							s = "rm -R ";
						} else
							s = "rm ";

						startProcessing(s + shellQuote(f2_del),
								R.anim.trash, SUFBS.sContext, 0, null);
					}
				}).setNegativeButton("No",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						d.dismiss();
					}
				}).create().show();
	}

	/**
	 * new_name holds the current full path. The target is Sub + "/" + the typed text, so the typed
	 * text is relative to Sub, like the row text it starts with. The mv runs and is joined on the
	 * UI thread.
	 */
	private void reName(final String new_name, String f_name) {

		FrameLayout fl = new FrameLayout(this);

		final EditText fRename = new EditText(this);
		fRename.setText(f_name);
		fRename.setGravity(Gravity.CENTER);
		fRename.selectAll();
		fl.addView(fRename, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		final String s;
		final File chkDir = new File(new_name);

		if (chkDir.isDirectory()) {
			s = "Rename Directory?";
		} else
			s = "Rename File?";

		new AlertDialog.Builder(this).setView(fl).setTitle(s)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {

						SUEXEC exeScript = new SUEXEC();
						exeScript.xCmd = "mv " + shellQuote(new_name) + " "
								+ shellQuote(Sub + "/"
								+ fRename.getText().toString());
						exeScript.executeThread.start();
						try {
							exeScript.executeThread.join();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						SUFBS.sContext = "";
					}
				}).setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface d, int which) {
								d.dismiss();
							}
						}).create().show();
	}

	/**
	 * The typed mode and the path are both shell-quoted; the hint shows the mode read when the
	 * context menu opened.
	 */
	private void chmod(final String chmod_name) {

		FrameLayout fl = new FrameLayout(this);
		final EditText CHtxt = new EditText(this);
		CHtxt.setGravity(Gravity.CENTER);
		CHtxt.setMaxWidth(10);
		CHtxt.setHint(chmod_set);
		CHtxt.setSingleLine();
		CHtxt.selectAll();
		fl.addView(CHtxt, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

		new AlertDialog.Builder(this).setView(fl).setTitle("Set CHMOD")
				.setMessage("Please ensure to mount as RW first.")
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {

						SUEXEC exeScript = new SUEXEC();
						exeScript.xCmd = "chmod " + shellQuote(CHtxt.getText().toString())
								+ " " + shellQuote(chmod_name);
						exeScript.executeThread.start();
						try {
							exeScript.executeThread.join();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}).setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface d, int which) {
								d.dismiss();
							}
						}).create().show();
	}

	/**
	 * RW is "-r" or "-w" and block a top-level directory name, so MOUNT_BLK3 runs `busybox mount
	 * -o remount -w /system`; the mount is joined before the toast.
	 */
	private void MntBlk(String RW, String block) {
		SUEXEC exeScript = new SUEXEC();
		exeScript.xCmd = "busybox mount -o remount " + RW + " /" + block;
		exeScript.executeThread.start();
		try {
			exeScript.executeThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		String s;
		// matches is a full-string regex test, so only exactly "-w" reports read-write.
		if (RW.matches("-w")) {
			s = "\nMounted as Read-Write";
		} else
			s = "\nMounted as Read-Only";

		cToast(R.drawable.disc, block + s);

		cToast(R.drawable.disc, block + s);

	}

	/**
	 * Inflates the custom toast layout, sets icon and text, and shows it long, offset 75 pixels
	 * from the vertical centre.
	 */
	private void cToast(int toastIcon, String toastText) {
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.c_toast,
				(ViewGroup) findViewById(R.id.toast_layout_root));

		ImageView image = (ImageView) layout.findViewById(R.id.image);
		image.setImageResource(toastIcon);
		TextView text = (TextView) layout.findViewById(R.id.text);
		text.setText(toastText);

		Toast toast = new Toast(getApplicationContext());

		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 75);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(layout);
		toast.show();

	}

	/**
	 * Builds the properties dialog from stat output, java.io.File checks and FileHandler's type
	 * for the name; fPath is Sub and f_name the relative row text.
	 */
	private void getInfo(String fPath, String f_name) {
		final AlertDialog mAlert = new AlertDialog.Builder(this).create();
		mAlert.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = getLayoutInflater().inflate(R.layout.f_prop, null);

		FileHandler FH = new FileHandler();

		FH.relateFile(f_name);

		SUEXEC exeScript = new SUEXEC();
		exeScript.xCmd = "stat " + shellQuote(fPath + "/" + f_name);
		exeScript.executeThread.start();
		try {
			exeScript.executeThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		String fPermW;
		CharSequence sXt = "Bytes";
		String fType, lModify;
		File curFile = new File(fPath + "/" + f_name);

		if (curFile.canWrite()) {
			fPermW = "Read-Write";
		} else
			fPermW = "Read-Only";

		double size = curFile.length();

		// Expects stat output to hold "Modify:", a space, then a 19-character "YYYY-MM-DD
		// HH:MM:SS", which is reordered to "MM-DD-YYYY HH:MM".
		int loc = exeScript.scriptOutput.indexOf("Modify:");

		lModify = exeScript.scriptOutput.substring(loc + 8, loc + 27);

		lModify = lModify.substring(5, 10) + "-" + lModify.substring(0, 4)
				+ " " + lModify.substring(11, 16);

		if (curFile.isDirectory()) {
			fType = "Directory";
		} else
			fType = FH.fileType;

		// The location drops its leading slash, so "/sdcard" shows as "sdcard" and an empty Sub as
		// "root".
		if (fPath.matches("")) {
			fPath = "/root";
		}
		fPath = fPath.substring(1);

		// Sizes of 1 MiB or more show in MB and from 1 KiB in KB, each with two decimals; smaller
		// sizes stay in bytes with none. For example, 1536 bytes gives "1.5 KB" and 500 gives
		// "500.0 Bytes".
		int decimalPlaces = 0;
		if (size >= 1024 * 1024) {
			size = size / 1024 / 1024;
			sXt = "MB";
			decimalPlaces = 2;
		} else if ((size >= 1024) && (size < 1024 * 1024)) {
			size = size / 1024;
			sXt = "KB";
			decimalPlaces = 2;
		}

		BigDecimal bd = new BigDecimal(size);

		String aSize = Double.toString(bd.setScale(decimalPlaces,
				BigDecimal.ROUND_HALF_UP).doubleValue());

		mAlert.setTitle("File Properties");

		TextView filName = (TextView) view.findViewById(R.id.fname);
		filName.setText(f_name);

		TextView filType = (TextView) view.findViewById(R.id.ftype);
		filType.setText(fType);

		TextView filLoc = (TextView) view.findViewById(R.id.floc);
		filLoc.setText(fPath);

		TextView filSize = (TextView) view.findViewById(R.id.fsize);
		filSize.setText(aSize + " " + sXt);

		TextView filPerm = (TextView) view.findViewById(R.id.fperm);
		filPerm.setText(fPermW);

		TextView filMod = (TextView) view.findViewById(R.id.fmod);
		filMod.setText(lModify);

		mAlert.setView(view);
		mAlert.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				mAlert.cancel();
			}
		});
		mAlert.show();
	}

	/**
	 * Names ending in .sh or .rc, in any case, go to the run dialog; other files go to the viewer
	 * chosen by FileHandler.
	 */
	private void BrowseTO(int selectionRowID) {

		String selectedFileString = directoryEntries.get(selectionRowID)
				.getText();

		if (selectedFileString.toLowerCase().endsWith(".sh")
				|| selectedFileString.toLowerCase().endsWith(".rc")) {

			launchRun(Sub + "/" + selectedFileString);
		} else {

			final String vt = Sub + "/" + selectedFileString;

			FileHandler FH = new FileHandler();
			FH.openFile(vt);

			startSubView(FH.AcApp, FH.AcMime, vt);
		}
	}

	/**
	 * Run remounts mtdblock3 and mtdblock5 read-write as yaffs2 and then runs the script with sh,
	 * waiting on the UI thread before the toast; View opens it like any other file.
	 */
	private void launchRun(final String vtFileString) {
		FrameLayout fl = new FrameLayout(this);

		new AlertDialog.Builder(this).setView(fl).setTitle("Script Identified")
				.setMessage(
						"Caution! Ensure that you are mounted as RW and that any "
								+ "scripts do not contain any instances of \"SU\" "
								+ "in them before running.").setPositiveButton(
						"Run", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface d, int which) {
								SUEXEC exeScript = new SUEXEC();

								exeScript.xCmd = "busybox mount -o rw,remount -t yaffs2 /dev/block/mtdblock3; "
										+ "busybox mount -o rw,remount -t yaffs2 /dev/block/mtdblock5; "
										+ "sh " + shellQuote(vtFileString);
								exeScript.executeThread.start();
								try {
									exeScript.executeThread.join();
								} catch (InterruptedException e) {
									e.printStackTrace();
								}

								cToast(R.drawable.script, "Script Complete!");

							};
						}).setNeutralButton("View",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface d, int which) {
								ViewContent(vtFileString);

							};
						}).setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface d, int which) {
								d.dismiss();
							}
						}).create().show();
	}

	private void ViewContent(final String vtFileString) {

		FileHandler FH = new FileHandler();
		FH.openFile(vtFileString);

		startSubView(FH.AcApp, FH.AcMime, vtFileString);
	}

	/**
	 * Rereads the SUFBS mount flags each time the menu opens, since the mount actions change them.
	 */
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		MenuItem item0 = menu.findItem(MOUNT_BLK3);
		MenuItem item1 = menu.findItem(MOUNT_BLK5);
		MenuItem item2 = menu.findItem(MOUNT_BLK3S);
		MenuItem item3 = menu.findItem(MOUNT_BLK5S);
		item0.setVisible(SUFBS.mnt3);
		item1.setVisible(SUFBS.mnt5);
		item2.setVisible(SUFBS.mnt3s);
		item3.setVisible(SUFBS.mnt5s);

		return true;
	}

	/**
	 * Directories only get a toast. Files are sent as an ACTION_SEND stream with FileHandler's
	 * MIME type, through a chooser.
	 */
	private void attachSend(String f_from2) {
		File attachment = new File(f_from2);
		if (attachment.isDirectory()) {
			cToast(R.drawable.directory, "Directory not \nSupported.");
		} else {
			FileHandler FH = new FileHandler();
			FH.openFile(f_from2);
			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.setType(FH.AcMime);
			sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(attachment));
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Free Beer?");
			startActivity(Intent.createChooser(sendIntent, "Title:"));
		}

	}

	/**
	 * txtPth is stored first because startProcessing reads it for code 8. Readable text uses code
	 * 8 with a cat command and zip archives use code 2 with the bare path. Web text opens webView,
	 * and anything else goes to ACTION_VIEW.
	 */
	private void startSubView(String acApp, String acMime, String vt) {
		Intent i = null;
		Bundle b = new Bundle();
		this.txtPth = vt;
		if (acApp.matches("ReadableText")) {
			startProcessing("cat " + shellQuote(vt), R.anim.text_edit, "", 8,
					acMime);
		} else if (acApp.matches("ZipArchive")) {
			startProcessing(vt, R.anim.unzip, "", 2, acMime);
		} else if (acApp.matches("WebText")) {
			i = new Intent(this, webView.class);
			b.putString("VT", vt);
			b.putString("PT", vt);
			i.putExtras(b);
			startActivityForResult(i, ACTIVITY_CREATE);
		} else {
			i = new Intent(Intent.ACTION_VIEW);
			i.setDataAndType(Uri.fromFile(new File(vt)), acMime);
			startActivityForResult(i, ACTIVITY_CREATE);
		}
	}

	/**
	 * Rebuilds directoryEntries from newline-separated output. For a search, each line loses its
	 * doubled slashes and its first segment, so "//sdcard/music/a.mp3" becomes "music/a.mp3",
	 * relative to Sub.
	 */
	@SuppressWarnings("deprecation")
	private void outputX(String scriptOutput, String lName) {
		directoryEntries.clear();

		searchOutput = scriptOutput;

		String fileName = "";
		String[] ListEntries = searchOutput.split("\n");

		Arrays.sort(ListEntries, String.CASE_INSENSITIVE_ORDER);

		for (String currentFile : ListEntries) {
			fileName = currentFile;

			File FileDir = new File(Sub + "/" + fileName);

			if (!FileDir.isDirectory()) {
				Drawable currentIcon = null;

				if (lName.matches("SEARCH")) {
					currentFile = currentFile.replaceAll("//", "");
					currentFile = currentFile.substring(currentFile
							.indexOf("/") + 1);
				}
				// The icon comes from the first resource list of endings that matches the raw
				// line; text files get a lock icon when not writable, and unmatched files get the
				// settings icon.
				if (chkEnd.chkEnding(fileName,
						getResources().getStringArray(R.array.fileEndingImage))) {
					currentIcon = getResources().getDrawable(R.drawable.image);
				} else if (chkEnd.chkEnding(fileName, getResources()
						.getStringArray(R.array.fileEndingWebText))) {
					currentIcon = getResources().getDrawable(R.drawable.webtext);
				} else if (chkEnd.chkEnding(fileName, getResources()
						.getStringArray(R.array.fileEndingText))) {
					if (FileDir.canWrite()) {
						currentIcon = getResources().getDrawable(R.drawable.text);
					} else
						currentIcon = getResources().getDrawable(R.drawable.textlock);

				} else if (chkEnd.chkEnding(fileName, getResources()
						.getStringArray(R.array.fileEndingPackage))) {
					currentIcon = getResources().getDrawable(R.drawable.packed);
				} else if (chkEnd.chkEnding(fileName, getResources()
						.getStringArray(R.array.fileEndingVideo))) {
					currentIcon = getResources().getDrawable(R.drawable.video);
				} else if (chkEnd.chkEnding(fileName, getResources()
						.getStringArray(R.array.fileEndingAudio))) {
					currentIcon = getResources().getDrawable(R.drawable.audio);
				} else if (chkEnd.chkEnding(fileName, getResources()
						.getStringArray(R.array.fileEndingPDF))) {
					currentIcon = getResources().getDrawable(R.drawable.pdf);
				} else if (chkEnd.chkEnding(fileName, getResources()
						.getStringArray(R.array.fileEndingSettings))) {
					currentIcon = getResources().getDrawable(R.drawable.config);
				} else if (chkEnd.chkEnding(fileName, getResources()
						.getStringArray(R.array.fileEndingAPK))) {
					currentIcon = getResources().getDrawable(R.drawable.apk);
				} else if (chkEnd.chkEnding(fileName, getResources()
						.getStringArray(R.array.fileEndingShell))) {
					currentIcon = getResources().getDrawable(R.drawable.cmd0);
				} else if (chkEnd.chkEnding(fileName, getResources()
						.getStringArray(R.array.fileEndingDB))) {
					currentIcon = getResources().getDrawable(R.drawable.sql);
				} else if (chkEnd.chkEnding(fileName, getResources()
						.getStringArray(R.array.fileEndingFont))) {
					currentIcon = getResources().getDrawable(R.drawable.ttf);
				} else
					currentIcon = getResources().getDrawable(R.drawable.config);

				directoryEntries.add(new IconifiedText(Sub, currentFile,
						currentIcon, currentIcon));
				// Sorting keeps directoryEntries in the order the adapter shows, which the tap and
				// context-menu handlers rely on when indexing.
				Collections.sort(directoryEntries);

				IconifiedTextListAdapter itla = new IconifiedTextListAdapter(
						this);

				itla.setListItems(directoryEntries);

				listView.setAdapter(itla);

			}
		}

		// Once rows are listed, the search bar is hidden and the title shown.
		searchLay.setVisibility(View.GONE);
		titleLay.setVisibility(View.VISIBLE);

	}
	

	private void longToast(String string) {
		Toast.makeText(this, string, Toast.LENGTH_LONG).show();
	}
}
