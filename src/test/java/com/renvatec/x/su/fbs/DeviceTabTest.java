package com.renvatec.x.su.fbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.renvatec.x.su.fbs.iconifiedlist.IconifiedText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The Device tab's jobs (D1 to D28 of JOBS.md), each started where the user starts it. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTabTest {

	private ViewHandler vh;
	private SUFBS device;

	@Before
	public void setUp() throws Exception {
		Device.setUp();
		vh = Device.launch();
		device = (SUFBS) vh.getLocalActivityManager().getActivity("T1");
	}

	private List<String> rows() {
		ListView list = (ListView) device.findViewById(R.id.browser_results);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			names.add(((IconifiedText) list.getItemAtPosition(i)).getText());
		}
		return names;
	}

	@Test
	public void startListsRootFoldersBeforeFiles() throws Exception {
		File marker = new File("/sufbs-d1.txt");
		marker.createNewFile();
		try {
			device.finish();
			vh = Device.launch();
			device = (SUFBS) vh.getLocalActivityManager().getActivity("T1");
			List<String> names = rows();
			assertTrue(names.contains("sdcard"));
			assertTrue(names.contains("sufbs-d1.txt"));
			boolean filesBegun = false;
			for (String name : names) {
				boolean dir = new File("/" + name).isDirectory();
				assertTrue(name + " is a folder listed after a file", !(dir && filesBegun));
				filesBegun |= !dir;
			}
		} finally {
			marker.delete();
		}
	}
}
