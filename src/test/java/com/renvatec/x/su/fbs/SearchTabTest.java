/*
 * Searches in the Search tab ("T2") for "note" under the folder the Device tab has open, then uses
 * the context menu to open, copy, rename and delete results. Four files are made under s1, and
 * three of them match; the destination folder dst is made for the copy. Each action is checked by
 * the intent it starts, by the file system under SDCARD, or by the result list. The test ends by
 * checking how the back key hides the search bar and then leaves the tab.
 */
package com.renvatec.x.su.fbs;

import static com.renvatec.x.su.fbs.Device.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** The Search tab (S1 of JOBS.md): search under the Device tab's folder and act on the results. */
@RunWith(RobolectricTestRunner.class)
public class SearchTabTest {

	@Test
	public void searchFindsOpensCopiesRenamesAndDeletes() throws Exception {
		Device.setUp();
		file("s1/Note.txt", "found me");
		file("s1/note2.txt", "x");
		file("s1/note (3).txt", "x");
		file("s1/other.txt", "x");
		new File(SDCARD, "dst").mkdirs();
		ViewHandler vh = launch();
		SUFBS device = (SUFBS) vh.getLocalActivityManager().getActivity("T1");
		browse(device, "/sdcard/s1");

		vh.button.performClick();
		SearchBar search = (SearchBar) vh.getLocalActivityManager().getActivity("T2");
		ListView results = (ListView) search.findViewById(R.id.srch_results);
		((EditText) search.findViewById(R.id.srch_txt)).setText("note");
		search.findViewById(R.id.srch_button).performClick();
		waitFor(() -> results.getCount() > 0);
		// The match ignores case, since Note.txt is found; other.txt is left out, and each row
		// shows its path relative to the browsed folder's parent.
		assertEquals("[s1/Note.txt, s1/note (3).txt, s1/note2.txt]", rows(results).toString());

		tap(results, "s1/Note.txt");
		Intent view = next();
		// Opening a result starts an intent with TaskControl 8, and its result has to be fed back
		// before the file's text arrives as "RAW".
		assertEquals(8, view.getIntExtra("TaskControl", -1));
		process(view);
		feedBack(search, view, Activity.RESULT_OK);
		assertEquals("found me", next().getStringExtra("RAW"));

		contextItem(search, results, "s1/Note.txt", "Copy");
		// Copy from a result switches the seek bar to the device tab, where the paste is made.
		assertEquals(1, ViewHandler.mSeekBar.getProgress());
		browse(device, "/sdcard/dst");
		optionsItem(device, "Paste");
		process(next());
		assertTrue(new File(SDCARD, "dst/Note.txt").isFile());

		contextItem(search, results, "s1/note2.txt", "Rename");
		enter("s1/Gone.txt");
		assertTrue(new File(SDCARD, "s1/Gone.txt").isFile());

		contextItem(search, results, "s1/note (3).txt", "Delete");
		answer(DialogInterface.BUTTON_POSITIVE);
		Intent delete = next();
		// The rm command puts the path in single quotes, so the space and parentheses reach the
		// shell intact.
		assertEquals("rm '/sdcard/s1/note (3).txt'", delete.getStringExtra("process"));
		process(delete);
		assertFalse(new File(SDCARD, "s1/note (3).txt").exists());
		feedBack(search, delete, Activity.RESULT_OK);
		// The deleted row only leaves the list once the delete's result is fed back.
		assertFalse(rows(results).contains("s1/note (3).txt"));

		View bar = search.findViewById(R.id.search_table);
		// With the search table shown, the first back only hides it; the second back moves the
		// seek bar from 0 to 1.
		bar.setVisibility(View.VISIBLE);
		ViewHandler.mSeekBar.setProgress(0);
		search.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertEquals(View.GONE, bar.getVisibility());
		search.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertEquals(1, ViewHandler.mSeekBar.getProgress());
	}
}
