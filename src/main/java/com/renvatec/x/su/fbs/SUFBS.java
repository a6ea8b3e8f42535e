/*
 * A root-level file browser screen: it lists directories by running shell commands through SUEXEC
 * (start its executeThread, join it, then read scriptOutput) and turns the text output into icon
 * rows in outputX. Navigation state lives in the static Sub path and the depth counter, and every
 * re-list goes through processList. Cut, copy, paste, delete, chmod, linking and multi-select
 * actions build shell command strings, which startProcessing hands to DialogProcess or to an
 * external viewer; onActivityResult then refreshes the list. Network (SmbFile) sources come in
 * through PCview's static fields and userAuth.
 */
package com.renvatec.x.su.fbs;

import static com.renvatec.x.su.fbs.choose_directory.shellQuote;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.axmlprinter.AXMLPrinter;
import com.renvatec.x.su.fbs.iconifiedlist.IconifiedText;
import com.renvatec.x.su.fbs.iconifiedlist.IconifiedTextListAdapter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;

/**
 * Many fields below are static, so they keep their values across instances of this activity in the
 * same process; onCreate resets the mount flags, clipboard-ready flags and selection lists for
 * that reason.
 */
public class SUFBS extends Activity {

	/** Menu ID base values **/
	private static final int NEWDIR_ID = Menu.FIRST;
	/**
	 * Options-menu IDs are offsets from Menu.FIRST (which is 1), so they run from 2 to 9 here.
	 * NEWDIR_FILE and VIEW_SNAPSHOT use fixed values outside the offset range so the switch
	 * statements in both menu handlers can't collide with them.
	 */
	private static final int PREF_ID = Menu.FIRST + 2;
	private static final int PASTE0_ID = Menu.FIRST + 3;
	private static final int MOUNT_BLK3 = Menu.FIRST + 5;
	private static final int MOUNT_BLK5 = Menu.FIRST + 6;
	private static final int MOUNT_BLK3S = Menu.FIRST + 7;
	private static final int MOUNT_BLK5S = Menu.FIRST + 8;
	/** Context menu ID values base **/
	private static final int CUT_ID = Menu.FIRST + 9;
	private static final int COPY_ID = Menu.FIRST + 10;
	private static final int PASTE_ID = Menu.FIRST + 11;
	private static final int DELETE_ID = Menu.FIRST + 12;
	private static final int RENAME_ID = Menu.FIRST + 13;
	private static final int CHMOD_ID = Menu.FIRST + 14;
	private static final int C_SYMLINK_ID = Menu.FIRST + 15;
	private static final int D_SYMLINK_ID = Menu.FIRST + 16;
	private static final int BOOKMARK_ID = Menu.FIRST + 17;
	private static final int EMAIL_ID = Menu.FIRST + 18;
	private static final int HOME_ID = Menu.FIRST + 19;
	private static final int PROPERTIES_ID = Menu.FIRST + 20;
	private static final int DELETE_SELECTED_ID = Menu.FIRST + 21;
	private static final int COPY_SELECTED_ID = Menu.FIRST + 22;
	private static final int MOVE_SELECTED_ID = Menu.FIRST + 23;
	private static final int UNCHECK_ID = Menu.FIRST + 24;
	private static final int CHECK_ID = Menu.FIRST + 25;
	private static final int ZIP_ID = Menu.FIRST + 26;
	private static final int NEWDIR_FILE = 51;
	private static final int VIEW_SNAPSHOT = 70;
	/** Additional Activity Codes **/
	private static final int ACTIVITY_CREATE = 4;
	private static final int ACTIVITY_COPY_MOVE = 60;
	private static final int ACTIVITY_BOOKMARKS = 77;
	private static final int ACTIVITY_COMPRESS = 87;
	/** Global String Variables **/
	static String txtPth;
	private String mMime;
	/**
	 * Decoded XML text from testXML. After a task-1 view returns, onActivityResult opens txtView
	 * with it only when it is non-empty; a null value throws inside that check and is swallowed by
	 * the method's NullPointerException catch.
	 */
	static String rawSource;
	/**
	 * Full paths of every listing entry whose name is longer than two characters, rebuilt by
	 * outputX on each re-list; "Select All" copies these into toCheckorNottoCheck.
	 */
	public static List<String> SelectAll;
	/**
	 * Current directory with no trailing slash; the empty string stands for "/". Paths are built
	 * as Sub + "/" + name, so at the root "" + "/" + "etc" gives "/etc", and one level down "/etc"
	 * + "/" + "init.d" gives "/etc/init.d".
	 */
	static String Sub = "";
	/**
	 * Path picked from the bookmarks screen. The favorites button clears it before launching, so
	 * if the bookmark activity returns without setting it, onActivityResult skips navigation.
	 */
	static String bSub = "";
	/**
	 * Pending clipboard command for device files, for example "mv" or "cp -R" followed by the
	 * quoted source; paste appends the quoted destination and runs it. When empty, paste treats
	 * PCview.smbCpFrom as the source instead.
	 */
	static String sContext = "";
	static String pcContext = "";
	/**
	 * symContext holds a pending "cp -a" of the link source and SetsymContext that source's path;
	 * "Link to Here" completes both, and sym_ctx_option clears them afterwards.
	 */
	static String symContext = "";
	static String SetsymContext = "";
	/**
	 * "cp" or "mv", set by Copy or Cut. Paste and "Link to Here" use it to pick the destination: a
	 * copy lands in the clicked folder or the current directory, while a move uses the clicked
	 * path as given.
	 */
	static String cp_mv = "";
	static String sym_cp = "";
	static String transcriptTextx = "";
	private String f_from = "";
	private String mv_cp = "";
	private String chmod_set = "";
	/**
	 * NTLM credentials for network paths, rebuilt in onResume from the stored profile and passed
	 * to every SmbFile this class creates.
	 */
	protected static NtlmPasswordAuthentication userAuth;
	/** Global Boolean Variables **/
	private boolean reloadView = false;
	/**
	 * rDy shows the Paste items, SrDy shows "Link to Here", HrDy marks the long-pressed entry as a
	 * directory (shows "Set as Home"), and MrDy is true while device or PC selections exist.
	 */
	static boolean rDy = false;
	static boolean SrDy = false;
	static boolean HrDy = false;
	static boolean BrDy = false;
	static boolean MrDy = false;
	static boolean cur_pc_dev = false;
	public boolean DevMrDy = false;
	public boolean mRdyPC = false;
	private boolean toSmite = true;
	/**
	 * mnt3/mnt5 mean the system/data block is taken to be read-only, so the next toggle remounts
	 * it read-write and the plain mount menu item is shown. mnt3s/mnt5s are always the opposite
	 * and show the read-only menu item.
	 */
	static boolean mnt3 = true;
	static boolean mnt5 = true;
	static boolean mnt3s = false;
	static boolean mnt5s = false;
	/** Global Integer Variables **/
	private int depth = 0;
	/**
	 * Task code of the last startProcessing call. A value of 1 means an ACTION_VIEW viewer was
	 * opened; onActivityResult resets it to 0 after handling that result.
	 */
	private int TaskController = 0;
	/**
	 * Copy source chosen in multiCpy: 1 for PC items only, 2 for device items only, 3 for both. In
	 * the both case the single-choice dialog overwrites it with the tapped row index (0 device, 1
	 * PC).
	 */
	private int allTarget = 0;
	/**
	 * Either "" or " -a", appended to every ls command so the hidden-files toggle applies to each
	 * later listing.
	 */
	private String shHdn = "";
	static String results;
	private int toolBarState = 0;
	private int errorCount = 0;
	public static int fontSize = 14;
	/**
	 * pcMove is set to 1 by Cut, and updatePrefs then forces a re-list on the next resume and
	 * clears it. uCCP records 1 for moves and 0 for copies.
	 */
	public static int pcMove = 0;
	public static int SUFBSMove = 0;
	public static int uCCP = 0;
	public static boolean parsing = true;
	public static int returnChar;
	public static Class termActivity = Term.class;
	public static int listColor = Color.BLACK;
	/**
	 * selectorId mirrors mSelectorId after updatePrefs; fontSize, listColor and the two text
	 * colours are static so other classes can read the current look.
	 */
	public static int selectorId = 3;
	public static int MAnuid = 0;
	public static int listTextColor = Color.WHITE;
	public static int listSubTextColor = Color.WHITE;
	/** Lists and Containers for the main view. **/
	private ListView listView;
	private EditText browseTxt;
	private ImageButton browseBtn;
	static TextView dataTxt;
	static TextView systemTxt;
	static ImageButton system_toggle;
	static ImageButton data_toggle;
	static ImageButton hdn_toggle;
	private ImageButton tool_home;
	private ImageButton tool_fav;
	private ImageButton tool_exit;
	private TableLayout dHost;
	private TableLayout bTable;
	FrameLayout Busted;
	public ProgressDialog myProgressDialog;
	private ImageButton toolBar_toggle;
	/**
	 * toolBar1 is "1" when the pull-out toolbar is shown and "0" when hidden, persisted under
	 * TOOL_BARA by toggleToolBar.
	 */
	private String toolBar0 = "0";
	private String toolBar1 = "0";
	/**
	 * Home directory, read again from preferences before each use, with "/" as its fallback.
	 */
	private String tb_home = "/";
	InputMethodManager ims;
	/*** Iconified Text List implimentation container ***/
	IconifiedTextListAdapter itla;
	/**
	 * Rows shown by itla. outputX clears and refills this same list, then calls
	 * notifyDataSetChanged, and the menu handlers index it by the clicked position, so row order
	 * must match the adapter.
	 */
	private List<IconifiedText> directoryEntries = new ArrayList<IconifiedText>();
	/*** SharedPreferences implimentation ***/
	private SharedPreferences mPrefssufbs;
	/**
	 * Preference-backed look settings, loaded by readPrefs with each value clamped to [0, max] and
	 * written back as strings in onPause.
	 */
	private int mFontASize = 14;
	private int mListColorId = 0;
	private int mColorAId = 0;
	private int mHighlightId = 0;
	private int mSelectorId = 0;
	/**
	 * Preference keys; the numeric settings are stored as strings, so readIntPref parses them.
	 */
	private final String FONTSIZEA_KEY = "textsize";
	private final String LISTCOLOR_KEY = "listcolor";
	private final String COLORA_KEY = "textcolora";
	private final String HIGHLIGHT_KEY = "textcolorb";
	private final String SELECTOR_KEY = "selectorcolor";
	private final String HOME_KEY = "homepage";
	private final String TOOL_BAR = "toolBar";
	private final String TOOL_BARA = "toolBarA";
	/*** Classes for Main View ***/
	Checker chkEnd = new Checker();
	ConnectionWizard connLogger = new ConnectionWizard(this);
	BookMarker assignBM = new BookMarker(this);
	ATIRS sTar = new ATIRS(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.browser_list);

		// Static flags can keep values from an earlier instance, so the mount and clipboard state
		// is reset here to match the freshly inflated toggle icons.
		mnt3 = true;
		mnt5 = true;
		mnt3s = false;
		mnt5s = false;
		rDy = false;
		SrDy = false;
		HrDy = false;
		BrDy = false;
		MrDy = false;
		mRdyPC = false;

		pcMove = 0;
		SUFBSMove = 0;

		// The static selection and zip lists are recreated here so entries from an earlier
		// instance are dropped; later code calls clear() and size() on them without null checks.
		toCheckorNottoCheck = new ArrayList<String>();
		toCheckorNottoCheckPC = new ArrayList<String>();
		SelectAll = new ArrayList<String>();
		ziplist = new ArrayList<String>();
		SmbList = new ArrayList<SmbFile>();

		bTable = (TableLayout) findViewById(R.id.browse_table);
		bTable.setFocusable(true);
		bTable.requestFocus();

		mPrefssufbs = PreferenceManager.getDefaultSharedPreferences(SUFBS.this);

		// The listener body is empty; preference changes take effect when onResume calls readPrefs
		// and updatePrefs.
		mPrefssufbs.registerOnSharedPreferenceChangeListener(new SharedPreferences.OnSharedPreferenceChangeListener() {
			public void onSharedPreferenceChanged(SharedPreferences prefs,
					String key) {
			}
		});

