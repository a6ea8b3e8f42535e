/*
 * Starts a real smbd on loopback port 445 from a config it writes into a temp directory, with a
 * writable "share" and a read-only "ro" share, registers one account, and waits until the port
 * accepts connections. All tests share the static samba, share and smbd fields, and stopSamba ends
 * the server after them. Before each test the writable share is emptied and refilled with a.txt
 * and sub/inner.txt, and a fresh ViewHandler is built. The addProfile and pcTab helpers then save
 * a connection profile and open the PC tab down to the share's top folder. Each test drives the UI
 * and checks the result on disk, in the share or under SDCARD.
 */
package com.renvatec.x.su.fbs;

import static com.renvatec.x.su.fbs.Device.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * The PC tab (P1 to P7 of JOBS.md) against a real Samba server on 127.0.0.1: SMB1 allowed,
 * one share and one user, made here and stopped after.
 */
@RunWith(RobolectricTestRunner.class)
public class PCTabTest {

	private static Path samba;
	private static File share;
	/**
	 * The smbd child process, kept so that stopSamba can destroy it.
	 */
	private static Process smbd;

	/**
	 * The controller is kept, not just its activity, because pcTab has to pause and resume it.
	 */
	private ActivityController<ViewHandler> group;
	private ViewHandler vh;

