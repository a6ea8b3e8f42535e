package com.renvatec.x.su.fbs;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;

/**
 * The Terminal tab: a shell process whose output is shown in mEmulatorView and
 * whose input is the keys typed there. bakExec's native pty is not at hand, so the
 * shell runs on pipes and write() hands it one line at a time, as a terminal's line
 * discipline would.
 */
public class Term extends Activity {

	static TextView mEmulatorView;
	private static Process mProcess;
	private static OutputStream mTermOut;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.term_activity);
		mEmulatorView = (TextView) findViewById(R.id.emulatorView);
		mEmulatorView.setFocusableInTouchMode(true);
		mEmulatorView.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() != KeyEvent.ACTION_DOWN) {
					return false;
				}
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					// Enter is sent as "\r", which write turns into "\n".
					write("\r");
					return true;
				}
				int c = event.getUnicodeChar();
				// Keys with no character, such as arrows or shift, are left to the view.
				if (c == 0) {
					return false;
				}
				write(String.valueOf((char) c));
				return true;
			}
		});

		try {
			// stderr is merged so the shell's errors show in the view too.
			ProcessBuilder pb = new ProcessBuilder("sh").redirectErrorStream(true);
			// The folders are put before the inherited PATH. If none is inherited, the text "null"
			// ends the list.
			pb.environment().put("PATH", "/usr/bin:/usr/sbin:/bin:/sbin:/data/local/bin:/system/bin:/system/sbin:/system/xbin:/system/xbin/bb:" + pb.environment().get("PATH"));
			mProcess = pb.start();
		} catch (IOException e) {
			mEmulatorView.setText(e.toString());
			return;
		}
		mTermOut = mProcess.getOutputStream();
		final Reader termIn = new InputStreamReader(mProcess.getInputStream());
		new Thread() {
			public void run() {
				char[] buf = new char[1024];
				int len;
				try {
					// read returns -1 once the shell exits; the loop then ends without a message.
					while ((len = termIn.read(buf)) > 0) {
						final String text = new String(buf, 0, len);
						runOnUiThread(new Runnable() {
							public void run() {
								mEmulatorView.append(text);
							}
						});
					}
				} catch (IOException e) {
				}
			}
		}.start();
	}

	/** Sends text to the shell; a carriage return ends a line, and each line goes on its own. */
	static synchronized void write(String text) {
		if (mTermOut == null) {
			return; // the shell never started
		}
		// The split keeps each newline: "ls\rpwd" gives "ls\n" and "pwd".
		String[] lines = text.replace('\r', '\n').split("(?<=\n)");
		try {
			for (String line : lines) {
				mTermOut.write(line.getBytes());
				mTermOut.flush();
				if (line.endsWith("\n")) {
					// There is a 200 ms pause after each full line. Since this is synchronized and
					// key presses call it on the UI thread, the UI waits too.
					Thread.sleep(200);
				}
			}
		} catch (IOException e) {
		} catch (InterruptedException e) {
		}
	}

	@Override
	protected void onDestroy() {
		// mProcess is static, so destroying any instance ends the shared shell.
		if (mProcess != null) {
			mProcess.destroy();
		}
		super.onDestroy();
	}
}
