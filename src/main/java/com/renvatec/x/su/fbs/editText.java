/*
 * Shows text passed in by the launching intent in an editable field and offers menu actions to
 * save it back to its file, save it elsewhere through choose_directory, save and then view it,
 * preview it from a temporary copy, or hand it to a mail app. The cached field input is read by
 * every action, so TextEdit must run in onCreate before any menu handler. Both viewing paths end
 * in fViewer, which classifies the file path FP with FileHandler and opens txtView, an external
 * viewer or webView. Results from the started activities are ignored.
 */
package com.renvatec.x.su.fbs;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Arrays;
import java.util.List;

public class editText extends Activity{
	

	public ProgressDialog myProgressDialog;
    /**
     * VT holds the initial text and FP the path of the file being edited; both come from the
     * intent extras.
     */
    private String VT = "";
    private String FP = "";
    private String Title;

	private EditText input;

    private static final int SAVE = Menu.FIRST;
    private static final int SAVE_AS = Menu.FIRST + 1;
    private static final int SAVE_VIEW = Menu.FIRST + 2;
    private static final int VIEW_NOSAVE = Menu.FIRST + 3;
    private static final int COPY_TEXT = Menu.FIRST + 4;
    private static final int SEND_TEXT = Menu.FIRST + 5;
    /**
     * Shares the value Menu.FIRST + 2 with SAVE_VIEW; it is only used as a request code, and
     * onActivityResult does nothing with it.
     */
    private static final int ACTIVITY_CREATE = Menu.FIRST +2;
    List<String> nElements = Arrays.asList("<A", "<ABBR", "<ACRONYM", "<ADDRESS", "<APPLET", "<AREA", "<B", "<BASE", "<BASEFONT", "<BDO", "<BIG", "<BLOCKQUOTE", "<BODY", "<BR", "<BUTTON", "<CAPTION", "<CENTER", "<CITE",
			"<CODE", "<COL", "<COLGROUP", "<DD", "<DEL", "<DFN", "<DIR", "<DIV", "<DL", "<DT", "<EM", "<FIELDSET", "<FONT",
			"<FORM", "<FRAME", "<FRAMESET", "<H1", "<H2", "<H3", "<H4", "<H5", "<H6", "<HEAD", "<HR", "<HTML", "<I", "<IFRAME",
			"<IMG", "<INPUT", "<INS", "<ISINDEX", "<KBD", "<LABEL", "<LEGEND", "<LI", "<LINK", "<MAP", "<MENU", "<META", "<NOFRAMES",
			"<NOSCRIPT", "<OBJECT", "<OL", "<OPTGROUP", "<OPTION", "<P", "<PARAM", "<PRE", "<Q", "<S", "<SAMP", "<SCRIPT", "<SELECT",
			"<SMALL", "<SPAN", "<STRIKE", "<STRONG", "<STYLE", "<SUB", "<SUP", "<TABLE", "<TBODY", "<TD", "<TEXTAREA", "<TFOOT",
			"<TH", "<THEAD", "<TITLE", "<TR", "<TT", "<U", "<UL", "<VAR");
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edittxt);
        
        // The launching intent must carry extras with keys VT, FP and title, since getExtras
        // returns null when there are none.
        Bundle b = this.getIntent().getExtras();
        VT = b.getString("VT");
        FP = b.getString("FP");
        Title = b.getString("title");
        this.setTitle(Title);
        TextEdit(VT);
    }
    
    /**
     * Finds the edit field, caches it in input and fills it with the text.
     */
    void TextEdit(String text) {
        input = (EditText) findViewById(R.id.edit_text);
        input.setText(text);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        menu.add(Menu.NONE, SEND_TEXT, Menu.NONE, R.string.send_email);
        menu.add(Menu.NONE, SAVE, Menu.NONE, R.string.save_source);
        menu.add(Menu.NONE, SAVE_AS, Menu.NONE, R.string.saveas_source);
        menu.add(Menu.NONE, SAVE_VIEW, Menu.NONE, R.string.save_view);
        menu.add(Menu.NONE, VIEW_NOSAVE, Menu.NONE, R.string.nosave_view);
        
        return true;
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
    	
        // IOExceptions from saving are only printed, so a failed write gives the user no message.
        switch (item.getItemId()) {
        case SAVE:
			try {
				saveContents();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
            break;
        case SAVE_AS:
        	Intent i = new Intent(this, choose_directory.class);
	
        	Bundle b = new Bundle();
        	// Passes the current edited text, not the path, so choose_directory can write it
        	// wherever the user picks.
        	b.putString("VT", input.getText().toString());
        	i.putExtras(b);
        	startActivityForResult(i, ACTIVITY_CREATE);
            break;
           
        case SAVE_VIEW:
			try {
				saveView();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
            break;
        case VIEW_NOSAVE:
			try {
				Gen_Preview();
			} catch (Throwable e1) {
				e1.printStackTrace();
			}
            break;
            
        case COPY_TEXT:
        	selectAndCopyText();
            return true;
            
        case SEND_TEXT:
        	EmailTranscript();
            return true;
            
        }
        return super.onMenuItemSelected(featureId, item);
    }
    
    private void saveContents() throws IOException {
    	// The writability check uses FP without its first character, e.g. "/sdcard/a.txt" becomes
    	// "sdcard/a.txt" and is resolved against the working directory, while the write itself
    	// goes to the full FP.
    	File fl = new File(FP.substring(1));
    	if(fl.canWrite()){
        Writer output = new BufferedWriter(new FileWriter(FP));
        try {
          output.write(input.getText().toString());
        } finally {
          output.close();
        }
    	}else{
	     	// When the check fails, falls back to the same save-as flow as the SAVE_AS menu item.
	     	Toast.makeText(this, "Read Only File", Toast.LENGTH_SHORT).show();
	    	Intent i = new Intent(this, choose_directory.class);
	        Bundle b = new Bundle();
	        b.putString("VT", input.getText().toString());
	        i.putExtras(b);
	        startActivityForResult(i, ACTIVITY_CREATE);
    	}
      }
    
    private void saveView() throws IOException {
    	File fl = new File(FP);
    	if(fl.canWrite()){
        Writer output = new BufferedWriter(new FileWriter(FP));
        try {
          output.write(input.getText().toString());
        } finally {
          output.close();
          // Because this sits in finally, the viewer opens after the writer is closed even when
          // the write throws, and the exception still propagates afterwards.
          fViewer(FP);
        }
    	}else{
	     	Toast.makeText(this, "Read Only File", Toast.LENGTH_SHORT).show();
    	}
      }
    
	/**
	 * Writes the text to a fixed temporary name under /sdcard that keeps FP's extension, e.g. FP
	 * "/x/page.html" gives "/sdcard/tmp0011001100.html". If FP has no '.', lastIndexOf returns -1
	 * and substring throws, which the Throwable handler in onMenuItemSelected catches.
	 */
	private void Gen_Preview() throws Throwable {
		String loc = "/sdcard/";
		String title = "tmp0011001100";
		File tmpFile;
		int fExt = FP.lastIndexOf(".");
		tmpFile = new File(loc + title + FP.substring(fExt));
		// createNewFile returns false if the file already exists; FileWriter then overwrites it
		// anyway.
		tmpFile.createNewFile();
        Writer output = new BufferedWriter(new FileWriter(tmpFile));
		try {
			output.write(input.getText().toString());
		} finally {
			output.close();
		}
		fViewer(loc + title + FP.substring(fExt));
	}
	
	 /**
	  * The viewer is chosen from FP's type, not from pth; pth is only used as the URI for media
	  * files and as the content path for webView. If AcApp matches none of the three names,
	  * nothing is opened.
	  */
	 private void fViewer(String pth){
		 	FileHandler FH = new FileHandler();
		    FH.openFile(FP);
		    if (FH.AcApp.matches("ReadableText")) {
				// txtView receives the text through the static SUFBS.rawSource rather than from a
				// file, so unsaved edits show.
				SUFBS.rawSource = input.getText().toString();
				Intent i = new Intent(this, txtView.class);
				Bundle b = new Bundle();
				b.putString("VT", FP);
				i.putExtras(b);
				startActivityForResult(i, ACTIVITY_CREATE);
		    }else if(FH.AcApp.matches("MediaFile")){
				Intent intent = new Intent(Intent.ACTION_VIEW); 
				Uri data = Uri.parse("file://"+pth);
				String type = FH.AcMime;
				intent.setDataAndType(data, type);
				startActivity(intent);
		    }else if(FH.AcApp.matches("WebText")){
		    	Intent i = new Intent(this, webView.class);
				Bundle b = new Bundle(); 
				b.putString("VT", pth);
				b.putString("PT", FP);
				i.putExtras(b);
				startActivityForResult(i, ACTIVITY_CREATE);
		    }
	 }
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    	
    }

    /**
     * Sends a synthetic left-shift key-down to the field; any exception is rethrown as an
     * AssertionError.
     */
    public void selectAndCopyText() {
        Toast.makeText(this, "Select text to Copy", Toast.LENGTH_SHORT).show();
        try {
        	KeyEvent shiftPressEvent = new KeyEvent(0,0,KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_SHIFT_LEFT,0,0);
        	shiftPressEvent.dispatch(input);
        }catch (Exception e) {
         throw new AssertionError(e);
        }
    }
    
    /**
     * The Handler is created here on the UI thread, so runInUIThread posted from the worker thread
     * dismisses the dialog on the UI thread. The worker waits 500 ms, starts a mailto: send intent
     * carrying the field's text, and posts the dismissal after the catch, so the dialog closes
     * even if the wait is interrupted.
     */
    private void EmailTranscript(){
		final Handler uiThreadCallback = new Handler();
		final Runnable runInUIThread = new Runnable() {
	        public void run() {
	            myProgressDialog.dismiss();
	        }
	    };

		myProgressDialog = ProgressDialog.show( editText.this, "Please Wait...","Preparing Email", true);
	    myProgressDialog.setIcon(R.drawable.caution);
	    myProgressDialog.show();
	    
	    Thread emailThread = new Thread() {
		    @Override
			public void run() {
			   	Intent intent;
				try {
					sleep(500);

					    intent = new Intent(Intent.ACTION_SENDTO, 
				        Uri.parse("mailto:"));
					    intent.putExtra(Intent.EXTRA_TEXT, input.getText().toString());
				    	startActivity(intent);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}            
			    uiThreadCallback.post(runInUIThread);
		    }
		};
	    emailThread.start();
	}
}
