/*
 * Tests the Terminal tab by reading the text of Term's static emulator view after each action. One
 * test types a command key by key and also writes a command straight into Term. The other runs a
 * script from the Device tab and waits for the script's output to show in the terminal. Each test
 * starts from Device.setUp and a new ViewHandler built by launch.
 */
package com.renvatec.x.su.fbs;

import static com.renvatec.x.su.fbs.Device.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.DialogInterface;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Terminal tab (T1 of JOBS.md): a shell that shows what it prints and takes what is typed. */
@RunWith(RobolectricTestRunner.class)
public class TerminalTest {

	private ViewHandler vh;

	@Before
	public void setUp() throws Exception {
		Device.setUp();
		vh = launch();
	}

	private static boolean shows(String text) {
		return Term.mEmulatorView.getText().toString().contains(text);
	}

	@Test
	public void typedCommandPrintsIntoTheTerminal() {
		vh.button3.performClick();
		// button3 makes the "T4" activity's decor view the view ViewHandler shows.
		assertSame(vh.getLocalActivityManager().getActivity("T4").getWindow().getDecorView(), vh.mView);
		// Key events come from the virtual keyboard map; 42 can only appear if a shell evaluated
		// $((6*7)), not if the typed text was just echoed.
		for (KeyEvent key : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents("echo $((6*7))".toCharArray())) {
			Term.mEmulatorView.dispatchKeyEvent(key);
		}
		Term.mEmulatorView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		waitFor(() -> shows("42"));
		// The \r ends the line the way Enter does.
		Term.write("ls /nonexistent\r");
		waitFor(() -> shows("No such file"));
	}

	@Test
	public void scriptRunFromTheDeviceTabWritesIntoTheTerminal() throws Exception {
		file("t1/run.sh", "echo ran as $(id -u)\n");
		SUFBS device = (SUFBS) vh.getLocalActivityManager().getActivity("T1");
		browse(device, "/sdcard/t1");
		tap((ListView) device.findViewById(R.id.browser_results), "run.sh");
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Script Running!\nSelect the Terminal\nto view any output.", toast());
		// "ran as 0" shows the script ran with user id 0.
		waitFor(() -> shows("ran as 0"));
	}
}
