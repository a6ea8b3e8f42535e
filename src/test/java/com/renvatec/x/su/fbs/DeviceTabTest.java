/*
 * Drives the Device tab of a launched ViewHandler through Robolectric the way a user would: taps
 * on list rows, toolbar buttons, context and options menu items, typed paths and dialog answers.
 * Each test then checks the files under SDCARD, the listed rows, the shown folder, toasts, dialog
 * titles and the Intents the tab starts. Started Intents are taken one at a time with next; where
 * a step hands work to another activity, that Intent goes through follow, process and feedBack in
 * the order the app expects its request and result. SUFBS.toCheckorNottoCheck, SUFBS.fontSize and
 * SUFBS.rawSource are static fields, and the tests read them directly.
 */
package com.renvatec.x.su.fbs;

import static com.renvatec.x.su.fbs.Device.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.renvatec.x.su.fbs.iconifiedlist.IconifiedText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/** The Device tab's jobs (D1 to D28 of JOBS.md), each started where the user starts it. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTabTest {

	/**
	 * The activity group the launcher opens; its back key and shutdown dialog are checked on it
	 * directly.
	 */
	private ViewHandler vh;
	/**
	 * The Device tab, reset by setUp before each test and replaced where a test relaunches the
	 * group.
	 */
	private SUFBS device;

	@Before
	public void setUp() throws Exception {
		Device.setUp();
		vh = Device.launch();
		// The Device tab is the child activity registered as "T1"; the cast fails if that id holds
		// any other activity.
		device = (SUFBS) vh.getLocalActivityManager().getActivity("T1");
	}

	private ListView list() {
		return (ListView) device.findViewById(R.id.browser_results);
	}

	private List<String> rows() {
		return Device.rows(list());
	}

	/**
	 * The current folder is read from the path box's hint, not its typed text; the root shows as
	 * an empty string.
	 */
	private String folder() {
		return ((EditText) device.findViewById(R.id.browse_txt)).getHint().toString();
	}

	private void browse(String path) {
		Device.browse(device, path);
	}

	@Test
	public void startListsRootFoldersBeforeFiles() throws Exception {
		// A plain file at the filesystem root makes sure the root listing holds at least one file
		// to follow the folders.
		File marker = new File("/sufbs-d1.txt");
		marker.createNewFile();
		try {
			// The listing is read at launch, so the tab is finished and relaunched for the new
			// marker to appear.
			device.finish();
			vh = Device.launch();
			device = (SUFBS) vh.getLocalActivityManager().getActivity("T1");
			List<String> names = rows();
			assertTrue(names.contains("sdcard"));
			assertTrue(names.contains("sufbs-d1.txt"));
			// Once one file has been seen, any later folder fails: for example, [sdcard,
			// sufbs-d1.txt] passes but [sufbs-d1.txt, sdcard] fails at sdcard.
			boolean filesBegun = false;
			for (String name : names) {
				boolean dir = new File("/" + name).isDirectory();
				assertTrue(name + " is a folder listed after a file", !(dir && filesBegun));
				filesBegun |= !dir;
			}
		} finally {
			// Removed in finally so the marker never stays in the root listing for other tests.
			marker.delete();
		}
	}

	@Test
	public void foldersOpenAndBackGoesUp() throws Exception {
		file("d2/inner.txt", "x");
		file("d2/PIC.PNG", "x");
		file("d2/x.unknown", "x");
		// The "$" in a folder name checks that such names still open as folders.
		file("d2/folder/a$b/in.txt", "x");
		tap(list(), "sdcard");
		assertEquals("/sdcard", folder());
		tap(list(), "d2");
		// The up row is ".. " with a trailing space and comes first, then folders, then files;
		// inner.txt sorts before PIC.PNG, so the order ignores case.
		assertEquals("[.. , folder, inner.txt, PIC.PNG, x.unknown]", rows().toString());
		// Expected icons match the rows above one to one, compared by the drawable resource each
		// icon was created from.
		int[] icons = { R.drawable.uponelevel, R.drawable.folder, R.drawable.text, R.drawable.image, R.drawable.config };
		for (int i = 0; i < icons.length; i++) {
			assertEquals(rows().get(i), icons[i], shadowOf(((IconifiedText) list().getItemAtPosition(i)).getIcon()).getCreatedFromResId());
		}
		tap(list(), "folder");
		tap(list(), "a$b");
		assertEquals("[.. , in.txt]", rows().toString());
		// Each back press goes up one folder: a$b to folder, then folder to d2, after which the
		// ".. " row leads to /sdcard.
		device.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		device.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		tap(list(), ".. ");
		assertEquals("/sdcard", folder());
		device.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		// Back from /sdcard reaches the root, whose hint is empty.
		assertEquals("", folder());
		// Back at the root asks to shut down instead of moving up.
		device.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertEquals("Shutdown", dialogTitle());
	}

	@Test
	public void pathBoxListsFolderOpensFileAndRefusesOthers() throws Exception {
		file("d3/a.txt", "x");
		// A path typed without a leading slash still resolves to /sdcard/d3.
		browse("sdcard/d3");
		assertEquals("/sdcard/d3", folder());
		// Row 0 is the up row, so the first file sits at index 1.
		assertEquals("[a.txt]", rows().subList(1, 2).toString());
		browse("/sdcard/d3/a.txt");
		// A file path does not list anything; it starts a view Intent whose "process" extra is a
		// quoted cat command.
		Intent view = next();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("cat '/sdcard/d3/a.txt'", view.getStringExtra("process"));
		browse("/sdcard/none");
		assertTrue(toast().startsWith("Not a Valid Directory!"));
		// A path that does not exist keeps the tab on the folder it was showing.
		assertEquals("/sdcard/d3", folder());
	}

	@Test
	public void hiddenButtonShowsDotFiles() throws Exception {
		file("d4/.secret", "x");
		browse("/sdcard/d4");
		assertFalse(rows().contains(".secret"));
		device.findViewById(R.id.hdn_btn).performClick();
		assertTrue(rows().contains(".secret"));
	}

	@Test
	public void toolbarButtonTogglesPullOutAndKeepsIt() throws Exception {
		View bar = device.findViewById(R.id.pull_out);
		int before = bar.getVisibility();
		device.findViewById(R.id.tool_btn).performClick();
		assertTrue(bar.getVisibility() != before);
		// The toggled state is kept under "toolBarA" as "1" when shown and "0" when hidden.
		String kept = PreferenceManager.getDefaultSharedPreferences(device).getString("toolBarA", "");
		assertEquals(bar.getVisibility() == View.VISIBLE ? "1" : "0", kept);
	}

	@Test
	public void homeIsSetOpenedAndReset() throws Exception {
		new File(SDCARD, "d6").mkdirs();
		browse("/sdcard");
		contextItem(device, list(), "d6", "Set as Home");
		browse("/");
		device.findViewById(R.id.home_btn).performClick();
		assertEquals("/sdcard/d6", folder());
		// A long press clears home, so the next press stays at the root.
		device.findViewById(R.id.home_btn).performLongClick();
		assertEquals("", folder());
		device.findViewById(R.id.home_btn).performClick();
		assertEquals("", folder());
	}

	@Test
	public void favouritesAreAddedOpenedAndRemoved() throws Exception {
		new File(SDCARD, "d7").mkdirs();
		device.findViewById(R.id.fav_btn).performClick();
		// With no bookmarks the favourites button only shows a toast and starts nothing.
		assertEquals("Your Favorites are\n empty.", toast());
		browse("/sdcard");
		contextItem(device, list(), "d7", "Create Bookmark");
		browse("/");
		device.findViewById(R.id.fav_btn).performClick();
		Intent request = next();
		// The bookmark list is its own activity; the request Intent is kept so its result can be
		// fed back to the tab.
		viewBooks books = follow(viewBooks.class, request).get();
		ListView marks = (ListView) books.findViewById(R.id.bookmark_list);
		assertEquals("[d7]", Device.rows(marks).toString());
		tap(marks, "d7");
		// Tapping a bookmark finishes the list; the tab only opens the folder once RESULT_OK is
		// delivered for the same request.
		assertTrue(books.isFinishing());
		feedBack(device, request, Activity.RESULT_OK);
		assertEquals("/sdcard/d7", folder());

		// The same request is followed again to reopen the bookmark list for removal.
		books = follow(viewBooks.class, request).get();
		contextItem(books, (ListView) books.findViewById(R.id.bookmark_list), "d7", "Remove Bookmark");
		assertTrue(books.isFinishing());
		device.findViewById(R.id.fav_btn).performClick();
		assertEquals("Your Favorites are\n empty.", toast());
	}

	@Test
	public void newFolderIsMade() throws Exception {
		browse("/sdcard");
		optionsItem(device, "New Folder");
		enter("d8");
		assertTrue(new File(SDCARD, "d8").isDirectory());
		assertTrue(rows().contains("d8"));
	}

	@Test
	public void newFileIsWrittenThroughSaveAs() throws Exception {
		browse("/sdcard");
		optionsItem(device, "New File");
		Intent edit = next();
		// The new file starts in the editor with "FP" set to the folder being shown.
		assertEquals("/sdcard", edit.getStringExtra("FP"));
		editText editor = follow(editText.class, edit).get();
		((EditText) editor.findViewById(R.id.edit_text)).setText("new text");
		optionsItem(editor, "Save As");
		choose_directory chooser = follow(choose_directory.class, next()).get();
		tap((ListView) chooser.findViewById(R.id.dir_list), "sdcard");
		((EditText) chooser.findViewById(R.id.file_name)).setText("d9");
		chooser.findViewById(R.id.file_save).performClick();
		// Saving finishes the chooser later than the click, so the test waits for it before
		// reading the file.
		waitFor(chooser::isFinishing);
		assertEquals("new text", new String(Files.readAllBytes(new File(SDCARD, "d9.txt").toPath())));

		// A folder named taken.txt stands where the file would go, so the save fails with a toast
		// and the chooser stays open.
		new File(SDCARD, "taken.txt").mkdirs();
		optionsItem(editor, "Save As");
		chooser = follow(choose_directory.class, next()).get();
		tap((ListView) chooser.findViewById(R.id.dir_list), "sdcard");
		((EditText) chooser.findViewById(R.id.file_name)).setText("taken");
		chooser.findViewById(R.id.file_save).performClick();
		waitFor(() -> "taken.txt could not be saved".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(chooser.isFinishing());
	}

	@Test
	public void checkIconsSelectAllAndDeselectAll() throws Exception {
		file("d10/a.txt", "a");
		file("d10/b.txt", "b");
		browse("/sdcard/d10");
		// Row 1 is the first file because row 0 is the up row; the check icon is the row view's
		// first child.
		View row = list().getAdapter().getView(1, null, list());
		((android.view.ViewGroup) row).getChildAt(0).performClick();
		// The check list holds full paths, not row names.
		assertEquals("[/sdcard/d10/a.txt]", SUFBS.toCheckorNottoCheck.toString());
		optionsItem(device, "Select All");
		assertEquals(2, SUFBS.toCheckorNottoCheck.size());
		optionsItem(device, "Deselect All");
		assertTrue(SUFBS.toCheckorNottoCheck.isEmpty());
	}

	@Test
	public void copyPastesIntoFolderAndCutPastesIntoCurrentFolder() throws Exception {
		file("d11/a.txt", "a");
		new File(SDCARD, "d11/dst").mkdirs();
		browse("/sdcard/d11");
		// Copy followed by Paste on a folder row puts the copy inside that folder and leaves the
		// source in place.
		contextItem(device, list(), "a.txt", "Copy");
		contextItem(device, list(), "dst", "Paste");
		Intent paste = next();
		process(paste);
		feedBack(device, paste, Activity.RESULT_OK);
		assertTrue(new File(SDCARD, "d11/dst/a.txt").isFile());
		assertTrue(new File(SDCARD, "d11/a.txt").isFile());

		// Cut is pasted from the options menu into the folder then shown, not into a folder row.
		contextItem(device, list(), "a.txt", "Cut");
		browse("/sdcard/d11/dst");
		// The earlier copy is removed so the later isFile check can only pass through the move.
		new File(SDCARD, "d11/dst/a.txt").delete();
		optionsItem(device, "Paste");
		process(next());
		assertTrue(new File(SDCARD, "d11/dst/a.txt").isFile());
		assertFalse(new File(SDCARD, "d11/a.txt").exists());
	}

	@Test
	public void checkedItemsAreCopiedMovedAndDeleted() throws Exception {
		file("d12/a.txt", "a");
		file("d12/b.txt", "b");
		new File(SDCARD, "d12/copy here").mkdirs();
		new File(SDCARD, "d12/move").mkdirs();
		browse("/sdcard/d12");
		optionsItem(device, "Select All");
		// Select All also checks the two target folders; only the .txt paths are kept so no folder
		// is copied into itself.
		SUFBS.toCheckorNottoCheck.removeIf(p -> !p.endsWith(".txt"));
		contextItem(device, list(), "copy here", "Copy Selected to Here");
		// Copy, move and delete of checked items each ask for confirmation before any work is
		// started.
		answer(DialogInterface.BUTTON_POSITIVE);
		process(next());
		assertTrue(new File(SDCARD, "d12/copy here/a.txt").isFile() && new File(SDCARD, "d12/copy here/b.txt").isFile());

		// Paths can be added straight to the static check list; this entry names a.txt for the
		// move.
		SUFBS.toCheckorNottoCheck.add("/sdcard/d12/a.txt");
		contextItem(device, list(), "move", "Move Selected to Here");
		answer(DialogInterface.BUTTON_POSITIVE);
		process(next());
		assertTrue(new File(SDCARD, "d12/move/a.txt").isFile());
		assertFalse(new File(SDCARD, "d12/a.txt").exists());

		// Delete Selected acts on the checked paths, not on the "move" row it is chosen from.
		SUFBS.toCheckorNottoCheck.add("/sdcard/d12/b.txt");
		SUFBS.toCheckorNottoCheck.add("/sdcard/d12/copy here");
		contextItem(device, list(), "move", "Delete Selected");
		answer(DialogInterface.BUTTON_POSITIVE);
		process(next());
		assertFalse(new File(SDCARD, "d12/b.txt").exists() || new File(SDCARD, "d12/copy here").exists());
	}

	@Test
	public void deleteAsksThenRemoves() throws Exception {
		file("d13/a.txt", "a");
		browse("/sdcard/d13");
		contextItem(device, list(), "a.txt", "Delete");
		assertEquals("Delete File?", dialogTitle());
		answer(DialogInterface.BUTTON_POSITIVE);
		Intent delete = next();
		process(delete);
		// RESULT_OK goes back to the tab so it lists the folder again without the deleted file.
		feedBack(device, delete, Activity.RESULT_OK);
		assertFalse(new File(SDCARD, "d13/a.txt").exists());
		assertFalse(rows().contains("a.txt"));
	}

	@Test
	public void renameMovesTheFile() throws Exception {
		file("d14/a.txt", "a");
		browse("/sdcard/d14");
		contextItem(device, list(), "a.txt", "Rename");
		enter("b.txt");
		assertTrue(new File(SDCARD, "d14/b.txt").isFile());
		// The list is refreshed after the rename without any result being fed back.
		assertEquals("[.. , b.txt]", rows().toString());
	}

	@Test
	public void chmodShowsTheModeAndSetsTheTypedOne() throws Exception {
		File f = file("d15/a.txt", "a");
		// Permissions rw-r--r-- read as octal 644: r and w give 6, r alone gives 4.
		Files.setPosixFilePermissions(f.toPath(), PosixFilePermissions.fromString("rw-r--r--"));
		browse("/sdcard/d15");
		// The CHMOD item is found by id Menu.FIRST + 14, and its title carries the current mode in
		// parentheses.
		assertNotNull(contextMenu(device, list(), "a.txt").findItem(android.view.Menu.FIRST + 14));
		assertEquals("CHMOD    (644)", contextMenu(device, list(), "a.txt").findItem(android.view.Menu.FIRST + 14).getTitle().toString());
		contextItem(device, list(), "a.txt", "CHMOD");
		// Typing 640 gives rw- (6), r-- (4) and --- (0), hence rw-r-----.
		enter("640");
		assertEquals("rw-r-----", PosixFilePermissions.toString(Files.getPosixFilePermissions(f.toPath())));
	}

	@Test
	public void symLinkMovesTheItemAndLinksToIt() throws Exception {
		// The space in "x z" checks that the linked name is handled with its space intact.
		file("d16/x z/inner.txt", "x");
		new File(SDCARD, "d16/y").mkdirs();
		browse("/sdcard/d16");
		contextItem(device, list(), "x z", "Create SYM Link");
		contextItem(device, list(), "y", "Link to Here");
		// The folder is moved into y and a symbolic link is left at its old path, so inner.txt is
		// reachable by both paths.
		assertTrue(Files.isSymbolicLink(new File(SDCARD, "d16/x z").toPath()));
		assertTrue(new File(SDCARD, "d16/y/x z/inner.txt").isFile());
		assertTrue(new File(SDCARD, "d16/x z/inner.txt").isFile());
	}

	@Test
	public void propertiesShowNameTypeSizeAndRights() throws Exception {
		file("d17/a.txt", "12345");
		browse("/sdcard/d17");
		contextItem(device, list(), "a.txt", "Properties");
		AlertDialog props = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("a.txt", ((TextView) props.findViewById(R.id.fname)).getText().toString());
		assertEquals("Text Document", ((TextView) props.findViewById(R.id.ftype)).getText().toString());
		// The location is shown without a leading slash.
		assertEquals("sdcard/d17", ((TextView) props.findViewById(R.id.floc)).getText().toString());
		// Five characters give a size of 5, printed as "5.0 Bytes".
		assertEquals("5.0 Bytes", ((TextView) props.findViewById(R.id.fsize)).getText().toString());
		// A file the test can read and write is reported as "Read-Write".
		assertEquals("Read-Write", ((TextView) props.findViewById(R.id.fperm)).getText().toString());
		// The modified time is shown as two-digit day and month, four-digit year and 24-hour style
		// hours and minutes.
		assertTrue(((TextView) props.findViewById(R.id.fmod)).getText().toString().matches("\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d"));
	}

	/** The text view a view Intent leads to: DialogProcess runs the cat, its result goes back, txtView is opened. */
	private Intent viewText(Intent view) {
		return viewText(device, view);
	}

	private static Intent viewText(Activity caller, Intent view) {
		// TaskControl 1 marks a view Intent that leads to text; archive opens use 2.
		assertEquals(1, view.getIntExtra("TaskControl", -1));
		process(view);
		feedBack(caller, view, Activity.RESULT_OK);
		// The txtView Intent is only started after the result is fed back, so it must be the next
		// one taken.
		Intent txt = next();
		assertEquals(txtView.class.getName(), txt.getComponent().getClassName());
		return txt;
	}

	@Test
	public void snapshotShowsTheFolderTree() throws Exception {
		file("d18/sub/inner.txt", "x");
		browse("/sdcard");
		contextItem(device, list(), "d18", "Directory Snapshot");
		// The snapshot Intent is started after the click returns, so the test waits until an
		// activity has been started.
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		String tree = viewText(next()).getStringExtra("RAW");
		// Each level nests by four characters: "|-- sub" for the child folder and "|   |--
		// inner.txt" for the file inside it.
		assertTrue(tree, tree.contains("|-- sub") && tree.contains("|   |-- inner.txt"));
		// The snapshot's output file in the app's data folder is left with mode rwxr-xr-x.
		assertEquals("rwxr-xr-x", PosixFilePermissions.toString(Files.getPosixFilePermissions(new File("/data/data/com.renvatec.x.su.fbs/.tree/.tree").toPath())));
	}

	@Test
	public void zipHoldsTheCheckedFilesAndFolders() throws Exception {
		file("d19/fold1/a.txt", "a");
		file("d19/fold2/sub/b.txt", "b");
		file("d19/c.txt", "c");
		browse("/sdcard/d19");
		optionsItem(device, "Select All");
		optionsItem(device, "zip");
		Intent zipping = next();
		// The zip target is chosen in its own activity, started by the zip item with the checked
		// paths.
		zip_directory chooser = follow(zip_directory.class, zipping).get();
		tap((ListView) chooser.findViewById(R.id.dir_list), "sdcard");
		((EditText) chooser.findViewById(R.id.file_name)).setText("out");
		chooser.findViewById(R.id.file_save).performClick();
		Intent write = next();
		process(write);
		// RESULT_OK for the write finishes the chooser; RESULT_OK for the zip request then clears
		// the tab's check list.
		feedBack(chooser, write, Activity.RESULT_OK);
		assertTrue(chooser.isFinishing());
		feedBack(device, zipping, Activity.RESULT_OK);
		assertTrue(SUFBS.toCheckorNottoCheck.isEmpty());
		List<String> entries = new ArrayList<String>();
		try (ZipFile zip = new ZipFile(new File(SDCARD, "out.zip"))) {
			zip.stream().forEach(e -> entries.add(e.getName()));
		}
		// Entries are sorted because the archive's own order is not part of what is checked.
		java.util.Collections.sort(entries);
		// Checked folders fold1 and fold2 show up only through their contents' paths, while the
		// nested folder sub has its own entry ending in "/".
		assertEquals("[c.txt, fold1/a.txt, fold2/sub/, fold2/sub/b.txt]", entries.toString());
	}

	@Test
	public void mountAsksForBusyBoxThenMounts() throws Exception {
		device.findViewById(R.id.sys_btn).performClick();
		// The BusyBox check answers after the click, so the test waits for its dialog.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("BusyBox Not Found!", dialogTitle());
		// With BusyBox present, a second press ends with IS_ROOTED saved as true in the default
		// preferences.
		busybox(true);
		device.findViewById(R.id.sys_btn).performClick();
		waitFor(() -> PreferenceManager.getDefaultSharedPreferences(device).getBoolean("IS_ROOTED", false));
		optionsItem(device, "Mount /data RW");
		// The toast names the mounted folder without its slash, then the new mode.
		assertEquals("data\nMounted as Read-Write", toast());
	}

	@Test
	public void preferencesChangeFontAndColours() throws Exception {
		optionsItem(device, "Preferences");
		Intent prefs = next();
		assertEquals(SUFBSPreferences.class.getName(), prefs.getComponent().getClassName());
		follow(SUFBSPreferences.class, prefs);
		// A fresh group is built so that the preferences below are read when it resumes.
		org.robolectric.android.controller.ActivityController<ViewHandler> group =
				org.robolectric.Robolectric.buildActivity(ViewHandler.class).setup();
		device = (SUFBS) group.get().getLocalActivityManager().getActivity("T1");
		// Preferences are written while paused so they take effect when the tab resumes.
		group.pause();
		PreferenceManager.getDefaultSharedPreferences(device).edit().putString("textsize", "18")
				.putString("listcolor", "2").putString("selectorcolor", "5").commit();
		group.resume();
		// textsize "18" becomes 18, listcolor "2" gives a gray list background and selectorcolor
		// "5" gives the menu_listener3 selector.
		assertEquals(18, SUFBS.fontSize);
		assertEquals(android.graphics.Color.GRAY, ((android.graphics.drawable.ColorDrawable) list().getBackground()).getColor());
		assertEquals(R.drawable.menu_listener3, shadowOf(list().getSelector()).getCreatedFromResId());
	}

	@Test
	public void emailSendsFilesAndRefusesFolders() throws Exception {
		file("d22/a.txt", "a");
		new File(SDCARD, "d22/sub").mkdirs();
		browse("/sdcard/d22");
		contextItem(device, list(), "sub", "Email File");
		// Folders cannot be sent; only a toast is shown.
		assertEquals("Directory not \nSupported.", toast());
		contextItem(device, list(), "a.txt", "Email File");
		// The started Intent is a chooser; the SEND Intent is carried inside it under
		// EXTRA_INTENT.
		Intent send = next().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("file:///sdcard/d22/a.txt", send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
	}

	@Test
	public void textFileIsShownEditedAndSaved() throws Exception {
		// The text holds HTML-special characters and a CRLF break, so escaping and line-break
		// handling can both be checked.
		file("d23/a.txt", "one <two> &amp; <br>\r\nthree");
		browse("/sdcard/d23");
		tap(list(), "a.txt");
		Intent viewer = viewText(next());
		// The viewer gets the file's bytes unchanged under "RAW".
		assertEquals("one <two> &amp; <br>\r\nthree", viewer.getStringExtra("RAW"));
		txtView text = follow(txtView.class, viewer).get();
		try (InputStream js = text.getAssets().open("prettify.js")) {
			assertTrue(new String(js.readAllBytes(), "UTF-8").contains("prettyPrint"));
		}
		// The page escapes <, > and & and shows the CRLF break as <br>.
		textAfterScript(page(text), "one &lt;two&gt; &amp;amp; &lt;br&gt;<br>three");
		optionsItem(text, "Find");
		assertEquals("Search...", dialogTitle());
		optionsItem(text, "Email");
		// Email and Edit get the text with CRLF turned into LF.
		assertEquals("one <two> &amp; <br>\nthree", mail().getStringExtra(Intent.EXTRA_TEXT));
		optionsItem(text, "Edit");
		Intent edit = next();
		assertEquals("one <two> &amp; <br>\nthree", edit.getStringExtra("VT"));
		editText editor = follow(editText.class, edit).get();
		((EditText) editor.findViewById(R.id.edit_text)).setText("three");
		optionsItem(editor, "Save");
		// Save writes the editor's text back over the opened file.
		assertEquals("three", new String(Files.readAllBytes(new File(SDCARD, "d23/a.txt").toPath())));
		optionsItem(editor, "Email");
		assertEquals("three", mail().getStringExtra(Intent.EXTRA_TEXT));
		((EditText) editor.findViewById(R.id.edit_text)).setText("four");
		optionsItem(editor, "Preview");
		// Preview writes the editor's text to tmp0011001100.txt in /sdcard before opening it in
		// the viewer.
		assertEquals("four", new String(Files.readAllBytes(new File(SDCARD, "tmp0011001100.txt").toPath())));
		Intent preview = next();
		assertEquals(txtView.class.getName(), preview.getComponent().getClassName());
		textAfterScript(page(follow(txtView.class, preview).get()), "four");
	}

	@Test
	public void htmlIsShownWithSourceAndEdit() throws Exception {
		file("d24/p.html", "<b>hi</b>");
		browse("/sdcard/d24");
		tap(list(), "p.html");
		Intent web = next();
		assertEquals(webView.class.getName(), web.getComponent().getClassName());
		webView page = follow(webView.class, web).get();
		assertEquals("file:///sdcard/d24/p.html", shadowOf((android.webkit.WebView) page.findViewById(R.id.view_html)).getLastLoadedUrl());
		optionsItem(page, "View Source");
		// View Source leaves the page's source in the static SUFBS.rawSource and then opens
		// txtView.
		assertEquals("<b>hi</b>", SUFBS.rawSource);
		assertEquals(txtView.class.getName(), next().getComponent().getClassName());
		optionsItem(page, "Edit");
		Intent edit = next();
		assertEquals("<b>hi</b>", edit.getStringExtra("VT"));
		// The editor gets both the source ("VT") and the file's path ("FP"), so Save can write
		// back to the page.
		assertEquals("/sdcard/d24/p.html", edit.getStringExtra("FP"));
	}

	/** Taps the archive in its folder: DialogProcess opens ViewCompressed on it. */
	private ViewCompressed openArchive(String folder, String name) {
		browse(folder);
		tap(list(), name);
		Intent open = next();
		// TaskControl 2 marks an archive open, as against 1 for text.
		assertEquals(2, open.getIntExtra("TaskControl", -1));
		process(open);
		feedBack(device, open, Activity.RESULT_OK);
		return follow(ViewCompressed.class, next()).get();
	}

	/** Picks a folder under /sdcard in extract_directory and presses Extract Here. */
	private static void extractInto(String folder) {
		extract_directory picker = follow(extract_directory.class, next()).get();
		ListView folders = (ListView) picker.findViewById(R.id.extract_list);
		// The picker starts at the root, so sdcard is tapped before the folder under it.
		tap(folders, "sdcard");
		tap(folders, folder);
		picker.findViewById(R.id.extract_loc).performClick();
	}

	/** Opens the archive in /sdcard/d25 and checks its rows, then opens the entry and unpacks it all into the folder. */
	private void openAndUnpack(String archive, String rows, String entry, String text, String folder, String unpacked)
			throws Exception {
		// The archive must already sit in /sdcard/d25.
		ViewCompressed opened = openArchive("/sdcard/d25", archive);
		ListView entries = (ListView) opened.findViewById(R.id.zip_list);
		assertEquals(rows, Device.rows(entries).toString());
		tap(entries, entry);
		assertEquals(text, viewText(opened, next()).getStringExtra("RAW"));
		extractAll(opened, folder);
		assertEquals(text, new String(Files.readAllBytes(new File(SDCARD, folder + "/" + unpacked).toPath())));
	}

	/** Presses Extract All, picks the folder of that name under /sdcard and lets DialogProcess unpack into it. */
	private static void extractAll(ViewCompressed archive, String folder) {
		// The target folder is made first because the picker can only tap folders that exist.
		new File(SDCARD, folder).mkdirs();
		archive.findViewById(R.id.extract_all).performClick();
		// The pick Intent is peeked, not taken, so extractInto can take it with next while this
		// method keeps it for feedBack.
		Intent pick = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
		extractInto(folder);
		feedBack(archive, pick, Activity.RESULT_OK);
		// The unpack itself runs through DialogProcess after the picked folder is fed back.
		process(next());
	}

	/** A RAR 4 archive holding one stored file in a folder, the folder's own header first, written as the format lays it out. */
	private static void writeRar(File rar, String name, String text) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { 0x52, 0x61, 0x72, 0x21, 0x1a, 0x07, 0x00 });
		rarBlock(out, 0x73, 0, new byte[6]);
		// The name must contain a backslash; without one indexOf returns -1 and substring throws.
		String dir = name.substring(0, name.indexOf('\\'));
		// The fixed fields put before the name add up to 25 bytes (4+4+1+4+4+1+1+2+4); for "docs"
		// the buffer is 29 bytes.
		ByteBuffer folder = ByteBuffer.allocate(25 + dir.length()).order(ByteOrder.LITTLE_ENDIAN);
		folder.putInt(0).putInt(0).put((byte) 0).putInt(0).putInt(0)
				.put((byte) 20).put((byte) 0x30).putShort((short) dir.length()).putInt(0x10).put(dir.getBytes());
		rarBlock(out, 0x74, 0x80e0, folder.array());
		byte[] data = text.getBytes();
		CRC32 crc = new CRC32();
		crc.update(data);
		ByteBuffer file = ByteBuffer.allocate(25 + name.length()).order(ByteOrder.LITTLE_ENDIAN);
		// Packed and unpacked sizes are both the text's length because the data is stored as is,
		// and the CRC32 covers those same bytes.
		file.putInt(data.length).putInt(data.length).put((byte) 0).putInt((int) crc.getValue()).putInt(0)
				.put((byte) 20).put((byte) 0x30).putShort((short) name.length()).putInt(0x20).put(name.getBytes());
		rarBlock(out, 0x74, 0x8000, file.array());
		// The file's data follows its header block directly.
		out.write(data);
		rarBlock(out, 0x7b, 0x4000, new byte[0]);
		Files.write(rar.toPath(), out.toByteArray());
	}

	/** One RAR block header: its CRC, type, flags and size, then the rest. */
	private static void rarBlock(ByteArrayOutputStream out, int type, int flags, byte[] rest) {
		ByteBuffer body = ByteBuffer.allocate(5 + rest.length).order(ByteOrder.LITTLE_ENDIAN);
		// The size field counts the whole block: 2 CRC bytes, 1 type byte, 2 flag bytes, 2 size
		// bytes and the rest; an empty rest gives 7.
		body.put((byte) type).putShort((short) flags).putShort((short) (7 + rest.length)).put(rest);
		CRC32 crc = new CRC32();
		crc.update(body.array());
		// Only the low two bytes of the CRC32 over type, flags, size and rest are written, low
		// byte first.
		out.write((int) crc.getValue() & 0xff);
		out.write((int) (crc.getValue() >> 8) & 0xff);
		out.write(body.array(), 0, body.capacity());
	}

	@Test
	public void archivesListTheirEntriesAndExtract() throws Exception {
		File zip = new File(SDCARD, "d25/a.zip");
		zip.getParentFile().mkdirs();
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			String[][] items = { { "top.txt", "top" }, { "dir/in.txt", "in" }, { "dir2/in.txt", "in2" }, { "stop.txt", "stop" } };
			for (String[] item : items) {
				out.putNextEntry(new ZipEntry(item[0]));
				out.write(item[1].getBytes());
			}
		}
		ViewCompressed archive = openArchive("/sdcard/d25", "a.zip");
		ListView entries = (ListView) archive.findViewById(R.id.zip_list);
		// Each folder appears as a "Dir:" row followed by its files by bare name, so in.txt is
		// listed twice.
		assertEquals("[top.txt, Dir: dir, in.txt, Dir: dir2, in.txt, stop.txt]", Device.rows(entries).toString());

		// Tapping by name hits the first in.txt, the one in dir, which reads "in".
		tap(entries, "in.txt");
		// The entry is unpacked to /sdcard/tmpZip before it is shown with cat.
		assertTrue(new File(SDCARD, "tmpZip/in.txt").isFile());
		Intent view = next();
		assertEquals("cat '/sdcard/tmpZip/in.txt'", view.getStringExtra("process"));
		process(view);
		feedBack(archive, view, Activity.RESULT_OK);
		assertEquals("in", next().getStringExtra("RAW"));
		tap(entries, "top.txt");
		assertEquals("top", viewText(archive, next()).getStringExtra("RAW"));
		// Rows count from 0 as top.txt, Dir: dir, in.txt, Dir: dir2, in.txt, so position 4 is
		// dir2's in.txt.
		entries.performItemClick(null, 4, 4);
		assertEquals("in2", viewText(archive, next()).getStringExtra("RAW"));

		extractAll(archive, "all");
		assertTrue(new File(SDCARD, "all/top.txt").isFile() && new File(SDCARD, "all/dir/in.txt").isFile());

		new File(SDCARD, "one").mkdirs();
		archive.findViewById(R.id.extract_single).performClick();
		Intent pick = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
		extractInto("one");
		feedBack(archive, pick, Activity.RESULT_OK);
		// The last entry opened was dir2's in.txt; Extract single writes only it, holding "in2",
		// into the chosen folder.
		assertEquals("[in.txt]", java.util.Arrays.toString(new File(SDCARD, "one").list()));
		assertEquals("in2", new String(Files.readAllBytes(new File(SDCARD, "one/in.txt").toPath())));

		file("d25/t/t.txt", "t");
		// The system tar runs from d25 so stored paths start with "t/"; the space and quotes in
		// the archive's name test how it is quoted.
		new ProcessBuilder("tar", "-cf", "t \"q\".tar", "t").directory(new File(SDCARD, "d25")).start().waitFor();
		openAndUnpack("t \"q\".tar", "[Dir: t/, t/t.txt]", "t/t.txt", "t", "tars", "t/t.txt");

		// The RAR entry uses a backslash as separator; after unpacking it becomes docs/r.txt.
		writeRar(new File(SDCARD, "d25/r.rar"), "docs\\r.txt", "rar");
		openAndUnpack("r.rar", "[Dir: docs, r.txt]", "r.txt", "rar", "rars", "docs/r.txt");

		// Eight bytes not laid out as writeRar writes them; opening this archive must list no
		// rows.
		Files.write(new File(SDCARD, "d25/v5.rar").toPath(), new byte[] { 0x52, 0x61, 0x72, 0x21, 0x1a, 0x07, 0x01, 0x00 });
		assertEquals("[]", Device.rows((ListView) openArchive("/sdcard/d25", "v5.rar").findViewById(R.id.zip_list)).toString());
	}

	@Test
	public void binaryXmlIsDecodedAndTextXmlShownAsText() throws Exception {
		java.util.Properties config = new java.util.Properties();
		// The resource APK named in Robolectric's test config supplies a real binary
		// AndroidManifest.xml.
		config.load(getClass().getResourceAsStream("/com/android/tools/test_config.properties"));
		try (ZipFile apk = new ZipFile(config.getProperty("android_resource_apk"))) {
			new File(SDCARD, "d26").mkdirs();
			Files.copy(apk.getInputStream(apk.getEntry("AndroidManifest.xml")), new File(SDCARD, "d26/bin.xml").toPath());
		}
		file("d26/text.xml", "<a>b</a>");
		browse("/sdcard/d26");
		tap(list(), "bin.xml");
		// The binary file is decoded directly into the next Intent's "RAW", without the cat step
		// used for text.
		String decoded = next().getStringExtra("RAW");
		assertTrue(decoded, decoded.contains("<manifest") && decoded.contains("com.renvatec.x.su.fbs"));
		tap(list(), "text.xml");
		// A text XML file takes the plain cat path like any text file.
		assertEquals("<a>b</a>", viewText(next()).getStringExtra("RAW"));
	}

	@Test
	public void otherTypesGoToTheirOwnApps() throws Exception {
		file("d27/s.sh", "echo hi");
		file("d27/j.jar", "");
		file("d27/p.apk", "");
		file("d27/i.png", "");
		file("d27/q.sql", "");
		browse("/sdcard/d27");
		tap(list(), "s.sh");
		assertEquals("Script Identified", dialogTitle());
		// The neutral answer opens the script as text instead of running it.
		answer(DialogInterface.BUTTON_NEUTRAL);
		assertEquals("cat '/sdcard/d27/s.sh'", next().getStringExtra("process"));
		tap(list(), "j.jar");
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals("application/java-archive", next().getType());
		tap(list(), "p.apk");
		answer(DialogInterface.BUTTON_POSITIVE);
		Intent install = next();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		tap(list(), "p.apk");
		// The neutral answer on an APK opens it as an archive, marked by TaskControl 2.
		answer(DialogInterface.BUTTON_NEUTRAL);
		assertEquals(2, next().getIntExtra("TaskControl", -1));
		tap(list(), "i.png");
		assertEquals("image/png", next().getType());
		tap(list(), "q.sql");
		Intent sql = next();
		// SQL files are handed to another app for editing by their file URI.
		assertEquals(Intent.ACTION_EDIT, sql.getAction());
		assertEquals("file:///sdcard/d27/q.sql", sql.getDataString());
	}

	@Test
	public void exitButtonAndShutdownEndTheApp() throws Exception {
		device.findViewById(R.id.exit_btn).performClick();
		// The exit button finishes the tab itself; the group stays until shutdown is confirmed.
		assertTrue(device.isFinishing());
		vh.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(vh.isFinishing());
	}
}
