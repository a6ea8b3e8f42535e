package com.renvatec.x.su.fbs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.MenuItem;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.renvatec.x.su.fbs.iconifiedlist.IconifiedText;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.webkit.WebView;

import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

/**
 * The rooted phone the app expects, on this machine: /sdcard is a fresh scratch folder,
 * /data/data/com.renvatec.x.su.fbs is the Robolectric app's data folder, Wi-Fi has an
 * SSID and a DhcpInfo, and no /system/xbin/busybox until a test makes one.
 */
public final class Device {

	public static final File SDCARD = new File("/sdcard");
	public static final String SSID = "TestNet";

	private Device() {
	}

	public static void setUp() throws IOException {
		Path scratch = Files.createTempDirectory("sdcard");
		// Each setUp points /sdcard at a new empty temp folder, which needs write access to "/".
		relink(Paths.get("/sdcard"), scratch);
		Context app = RuntimeEnvironment.getApplication();
		Files.createDirectories(Paths.get("/data/data"));
		// The app's own paths under /data/data then reach its Robolectric data folder.
		relink(Paths.get("/data/data/com.renvatec.x.su.fbs"), app.getDataDir().toPath());
		busybox(false);

		wifi(app);

		// These statics outlive each test's activities, so they are reset here.
		SUFBS.Sub = "";
		SUFBS.cur_pc_dev = false;
		PCview.multiProf = "";
		PCview.rewind = "";
		PCview.smbCpFrom = "";
	}

	/** Connects that context's WifiManager (each activity context has its own) to the test network. */
	public static void wifi(Context context) {
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(SSID);
		shadowOf(wifi).setConnectionInfo(info);
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.ipAddress = 0x0100007f;
		shadowOf(wifi).setDhcpInfo(dhcp);
	}

	private static void relink(Path link, Path target) throws IOException {
		if (Files.isSymbolicLink(link) || Files.isRegularFile(link)) {
			Files.delete(link);
		} else if (Files.isDirectory(link)) {
			try (Stream<Path> walk = Files.walk(link)) {
				// Deepest paths come first, because a folder must be empty before it is deleted.
				walk.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
			}
		}
		Files.createSymbolicLink(link, target);
	}

	/** Puts BusyBox under /system/xbin, or takes it away. */
	public static void busybox(boolean present) throws IOException {
		Path bb = Paths.get("/system/xbin/busybox");
		// deleteIfExists does not follow links, so a link whose target is gone is still removed.
		Files.deleteIfExists(bb);
		if (present) {
			Files.createDirectories(bb.getParent());
			Files.createSymbolicLink(bb, Paths.get("/usr/bin/busybox"));
		}
	}

