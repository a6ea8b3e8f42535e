/*
 * Launches ViewHandler as the launcher would and prints the Device tab's shown folder and each
 * row's text, with no assertions.
 */
package com.renvatec.x.su.fbs;

import android.widget.EditText;
import android.widget.ListView;

import com.renvatec.x.su.fbs.iconifiedlist.IconifiedText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start: ViewHandler as the launcher opens it, printing the Device tab's folder and rows. */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void start() throws Exception {
		Device.setUp();
		ViewHandler vh = Device.launch();
		SUFBS device = (SUFBS) vh.getLocalActivityManager().getActivity("T1");
		CharSequence folder = ((EditText) device.findViewById(R.id.browse_txt)).getHint();
		// An empty hint means the root, printed as "/".
		System.out.println("Device tab: " + (folder.length() == 0 ? "/" : folder));
		ListView rows = (ListView) device.findViewById(R.id.browser_results);
		for (int i = 0; i < rows.getCount(); i++) {
			// Each list item is an IconifiedText; only its text is printed.
			System.out.println("  " + ((IconifiedText) rows.getItemAtPosition(i)).getText());
		}
	}
}
