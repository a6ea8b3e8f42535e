/*
 * Shows a remote SMB file read-only as a syntax-coloured web page. onCreate loads the profile
 * credentials and file URL the same way as the editor, then getContents reads the file on a worker
 * thread into the static contents buffer as escaped HTML, wrapped in the prettify stylesheet and
 * script from the app assets. It then posts back to the UI thread to load that HTML into the
 * WebView. The options menu searches the page, starts text selection for copying, opens PCeditText
 * on the same file, or mails the text.
 */
package com.renvatec.x.su.fbs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;

import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileInputStream;

/*
 * ***************************************
 * **************************************************Remote filesystem I/O
 * 
 */

public class PCtxtView extends Activity {

	// Action Menu ID Items
	private static final int COPY_TEXT = Menu.FIRST + 1;
	/**
	 * Each ID only has to be distinct for onMenuItemSelected; the items appear in the order
	 * onCreateOptionsMenu adds them.
	 */
	private static final int FIND_TEXT = Menu.FIRST;
	private static final int EDIT_TEXT = Menu.FIRST + 2;
	private static final int SEND_TEXT = Menu.FIRST + 3;

	// EDIT TXT Display
	TextView input;
	private WebView htmlView;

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

	// IO THREAD
	private static Handler handler = new Handler();
	private static Handler mHandler = new Handler();
	public static String line;

	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.viewtxt);

		// Emptied for each viewed file, since getContents only appends to it.
		contents = new StringBuilder();

		// Create htmlView window.
		htmlView = (WebView) findViewById(R.id.view_html);
		// Drops cached resources and back history left by an earlier page in this WebView.
		htmlView.clearCache(true);
		htmlView.clearHistory();
		// ENABLE JS, ZOOM and Smaller Text
		WebSettings webSettings = htmlView.getSettings();
		// JavaScript must be on for prettify.js to run prettyPrint when the page loads.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSupportZoom(true);
		webSettings.setTextSize(WebSettings.TextSize.SMALLER);

		// SMB Auth
		// /////////////////////////////////////////////
		connLogger.open();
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

		SMBfName = WTD.getString("smbFileName");
		SMBfPath = WTD.getString("smbFilePath");

		line = "";

		// EDIT WINDOW HEADER
		if (SMBfName.length() > 0) {
			setTitle(SMBfName);
		} else {
			setTitle("New File");
		}

		// Called last, once etFile and the title are set; the read itself happens off the UI
		// thread.
		getContents(etFile);
	}

	private void startProcessing() {

		// INCOPERATE DLGPROCESS CLASS
		Intent i = new Intent(this, DialogProcess.class);
		Bundle b = new Bundle();
		// The full SMB URL goes to DialogProcess as a string, along with a TaskControl of 16 and
		// empty process, context and destination values.
		b.putString("smbFile", etFile.toString());
		b.putInt("TaskControl", 16);
		b.putString("process", "");
		b.putString("sContext", "");
		b.putString("Dest1", "");
		b.putString("Dest2", "");
		b.putInt("anime", R.anim.text_edit);
		// ///////////////
		b.putInt("ReLoad", 0);
		i.putExtras(b);
		startActivity(i);

	}

	public void getContents(final SmbFile etFile) {
		// Progress bar handler
		final Handler uiThreadCallback = new Handler();
		// uiThreadCallback is created on the UI thread from onCreate, so this runnable runs there,
		// where the WebView may be touched, after the worker finishes reading.
		final Runnable runInUIThread = new Runnable() {
			public void run() {
				editorDialog.dismiss();
				try {
					ViewText(contents.toString());
				} catch (IOException e) {
					e.printStackTrace();
				}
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
					try {
						// APPEND HTML HEADER FOR COLOR
						contents
						.append("<link rel='stylesheet' type='text/css' href='file:///android_asset/prettify.css' />");
						contents
						.append("<script src='file:///android_asset/prettify.js' type='text/javascript'></script>");
						contents
						.append("<body onload='prettyPrint()'>");
						contents.append("<code class=prettyprint>");
						BufferedReader input = new BufferedReader(
								new InputStreamReader(new SmbFileInputStream(
										etFile)));

						line = null;
						try {
							while ((line = input.readLine()) != null) {

								// A newline is added before escaping so each line ends in <br>,
								// and & is replaced first so the &lt; and &gt; produced next are
								// not escaped again: the line a<b & c becomes a&lt;b &amp; c<br>.
								contents
								.append((line + "\n").replace("&", "&amp;").replace("<",
										"&lt;")
										.replace(">", "&gt;")
										.replace("\n", "<br>")
										.replace("\r", "<br>"));
								// This separator only breaks lines in the HTML source; the visible
								// breaks come from the <br> tags.
								contents.append(System
										.getProperty("line.separator"));
							}
						} finally {
							// Closed in finally so the SMB stream is released even when a read
							// throws; the IOException is then printed and the page shows whatever
							// was appended before it.
							input.close();
						}
					} catch (IOException ex) {
						ex.printStackTrace();
					}

				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				uiThreadCallback.post(runInUIThread);
			}
		};
		checkUpdate.start();
	}

	/**
	 * @param vt
	 *          HTML contents to view as web page
	 * @throws IOException
	 */
	public void ViewText(String vt) throws IOException {

		htmlView.loadDataWithBaseURL("about:blank", vt, "text/html", "UTF-8",
				null);
	}

	@SuppressWarnings("unused")
	private void setTestMessage() {
		editorDialog.setMessage("testing 1234");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		menu.add(0, FIND_TEXT, 0, R.string.find_text);
		menu.add(0, COPY_TEXT, 0, R.string.copy_text);
		menu.add(0, EDIT_TEXT, 0, R.string.edit_text);
		menu.add(0, SEND_TEXT, 0, R.string.send_email);

		return true;

	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {

		case FIND_TEXT:
			FindOnPage();
			return true;
		case EDIT_TEXT:
			textEditor();

			return true;
		case SEND_TEXT:
			EmailTranscript();
			return true;

		case COPY_TEXT:
			selectAndCopyText();

			return true;
		}

		return super.onMenuItemSelected(featureId, item);

	}

	private void textEditor() {
		// finish() removes the viewer, but the static contents buffer outlives it, and PCeditText
		// reads that buffer to fill its editor.
		Intent i = new Intent(this, PCeditText.class);
		Bundle b = new Bundle();
		b.putString("smbFilePath", SMBfPath);
		b.putString("smbFileName", SMBfName);
		i.putExtras(b);
		startActivity(i);
		finish();

	}

	public void selectAndCopyText() {
		// Simulate a shift key press to enter text selection mode
		Toast.makeText(this, "Select text to Copy", Toast.LENGTH_SHORT).show();

		// A left shift key-down dispatched to the WebView starts its text selection; any exception
		// is rethrown as an AssertionError, which nothing here catches.
		KeyEvent shiftPressEvent = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN,
				KeyEvent.KEYCODE_SHIFT_LEFT, 0, 0);
		try {
			shiftPressEvent.dispatch(this.htmlView);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private void FindOnPage() {
		FrameLayout mkDirFrame = new FrameLayout(this);
		final EditText nameDir = new EditText(this);
		nameDir.setHint("Text to Search");
		nameDir.setGravity(Gravity.CENTER);
		nameDir.selectAll();
		mkDirFrame.setForegroundGravity(Gravity.CENTER);
		mkDirFrame.addView(nameDir, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
		new AlertDialog.Builder(this).setView(mkDirFrame).setTitle("Search...")
				.setPositiveButton("Search",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface d, int which) {
								// findAll highlights every match of the typed text, and the
								// highlights stay until onPrepareOptionsMenu clears them.
								htmlView.findAll(nameDir.getText().toString());
							}
						}).setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface d, int which) {
								d.dismiss();
							}
						}).create().show();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// Clear highlights
		htmlView.clearMatches();
		return true;
	}

	private void EmailTranscript() {

		// Progress bar handler
		final Handler uiThreadCallback = new Handler();
		final Runnable runInUIThread = new Runnable() {
			public void run() {
				editorDialog.dismiss();
			}
		};
		editorDialog = ProgressDialog.show(this, "Please Wait...",
				"Preparing Email", true);
		editorDialog.setIcon(R.drawable.caution);
		editorDialog.show();
		Thread checkUpdate = new Thread() {
			public void run() {
				try {
					Thread.sleep(500);
					// ACTION_SENDTO with a bare mailto: URI targets mail apps and leaves the
					// recipient empty; the body is contents passed through txtView.plainText.
					Intent intent = new Intent(Intent.ACTION_SENDTO, Uri
							.parse("mailto:"));
					intent.putExtra(Intent.EXTRA_TEXT, txtView.plainText(contents.toString()));
					startActivity(intent);

				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Posted after the mail activity is started, so the dialog closes once the intent
				// has been sent.
				uiThreadCallback.post(runInUIThread);
			}
		};
		checkUpdate.start();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		input.setText(contents.toString());

	}

}