	@BeforeClass
	public static void startSamba() throws Exception {
		samba = Files.createTempDirectory("samba");
		share = samba.resolve("share").toFile();
		share.mkdirs();
		// NT1 as the minimum protocol lets SMB1 clients connect; "lo" with bind interfaces only
		// keeps the server on loopback; every state, lock, cache and pid path points into the temp
		// directory.
		String conf = "[global]\nserver role = standalone server\nserver min protocol = NT1\nntlm auth = ntlmv2-only\n"
				+ "smb ports = 445\ninterfaces = lo\nbind interfaces only = yes\ndisable netbios = yes\n"
				+ "passdb backend = tdbsam:" + samba + "/passdb.tdb\n"
				+ "private dir = " + samba + "\nlock directory = " + samba + "\nstate directory = " + samba
				+ "\ncache directory = " + samba + "\npid directory = " + samba + "\nncalrpc dir = " + samba
				+ "/ncalrpc\nlog file = " + samba + "/log\n"
				+ "[share]\npath = " + share + "\nread only = no\nforce user = root\n"
				+ "[ro]\npath = " + samba.resolve("ro") + "\nread only = yes\nforce user = root\n";
		// The read-only share gets its folder and "kept" file before smbd starts; the save test
		// later checks that this content is unchanged.
		Files.createDirectories(samba.resolve("ro"));
		Files.write(samba.resolve("ro/ro.txt"), "kept".getBytes());
		Files.write(samba.resolve("smb.conf"), conf.getBytes());
		// useradd only runs when `id` fails, so a second run does not fail on an existing account;
		// the exit code is not checked.
		new ProcessBuilder("sh", "-c", "id sufbs || useradd -M -s /usr/sbin/nologin sufbs").start().waitFor();
		// With -s, smbpasswd reads the password twice from stdin; closing the stream ends that
		// input, and a nonzero exit fails the whole class.
		Process pw = new ProcessBuilder("smbpasswd", "-c", samba + "/smb.conf", "-s", "-a", "sufbs").start();
		pw.getOutputStream().write("secret\nsecret\n".getBytes());
		pw.getOutputStream().close();
		assertEquals(0, pw.waitFor());
		// --foreground keeps smbd as this JVM's child, so destroy() reaches the server itself; its
		// output goes to smbd.out in the temp directory.
		smbd = new ProcessBuilder("smbd", "--foreground", "-s", samba + "/smb.conf")
				.redirectErrorStream(true).redirectOutput(samba.resolve("smbd.out").toFile()).start();
		// Polls for up to 20 s, every 100 ms; the first successful connect returns, and after the
		// deadline the last IOException is thrown.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			try (Socket s = new Socket("127.0.0.1", 445)) {
				return;
			} catch (java.io.IOException e) {
				if (System.currentTimeMillis() > end) {
					throw e;
				}
				Thread.sleep(100);
			}
		}
	}

	@AfterClass
	public static void stopSamba() {
		smbd.destroy();
	}

	@Before
	public void setUp() throws Exception {
		Device.setUp();
		// Runs through sh so that the * glob expands; files in the share whose names start with a
		// dot are not matched by it.
		new ProcessBuilder("sh", "-c", "rm -rf " + share + "/*").start().waitFor();
		Files.write(new File(share, "a.txt").toPath(), "remote text".getBytes());
		new File(share, "sub").mkdirs();
		Files.write(new File(share, "sub/inner.txt").toPath(), "inner".getBytes());
		// setup() takes the activity through create, start and resume before a test touches it.
		group = Robolectric.buildActivity(ViewHandler.class).setup();
		vh = group.get();
	}

	/** newConn, as the PC tab opens it with no profile: fills the fields and presses Save. */
	private newConn addProfile(String ip) {
		// button2 switches to the PC tab; the dialog that follows is answered positively before
		// the profile fields are filled.
		vh.button2.performClick();
		newConn conn = follow(newConn.class, next()).get();
		answer(DialogInterface.BUTTON_POSITIVE);
		((EditText) conn.findViewById(R.id.IPaddress)).setText(ip);
		((EditText) conn.findViewById(R.id.UID)).setText("sufbs");
		((EditText) conn.findViewById(R.id.PWD)).setText("secret");
		conn.findViewById(R.id.manual_add).performClick();
		return conn;
	}

	/** The PC tab, listing the share's top (its folder "share/" opened). */
	private PCview pcTab() {
		// cancel_add closes the profile screen once the profile is saved, so the PC tab can list
		// the host.
		addProfile("127.0.0.1").findViewById(R.id.cancel_add).performClick();
		// "T3" is the tab id under which the local activity manager holds PCview.
		PCview pc = (PCview) vh.getLocalActivityManager().getActivity("T3");
		wifi(pc);
		// The pause and resume cycle comes after wifi(pc), and only then does the host's share
		// list appear; "share/" carries a trailing slash like every folder row.
		group.pause().resume();
		waitFor(() -> rows(list(pc)).contains("share/"));
		tap(list(pc), "share/");
		waitFor(() -> rows(list(pc)).contains("a.txt"));
		return pc;
	}

	private static ListView list(Activity a) {
		// The PC tab and the device tab list their rows in different ListView ids.
		return (ListView) a.findViewById(a instanceof PCview ? R.id.ListMe : R.id.browser_results);
	}

	private SUFBS deviceTab(String folder) {
		vh.button1.performClick();
		SUFBS device = (SUFBS) vh.getLocalActivityManager().getActivity("T1");
		browse(device, folder);
		return device;
	}

	private static void waitList(PCview pc, String name) {
		waitFor(() -> rows(list(pc)).contains(name));
	}

	@Test
	public void profilesAreAddedUpdatedDeletedAndNeedAnIp() {
		// An empty IP is rejected with a toast, and the same screen stays open, so the IP is set
		// and Save pressed again.
		newConn conn = addProfile("");
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith("New Connections must have an SSID & IP Address"));
		((EditText) conn.findViewById(R.id.IPaddress)).setText("127.0.0.1");
		conn.findViewById(R.id.manual_add).performClick();
		// Position 0 of the spinner is not a profile: after one save the profile sits at 1, and
		// after the delete the count is back to 1.
		Spinner profiles = (Spinner) conn.findViewById(R.id.shared_host);
		String profile = profiles.getItemAtPosition(1).toString();
		assertTrue(profile, profile.endsWith(" ~ 127.0.0.1"));
		// setSelection alone does not run the selection listener here; the measure, layout and
		// main-looper idle let it fill UID from the stored profile.
		profiles.setSelection(1, false);
		profiles.measure(0, 0);
		profiles.layout(0, 0, 480, 100);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("sufbs", ((EditText) conn.findViewById(R.id.UID)).getText().toString());
		((EditText) conn.findViewById(R.id.PWD)).setText("changed");
		conn.findViewById(R.id.manual_add).performClick();
		assertEquals(profile + "\nUpdated Successfully!", ShadowToast.getTextOfLatestToast());
		// A separate ConnectionWizard is opened on the same context to read back what was stored;
		// column 5 holds the changed password.
		ConnectionWizard wizard = new ConnectionWizard(conn).open();
		assertEquals("changed", wizard.fetchProfiles(profile).getString(5));
		conn.findViewById(R.id.delete_add).performClick();
		assertEquals(0, wizard.fetchProfiles().getCount());
		wizard.close();
		assertEquals(1, profiles.getCount());
	}

	@Test
	public void sharesAndFoldersAreBrowsed() {
		PCview pc = pcTab();
		// A TreeSet sorts the rows, so listing order does not matter; ".. " with its trailing
		// space is the row that goes up one folder.
		assertEquals("[.. , a.txt, sub/]", new java.util.TreeSet<String>(rows(list(pc))).toString());
		tap(list(pc), "sub/");
		waitList(pc, "inner.txt");
		// PCview.rewind holds the current path below the host, with a trailing slash.
		assertEquals("share/sub/", PCview.rewind);
		tap(list(pc), ".. ");
		waitList(pc, "a.txt");
		// The first back goes from the share's top to the share list; a back there moves
		// ViewHandler's seek bar to 1.
		pc.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		waitList(pc, "share/");
		pc.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertEquals(1, ViewHandler.mSeekBar.getProgress());
	}

	@Test
	public void remoteTextIsShownEditedAndSavedBack() throws Exception {
		PCview pc = pcTab();
		tap(list(pc), "a.txt");
		PCtxtView text = follow(PCtxtView.class, next()).get();
		waitFor(() -> page(text).contains("remote text"));
		textAfterScript(page(text), "remote text");
		optionsItem(text, "Email");
		assertEquals("remote text\n", mail().getStringExtra(Intent.EXTRA_TEXT));
		optionsItem(text, "Edit");
		PCeditText editor = follow(PCeditText.class, next()).get();
		EditText input = (EditText) editor.findViewById(R.id.edit_text);
		waitFor(() -> input.getText().toString().equals("remote text\n"));
		input.setText("edited on the phone");
		optionsItem(editor, "Save");
		// The save over SMB is not finished when optionsItem returns, so the file is polled;
		// readShare yields empty bytes until then.
		waitFor(() -> new String(readShare("a.txt")).equals("edited on the phone"));

		// Save As lets the user choose the folder "share/" and enter the name "copy"; the file
		// that arrives on the share is copy.txt.
		optionsItem(editor, "Save As");
		choose_directory chooser = follow(choose_directory.class, next()).get();
		ListView folders = (ListView) chooser.findViewById(R.id.dir_list);
		waitFor(() -> rows(folders).contains("share/"));
		tap(folders, "share/");
		waitFor(() -> rows(folders).contains("sub/"));
		((EditText) chooser.findViewById(R.id.file_name)).setText("copy");
		chooser.findViewById(R.id.file_save).performClick();
		waitFor(chooser::isFinishing);
		assertEquals("edited on the phone", new String(readShare("copy.txt")));

		// Back from the share's top returns to the share list, where the read-only "ro/" share can
		// be opened.
		pc.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		waitList(pc, "ro/");
		tap(list(pc), "ro/");
		waitList(pc, "ro.txt");
		tap(list(pc), "ro.txt");
		PCtxtView kept = follow(PCtxtView.class, next()).get();
		waitFor(() -> page(kept).contains("kept"));
		optionsItem(kept, "Edit");
		editor = follow(PCeditText.class, next()).get();
		((EditText) editor.findViewById(R.id.edit_text)).setText("not kept");
		optionsItem(editor, "Save");
		// Saving into the read-only share only gives this toast, and the file on disk keeps
		// "kept".
		waitFor(() -> "ro.txt could not be saved".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("kept", new String(Files.readAllBytes(samba.resolve("ro/ro.txt"))));
	}

	/**
	 * Returns an empty array rather than throwing when the file is absent, so it can be used
	 * inside waitFor lambdas and equality checks.
	 */
	private static byte[] readShare(String name) {
		try {
			return Files.readAllBytes(new File(share, name).toPath());
		} catch (java.io.IOException e) {
			return new byte[0];
		}
	}

	@Test
	public void pcFileAndFolderArePastedInTheDeviceTab() throws Exception {
		PCview pc = pcTab();
		new File(SDCARD, "p4").mkdirs();
		// A copy made in the PC tab is pasted in the device tab, and the intent that the paste
		// starts is run by process(next()).
		contextItem(pc, list(pc), "a.txt", "Copy");
		SUFBS device = deviceTab("/sdcard/p4");
		optionsItem(device, "Paste");
		process(next());
		assertEquals("remote text", new String(Files.readAllBytes(new File(SDCARD, "p4/a.txt").toPath())));

		// Back on the PC tab, which still lists the share's top, so the folder sub/ can be copied
		// as well.
		vh.button2.performClick();
		contextItem(pc, list(pc), "sub/", "Copy");
		device = deviceTab("/sdcard/p4");
		optionsItem(device, "Paste");
		process(next());
		assertEquals("inner", new String(Files.readAllBytes(new File(SDCARD, "p4/sub/inner.txt").toPath())));
	}

	@Test
	public void deviceFilesAndFoldersArePastedOnTheShare() throws Exception {
		PCview pc = pcTab();
		file("p5/d.txt", "device");
		file("p5/dir/in.txt", "in dir");
		SUFBS device = deviceTab("/sdcard/p5");
		contextItem(device, list(device), "d.txt", "Copy");
		vh.button2.performClick();
		optionsItem(pc, "Paste");
		waitList(pc, "d.txt");
		assertEquals("device", new String(readShare("d.txt")));

		device = deviceTab("/sdcard/p5");
		// Cut rather than Copy, so after pasting on the share the source folder must be gone from
		// the device.
		contextItem(device, list(device), "dir", "Cut");
		vh.button2.performClick();
		optionsItem(pc, "Paste");
		waitList(pc, "dir/");
		assertEquals("in dir", new String(readShare("dir/in.txt")));
		assertFalse(new File(SDCARD, "p5/dir").exists());

		// A folder under the app's data directory whose name holds a "$"; the copy must keep that
		// name and its nested subfolder intact.
		File data = new File("/data/data/com.renvatec.x.su.fbs/pc$dir/sub");
		data.mkdirs();
		Files.write(new File(data, "deep.txt").toPath(), "deep".getBytes());
		device = deviceTab("/data/data/com.renvatec.x.su.fbs");
		contextItem(device, list(device), "pc$dir", "Copy");
		vh.button2.performClick();
		// Paste is chosen on the sub/ row, yet the folder arrives at the share's top as pc$dir/,
		// and the source stays since it was copied.
		contextItem(pc, list(pc), "sub/", "Paste");
		waitList(pc, "pc$dir/");
		assertEquals("deep", new String(readShare("pc$dir/sub/deep.txt")));
		assertTrue(data.isDirectory());
	}

	@Test
	public void bookmarksAndHomeLeadBackToTheirFolder() throws Exception {
		// A folder name with a space and parentheses, used to check that bookmarks keep such
		// names.
		Files.createDirectories(new File(share, "x (1)").toPath());
		Files.write(new File(share, "x (1)/in.txt").toPath(), "x".getBytes());
		PCview pc = pcTab();
		contextItem(pc, list(pc), "sub/", "Create Bookmark");
		contextItem(pc, list(pc), "x (1)/", "Create Bookmark");
		contextItem(pc, list(pc), "sub/", "Set as Home");
		pc.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		waitList(pc, "share/");
		optionsItem(pc, "Bookmarks");
		// The first request is kept because feedBack hands the result to pc with it; the second
		// bookmark visit reuses this same request.
		Intent request = next();
		PCviewBooks books = follow(PCviewBooks.class, request).get();
		tap((ListView) books.findViewById(R.id.bookmark_list), "x (1)/");
		// Tapping a bookmark finishes PCviewBooks at once, and the chosen folder only opens once
		// the result is fed back.
		assertTrue(books.isFinishing());
		feedBack(pc, request, Activity.RESULT_OK);
		waitList(pc, "in.txt");

		optionsItem(pc, "Bookmarks");
		books = follow(PCviewBooks.class, next()).get();
		ListView marks = (ListView) books.findViewById(R.id.bookmark_list);
		contextItem(books, marks, "x (1)/", "Remove Bookmark");
		assertEquals("[sub/]", rows(marks).toString());
		tap(marks, "sub/");
		feedBack(pc, request, Activity.RESULT_OK);
		waitList(pc, "inner.txt");

		// After going up to the share's top, Home goes back to sub/, which was set as home.
		tap(list(pc), ".. ");
		waitList(pc, "a.txt");
		optionsItem(pc, "Home");
		waitList(pc, "inner.txt");
		optionsItem(pc, "Reset Home");
		optionsItem(pc, "Clear Bookmarks");
		optionsItem(pc, "Bookmarks");
		// Once the bookmarks are cleared, Bookmarks gives this toast instead of opening a list.
		assertEquals("No Bookmarks for this Connection.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void checkedPcAndDeviceItemsAreCopiedToHere() throws Exception {
		PCview pc = pcTab();
		// Clicking the first child of a row's view checks it; checked PC items are kept as full
		// smb URLs in SUFBS.toCheckorNottoCheckPC, and folders keep their slash.
		for (String name : new String[] { "a.txt", "sub/" }) {
			int row = rows(list(pc)).indexOf(name);
			((ViewGroup) list(pc).getAdapter().getView(row, null, list(pc))).getChildAt(0).performClick();
		}
		assertEquals("[smb://127.0.0.1/share/a.txt, smb://127.0.0.1/share/sub/]", SUFBS.toCheckorNottoCheckPC.toString());
		// Quotes and a space in the name check that device paths reach the copy command intact.
		file("p7/dev \"1\".txt", "dev");
		new File(SDCARD, "p7/dst").mkdirs();
		SUFBS device = deviceTab("/sdcard/p7");
		SUFBS.toCheckorNottoCheck.add("/sdcard/p7/dev \"1\".txt");
		contextItem(device, list(device), "dst", "Copy Selected to Here");
		// The positive answer copies both the device and the PC selections into dst, after which
		// both static sets are empty.
		answer(DialogInterface.BUTTON_POSITIVE);
		process(next());
		assertTrue(new File(SDCARD, "p7/dst/dev \"1\".txt").isFile());
		assertEquals("remote text", new String(Files.readAllBytes(new File(SDCARD, "p7/dst/a.txt").toPath())));
		assertTrue(new File(SDCARD, "p7/dst/sub/inner.txt").isFile());
		assertTrue(SUFBS.toCheckorNottoCheck.isEmpty() && SUFBS.toCheckorNottoCheckPC.isEmpty());

		new File(SDCARD, "p7/two words").mkdirs();
		device = deviceTab("/sdcard/p7");
		SUFBS.toCheckorNottoCheck.add("/sdcard/p7/dev \"1\".txt");
		SUFBS.toCheckorNottoCheckPC.add("smb://127.0.0.1/share/a.txt");
		contextItem(device, list(device), "two words", "Copy Selected to Here");
		// The neutral answer is checked only for the device file arriving in the folder whose name
		// contains a space.
		answer(DialogInterface.BUTTON_NEUTRAL);
		process(next());
		assertTrue(new File(SDCARD, "p7/two words/dev \"1\".txt").isFile());
	}
}