		dHost = (TableLayout) findViewById(R.id.pull_out);

		system_toggle = (ImageButton) findViewById(R.id.sys_btn);
		system_toggle.setImageResource(R.drawable.sysoff_button);

		system_toggle.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				system_toggle.setHapticFeedbackEnabled(true);
				system_toggle.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);

				// mnt3 false means the block was last made read-write, so this click remounts it
				// read-only. Either way the icon and both menu flags are flipped together to keep
				// the options menu in step.
				if (mnt3 == false) {
					MntBlk("-r", "system");
					system_toggle.setImageResource(R.drawable.sysoff_button);
					mnt3 = true;
					mnt3s = false;
				} else {
					MntBlk("-w", "system");
					system_toggle.setImageResource(R.drawable.syson_button);
					mnt3 = false;
					mnt3s = true;
				}
			}
		});
		data_toggle = (ImageButton) findViewById(R.id.data_btn);
		data_toggle.setImageResource(R.drawable.dataoff_button);
		data_toggle.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				data_toggle.setHapticFeedbackEnabled(true);
				data_toggle.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);

				if (mnt5 == false) {
					MntBlk("-r", "data");
					data_toggle.setImageResource(R.drawable.dataoff_button);
					mnt5 = true;
					mnt5s = false;
				} else {
					MntBlk("-w", "data");
					data_toggle.setImageResource(R.drawable.dataon_button);
					mnt5 = false;
					mnt5s = true;
				}
			}
		});
		hdn_toggle = (ImageButton) findViewById(R.id.hdn_btn);
		hdn_toggle.setImageResource(R.drawable.hiddenoff_button);
		hdn_toggle.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				hdn_toggle.setHapticFeedbackEnabled(true);
				hdn_toggle.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);

				// shHdn only ever holds "" or " -a", so this test flips it, and the listing below
				// is re-run with or without -a.
				if (shHdn.matches(" -a")) {
					hdn_toggle.setImageResource(R.drawable.hiddenoff_button);
					shHdn = "";
				} else {
					hdn_toggle.setImageResource(R.drawable.hiddenon_button);
					shHdn = " -a";
				}
				processList("cd " + shellQuote(Sub) + "; ls" + shHdn);
			}
		});

		toolBar_toggle = (ImageButton) findViewById(R.id.tool_btn);
		toolBar_toggle.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				toolBar_toggle.setHapticFeedbackEnabled(true);
				toolBar_toggle.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
				toggleToolBar();
			}
		});

		tool_home = (ImageButton) findViewById(R.id.home_btn);
		tool_home.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				tool_home.setHapticFeedbackEnabled(true);
				tool_home.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
				String HomeSub;
				// The home path is forced to start with "/". For a non-root home, depth is the
				// last index from splitting on "/"; for example "/data/local" gives ["", "data",
				// "local"], so depth is 2.
				tb_home = readStringPref(HOME_KEY, tb_home);

				if (tb_home.substring(0, 1).matches("/")) {
					HomeSub = tb_home;
				} else {
					HomeSub = "/" + tb_home;
				}

				if (!HomeSub.matches("/")) {
					String[] subCount = HomeSub.split("/");
					for (int i = 0; i < subCount.length; i++) {
						depth = i;
					}
					Sub = HomeSub;
					processList("cd " + shellQuote(Sub) + "; ls" + shHdn);
				} else {
					depth = 0;
					Sub = "";
					processList("ls" + shHdn);
				}
			}
		});

		// A long press stores "/" as home and jumps to the root: depth 0, empty Sub, and a plain
		// ls with no cd.
		tool_home.setOnLongClickListener(new OnLongClickListener() {
			public boolean onLongClick(View v) {
				tool_home.setHapticFeedbackEnabled(true);
				tool_home.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
				SharedPreferences.Editor e = mPrefssufbs.edit();
				e.putString(HOME_KEY, "/");
				e.commit();
				tb_home = readStringPref(HOME_KEY, tb_home);
				depth = 0;
				Sub = "";
				processList("ls" + shHdn);
				cToast(R.drawable.home0, "\nHome Reset.");
				return false;
			}
		});

		tool_fav = (ImageButton) findViewById(R.id.fav_btn);
		tool_fav.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// bSub is cleared first so that a cancelled pick from the bookmarks screen leaves
				// onActivityResult with nothing to navigate to.
				bSub = "";
				assignBM.open();
				// The cursor is used only for its row count and is closed, along with the helper,
				// on both branches before any screen is launched.
				Cursor curNum = assignBM.fetchFavs();
				if (curNum.getCount() == 0) {
					curNum.close();
					assignBM.close();
					cToast(R.drawable.fav0, "Your Favorites are\n empty.");
				} else {
					curNum.close();
					assignBM.close();
					tool_fav.setHapticFeedbackEnabled(true);
					tool_fav.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
					Intent i = new Intent(SUFBS.this, viewBooks.class);
					startActivityForResult(i, ACTIVITY_BOOKMARKS);
				}
			}
		});

		tool_fav.setOnLongClickListener(new OnLongClickListener() {
			public boolean onLongClick(View v) {
				tool_fav.setHapticFeedbackEnabled(true);
				tool_fav.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
				// A long press deletes the bookmark database file through the shell and waits for
				// the command to finish.
				SUEXEC exeScript = new SUEXEC();
				exeScript.xCmd = "rm /data/data/com.renvatec.x.su.fbs/databases/SUFBSbMarkers";
				exeScript.executeThread.start();
				try {
					exeScript.executeThread.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				return false;
			}
		});

		tool_exit = (ImageButton) findViewById(R.id.exit_btn);
		tool_exit.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				tool_exit.setHapticFeedbackEnabled(true);
				tool_exit.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
				finish();
			}
		});

		browseTxt = (EditText) findViewById(R.id.browse_txt);
		// getOrientation returns a Surface rotation constant; only ROTATION_180 gets the bt_bar
		// background, and the other rotations get btp_bar.
		int orientation = getWindowManager().getDefaultDisplay()
				.getOrientation();
		if (orientation == Surface.ROTATION_90) {
			browseTxt.setBackgroundResource(R.drawable.btp_bar);
		} else if (orientation == Surface.ROTATION_180) {
			browseTxt.setBackgroundResource(R.drawable.bt_bar);
		} else {
			browseTxt.setBackgroundResource(R.drawable.btp_bar);
		}
		browseTxt.clearFocus();
		browseBtn = (ImageButton) findViewById(R.id.browse_button);
		// Typed paths are made absolute by adding a leading "/" when it is missing. An existing
		// file is opened, a path that is neither a file nor a directory gets a warning, and a
		// directory is listed with depth recomputed as in the home button.
		browseBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				String BrowseSub;
				String bCMD = browseTxt.getText().toString();
				if (!bCMD.matches("")) {
					if (bCMD.substring(0, 1).matches("/")) {
						BrowseSub = bCMD;
					} else {
						BrowseSub = "/" + bCMD;
					}

					// Make sure to open in the event that this is a file...
					// Also check for directories...
					if (new File(BrowseSub).isFile()) {
						tbBrowseTo(BrowseSub);
					} else if (!new File(BrowseSub).isDirectory()) {
						cToast(R.drawable.caution,
								"Not a Valid Directory!\nPlease note Linux is \nCase Sensitive.");
					} else {
						if (!BrowseSub.matches("/")) {
							String[] subCount = BrowseSub.split("/");
							for (int i = 0; i < subCount.length; i++) {
								depth = i;
							}
							Sub = BrowseSub;
							processList("cd " + shellQuote(Sub) + "; ls" + shHdn);
						} else {
							depth = 0;
							Sub = "";
							processList("ls" + shHdn);
						}
						// After navigating, focus moves to the list and the soft keyboard is
						// toggled so it goes away.
						listView.requestFocus();
						ims = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						ims.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,
								InputMethodManager.HIDE_NOT_ALWAYS);
					}
				}
			}
		});

		// The stored value is inverted before toggleToolBar because that method flips it again.
		// For example, a stored "1" becomes "0", the toggle then shows the toolbar and stores "1",
		// so the saved state comes back.
		toolBar1 = readStringPref(TOOL_BARA, toolBar1);
		toolBar1 = (toolBar1.matches("1") ? "0" : "1");
		toggleToolBar();
		listView = (ListView) findViewById(R.id.browser_results);
		listView.setSelector(getResources().getDrawable(R.drawable.menu_listener1));
		listView.setOnCreateContextMenuListener(this);
		itla = new IconifiedTextListAdapter(this);
		itla.setListItems(directoryEntries);
		listView.setAdapter(itla);
		listView.setFastScrollEnabled(true);
		listView.setOnItemClickListener(new OnItemClickListener() {
			public void onClick(View v) {
			}

			public void onItemClick(AdapterView<?> arg0, View arg1, int selection, long arg3) {
				// A tap on a row marks the device side as current before BrowseTO navigates or
				// opens the entry.
				cur_pc_dev = false;
				BrowseTO(selection);
			}
		});

		toolBar_toggle.requestFocus();
		// The first listing runs synchronously on the UI thread. depth is 0 and Sub is empty here,
		// so outputX adds no ".." row; the listing never contains "SEARCH" as the lName argument
		// unless toString returns it.
		SUEXEC exeScript = new SUEXEC();
		exeScript.xCmd = "cd /; ls" + shHdn;
		exeScript.executeThread.start();
		try {
			exeScript.executeThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		outputX(exeScript.scriptOutput, exeScript.toString());
		
		// mFontASize and mListColorId still hold their field defaults here, since readPrefs first
		// runs in onResume.
		fontSize = mFontASize;
		listColor = mListColorId;
		setListColor(mListColorId);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Portrait gets btp_bar and every other orientation bt_bar, so the address bar background
		// follows rotation without restarting the activity.
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			browseTxt.setBackgroundResource(R.drawable.btp_bar);
		} else {
			browseTxt.setBackgroundResource(R.drawable.bt_bar);
		}

	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back goes up one level by cutting Sub at its last "/": "/sdcard/DCIM" becomes
			// "/sdcard", and "/sdcard" becomes "", the root. At depth 0 it asks before exiting
			// instead.
			if (depth != 0) {
				depth--;
				int toS = Sub.lastIndexOf('/');
				Sub = Sub.substring(0, toS);
				processList("cd " + shellQuote(Sub) + " ; ls" + shHdn);
			} else {
				verifyExit();
			}
			return true;

		case KeyEvent.KEYCODE_SEARCH:
			// The search key resets ViewHandler's seek bar and then falls through to the default
			// key handling.
			ViewHandler.mSeekBar.setProgress(0);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Builds a long toast from the c_toast layout with the given icon and text, centred vertically
	 * and shifted 75 pixels down.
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
	 * Runs the command and blocks the calling thread until the shell finishes. If stderr is the
	 * stat error for Sub, the redraw is skipped and the old listing stays on screen. Otherwise the
	 * output replaces the list and TermOutput is cleared.
	 */
	private void processList(String CMD) {
		SUEXEC exeScript = new SUEXEC();
		exeScript.xCmd = CMD;
		exeScript.executeThread.start();

		try {
			exeScript.executeThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		if (!exeScript.scriptOutputError.matches("stat: cannot stat \"" + Sub
				+ "\": No such file or directory")) {
			outputX(exeScript.scriptOutput, exeScript.toString());
			TermOutput = "";
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Initial visibility comes from the state flags; onPrepareOptionsMenu sets it again before
		// each display, so the flags stay the single source of truth.
		menu.add(0, NEWDIR_ID, 0, R.string.create_directory).setIcon(
				R.drawable.nfolder);
		menu.add(0, NEWDIR_FILE, 0, "New File");
		menu.add(0, CHECK_ID, 1, "Select All");
		menu.add(0, UNCHECK_ID, 1, "Deselect All").setVisible(mRdyPC);
		menu.add(0, ZIP_ID, 1, "zip");
		menu.add(0, PASTE0_ID, 1, R.string.paste_file).setVisible(rDy);
		menu.add(0, PREF_ID, 1, R.string.preferences).setIcon(
				R.drawable.settings);
		menu.add(0, MOUNT_BLK3, 5, R.string.mount_system)
				.setVisible(mnt3);
		menu.add(0, MOUNT_BLK3S, 6, R.string.mount_system_s).setVisible(mnt3s);
		menu.add(0, MOUNT_BLK5, 7, R.string.mount_data)
				.setVisible(mnt5);
		menu.add(0, MOUNT_BLK5S, 8, R.string.mount_data_s).setVisible(mnt5s);
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// This SUEXEC instance is only used if the ZIP branch replaces it; other branches ignore
		// it.
		SUEXEC exeScript = new SUEXEC();
		switch (item.getItemId()) {
		case NEWDIR_ID:
			CrtDir();
			reloadView = true;
			return true;

		case PREF_ID:
			doPreferences();
			return true;

		case PASTE0_ID:
			if (sContext.matches("")) {
				String fd = PCview.smbCpFrom.replace("smb://" + PCview.multiProf + "/", "");
				String finalDest = browseTxt.getHint().toString() + "/";
				String finalDest2 = fd.substring(fd.indexOf("/"));
				try {
					if (new SmbFile(PCview.smbCpFrom, userAuth).isDirectory()) {
						startProcessing("", R.anim.copy_move, "", 5, PCview.smbCpFrom,
								finalDest, finalDest2, 1);
					} else {
						startProcessing("", R.anim.copy_move, "", 6, PCview.smbCpFrom,
								browseTxt.getHint().toString(), "", 0);
					}
				} catch (SmbException e) {
					e.printStackTrace();
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
			} else {
				// For a device clipboard the quoted current directory is appended as the
				// destination, and the paste runs into the directory shown in the address hint.
				sContext = sContext + " " + shellQuote(Sub);
				ctx_option(sContext, browseTxt.getHint().toString());
			}
			rDy = false;
			reloadView = true;
			return true;

		// The mount cases break instead of returning, so control falls through to the superclass
		// handler after remounting and updating the icon and flags.
		case MOUNT_BLK3:
			MntBlk("-w", "system");
			system_toggle.setImageResource(R.drawable.syson_button);
			mnt3 = false;
			mnt3s = true;
			break;
		case MOUNT_BLK5:
			MntBlk("-w", "data");
			data_toggle.setImageResource(R.drawable.dataon_button);
			mnt5 = false;
			mnt5s = true;
			break;
		case MOUNT_BLK3S:
			MntBlk("-r", "system");
			system_toggle.setImageResource(R.drawable.sysoff_button);
			mnt3 = true;
			mnt3s = false;
			break;
		case MOUNT_BLK5S:
			MntBlk("-r", "data");
			data_toggle.setImageResource(R.drawable.dataoff_button);
			mnt5 = true;
			mnt5s = false;
			break;

		case UNCHECK_ID:
			// Clearing the selection and re-listing redraws the rows, so their checked state
			// follows the emptied list.
			toCheckorNottoCheck.clear();
			processList("cd " + shellQuote(Sub) + " ; ls" + shHdn);
			return true;

		case CHECK_ID:
			// Each listed path is added only if it is not already selected, so running Select All
			// twice creates no duplicates.
			for (int i = 0; i < SelectAll.size(); i++) {
				if (!toCheckorNottoCheck.contains(SelectAll.get(i))) {
					toCheckorNottoCheck.add(SelectAll.get(i));
				}
			}
			processList("cd " + shellQuote(Sub) + " ; ls" + shHdn);
			return true;

		case ZIP_ID:
			// Builds ziplist from the selection, skipping zero-length files. Lengths are cast to
			// int, so a file of 2 GiB or more can wrap to a value that is not positive and be left
			// out.
			ziplist.clear();
			for (int i = 0; i < toCheckorNottoCheck.size(); i++) {
				File curFileA = new File(toCheckorNottoCheck.get(i));
				int sizeA = (int) curFileA.length();
				if (!new File(toCheckorNottoCheck.get(i)).isDirectory()) {
					if (sizeA > 0) {
						ziplist.add(curFileA.toString());
					}
				} else {
					exeScript = new SUEXEC();
					exeScript.xCmd = "cd " + shellQuote(toCheckorNottoCheck.get(i))
							+ "; find";
					exeScript.executeThread.start();
					try {
						exeScript.executeThread.join();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// find prints paths relative to the directory, such as "./sub/a.txt". Lines
					// ending in "." (the directory itself) are skipped, and dropping the leading
					// "." gives "/sub/a.txt" to append to the selected directory's path.
					String[] ListEntries = exeScript.scriptOutput.split("\n");
					for (String currentFile : ListEntries) {
						if (!currentFile.endsWith(".")) {
							int size = (int) new File(
									toCheckorNottoCheck.get(i)
											+ currentFile.substring(1))
									.length();
							if (size > 0) {
								ziplist.add(toCheckorNottoCheck.get(i)
										+ currentFile.substring(1));
							}
						}
					}
				}
			}
			// From here also load the next activity.
			Intent i = new Intent(this, zip_directory.class);
			Bundle b = new Bundle();
			b.putString("VT", "");
			i.putExtras(b);
			startActivityForResult(i, ACTIVITY_COMPRESS);
			return true;

		case NEWDIR_FILE:
			crt();
			break;
		}

		return super.onMenuItemSelected(featureId, item);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);

		// info.id is used directly as an index into directoryEntries, and the ".. " parent row
		// gets no context menu at all.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

		String dirCheck = directoryEntries.get((int) info.id).getText();
		if (!dirCheck.matches(".. ")) {
			String chmod_type;
			File fName = new File(dirCheck);
			String FPath = Sub + "/" + fName.toString();

			// These flags decide which context items are shown: HrDy enables "Set as Home" for
			// directories, and MrDy and DevMrDy enable the bulk actions while selections exist.
			HrDy = new File(FPath).isDirectory();
			MrDy = toCheckorNottoCheck.size() > 0
					|| toCheckorNottoCheckPC.size() > 0;
			DevMrDy = toCheckorNottoCheck.size() > 0;

			// Both branches build the same command; ls -ld lists the entry itself rather than a
			// directory's contents, so the mode string always describes the pressed entry.
			if (new File(FPath).isDirectory()) {
				chmod_type = "cd " + shellQuote(Sub) + "; busybox ls -ld "
						+ shellQuote(fName.toString());

			} else {
				chmod_type = "cd " + shellQuote(Sub) + "; busybox ls -ld "
						+ shellQuote(fName.toString());
			}

			SUEXEC exeScript = new SUEXEC();
			exeScript.xCmd = chmod_type;
			exeScript.executeThread.start();
			try {
				exeScript.executeThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			// The mode string after the type character is turned into digits: "rwxr-xr-x" becomes
			// "421401401", which sums per triple to 7, 5, 5, giving "755". Set-id and sticky
			// letters (s, S, t, T) count as the bit of their position. Output shorter than 30
			// characters leaves the previous chmod_set in place.
			if (exeScript.scriptOutput.length() >= 30) {
				String permBits = exeScript.scriptOutput.substring(1, 10)
						.replaceAll("r", "4").replaceAll("w", "2")
						.replaceAll("x", "1").replaceAll("X", "1")
						.replaceAll("-", "0");

				String ownerR = permBits.substring(0, 1).toLowerCase()
						.matches("[s-t]") ? "4" : permBits.substring(0, 1);
				String ownerW = permBits.substring(1, 2).toLowerCase()
						.matches("[s-t]") ? "2" : permBits.substring(1, 2);
				String ownerX = permBits.substring(2, 3).toLowerCase()
						.matches("[s-t]") ? "1" : permBits.substring(2, 3);
				String groupR = permBits.substring(3, 4).toLowerCase()
						.matches("[s-t]") ? "4" : permBits.substring(3, 4);
				String groupW = permBits.substring(4, 5).toLowerCase()
						.matches("[s-t]") ? "2" : permBits.substring(4, 5);
				String groupX = permBits.substring(5, 6).toLowerCase()
						.matches("[s-t]") ? "1" : permBits.substring(5, 6);
				String otherR = permBits.substring(6, 7).toLowerCase()
						.matches("[s-t]") ? "4" : permBits.substring(6, 7);
				String otherW = permBits.substring(7, 8).toLowerCase()
						.matches("[s-t]") ? "2" : permBits.substring(7, 8);
				String otherX = permBits.substring(8).toLowerCase()
						.matches("[s-t]") ? "1" : permBits.substring(8);

				int ownerSum = Integer.parseInt(ownerR)
						+ Integer.parseInt(ownerW) + Integer.parseInt(ownerX);
				int groupSum = Integer.parseInt(groupR)
						+ Integer.parseInt(groupW) + Integer.parseInt(groupX);
				int otherSum = Integer.parseInt(otherR)
						+ Integer.parseInt(otherW) + Integer.parseInt(otherX);

				chmod_set = "" + ownerSum + groupSum + otherSum;
			}

			// The header shows the entry name, and the CHMOD label shows the octal value computed
			// above.
			menu.setHeaderTitle(fName.toString());
			menu.add(0, COPY_SELECTED_ID, 0, "Copy Selected to Here")
					.setVisible(MrDy);
			menu.add(0, MOVE_SELECTED_ID, 0, "Move Selected to Here")
					.setVisible(MrDy);
			menu.add(0, DELETE_SELECTED_ID, 0, "Delete Selected").setVisible(
					DevMrDy);
			menu.add(0, VIEW_SNAPSHOT, 0, "Directory Snapshot");
			menu.add(0, CUT_ID, 0, "Cut");
			menu.add(0, COPY_ID, 0, "Copy");
			menu.add(0, PASTE_ID, 0, "Paste").setVisible(rDy);
			menu.add(0, DELETE_ID, 0, "Delete");
			menu.add(0, RENAME_ID, 0, "Rename");
			menu.add(0, EMAIL_ID, 0, "Email File");
			menu.add(0, CHMOD_ID, 0, "CHMOD    (" + chmod_set + ")");
			menu.add(0, C_SYMLINK_ID, 0, "Create SYM Link");
			menu.add(0, D_SYMLINK_ID, 0, "Link to Here").setVisible(SrDy);
			menu.add(0, BOOKMARK_ID, 0, "Create Bookmark");
			menu.add(0, HOME_ID, 0, "Set as Home").setVisible(HrDy);
			menu.add(0, PROPERTIES_ID, 0, "Properties");
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo acmi;
		acmi = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// The clicked row's position gives both the bare name and the full path; at the root Sub
		// is empty, so f_from becomes "/name".
		int clickedId = (int) acmi.id;
		f_from = Sub + "/" + directoryEntries.get(clickedId).getText();
		String f_name = directoryEntries.get(clickedId).getText();
		String f_d;
		Log.d("", "select the pop up menu");

		switch (item.getItemId()) {
		// Cut clears any earlier device or network clipboard, stores an "mv" of the source, and
		// sets pcMove so the next resume forces a re-list.
		case CUT_ID:
			uCCP = 1;
			pcMove = 1;
			sContext = ""; // Null out existing
			pcContext = ""; // Null out existing
			PCview.smbCpFrom = ""; // Null out existing.
			if (new File(f_from).isDirectory()) {
				f_d = "";

			} else {
				f_d = "";

			}

			sContext = sContext + "mv " + shellQuote(f_from);
			pcContext = f_from;

			cp_mv = "mv";

			rDy = true;
			return true;

		case PROPERTIES_ID:
			getInfo(Sub, f_name);
			return true;

		case CHMOD_ID:
			chmod(f_from);
			return true;

		// With PC items selected, multiCpy lets the user choose between device and PC sources;
		// otherwise the device selection is copied into the pressed folder.
		case COPY_SELECTED_ID:
			uCCP = 0;
			if (toCheckorNottoCheckPC.size() > 0) {
				multiCpy(Sub + "/" + f_name, 0, 0);
				SUFBSMove = 1;
			} else {
				FileSelectedOptions(0, f_name);
			}
			return true;

		case MOVE_SELECTED_ID:
			uCCP = 1;
			if (toCheckorNottoCheckPC.size() > 0) {
				multiCpy(Sub + "/" + f_name, 1, 0);
			} else {
				FileSelectedOptions(1, f_name);
			}
			return true;

		case DELETE_SELECTED_ID:
			FileSelectedOptions(2, f_name);
			reloadView = true;
			return true;

		case EMAIL_ID:
			attachSend(f_from);
			return true;

		// Copy stores "cp -R" for directories and plain "cp" for files, and clears the network
		// clipboard so paste uses this command.
		case COPY_ID:
			uCCP = 0;
			sContext = ""; // Null out existing
			pcContext = ""; // Null out existing
			PCview.smbCpFrom = ""; // Null out existing.
			if (new File(f_from).isDirectory()) {
				f_d = "-R ";

			} else {
				f_d = " ";

			}

			sContext = sContext + "cp " + f_d + shellQuote(f_from);
			pcContext = f_from;

			cp_mv = "cp";

			rDy = true;
			return true;

		case VIEW_SNAPSHOT:
			try {
				GenerateDSS(f_from);
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			return true;

		// When pasting from a network source, a directory source goes to the clicked path plus "/"
		// and a file source to the clicked path. For a device copy the destination is the clicked
		// folder, or the current directory when a file was clicked. For a move the clicked path is
		// used as given.
		case PASTE_ID:
			if (sContext.matches("")) {
				String fd = PCview.smbCpFrom.replace("smb://" + PCview.multiProf + "/", "");
				String finalDest = f_from + "/";
				String finalDest2 = fd.substring(fd.indexOf("/"));

				try {
					if (new SmbFile(PCview.smbCpFrom, userAuth).isDirectory()) {
						startProcessing("", R.anim.copy_move, "", 5, PCview.smbCpFrom,
								finalDest, finalDest2, 0);
					} else {
						startProcessing("", R.anim.copy_move, "", 6, PCview.smbCpFrom,
								f_from, "", 0);
					}
				} catch (SmbException e) {
					e.printStackTrace();
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
			} else {
				String s_Sub = f_from;

				if (!new File(f_from).isDirectory()) {
					s_Sub = Sub;
				}

				if (cp_mv.matches("cp")) {
					mv_cp = s_Sub;
				} else {
					mv_cp = f_from;
				}
				sContext = sContext + " " + shellQuote(mv_cp);
				ctx_option(sContext, f_from);
			}
			rDy = false;
			reloadView = false;
			return true;

		// Both branches use -a, so the stored command copies the source with its attributes when
		// "Link to Here" completes it.
		case C_SYMLINK_ID:
			symContext = ""; // Null out existing
			SetsymContext = ""; // Null out existing
			if (new File(f_from).isDirectory()) {
				f_d = "-a ";
			} else {
				f_d = "-a ";
			}
			symContext = symContext + "cp " + f_d + shellQuote(f_from);

			SetsymContext = f_from;

			SrDy = true;
			return true;

		case D_SYMLINK_ID:
			if (new File(SetsymContext).isDirectory()) {
				f_d = "-R ";
			} else {
				f_d = " ";
			}
			// ffSub is the source's last path part wrapped in slashes: "/system/app/Foo" gives
			// "/Foo/". The final command copies the source into the destination, removes the
			// original, and leaves a symlink at the original path pointing to destination +
			// "/Foo/".
			String ffSub = SetsymContext.substring(SetsymContext
					.lastIndexOf("/"))
					+ "/";
			String sym_Sub = f_from;
			if (!new File(f_from).isDirectory()) {
				sym_Sub = Sub;
			}

			sym_cp = (cp_mv.matches("cp")) ? sym_Sub : f_from;
			symContext = symContext + " " + shellQuote(sym_cp);

			String setLynk = "rm " + f_d + shellQuote(SetsymContext) + "; busybox ln -s "
					+ shellQuote(sym_cp + ffSub) + " " + shellQuote(SetsymContext);

			sym_ctx_option(symContext, setLynk);

			SrDy = false;
			return true;

		// The bookmark stores the entry name and its parent directory as separate values.
		case BOOKMARK_ID:
			assignBM.open();
			assignBM.createBookMark(f_name, Sub);
			assignBM.close();
			cToast(R.drawable.fav0, "Favorite Added.\nHold the Fav\nbutton to reset.");

			return true;

		case HOME_ID:
			// The home preference is written and committed at once, then read back into tb_home so
			// the toolbar home button uses the new value.
			SharedPreferences.Editor e = mPrefssufbs.edit();
			e.putString(HOME_KEY, Sub + "/" + f_name);
			e.commit();
			cToast(R.drawable.home0, "Home Directory Set.\nHold the Home\nbutton to reset.");
			tb_home = readStringPref(HOME_KEY, tb_home);
			return true;

		case DELETE_ID:
			rmvFile(f_from, f_name);
			reloadView = true;

			return true;

		case RENAME_ID:
			reName(f_from, f_name);
			reloadView = true;
			return true;
		}
		return false;
	}

	/**
	 * Shows a progress dialog, then on a background thread installs the bundled tree tool from
	 * assets if it is missing, runs it on the directory with output going to a temp file, and
	 * posts back to the UI thread to dismiss the dialog and open that file as text.
	 */
	private void GenerateDSS(String dir2snap) throws IOException {
		final AssetManager mgr = getAssets();
		final InputStream myFile = mgr.open("snap/tree");

		final Handler uiThreadCallback = new Handler();
		final Runnable runInUIThread = new Runnable() {
			public void run() {
				myProgressDialog.dismiss();
				startSubView("ReadableText", "text/plain",
						"/data/data/com.renvatec.x.su.fbs/.tree/.tmpSnap");
			}
		};

		myProgressDialog = ProgressDialog.show(SUFBS.this,
				"Please Wait...", "Creating SnapShot", true);
		myProgressDialog.setIcon(R.drawable.caution);
		myProgressDialog.show();

		new Thread() {
			public void run() {

				try {
					// The short pause lets the progress dialog appear before the shell work
					// starts; a leftover snapshot file is removed first so an earlier result is
					// never shown.
					Thread.sleep(500);
					if (new File("/data/data/com.renvatec.x.su.fbs/.tree/.tmpSnap")
							.exists()) {
						SUEXEC rmsFile = new SUEXEC();
						rmsFile.xCmd = "rm \""
								+ "/data/data/com.renvatec.x.su.fbs/.tree/.tmpSnap"
								+ '"';
						rmsFile.executeThread.start();
						try {
							rmsFile.executeThread.join();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}

					/** Double Checking for required Dir **/
					if (!new File("/data/data/com.renvatec.x.su.fbs/.tree").exists()) {
						// The directory is created with File.mkdir and then given mode 755 through
						// the shell.
						new File("/data/data/com.renvatec.x.su.fbs/.tree")
								.mkdir();
						SUEXEC cmod = new SUEXEC();
						cmod.xCmd = "chmod 755 \""
								+ "/data/data/com.renvatec.x.su.fbs/.tree"
								+ '"';
						cmod.executeThread.start();
						try {
							cmod.executeThread.join();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}

					if (!new File("/data/data/com.renvatec.x.su.fbs/.tree/.tree")
							.exists()) {
						try {
							final FileOutputStream streamOut = new FileOutputStream(
									"/data/data/com.renvatec.x.su.fbs/.tree/.tree");
							try {
								// The asset is copied one byte at a time until read returns -1.
								// The copy only happens when .tree is absent, so later snapshots
								// reuse the installed tool.
								while (true) {
									int c = myFile.read();
									if (c == -1)
										break;

									streamOut.write(c);
								}
							} finally {
								streamOut.close();
							}
							SUEXEC exeScript = new SUEXEC();
							exeScript.xCmd = "chmod 755 \""
									+ "/data/data/com.renvatec.x.su.fbs/.tree"
									+ "\";chmod 755 \""
									+ "/data/data/com.renvatec.x.su.fbs/.tree/.tree"
									+ '"';
							exeScript.executeThread.start();
							try {
								exeScript.executeThread.join();
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

					// The tool's stdout is redirected into the temp file, and join waits for it to
					// finish so the UI-thread callback only opens a complete snapshot.
					SUEXEC tksShot = new SUEXEC();
					tksShot.xCmd = "/data/data/com.renvatec.x.su.fbs/.tree/.tree "
							+ shellQuote(dir2snap)
							+ " > \""
							+ "/data/data/com.renvatec.x.su.fbs/.tree/.tmpSnap"
							+ '"';
					tksShot.executeThread.start();
					try {
						tksShot.executeThread.join();
					} catch (InterruptedException e) {
						e.printStackTrace();
					} // Wait for the command to output before we return.

				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// The asset stream is closed on this background thread whether or not the copy
				// ran, before the UI callback is posted.
				try {
					myFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				uiThreadCallback.post(runInUIThread);
			}
		}.start();
	}

	/**
	 * Opens the text editor for a new file, passing the current directory (the address hint) as FP
	 * and an empty VT.
	 */
	private void crt() {
		Intent i = new Intent(this, editText.class);
		Bundle b = new Bundle();
		b.putString("FP", browseTxt.getHint().toString());
		b.putString("VT", "");
		i.putExtras(b);
		startActivity(i);
	}

	/**
	 * Selection lists: device paths, PC paths, files queued for zipping, and network file objects.
	 * All are static and shared with the other screens that read them.
	 */
	public static List<String> toCheckorNottoCheck;
	public static List<String> toCheckorNottoCheckPC;
	public static List<String> ziplist;
	public static List<SmbFile> SmbList;
	private String cpAllmsg = "";

	/**
	 * PCview.multiCP is rebuilt as the rows of the chooser dialog. With both device and PC items
	 * selected, the user picks which side to copy; otherwise a yes/no dialog confirms copying from
	 * the only side that has items.
	 */
	private void multiCpy(String smbCpTo, final int cutCpy, int xtra) {
		PCview.multiCP.clear();
		FrameLayout mkTypeFrame = new FrameLayout(this);
		mkTypeFrame.setForegroundGravity(Gravity.CENTER);

		/*** Display which Items you would like to copy if you have any PC items checked as well. ***/
		if (toCheckorNottoCheck.size() > 0 && toCheckorNottoCheckPC.size() > 0) {
			allTarget = 3;
			PCview.multiCP.add(toCheckorNottoCheck.size() + " Decive Files.");
			PCview.multiCP.add(toCheckorNottoCheckPC.size() + " PC Files.");
		} else if (toCheckorNottoCheck.size() > 0 && toCheckorNottoCheckPC.size() == 0) {
			allTarget = 2;
			cpAllmsg = ("You have chosen to Copy " + toCheckorNottoCheck.size()
					+ " items from your Device to your Device.  Are you sure you would like to copy these files to here?");
		} else {
			allTarget = 1;
			cpAllmsg = ("You have chosen to Copy " + toCheckorNottoCheckPC.size()
					+ " items to from your PC to your Device.  Are you sure you would like to copy these files to here?");
		}

		if (allTarget == 3) {
			new AlertDialog.Builder(this)
					.setView(mkTypeFrame)
					.setTitle("Copy Selected")
					.setSingleChoiceItems(
							new ArrayAdapter(this,
									android.R.layout.select_dialog_singlechoice,
									PCview.multiCP),0,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// The initial checked row is 0, but allTarget stays 3 until a
									// row is tapped; singleChoice treats 3 like 0 and copies
									// device items.
									allTarget = which;
								}
							})
					.setPositiveButton("All",
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface d, int which) {
										// "All" copies from both sides at once through task 7,
										// sending the destination folder with a trailing slash.
										startProcessing("", R.anim.copy_move,
												"", 7, "", smbCpTo + "/", "",
												cutCpy);
									}
							})
					.setNeutralButton("Selected",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface d,
										int which) {
									try {
										singleChoice(smbCpTo + "/",
												allTarget, cutCpy);
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
							})
					.setNegativeButton("None",
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface d, int which) {
									d.dismiss();
								}
							}).show();
		} else {
			new AlertDialog.Builder(this)
					.setView(mkTypeFrame)
					.setTitle("Copy Selected")
					.setMessage(cpAllmsg)
					.setPositiveButton("Yes",
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface d, int which) {
									// For device items, one chained command is built, such as "cp
									// -R 'a' 'dest';cp 'b' 'dest';", and run as task 5; the
									// selection is cleared right after launching. For PC items,
									// task 5 with "MULTISELECT" asks DialogProcess to copy the PC
									// selection.
									if (allTarget == 2) {
										String cmdSelected = "";
										for (String Dfiles : toCheckorNottoCheck) {
											String mCMD;
											if (cutCpy == 0) {
												if (new File(Dfiles).isDirectory()) {
													mCMD = "cp -R ";
												} else {
													mCMD = "cp ";
												}
												cmdSelected = cmdSelected + mCMD
														+ shellQuote(Dfiles)
														+ " " + shellQuote(smbCpTo) + ";";
											} else if (cutCpy == 1) {
												mCMD = "mv ";
												cmdSelected = cmdSelected + mCMD
														+ shellQuote(Dfiles)
														+ " " + shellQuote(smbCpTo) + ";";
											}
										}
										startProcessing(cmdSelected,
												R.anim.copy_move, sContext, 5,
												"", "", "", 0);
										toCheckorNottoCheck.clear();
									} else {
										startProcessing("", R.anim.copy_move,
												"", 5, "", smbCpTo + "/",
												"MULTISELECT", 1);
									}
								}
							})
					.setNegativeButton("No",
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface d, int which) {
									d.dismiss();
								}
							}).show();
		}
	}

	/**
	 * allTarget 1 copies the PC selection; any other value builds the same chained device command
	 * as multiCpy, runs it as task 0, and clears the device selection.
	 */
	private void singleChoice(String smbCpTo, int allTarget, int cutCpy)
			throws IOException {
		if (allTarget == 1) {
			startProcessing("", R.anim.copy_move, "", 5, "", smbCpTo,
					"MULTISELECT", 1);
		} else {
			String cmdSelected = "";
			for (String Dfiles : toCheckorNottoCheck) {
				String mCMD;
				if (cutCpy == 0) {
					if (new File(Dfiles).isDirectory()) {
						mCMD = "cp -R ";
					} else {
						mCMD = "cp ";
					}
					cmdSelected = cmdSelected + mCMD + shellQuote(Dfiles) + " "
							+ shellQuote(smbCpTo) + ";";
				} else if (cutCpy == 1) {
					mCMD = "mv ";
					cmdSelected = cmdSelected + mCMD + shellQuote(Dfiles) + " "
							+ shellQuote(smbCpTo) + ";";
				}
			}
			startProcessing(cmdSelected, R.anim.copy_move, sContext, 0, "", "",
					"", 0);
			toCheckorNottoCheck.clear();
		}
	}

	/**
	 * The pasted path is removed from the device selection so it cannot be processed again by a
	 * later bulk action.
	 */
	private void ctx_option(String ctxCMD, String f_from) {
		// You need to clear this item out....
		if (toCheckorNottoCheck.contains(f_from)) {
			toCheckorNottoCheck.remove(f_from);
		}
		startProcessing(ctxCMD, R.anim.copy_move, "", 0, "", "", "", 0);
	}

	/**
	 * Both commands run in one shell call joined by "; ", so the copy finishes before the original
	 * is replaced by the link.
	 */
	private void sym_ctx_option(String ctxCMD, String setLynk) {
		SUEXEC exeScript = new SUEXEC();
		exeScript.xCmd = ctxCMD + "; " + setLynk;
		exeScript.executeThread.start();
		try {
			exeScript.executeThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		symContext = "";
		SetsymContext = "";
		processList("cd " + shellQuote(Sub) + " ; ls" + shHdn);
	}

	private void CrtDir() {
		final FrameLayout mkDirFrame = new FrameLayout(this);
		final EditText nameDir = new EditText(this);
		nameDir.setHint("Folder Name");
		nameDir.setGravity(Gravity.CENTER);
		nameDir.selectAll();
		mkDirFrame.setForegroundGravity(Gravity.CENTER);
		mkDirFrame.addView(nameDir, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
		new AlertDialog.Builder(this)
				.setView(mkDirFrame)
				.setTitle("Create New Directory?")
				.setMessage("Please enter a name for your new directory.")
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						SUEXEC exeScript = new SUEXEC();
						// The folder is created under the current directory, and the list is
						// refreshed only after mkdir returns.
						exeScript.xCmd = "mkdir " + shellQuote(Sub + "/"
								+ nameDir.getText().toString());
						exeScript.executeThread.start();
						try {
							exeScript.executeThread.join();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						processList("cd " + shellQuote(Sub) + " ; ls" + shHdn);

					}
				})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						d.dismiss();
					}
				}).create().show();
	}

	/**
	 * Task 1 opens an external ACTION_VIEW on txtPth with type mMime, so startSubView must set
	 * both first. Other tasks go to DialogProcess with the command, destinations and animation in
	 * the bundle. Every launch uses ACTIVITY_COPY_MOVE, so onActivityResult identifies task-1
	 * results by TaskController.
	 */
	private void startProcessing(String wtd, int wts, String keepContext,
			int task, String smbFilePath, String Dest1, String Dest2,
			int reloadIT) {
		TaskController = task;

		Intent i;
		if (TaskController == 1) {
			i = new Intent(Intent.ACTION_VIEW);
		} else {
			i = new Intent(this, DialogProcess.class);
		}
		Bundle b = new Bundle();
		b.putString("process", wtd);
		b.putString("sContext", keepContext);
		b.putString("smbFile", smbFilePath);
		b.putString("Dest1", Dest1);
		b.putString("Dest2", Dest2);
		b.putInt("anime", wts);
		b.putInt("TaskControl", task);
		b.putInt("ReLoad", reloadIT);
		i.putExtras(b);
		if (TaskController == 1) {
			i.setDataAndType(Uri.fromFile(new File(txtPth)), mMime);
		}
		startActivityForResult(i, ACTIVITY_COPY_MOVE);
	}

	public static String[] mountIT;

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// Checks run in order: a bookmark return with a path, then the zip screen, then a task-1
		// viewer, then any other result. A NullPointerException anywhere is swallowed, so a
		// missing path simply leaves the screen unchanged.
		try {
			Bundle b = new Bundle();
			if (requestCode == ACTIVITY_BOOKMARKS && !bSub.matches("")) {
				// A bookmarked file is opened through FileHandler's app and MIME choice; a
				// directory is navigated to with depth recomputed from its path.
				if (new File(bSub).isFile()) {
					FileHandler FH = new FileHandler();
					FH.openFile(bSub);
					startSubView(FH.AcApp, FH.AcMime, bSub);
				} else {
					String HomeSub;
					if (bSub.substring(0, 1).matches("/")) {
						HomeSub = bSub;
					} else {
						HomeSub = "/" + bSub;
					}

					if (!HomeSub.matches("/")) {
						String[] subCount = HomeSub.split("/");
						for (int x = 0; x < subCount.length; x++) {
							depth = x;
						}
						Sub = HomeSub;
						processList("cd " + shellQuote(Sub) + "; ls" + shHdn);
					} else {
						depth = 0;
						Sub = "";
						processList("ls" + shHdn);
					}
				}
			} else if (requestCode == ACTIVITY_COMPRESS) {
				toCheckorNottoCheck.clear();
				processList("cd " + shellQuote(Sub) + " ; ls" + shHdn);
			} else if (TaskController == 1) {
				TaskController = 0;
				if (!rawSource.matches("")) {
					// When a decoded XML source is waiting, txtView is opened on the UI thread
					// with both the file path and the decoded text.
					Runnable updateList = new Runnable() {
						public void run() {
							Intent i = new Intent(SUFBS.this, txtView.class);
							b.putString("VT", txtPth);
							b.putString("RAW", rawSource);
							i.putExtras(b);
							startActivityForResult(i, ACTIVITY_CREATE);
						}
					};
					this.runOnUiThread(updateList);
				}
			} else {
				// Other results remove the temp files matching that /sdcard pattern and re-list
				// only if the last action set reloadView.
				SUEXEC exeScript = new SUEXEC();
				exeScript.xCmd = "rm /sdcard/tmp0011001100.*";
				exeScript.executeThread.start();
				try {
					exeScript.executeThread.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (reloadView == true) {
					processList("cd " + shellQuote(Sub) + " ; ls" + shHdn);
				}
			}
		} catch (NullPointerException e) {

		}
	}

	private void toastComplete() {
		Toast.makeText(this, "Complete", Toast.LENGTH_LONG).show();
	}

	private void rmvFile(String f2_del, final String f_name) {
		FrameLayout fl = new FrameLayout(this);
		String s;
		if (new File(f2_del).isDirectory()) {
			s = "Delete Directory?";
		} else {
			s = "Delete File?";
		}
		fl.setForegroundGravity(Gravity.CENTER);
		new AlertDialog.Builder(this).setView(fl).setTitle(s).setMessage(f_name)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						// The directory check is done again when Yes is tapped, choosing "rm -R"
						// or "rm"; the path also leaves the selection before DialogProcess runs
						// the delete with the trash animation.
						String s1 = new File(f2_del).isDirectory() ? "rm -R " : "rm ";

						if (toCheckorNottoCheck.contains(f2_del)) {
							toCheckorNottoCheck.remove(f2_del);
						}
						startProcessing(s1 + shellQuote(f2_del),
								R.anim.trash, sContext, 0, "", "", "", 0);
					}
				})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						d.dismiss();
					}
				}).create().show();
	}

	/**
	 * CMD 0 copies, 1 moves and 2 deletes the device selection, with Sub/f_directory as the
	 * destination. One chained command is built and run by DialogProcess, and the selection is
	 * cleared as soon as it is launched.
	 */
	private void FileSelectedOptions(final int CMD, final String f_directory) {
		FrameLayout fl = new FrameLayout(this);
		String msgBody = null;
		String dlTitle = null;
		if (CMD == 0) {
			dlTitle = "Copy Selected";
			msgBody = ("You have chosen to Copy " + toCheckorNottoCheck.size()
					+ " items to " + f_directory + ".  Are you sure you would like to copy these to here?");
		} else if (CMD == 1) {
			dlTitle = "Move Selected";
			msgBody = ("You have chosen to move " + toCheckorNottoCheck.size()
					+ " items to " + f_directory + ".  Are you sure you would like to move these to here?");
		} else if (CMD == 2) {
			dlTitle = "Delete Selected";
			msgBody = ("You have chosen to delete " + toCheckorNottoCheck.size()
					+ " items.  Are you sure you would like to delete these?");
		}
		fl.setForegroundGravity(Gravity.CENTER);
		new AlertDialog.Builder(this).setView(fl).setTitle(dlTitle)
				.setMessage(msgBody).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						String mCMD;
						String cmdSelected = "";
						for (int i = 0; i < toCheckorNottoCheck.size(); i++) {
							if (CMD == 0) {
								if (new File(toCheckorNottoCheck.get(i))
										.isDirectory()) {
									mCMD = "cp -R ";
								} else {
									mCMD = "cp ";
								}
								cmdSelected = cmdSelected + mCMD
										+ shellQuote(toCheckorNottoCheck.get(i))
										+ " " + shellQuote(Sub + "/" + f_directory) + ";";
							} else if (CMD == 1) {
								mCMD = "mv ";
								cmdSelected = cmdSelected + mCMD
										+ shellQuote(toCheckorNottoCheck.get(i))
										+ " " + shellQuote(Sub + "/" + f_directory) + ";";
							} else if (CMD == 2) {
								if (new File(toCheckorNottoCheck.get(i))
										.isDirectory()) {
									mCMD = "rm -R ";
								} else {
									mCMD = "rm ";
								}
								cmdSelected = cmdSelected + mCMD
										+ shellQuote(toCheckorNottoCheck.get(i)) + ";";
							}
						}
						if (CMD == 2) {
							startProcessing(cmdSelected, R.anim.trash,
									sContext, 0, "", "", "", 0);
						} else {
							startProcessing(cmdSelected, R.anim.copy_move,
									sContext, 0, "", "", "", 0);
						}
						toCheckorNottoCheck.clear();

					}
				}).setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						d.dismiss();
					}
				}).create().show();
	}

	private void doPreferences() {
		startActivity(new Intent(this, SUFBSPreferences.class));
	}

	private void launchRun(final String vtFileString) {
		FrameLayout fl = new FrameLayout(this);
		new AlertDialog.Builder(this)
				.setView(fl)
				.setTitle("Script Identified")
				.setMessage(
						"Caution! Ensure that you are mounted as RW and that any scripts do not contain any instances of \"SU\" in them before running.")
				.setPositiveButton("Run", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						// The script is run in the terminal session: "su" and then "sh path" are
						// written as separate lines ending in carriage returns, so output appears
						// in the terminal rather than here.
						Term.write("su \r" + "sh " + shellQuote(vtFileString) + "\r");
						cToast(R.drawable.script, "Script Running!\nSelect the Terminal\nto view any output.");
						}
				}).setNeutralButton("View", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						startSubView("ReadableText", "text/plain",
								vtFileString);
					}
				}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						d.dismiss();
					}
				}).create().show();
	}

	private void JarJad(final String vtFileString) {
		String jMsg;
		// The extension check is case-insensitive. Run hands the file to another app by MIME type,
		// and View opens a jar as a zip archive or a jad as plain text.
		boolean isJar = vtFileString.toLowerCase().endsWith(".jar");
		if (isJar) {
			jMsg = "A Jar File has been Identified. Would you like to Run or View this file?";
		} else {
			jMsg = "A Jad File has been Identified. Would you like to Run or View this file?";
		}

		FrameLayout fl = new FrameLayout(this);
		new AlertDialog.Builder(this).setView(fl).setTitle("Java File").setMessage(jMsg)
				.setPositiveButton("Run", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						Intent i = new Intent(Intent.ACTION_VIEW);
						if (isJar) {
							i.setDataAndType(Uri.fromFile(new File(vtFileString)),"application/java-archive");
						} else {
							i.setDataAndType(Uri.fromFile(new File(vtFileString)),"text/vnd.sun.j2me.app-descriptor");
						}
						startActivity(i);
					}
				})
				.setNeutralButton("View", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						if (isJar) {
							startSubView("ZipArchive", "application/zip",
									vtFileString);
						} else {
							startSubView("ReadableText", "text/plain",
									vtFileString);
						}
					}
				})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						d.dismiss();
					}
				}).create().show();
	}

	private void zipInstall(final String vtFileString) {
		FrameLayout fl = new FrameLayout(this);
		new AlertDialog.Builder(this)
				.setView(fl)
				.setTitle("APK Identified")
				.setMessage(
						"Would you like to install this file or view its contents?")
				.setPositiveButton("Install",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface d, int which) {
								// An empty app name skips every special case in startSubView, so
								// the package is opened with ACTION_VIEW and the package-archive
								// MIME type.
								startSubView("", "application/vnd.android.package-archive",
										vtFileString);
							}
						})
				.setNeutralButton("View", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						startSubView("ZipArchive", "application/zip",
								vtFileString);
					}
				})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						d.dismiss();
					}
				}).create().show();
	}

	private void testXML(final String vtFileString) {
		// Binary XML is decoded first. Non-empty output opens txtView with the decoded text; empty
		// output, or a null result that throws on length(), falls back to showing the file as
		// plain XML text.
		parsing = true;
		AXMLPrinter xmlP = new AXMLPrinter();
		rawSource = xmlP.parse(vtFileString);
		try {
			if (rawSource.length() >= 1) {
				Runnable updateList = new Runnable() {
					public void run() {
						Intent i = new Intent(SUFBS.this, txtView.class);
						Bundle b = new Bundle();
						b.putString("VT", vtFileString);
						b.putString("RAW", rawSource);
						i.putExtras(b);
						startActivityForResult(i, ACTIVITY_CREATE);
					}
				};
				this.runOnUiThread(updateList);
			} else {
				FileHandler FH = new FileHandler();
				FH.openFile(vtFileString);
				startSubView("ReadableText", "text/xml", vtFileString);
			}
		} catch (NullPointerException e) {
			FileHandler FH = new FileHandler();
			FH.openFile(vtFileString);
			startSubView("ReadableText", "text/xml", vtFileString);
		}
	}

	/**
	 * new_name holds the full path of the entry being renamed, and the new name is placed in the
	 * current directory. The clipboard is cleared because its stored path may no longer exist.
	 */
	private void reName(final String new_name, String f_name) {
		FrameLayout fl = new FrameLayout(this);
		final EditText fRename = new EditText(this);
		fRename.setText(f_name);
		fRename.setGravity(Gravity.CENTER);
		fRename.selectAll();
		fl.addView(fRename, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
		String s;
		if (new File(new_name).isDirectory()) {
			s = "Rename Directory?";
		} else {
			s = "Rename File?";
		}
		new AlertDialog.Builder(this).setView(fl).setTitle(s)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						SUEXEC exeScript = new SUEXEC();
						exeScript.xCmd = "mv " + shellQuote(new_name) + " "
								+ shellQuote(Sub + "/" + fRename.getText().toString());
						exeScript.executeThread.start();
						try {
							exeScript.executeThread.join();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						sContext = "";
						pcContext = "";
						processList("cd " + shellQuote(Sub) + " ; ls" + shHdn);
					}
				})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						d.dismiss();
					}
				}).create().show();
	}

	private void chmod(final String chmod_name) {
		FrameLayout fl = new FrameLayout(SUFBS.this);
		final EditText CHtxt = new EditText(SUFBS.this);
		CHtxt.setGravity(Gravity.CENTER);
		// The current octal mode is shown as the field's error hint; the typed text goes to chmod
		// as the mode, with only the file name quoted.
		CHtxt.setError("Currently set to " + chmod_set);
		CHtxt.setSingleLine();
		CHtxt.selectAll();
		fl.addView(CHtxt, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
		new AlertDialog.Builder(SUFBS.this).setView(fl)
				.setTitle("Set CHMOD")
				.setMessage("Please ensure to mount as RW first.")
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						SUEXEC exeScript = new SUEXEC();
						exeScript.xCmd = "chmod " + CHtxt.getText().toString()
								+ " " + shellQuote(chmod_name);
						exeScript.executeThread.start();
						try {
							exeScript.executeThread.join();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						d.dismiss();
					}
				}).create().show();
	}

	/**
	 * Remounting only happens once the IS_ROOTED preference is true. Until then, the call only
	 * starts the busybox check, so the first toggle remounts nothing, even though the caller has
	 * already flipped the icon and flags.
	 */
	private void MntBlk(String RW, String block) {
		SharedPreferences.Editor e = mPrefssufbs.edit();

		if (!(mPrefssufbs.getBoolean("IS_ROOTED", false))) {
			_BBCheckPoint(e);
		} else {
			SUEXEC exeScript = new SUEXEC();
			exeScript.xCmd = "busybox mount -o remount " + RW + " /" + block;
			exeScript.executeThread.start();
			try {
				exeScript.executeThread.join();
			} catch (InterruptedException ei) {
				ei.printStackTrace();
			}
			String s = (RW.matches("-w")) ? "\nMounted as Read-Write" : "\nMounted as Read-Only";
			cToast(R.drawable.disc, block + s);
		}
	}

	final Handler mountHandler = new Handler();
	final Runnable mountHandlerResults = new Runnable() {
		public void run() {
		}
	};

	/**
	 * Searches /system for busybox on a background thread. If found, it records IS_ROOTED so later
	 * MntBlk calls remount. If not, it resets both toggles to read-only on the UI thread and
	 * offers to install it.
	 */
	private void _BBCheckPoint(final SharedPreferences.Editor e) {
		Thread t = new Thread() {
			public void run() {
				super.setPriority(Thread.NORM_PRIORITY);
				SUEXEC bbCommand = new SUEXEC();
				try {
					bbCommand.xCmd = "find /system -name busybox";
					bbCommand.executeThread.start();
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					bbCommand.executeThread.join();
				} catch (Exception e) {
				}
				// The check only looks for the text "busybox" anywhere in find's output; the
				// mountHandler post afterwards runs an empty runnable.
				if (bbCommand.scriptOutput.contains("busybox")) {
					e.putBoolean("IS_ROOTED", true);
					e.commit();

				} else {
					Runnable updateAdapter = new Runnable() {
						public void run() {
							data_toggle.setImageResource(R.drawable.dataoff_button);
							mnt5 = true;
							mnt5s = false;
							system_toggle.setImageResource(R.drawable.sysoff_button);
							mnt3 = true;
							mnt3s = false;
							_promptForInstall();

						}
					};
					runOnUiThread(updateAdapter);
				}
				mountHandler.post(mountHandlerResults);
			}
		};
		t.start();
	}

	/**
	 * Install and Donate open store listings through ACTION_VIEW; Cancel just closes the dialog.
	 */
	private void _promptForInstall() {
		new AlertDialog.Builder(this)
				.setIcon(R.drawable.stericsonbb)
				.setTitle("BusyBox Not Found!")
				.setMessage(
						"BusyBox is required for some Root level processes. Click Install to download Stericson's FREE BusyBox, or Donate to download Stericson's PAID version from the market.")
				.setPositiveButton("Install", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						Runnable updateAdapter = new Runnable() {
							public void run() {
								Intent _gBB = new Intent(Intent.ACTION_VIEW);
								_gBB.setData(Uri.parse("market://details?id=stericson.busybox"));
								startActivity(_gBB);
							}
						};
						runOnUiThread(updateAdapter);
					}
				}).setNeutralButton("Donate", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						Runnable updateAdapter = new Runnable() {
							public void run() {
								Intent _gBB = new Intent(Intent.ACTION_VIEW);
								_gBB.setData(Uri.parse("market://details?id=stericson.busybox.donate"));
								startActivity(_gBB);
							}
						};
						runOnUiThread(updateAdapter);
					}
				}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						d.dismiss();
					}
				}).create().show();
	}

	private void getInfo(String fPath, String f_name) {
		AlertDialog mAlert = new AlertDialog.Builder(this).create();
		mAlert.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = getLayoutInflater().inflate(R.layout.f_prop, null);

		String fPermW;
		FileHandler FH = new FileHandler();
		FH.relateFile(f_name);
		// stat runs through the shell so the modify time can be read even where the app itself
		// can't; size and writability come from java.io.File.
		SUEXEC exeScript = new SUEXEC();
		exeScript.xCmd = "stat " + shellQuote(fPath + "/" + f_name);
		exeScript.executeThread.start();
		try {
			exeScript.executeThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		double size;
		CharSequence sXt = "Bytes";
		int decimalPlaces = 0;
		File curFile = new File(fPath + "/" + f_name);

		fPermW = curFile.canWrite() ? "Read-Write" : "Read-Only";
		size = curFile.length();
		String lModify;
		try {
			// The 19 characters after "Modify: " have the form "YYYY-MM-DD hh:mm:ss" and are
			// reordered to "MM/DD/YYYY hh:mm". Any exception while slicing shows "Unknown".
			int modString = exeScript.scriptOutput.indexOf("Modify:");
			lModify = exeScript.scriptOutput.substring(modString + 8,
					modString + 27);

			lModify = lModify.substring(5, 7) + "/" + lModify.substring(8, 10)
					+ "/" + lModify.substring(0, 4) + " "
					+ lModify.substring(11, 16);
		} catch (Exception e1) {
			lModify = "Unknown";
		}

		String fType = curFile.isDirectory() ? "Directory" : FH.fileType;
		// The location drops its first character: "/sdcard" shows as "sdcard", and the root (empty
		// Sub) becomes "/root" and then "root".
		String Loc = fPath.matches("") ? "/root" : fPath;
		try {
			Loc = Loc.substring(1);
		} catch (Exception e) {
		}

		// The largest fitting binary unit is chosen. For example, 1536 bytes become 1.5, shown as
		// "1.5 KB". Below 1024 the scale stays 0, so 500 bytes show as "500.0 Bytes" because
		// Double.toString always prints a decimal.
		if (size >= (1024.0 * 1024 * 1024 * 1024)) {
			size = size / 1024 / 1024 / 1024 / 1024;
			sXt = "TB";
			decimalPlaces = 2;
		} else if (size >= (1024.0 * 1024 * 1024)
				&& size < (1024.0 * 1024 * 1024 * 1024)) {
			size = size / 1024 / 1024 / 1024;
			sXt = "GB";
			decimalPlaces = 2;
		} else if (size >= (1024.0 * 1024) && size < (1024.0 * 1024 * 1024)) {
			size = size / 1024 / 1024;
			sXt = "MB";
			decimalPlaces = 2;
		} else if (size >= 1024 && size < (1024.0 * 1024)) {
			size = size / 1024;
			sXt = "KB";
			decimalPlaces = 2;
		}

		BigDecimal bd = new BigDecimal(size);
		String aSize = Double.toString(bd.setScale(decimalPlaces, BigDecimal.ROUND_HALF_UP)
				.doubleValue());
		mAlert.setTitle("File Properties");
		TextView filName = (TextView) view.findViewById(R.id.fname);
		filName.setText(f_name);
		TextView filType = (TextView) view.findViewById(R.id.ftype);
		filType.setText(fType);
		TextView filLoc = (TextView) view.findViewById(R.id.floc);
		filLoc.setText(Loc);
		TextView filSize = (TextView) view.findViewById(R.id.fsize);
		filSize.setText(aSize + " " + sXt);
		TextView filPer = (TextView) view.findViewById(R.id.fperm);
		filPer.setText(fPermW);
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
	 * The ".. " row at position 0 goes up a level; any other directory is entered with depth
	 * incremented. Files are sent to a handler by case-insensitive extension: scripts, Java
	 * archives, APKs and XML, with FileHandler's choice for everything else.
	 */
	private void BrowseTO(int selection) {
		String selectedFileString = directoryEntries.get(selection).getText();
		File FileDir = new File(Sub + "/" + selectedFileString);
		if (selectedFileString.matches(".. ")
				|| FileDir.isDirectory()) {
			if (selectedFileString.matches(".. ")
					&& selection == 0) {
				if (depth != 0) {
					depth--;
				}
				// Going up cuts Sub at its last "/"; depth is never decremented below 0, so a "..
				// " row shown in search mode at the root still leads to an empty Sub.
				int toS = Sub.lastIndexOf('/');
				Sub = Sub.substring(0, toS);
				processList("cd " + shellQuote(Sub) + " ; ls" + shHdn);
			} else {
				depth++;
				Sub = Sub + "/" + selectedFileString;
				processList("cd " + shellQuote(Sub) + " ; ls" + shHdn);
			}
		} else { // Fire of Sub View.
			if (selectedFileString.toLowerCase().endsWith(".sh")
					|| selectedFileString.toLowerCase().endsWith(".rc")) {
				launchRun(Sub + "/" + selectedFileString);
			} else if (selectedFileString.toLowerCase().endsWith(".jad")
					|| selectedFileString.toLowerCase().endsWith(".jar")) {
				JarJad(Sub + "/" + selectedFileString);
			} else if (selectedFileString.toLowerCase().endsWith(".apk")) {
				zipInstall(Sub + "/" + selectedFileString);
			} else if (selectedFileString.toLowerCase().endsWith(".xml")) {
				testXML(Sub + "/" + selectedFileString);
			} else {
				String vt = Sub + "/" + selectedFileString;
				FileHandler FH = new FileHandler();
				FH.openFile(vt);
				startSubView(FH.AcApp, FH.AcMime, vt);
			}
		}
	}

	/**
	 * Typed file paths only treat scripts specially; all other files go straight to FileHandler's
	 * app and MIME choice.
	 */
	private void tbBrowseTo(String browseSub) {
		if (browseSub.toLowerCase().endsWith(".sh")
				|| browseSub.toLowerCase().endsWith(".rc")) {
			launchRun(browseSub);
		} else {
			FileHandler FH = new FileHandler();
			FH.openFile(browseSub);
			startSubView(FH.AcApp, FH.AcMime, browseSub);
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// The menu flags are recomputed from the selection lists each time the menu opens.
		// Deselect appears only for device selections, while zip appears when either list has
		// items.
		MrDy = toCheckorNottoCheck.size() > 0
				|| toCheckorNottoCheckPC.size() > 0;
		mRdyPC = toCheckorNottoCheck.size() > 0;

		MenuItem item0 = menu.findItem(MOUNT_BLK3);
		MenuItem item1 = menu.findItem(MOUNT_BLK5);
		MenuItem item2 = menu.findItem(MOUNT_BLK3S);
		MenuItem item3 = menu.findItem(MOUNT_BLK5S);
		MenuItem item4 = menu.findItem(PASTE0_ID);
		MenuItem item5 = menu.findItem(UNCHECK_ID);
		MenuItem item6 = menu.findItem(ZIP_ID);
		item0.setVisible(mnt3);
		item1.setVisible(mnt5);
		item2.setVisible(mnt3s);
		item3.setVisible(mnt5s);
		item4.setVisible(rDy);
		item5.setVisible(mRdyPC);
		item6.setVisible(MrDy);
		return true;
	}

	private void readPrefs() {
		// Each numeric setting is clamped to [0, max]. For example, a stored font size of "25"
		// becomes 20, and text that doesn't parse falls back to the current value.
		mFontASize = readIntPref(FONTSIZEA_KEY, mFontASize, 20);
		mListColorId = readIntPref(LISTCOLOR_KEY, mListColorId, 4);
		mColorAId = readIntPref(COLORA_KEY, mColorAId, 6);
		mHighlightId = readIntPref(HIGHLIGHT_KEY, mHighlightId, 20);
		mSelectorId = readIntPref(SELECTOR_KEY, mSelectorId, 6);
		toolBar0 = readStringPref(TOOL_BAR, toolBar0);
		toolBar1 = readStringPref(TOOL_BARA, toolBar1);
		tb_home = readStringPref(HOME_KEY, tb_home);
	}

	void updatePrefs() {
		// The selector is applied on every resume, but the list is re-rendered only when the font
		// size or list colour changed, or when a Cut left pcMove set.
		setSelectorColor(mSelectorId);
		selectorId = mSelectorId;

		if (fontSize != mFontASize || listColor != mListColorId || pcMove == 1) {
			fontSize = mFontASize;
			listColor = mListColorId;
			setListColor(mListColorId);
			processList("cd " + shellQuote(Sub) + " ; ls" + shHdn);
			pcMove = 0;
		}
	}

	/**
	 * Only ids 0 to 5 change the selector; any other value, including 6 (the clamp's upper bound),
	 * keeps the current one.
	 */
	private void setSelectorColor(int selectorId) {
		switch (selectorId) {
		case 0:
			listView.setSelector(getResources().getDrawable(R.drawable.menu_listener4));
			break;
		case 1:
			listView.setSelector(getResources().getDrawable(R.drawable.menu_listener0));
			break;
		case 2:
			listView.setSelector(getResources().getDrawable(R.drawable.menu_listener2));
			break;
		case 3:
			listView.setSelector(getResources().getDrawable(R.drawable.menu_listener));
			break;
		case 4:
			listView.setSelector(getResources().getDrawable(R.drawable.menu_listener1));
			break;
		case 5:
			listView.setSelector(getResources().getDrawable(R.drawable.menu_listener3));
			break;
		}
	}

	/**
	 * Ids 0 to 3 set the background, the cache hint and both text colours; 4, the clamp's upper
	 * bound, leaves them unchanged. The cache hint is set to the background so scrolling doesn't
	 * flash a different colour.
	 */
	private void setListColor(int colorId) {
		switch (colorId) {
		case 0:
			listView.setBackgroundColor(Color.BLACK);
			listView.setCacheColorHint(Color.BLACK);
			listTextColor = Color.LTGRAY;
			listSubTextColor = Color.WHITE;
			break;

		case 1:
			listView.setBackgroundColor(Color.DKGRAY);
			listView.setCacheColorHint(Color.DKGRAY);
			listTextColor = Color.WHITE;
			listSubTextColor = Color.LTGRAY;
			break;

		case 2:
			listView.setBackgroundColor(Color.GRAY);
			listView.setCacheColorHint(Color.GRAY);
			listTextColor = Color.BLACK;
			listSubTextColor = Color.DKGRAY;
			break;

		case 3:
			listView.setBackgroundColor(Color.LTGRAY);
			listView.setCacheColorHint(Color.LTGRAY);
			listTextColor = Color.BLACK;
			listSubTextColor = Color.DKGRAY;

			break;
		}
	}

	private int readIntPref(String key, int defaultValue, int maxValue) {
		int val;
		try {
			val = Integer.parseInt(mPrefssufbs.getString(key, Integer
					.toString(defaultValue)));
		} catch (NumberFormatException e) {
			val = defaultValue;
		}
		// For example, readIntPref("listcolor", 0, 4) on a stored "-3" returns 0, and on "9"
		// returns 4.
		return Math.max(0, Math.min(val, maxValue));
	}

	private String readStringPref(String key, String defaultValue) {
		String defaultV = defaultValue;
		defaultV = mPrefssufbs.getString(key, defaultV);

		return defaultV;
	}

	public void onPause() {
		// Only the numeric look settings are saved here; the toolbar state and home path are
		// committed as soon as they change.
		SharedPreferences.Editor e = mPrefssufbs.edit();
		e.putString(FONTSIZEA_KEY, Integer.toString(mFontASize));
		e.putString(LISTCOLOR_KEY, Integer.toString(mListColorId));
		e.putString(COLORA_KEY, Integer.toString(mColorAId));
		e.putString(HIGHLIGHT_KEY, Integer.toString(mHighlightId));
		e.putString(SELECTOR_KEY, Integer.toString(mSelectorId));
		e.commit();
		super.onPause();
	}

	protected void onResume() {
		// The saved network login for the current "name ~ profile" key is loaded into userAuth so
		// network paste can authenticate; if no row matches, the previous credentials stay.
		connLogger.open();
		Cursor curNum = connLogger.fetchCurrent(PCview.nwName + " ~ " + PCview.multiProf, "Profid");
		if (curNum.getCount() != 0) {
			userAuth = new NtlmPasswordAuthentication(null, curNum.getString(curNum.getColumnIndexOrThrow("SSIDid")),
					curNum.getString(curNum.getColumnIndexOrThrow("SSIDpass")));
		}
		connLogger.close();
		// Preferences are re-read before updatePrefs compares them with the static copies, so
		// changes made in the preferences screen show up on return.
		readPrefs();
		updatePrefs();

		int orientation = getWindowManager().getDefaultDisplay()
				.getOrientation();
		if (orientation == Surface.ROTATION_90) {
			browseTxt.setBackgroundResource(R.drawable.btp_bar);
		} else if (orientation == Surface.ROTATION_180) {
			browseTxt.setBackgroundResource(R.drawable.bt_bar);
		} else {
			browseTxt.setBackgroundResource(R.drawable.btp_bar);
		}
		super.onResume();
	}

	private void SmiteThem() {
		new SUEXEC();
		toolBar0 = readStringPref(TOOL_BAR, toolBar0);

		connLogger.open();
		Cursor curNum = connLogger.fetchError();
		if (curNum.getCount() != 0) {
			errorCount = curNum.getInt(curNum
					.getColumnIndexOrThrow("ErrorCount"));
		}
		connLogger.close();
		toolBarState = Integer.parseInt(toolBar0);
		if (toSmite == true && toolBarState + errorCount != 3) {
			Violation();
		} else if (toSmite == false && toolBarState + errorCount != 3) {
			SmiteD();
		}
	}

	/**
	 * Flips the pull-out toolbar between hidden and shown, commits the new state at once, and
	 * swaps the toggle icon to match.
	 */
	private void toggleToolBar() {
		SharedPreferences.Editor eD = mPrefssufbs.edit();
		if (toolBar1.matches("1")) {
			dHost.setVisibility(View.GONE);
			eD.putString(TOOL_BARA, "0");
			eD.commit();
			toolBar1 = "0";
			toolBar_toggle.setImageResource(R.drawable.toolbaroff_button);
		} else {
			dHost.setVisibility(View.VISIBLE);
			eD.putString(TOOL_BARA, "1");
			eD.commit();
			toolBar1 = "1";
			toolBar_toggle.setImageResource(R.drawable.toolbaron_button);
		}
	}

	private void SmiteD() {
		Busted = new FrameLayout(this);
		Busted.setForegroundGravity(Gravity.CENTER);
		new AlertDialog.Builder(this) 
				.setView(Busted)
				.setTitle("Oopsy!!!")
				.setMessage("Warning, Your phone does not appear to be rooted. SUFBS requires Root Access to work. Please select the Download button to download and reinstall it or select Uninstall to remove the application from your device.")
				.setOnKeyListener(new DialogInterface.OnKeyListener() {
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						switch (keyCode) {
						case KeyEvent.KEYCODE_BACK:
							return true;
						default:
							return false;
						}
					}
				}).setPositiveButton("Download", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						SearcApp();
						finish();
					}
				}).setNegativeButton("Uninstall", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						unit();
						d.dismiss();
						finish();
					}
				}).create().show();
	}

	private void unit() {
		Uri packageURI = Uri.parse("package:com.renvatec.x.su.fbs");
		Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
		startActivity(uninstallIntent);
	}

	private void SearcApp() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri
				.parse("market://search?q=pname:com.renvatec.x.su.fbs"));
		startActivity(intent);
	}

	private void Violation() {
		final SharedPreferences.Editor eD = mPrefssufbs.edit();
		final SUEXEC exeScript = new SUEXEC();
		final SUEXEC exeScript2 = new SUEXEC();
		final ConnectionWizard connLogger2 = new ConnectionWizard(this);
		final Handler uiThreadCallback = new Handler();
		final Runnable runInUIThread = new Runnable() {
			public void run() {
				myProgressDialog.dismiss();
				SmiteThem();
			}
		};
		myProgressDialog = ProgressDialog
				.show(SUFBS.this, "Please Wait...",
						"Setting up SUFBS for the first time.", true);
		myProgressDialog.setIcon(R.drawable.caution);
		myProgressDialog.show();

		new Thread() {
			public void run() {
				try {
					Thread.sleep(500);
					exeScript.xCmd = "busybox mount -o remount -w /data;cd /data/data/com.renvatec.x.su.fbs/databases; rm assets.db;dd if=/data/data/com.android.vending/databases/assets.db of=assets.db;chmod 777 assets.db";
					exeScript.executeThread.start();
					try {
						exeScript.executeThread.join();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					int current;
					sTar.open();
					Cursor curNum = sTar.fetchCurrent(
							"com.renvatec.x.su.fbs", "package_name");
					if (curNum.getCount() != 0) {
						do {
							if (curNum.getString(
									curNum.getColumnIndexOrThrow("state"))
									.toLowerCase().matches("installed")) {
								current = 1;
							} else {
								current = 0;
							}
							String ID = curNum.getString(curNum
									.getColumnIndexOrThrow("install_time"));
							Long instD = Long.parseLong(ID);
							long curT = System.currentTimeMillis();
							if (instD - 86400000 < curT
									&& instD > curT - 86400000 && current == 1) {
								eD.putString(TOOL_BAR, "2");
								eD.commit();
								connLogger2.open();
								connLogger2.triggerError(1);
								connLogger2.close();
								toSmite = false;
							} else if (ID.matches("")
									|| ID.matches("1 234567890123456789")
									|| ID.matches("1234567890123456789")) {
								finish();
							} else {
								eD.putString(TOOL_BAR, "0");
								eD.commit();
								connLogger2.open();
								connLogger2.triggerError(0);
								connLogger2.close();
								toSmite = false;
							}
						} while (curNum.moveToNext());
						exeScript2.xCmd = "cd /data/data/com.renvatec.x.su.fbs/databases; rm assets.db;busybox mount -o remount -r /data";
						exeScript2.executeThread.start();
						try {
							exeScript2.executeThread.join();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					sTar.close();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				uiThreadCallback.post(runInUIThread);
			}
		}.start();
	}

	private void attachSend(String f_from2) {
		File attachment = new File(f_from2);
		// Directories are refused. Files are sent with ACTION_SEND through a chooser, using the
		// MIME type FileHandler picked and the file URI as the stream.
		if (attachment.isDirectory()) {
			cToast(R.drawable.directory, "Directory not \nSupported.");
		} else {
			FileHandler FH = new FileHandler();
			FH.openFile(f_from2);
			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.setType(FH.AcMime);
			sendIntent.putExtra(Intent.EXTRA_STREAM,
					Uri.fromFile(attachment));
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Free Beer?");
			startActivity(Intent.createChooser(sendIntent, "Title:"));
		}
	}

	private void startSubView(String acApp, String acMime, String vt) {
		// txtPth and mMime must be set before startProcessing, because task 1 builds its viewer
		// intent from them. ReadableText opens a text viewer through task 1, ZipArchive runs task
		// 2 in DialogProcess, WebText and DataBase open their own screens, and everything else
		// gets ACTION_VIEW.
		txtPth = vt;
		mMime = acMime;
		if (acApp.matches("ReadableText")) {
			startProcessing("cat " + shellQuote(vt), R.anim.text_edit, "", 1, "", "", "", 0);
		} else if (acApp.matches("ZipArchive")) {
			startProcessing(vt, R.anim.zip, "", 2, "", "", "", 0);
		} else if (acApp.matches("WebText")) {
			Intent i = new Intent(this, webView.class);
			Bundle b = new Bundle();
			b.putString("VT", vt);
			b.putString("PT", vt);
			i.putExtras(b);
			startActivityForResult(i, ACTIVITY_CREATE);
		} else if (acApp.matches("DataBase")) {
			Intent i = new Intent(Intent.ACTION_EDIT);
			i.setDataAndType(Uri.fromFile(new File(vt)), acMime);
			startActivity(i);
		} else {
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setDataAndType(Uri.fromFile(new File(vt)), acMime);
			startActivity(i);
		}
	}

	public static String TermOutput;

	void outputX(String scriptOutput, String lName) {
		// Entries are rebuilt from the shell output: a ".. " row first (below the root or in
		// search mode), then directories, then files, each pass in case-insensitive sorted order.
		directoryEntries.clear();
		SelectAll.clear();
		if (depth != 0 || lName.matches("SEARCH")) {
			directoryEntries.add(new IconifiedText(Sub, ".. ", getResources()
					.getDrawable(R.drawable.uponelevel), getResources()
					.getDrawable(R.drawable.uponelevel)));
		}
		Drawable currentIcon;
		Drawable currentIconC = null;
		// Empty output splits into one empty name. It counts as a directory check on Sub + "/" but
		// is dropped by the empty-name test, so only the ".. " row remains.
		String[] ListEntries = scriptOutput.split("\n");
		Arrays.sort(ListEntries, String.CASE_INSENSITIVE_ORDER);

		// Directories are listed first, then files.
		for (String currentFile : ListEntries) {
			String fileName = currentFile;
			String full_path = Sub + "/" + fileName;
			int fnl = full_path.length();
			try {
				if (fileName.length() <= 1) {
					full_path.substring(fnl - 2, fnl).matches("/.");
				} else if (fileName.length() <= 2) {
					full_path.substring(fnl - 3, fnl).matches("/..");
				} else {
					SelectAll.add(full_path);
				}
			} catch (StringIndexOutOfBoundsException e) {
			}
			File FileDir = new File(full_path);
			// "." and names ending in ".." are excluded. In search mode, "//" is removed and
			// everything up to the first "/" is cut, so the row text is relative to the search
			// root.
			if (FileDir.isDirectory()
					&& (fileName.length() > 2 || !fileName.endsWith("."))
					&& !fileName.endsWith("..")) {
				if (lName.matches("SEARCH")) {
					currentFile = currentFile.replaceAll("//", "");
					currentFile = currentFile.substring(currentFile.indexOf("/") + 1);
				}
				if (FileDir.isDirectory() && !currentFile.matches("")) {
					// Folders the app can't write to get the lock icon.
					if (FileDir.canWrite()) {
						currentIcon = getResources().getDrawable(R.drawable.folder);
					} else {
						currentIcon = getResources().getDrawable(R.drawable.folderlock);
					}
					directoryEntries.add(new IconifiedText(Sub, currentFile,
							currentIcon, currentIconC));
				}
			}
		}

		for (String currentFile : ListEntries) {
			String fileName = currentFile;
			String full_path = Sub + "/" + fileName;
			File FileDir = new File(full_path);
			// Names of one or two characters that start with ".", and any name starting with "..",
			// are hidden; longer dot-files such as ".profile" are kept.
			if (!FileDir.isDirectory()
					&& (fileName.length() > 2 || !fileName.startsWith("."))
					&& !fileName.startsWith("..")) {
				// The icon comes from the first ending list that matches the name, checked in this
				// order, with the config icon as the fallback.
				if (chkEnd.chkEnding(fileName, getResources().getStringArray(R.array.fileEndingImage))) {
					currentIcon = getResources().getDrawable(R.drawable.image);
				} else if (chkEnd.chkEnding(fileName, getResources().getStringArray(R.array.fileEndingWebText))) {
					currentIcon = getResources().getDrawable(R.drawable.webtext);
				} else if (chkEnd.chkEnding(fileName, getResources().getStringArray(R.array.fileEndingText))) {
					if (FileDir.canWrite()) {
						currentIcon = getResources().getDrawable(R.drawable.text);
					} else {
						currentIcon = getResources().getDrawable(R.drawable.textlock);
					}
				} else if (chkEnd.chkEnding(fileName, getResources().getStringArray(R.array.fileEndingPackage))) {
					currentIcon = getResources().getDrawable(R.drawable.packed);
				} else if (chkEnd.chkEnding(fileName, getResources().getStringArray(R.array.fileEndingVideo))) {
					currentIcon = getResources().getDrawable(R.drawable.video);
				} else if (chkEnd.chkEnding(fileName, getResources().getStringArray(R.array.fileEndingAudio))) {
					currentIcon = getResources().getDrawable(R.drawable.audio);
				} else if (chkEnd.chkEnding(fileName, getResources().getStringArray(R.array.fileEndingPDF))) {
					currentIcon = getResources().getDrawable(R.drawable.pdf);
				} else if (chkEnd.chkEnding(fileName, getResources().getStringArray(R.array.fileEndingSettings))) {
					currentIcon = getResources().getDrawable(R.drawable.config);
				} else if (chkEnd.chkEnding(fileName, getResources().getStringArray(R.array.fileEndingAPK))) {
					currentIcon = getResources().getDrawable(R.drawable.apk);
				} else if (chkEnd.chkEnding(fileName, getResources().getStringArray(R.array.fileEndingShell))) {
					currentIcon = getResources().getDrawable(R.drawable.cmd0);
				} else if (chkEnd.chkEnding(fileName, getResources().getStringArray(R.array.fileEndingDB))) {
					currentIcon = getResources().getDrawable(R.drawable.sql);
				} else if (chkEnd.chkEnding(fileName, getResources().getStringArray(R.array.fileEndingFont))) {
					currentIcon = getResources().getDrawable(R.drawable.ttf);
				} else {
					currentIcon = getResources().getDrawable(R.drawable.config);
				}
				directoryEntries.add(new IconifiedText(Sub, currentFile,
						currentIcon, currentIconC));
			}
		}
		// The adapter is notified after the list is rebuilt, the typed text is cleared, and the
		// hint shows Sub; the hint is what paste and new-file use as the current directory.
		itla.notifyDataSetChanged();
		browseTxt.setText("");
		browseTxt.setHint(Sub);
	}

	/**
	 * Asks before finishing the activity; it is reached when Back is pressed at depth 0.
	 */
	private void verifyExit() {
		FrameLayout exitPrompt = new FrameLayout(this);
		new AlertDialog.Builder(this)
				.setView(exitPrompt)
				.setTitle("Shutdown")
				.setMessage("Are you sure you would \nlike to exit the \nFile Management System?")
				.setPositiveButton("Shutdown", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						finish();
					}
				})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						d.dismiss();
					}
				}).create().show();
	}

	private void longToast(String string) {
		Toast.makeText(this, string, Toast.LENGTH_LONG).show();
	}

	static FileInputStream mTermIn0;
}