	/** A file under /sdcard with the given text. */
	public static File file(String path, String text) throws IOException {
		File f = new File(SDCARD, path);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes());
		return f;
	}

	/** Runs the main looper until the condition holds, as the app's worker threads post back. */
	public static void waitFor(BooleanSupplier condition) {
		// A 20 s budget. Idling each pass runs whatever the worker threads posted.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Starts ViewHandler, as the launcher does, with its tabs running. */
	public static ViewHandler launch() {
		return Robolectric.buildActivity(ViewHandler.class).setup().get();
	}

	/** The activity the tab or activity started last, built from that Intent and started. */
	public static <T extends Activity> ActivityController<T> follow(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup();
	}

	/** The rows' names of a list of IconifiedText. */
	public static List<String> rows(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			names.add(((IconifiedText) list.getItemAtPosition(i)).getText());
		}
		return names;
	}

	/** Taps the row of that name. */
	public static void tap(ListView list, String name) {
		int pos = rows(list).indexOf(name);
		if (pos < 0) {
			throw new AssertionError(name + " not in " + rows(list));
		}
		// pos is passed as the id too, matching the adapter's getItemId.
		list.performItemClick(null, pos, pos);
	}

	/** Long-presses the row of that name: the context menu its activity builds. */
	public static ContextMenuBuilder contextMenu(Activity a, ListView list, String name) {
		ContextMenuBuilder menu = new ContextMenuBuilder(a);
		int pos = rows(list).indexOf(name);
		AdapterView.AdapterContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(null, pos,
				list.getAdapter().getItemId(pos));
		menu.setCurrentMenuInfo(info);
		a.onCreateContextMenu(menu, list, info);
		return menu;
	}

	/** Picks the shown context menu item of that title (or of that title and more) on the row of that name. */
	public static boolean contextItem(Activity a, ListView list, String name, String title) {
		return a.onContextItemSelected(item(contextMenu(a, list, name), title));
	}

	/** Picks the options menu item of that title. */
	public static boolean optionsItem(Activity a, String title) {
		RoboMenu menu = new RoboMenu(a);
		a.onCreateOptionsMenu(menu);
		// Prepared as the app would, so items it hides are hidden here too.
		a.onPrepareOptionsMenu(menu);
		return a.onMenuItemSelected(0, item(menu, title));
	}

	private static MenuItem item(android.view.Menu menu, String title) {
		for (int i = 0; i < menu.size(); i++) {
			String shown = menu.getItem(i).getTitle().toString();
			// Hidden items never match. A title with more words after a space matches its first
			// words.
			if (menu.getItem(i).isVisible() && (shown.equals(title) || shown.startsWith(title + " "))) {
				return menu.getItem(i);
			}
		}
		throw new AssertionError("no menu item " + title);
	}

	/** Clicks a button of the dialog shown last. */
	public static AlertDialog answer(int which) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	/** Types the path into the Device tab's path box and presses its browse button. */
	public static void browse(SUFBS device, String path) {
		((EditText) device.findViewById(R.id.browse_txt)).setText(path);
		device.findViewById(R.id.browse_button).performClick();
	}

	/** The page the activity's WebView was given last ("" before one). */
	public static String page(Activity a) {
		ShadowWebView.LoadDataWithBaseURL last = shadowOf((WebView) a.findViewById(R.id.view_html)).getLastLoadDataWithBaseURL();
		return last == null ? "" : last.data;
	}

	/** Fails unless the page closes its script element before the text, so that the text is shown. */
	public static void textAfterScript(String page, String text) {
		int end = page.indexOf("</script>");
		// Also fails when the text is absent, since indexOf then gives -1.
		if (end < 0 || page.indexOf(text) < end) {
			throw new AssertionError(text + " is not shown after the script in " + page);
		}
	}

	/** The mail Intent an Email menu item starts from its worker thread. */
	public static Intent mail() {
		// The mail is started from a worker thread, so the test waits for it; next() then takes it
		// off the list.
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent mail = next();
		if (!Intent.ACTION_SENDTO.equals(mail.getAction())) {
			throw new AssertionError("no mail: " + mail);
		}
		return mail;
	}

	/** The title of the dialog shown last. */
	public static CharSequence dialogTitle() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle();
	}

	/** Types the text into the EditText of the dialog shown last and presses its positive button. */
	public static void enter(String text) {
		FrameLayout frame = (FrameLayout) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		((EditText) frame.getChildAt(0)).setText(text);
		answer(AlertDialog.BUTTON_POSITIVE);
	}

	/** The text of the custom toast shown last. */
	public static String toast() {
		shadowOf(Looper.getMainLooper()).idle();
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString();
	}

	/** The Intent the app started last, taken off the list. */
	public static Intent next() {
		shadowOf(Looper.getMainLooper()).idle();
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (i == null) {
			throw new AssertionError("nothing started");
		}
		return i;
	}

	/** Runs the DialogProcess that Intent asks for, as the system would, until it finishes. */
	public static DialogProcess process(Intent i) {
		DialogProcess dp = follow(DialogProcess.class, i).get();
		// isFinishing turns true once the worker's posted finish() has run.
		waitFor(dp::isFinishing);
		return dp;
	}

	/**
	 * Hands a finished activity's result back to the activity that started it. The request code is
	 * looked up by the Intent's filter: Robolectric resolves an implicit Intent in place after
	 * recording it, which its own receiveResult cannot match.
	 */
	public static void feedBack(Activity caller, Intent request, int resultCode) {
		// A private Robolectric field is read by reflection, so renaming it inside Robolectric
		// breaks this.
		Map<Intent.FilterComparison, Object> codes = ReflectionHelpers.getField(
				Shadow.extract(ShadowInstrumentation.getInstrumentation()), "intentRequestCodeMap");
		for (Map.Entry<Intent.FilterComparison, Object> code : codes.entrySet()) {
			if (code.getKey().getIntent().filterEquals(request)) {
				int requestCode = ReflectionHelpers.getField(code.getValue(), "requestCode");
				// onActivityResult is protected, so it is called by reflection, with no result
				// Intent.
				ReflectionHelpers.callInstanceMethod(Activity.class, caller, "onActivityResult",
						ClassParameter.from(int.class, requestCode), ClassParameter.from(int.class, resultCode),
						ClassParameter.from(Intent.class, null));
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("not started for a result: " + request);
	}
}
