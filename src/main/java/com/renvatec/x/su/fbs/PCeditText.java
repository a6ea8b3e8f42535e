/*
 * Edits a remote SMB text file. onCreate looks up the current profile's credentials, builds the
 * file handle from the smbFilePath and smbFileName extras, and fills the EditText from the static
 * contents buffer that PCtxtView filled while showing the same file. Save runs on a worker thread
 * that writes the edited text through writeRemote, then posts back to the UI thread to dismiss the
 * progress dialog and report a failure. Save As instead hands the current text to the
 * choose_directory activity.
 */
package com.renvatec.x.su.fbs;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.UnknownHostException;

import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileOutputStream;

/*
 * ***************************************
 * **************************************************Remote filesystem I/O EDITOR
 */

public class PCeditText extends Activity {

	// Action Menu ID Items
	private static final int SAVE_TEXT = Menu.FIRST;
	private static final int SAVEAS_TEXT = Menu.FIRST + 1;

	// EDIT TXT Display
	public static StringBuilder contents;
	private SmbFile etFile;
	private String SMBfName;
	private String SMBfPath;

	// BUNDLE HANDLES
	private Bundle WTD;

	// CHooser
	private int ACTIVITY_CREATE = 0;

	// Progress
	public ProgressDialog editorDialog;

	// CREDENTIALS
	protected static NtlmPasswordAuthentication userAuth;
	ConnectionWizard connLogger = new ConnectionWizard(this);

	// IO THREAD LINES
	public static String Editline;

	EditText input;
	private boolean saveFailed;

	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.edittxt);

		contents = new StringBuilder();

		// Create input window.
		input = (EditText) findViewById(R.id.edit_text);

		input.setText("Loading...");

		// SMB Auth
		// /////////////////////////////////////////////
		connLogger.open();
		// The profile key is PCview.nwName and PCview.multiProf joined by " ~ "; if no row
		// matches, the static userAuth keeps whatever an earlier instance set, which may be null.
		Cursor curNum = connLogger.fetchCurrent(PCview.nwName + " ~ "
				+ PCview.multiProf, "Profid");
		if (curNum.getCount() != 0) {
			userAuth = new NtlmPasswordAuthentication(null,
					curNum.getString(curNum.getColumnIndexOrThrow("SSIDid")),
					curNum.getString(curNum.getColumnIndexOrThrow("SSIDpass")));
		}
		curNum.close();
		connLogger.close();
		// /////////////////////////////////////
		// ID Bundles
		WTD = this.getIntent().getExtras();

		try {
			etFile = new SmbFile(WTD.getString("smbFilePath")
					+ WTD.getString("smbFileName"), userAuth);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}

		// Both values are kept for saving; an empty name gives the title New File.
		SMBfName = WTD.getString("smbFileName");
		SMBfPath = WTD.getString("smbFilePath");

		// EDIT WINDOW HEADER
		if (SMBfName.length() > 0) {
			setTitle(SMBfName);
		} else {
			setTitle("New File");
		}

		// Strip the HTML markup added by the viewer to get the plain text back
		Editline = txtView.plainText(PCtxtView.contents.toString());
		// PCtxtView.contents is static, so this shows whatever the viewer last loaded, and the
		// editor relies on the viewer having read this file first.
		input.setText(Editline);
	}

	public void getContents() {
		// Progress bar handler
		final Handler uiThreadCallback = new Handler();
		// The Handler belongs to the thread that calls getContents, so when that is the UI thread
		// this runnable runs there, replacing the editor text with contents.
		final Runnable runInUIThread = new Runnable() {
			public void run() {
				editorDialog.dismiss();
				input.setText(contents.toString());
			}
		};
		editorDialog = ProgressDialog.show(this, "Please Wait...",
		"Reading File Contents", true);
		editorDialog.setIcon(R.drawable.caution);
		editorDialog.show();
		Thread checkUpdate = new Thread() {
			public void run() {
				try {
					Thread.sleep(500);

					input.setText(Editline);

				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				uiThreadCallback.post(runInUIThread);
			}
		};
		checkUpdate.start();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		menu.add(0, SAVE_TEXT, 0, "Save");
		menu.add(0, SAVEAS_TEXT, 0, "Save As");

		return true;

	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
		// Save falls through to the break and then to the superclass handler, while Save As
		// returns true itself.
		case SAVE_TEXT:
			try {
				saveContents();
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		case SAVEAS_TEXT:
			// File Browser for new Filename
			Intent i = new Intent(this, choose_directory.class);
			Bundle b = new Bundle();
			// The unsaved buffer travels to the chooser under the key VT.
			b.putString("VT", input.getText().toString());
			i.putExtras(b);

			startActivityForResult(i, ACTIVITY_CREATE);

			return true;
		}
		return super.onMenuItemSelected(featureId, item);
	}

	/**
	 * Save the current buffer's contents to remote filesystem
	 */
	private void saveContents() throws IOException {


		final Handler uiThreadCallback = new Handler();
		final Runnable runInUIThread = new Runnable() {
			public void run() {
				editorDialog.dismiss();
				if (saveFailed) {
					Toast.makeText(PCeditText.this, SMBfName + " could not be saved", Toast.LENGTH_LONG).show();
				}
			}
		};
		// Reset before the worker starts so a failure from an earlier save does not raise the
		// toast again.
		saveFailed = false;
		editorDialog = ProgressDialog.show(this, "Please Wait...",
		"Saving File", true);
		editorDialog.setIcon(R.drawable.caution);
		editorDialog.show();
		Thread checkUpdate = new Thread() {
			public void run() {
				try {
					Thread.sleep(500);

					// A fresh handle to the same path and name is built for each save, using the
					// static credentials loaded in onCreate.
					SmbFile test = new SmbFile(SMBfPath + SMBfName, userAuth);

					//Get buffer and write to smb file
					writeRemote(test, PCeditText.this.input.getText().toString());

				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (MalformedURLException e) {
					e.printStackTrace();
					saveFailed = true;
				} catch (SmbException e) {
					e.printStackTrace();
					saveFailed = true;
				} catch (UnknownHostException e) {
					e.printStackTrace();
					saveFailed = true;
				} catch (IOException e) {
					e.printStackTrace();
					saveFailed = true;
				}
				// Posted after every caught outcome, so the dialog is dismissed and the runnable
				// reads the saveFailed value this thread has just set.
				uiThreadCallback.post(runInUIThread);
			} 

		};
		checkUpdate.start();
	}

	/**
	 * Writes the text beside the remote file first and only then puts it in the
	 * file's place, so a failed write leaves the file as it was.
	 */
	static void writeRemote(SmbFile file, String text) throws IOException {
		SmbFile saving = new SmbFile(file, file.getName() + ".saving");
		Writer output = new BufferedWriter(new OutputStreamWriter(
				new SmbFileOutputStream(saving)));
		try {
			// If the write throws, close still runs and the exception skips the delete and rename,
			// leaving the original file as it was and a partial .saving file beside it.
			output.write(text);
		} finally {
			output.close();
		}
		if (file.exists()) {
			file.delete(); // remove the existing file before the new text takes its name
		}
		saving.renameTo(file);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}

}
