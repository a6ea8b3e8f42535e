/*
 * The activity's extras are read into fields in onCreate, and a worker thread passes them to
 * doTask, which picks one task by TaskControl. Shell tasks go through runAsRoot, which waits for
 * SUEXEC's thread to end. Archive extraction reads ZipFile and RARFile entries through the same
 * ZipEntry loop. The multi-select tasks read and then clear lists that SUFBS holds statically. An
 * IOException from any task becomes RESULT_CANCELED; otherwise the result is RESULT_OK.
 */
package com.renvatec.x.su.fbs;

import static com.renvatec.x.su.fbs.choose_directory.shellQuote;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import jcifs.smb.SmbFile;

/**
 * Runs one file task on a worker thread behind a frame animation, then hands
 * RESULT_OK back to the caller, or RESULT_CANCELED when the task failed. The
 * task is chosen by the Bundle's "TaskControl".
 */
public class DialogProcess extends Activity {

	/**
	 * A missing string extra becomes "", not null, so the equals checks in doTask can't throw on
	 * an absent key.
	 */
	private String process, sContext, smbFile, Dest1, Dest2;
	private int TaskControl;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trash_anime);

		Bundle b = getIntent().getExtras();
		process = b.getString("process", "");
		sContext = b.getString("sContext", "");
		smbFile = b.getString("smbFile", "");
		Dest1 = b.getString("Dest1", "");
		Dest2 = b.getString("Dest2", "");
		// There is no default here, so an absent key gives 0, which selects the plain root shell
		// task.
		TaskControl = b.getInt("TaskControl");

		ImageView anime = (ImageView) findViewById(R.id.anime_msg);
		anime.setBackgroundResource(b.getInt("anime", R.anim.copy_move));
		((AnimationDrawable) anime.getBackground()).start();

		// doTask blocks on shell, SMB and file work, so it runs off the UI thread while the
		// animation plays.
		new Thread() {
			public void run() {
				int result = RESULT_OK;
				try {
					doTask();
				} catch (IOException e) {
					e.printStackTrace();
					result = RESULT_CANCELED;
				}
				final int taskResult = result;
				// setResult and finish go back through the UI thread, after the task has ended.
				runOnUiThread(new Runnable() {
					public void run() {
						setResult(taskResult);
						finish();
					}
				});
			}
		}.start();
	}

	private void doTask() throws IOException {
		// Any TaskControl value not listed does nothing, and the activity still returns RESULT_OK.
		switch (TaskControl) {
		case 0:
			runAsRoot(process);
			break;
		case 1:
		case 8:
			// The caller reads the shell's printed output from SUFBS.rawSource once this activity
			// has finished.
			SUFBS.rawSource = runAsRoot(process);
			break;
		case 2:
			// This only starts ViewCompressed with the archive path as "VT". The activity then
			// finishes at once and does not wait for it.
			Intent i = new Intent(this, ViewCompressed.class);
			Bundle b = new Bundle();
			b.putString("VT", process);
			i.putExtras(b);
			startActivity(i);
			break;
		case 3:
			extractAll(process, ViewCompressed.saveToPath);
			break;
		case 4:
			writeZip(new File(sContext, process));
			break;
		case 5:
			// Case 5 copies the SMB multi-selection when Dest2 is "MULTISELECT", or one SMB item
			// when smbFile is set. Otherwise it runs the shell line.
			if (Dest2.equals("MULTISELECT")) {
				copyCheckedPC(Dest1);
			} else if (!smbFile.equals("")) {
				new CopyDir().cpNcrt(new SmbFile(smbFile, SUFBS.userAuth), Dest1, Dest2);
			} else {
				runAsRoot(process);
			}
			break;
		case 6:
			SmbFile single = new SmbFile(smbFile, SUFBS.userAuth);
			new CopyDir().cpNcrt(single, Dest1, "/" + single.getName());
			break;
		case 7:
			// This builds one shell line for all checked device items. For items a and b it gives
			// "mv <a> <dest>;mv <b> <dest>;" when uCCP is 1, and "cp -R …" otherwise.
			String cmd = "";
			for (String item : SUFBS.toCheckorNottoCheck) {
				cmd += (SUFBS.uCCP == 1 ? "mv " : "cp -R ") + shellQuote(item) + " " + shellQuote(Dest1) + ";";
			}
			// The device list is emptied before the shell runs. The checked SMB items are copied
			// afterwards.
			SUFBS.toCheckorNottoCheck.clear();
			runAsRoot(cmd);
			copyCheckedPC(Dest1);
			break;
		}
	}

	/** Runs the shell line as root and gives back what it printed. */
	private static String runAsRoot(String cmd) {
		SUEXEC exeScript = new SUEXEC();
		exeScript.xCmd = cmd;
		// join waits for the command to end, so scriptOutput is complete when it is returned. If
		// the join is interrupted, whatever was captured so far is returned.
		exeScript.executeThread.start();
		try {
			exeScript.executeThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return exeScript.scriptOutput;
	}

	/** Copies each checked SMB file or folder into the device folder, then clears the list. */
	private static void copyCheckedPC(String dest) throws IOException {
		for (String path : SUFBS.toCheckorNottoCheckPC) {
			String name = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
			new CopyDir().cpNcrt(new SmbFile(path, SUFBS.userAuth), dest,
					"/" + name.substring(name.lastIndexOf("/") + 1));
		}
		SUFBS.toCheckorNottoCheckPC.clear();
	}

	private static void extractAll(String archive, String saveTo) throws IOException {
		// A .tar goes to the shell's tar. A .rar is read with RARFile, and any other ending with
		// ZipFile.
		if (archive.endsWith(".tar")) {
			runAsRoot("tar -xf " + shellQuote(archive) + " -C " + shellQuote(saveTo));
			return;
		}
		ZipFile zf = archive.endsWith(".rar") ? null : new ZipFile(archive);
		RARFile rar = (zf == null) ? new RARFile(archive) : null;
		// The trailing separator keeps the prefix check below from accepting a sibling folder,
		// such as "/out2" when saveTo is "/out".
		String folder = new File(saveTo).getCanonicalPath() + File.separator;
		try {
			for (Enumeration<? extends ZipEntry> e = (zf == null) ? rar.entries() : zf.entries(); e.hasMoreElements();) {
				ZipEntry ze = e.nextElement();
				// Backslash-separated names are turned into subfolders.
				File out = new File(saveTo, ze.getName().replace('\\', '/'));
				// An entry that resolves outside the folder, such as "../x", stops extraction with
				// an IOException, and the task ends as RESULT_CANCELED. Files written before it
				// stay on disk.
				if (!out.getCanonicalPath().startsWith(folder)) {
					throw new IOException(ze.getName() + " lies outside " + saveTo);
				}
				if (ze.isDirectory()) {
					out.mkdirs();
				} else {
					// Parent folders are made here because an archive may list a file without a
					// separate entry for its folder.
					out.getParentFile().mkdirs();
					OutputStream fout = new FileOutputStream(out);
					try {
						copy((zf == null) ? rar.getInputStream(ze) : zf.getInputStream(ze), fout);
					} finally {
						fout.close();
					}
				}
			}
		} finally {
			// Only the ZipFile is held open; RARFile opens its archive again on each call.
			if (zf != null) {
				zf.close();
			}
		}
	}

	/** Zips SUFBS.ziplist, each entry named by its path below SUFBS.Sub. */
	private static void writeZip(File zip) throws IOException {
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		try {
			for (String path : SUFBS.ziplist) {
				// Each path must start with SUFBS.Sub plus one separator. For example, Sub
				// "/sdcard" and path "/sdcard/docs/a.txt" give the entry "docs/a.txt".
				String name = path.substring(SUFBS.Sub.length() + 1);
				if (new File(path).isDirectory()) {
					// The trailing "/" is what makes ZipEntry.isDirectory report a folder when the
					// zip is read back.
					out.putNextEntry(new ZipEntry(name + "/"));
				} else {
					out.putNextEntry(new ZipEntry(name));
					copy(new FileInputStream(path), out);
				}
				out.closeEntry();
			}
		} finally {
			out.close();
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		// This reads 8 KiB chunks until read returns no bytes. It closes only the input; the
		// caller owns and closes the output.
		byte[] buf = new byte[8192];
		int len;
		try {
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
		} finally {
			in.close();
		}
	}
}
