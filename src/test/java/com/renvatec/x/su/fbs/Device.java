package com.renvatec.x.su.fbs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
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
		relink(Paths.get("/sdcard"), scratch);
		Context app = RuntimeEnvironment.getApplication();
		Files.createDirectories(Paths.get("/data/data"));
		relink(Paths.get("/data/data/com.renvatec.x.su.fbs"), app.getDataDir().toPath());
		busybox(false);

		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(SSID);
		shadowOf(wifi).setConnectionInfo(info);
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.ipAddress = 0x0100007f;
		shadowOf(wifi).setDhcpInfo(dhcp);

		SUFBS.Sub = "";
		PCview.multiProf = "";
		PCview.rewind = "";
		PCview.smbCpFrom = "";
	}

	private static void relink(Path link, Path target) throws IOException {
		if (Files.isSymbolicLink(link) || Files.isRegularFile(link)) {
			Files.delete(link);
		} else if (Files.isDirectory(link)) {
			try (Stream<Path> walk = Files.walk(link)) {
				walk.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
			}
		}
		Files.createSymbolicLink(link, target);
	}

	/** Puts BusyBox under /system/xbin, or takes it away. */
	public static void busybox(boolean present) throws IOException {
		Path bb = Paths.get("/system/xbin/busybox");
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
}
