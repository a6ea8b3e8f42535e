/*
 * Shows a text file as syntax-highlighted HTML in a WebView and offers find, copy, edit and email
 * on it. onCreate takes the file path from the "VT" extra, titles the screen with the path's last
 * segment and calls ViewText. ViewText builds eSource from SUFBS.rawSource, escaped and wrapped in
 * the prettify stylesheet and script. eSource then serves as the page for reloads, and plainText
 * turns it back into the file's text for the editor and the email body. When the editor returns
 * under ACTIVITY_CREATE, this screen finishes as well.
 */
package com.renvatec.x.su.fbs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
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

import java.io.IOException;

public class txtView extends Activity{
	
	private WebView htmlView;
	  private TextView input;
	
    private static final int ACTIVITY_CREATE = 1;
    private static final int ACTIVITY_LOAD_TEXT = 2;
	
    private static final int FIND_TEXT = Menu.FIRST;
    private static final int COPY_TEXT = Menu.FIRST +1;
    private static final int EDIT_TEXT = Menu.FIRST +2;	
    private static final int SEND_TEXT = Menu.FIRST +3;

    /**
     * Last path segment of the file, shown as the screen title and passed to the editor.
     */
    String Title;  
   
    /**
     * The whole HTML page, built by ViewText and read again by reloads, by plainText and by the
     * email thread.
     */
    String eSource = "";
    private String FP = "";
	
	 public ProgressDialog myProgressDialog = null;
  
	  @Override
	public void onCreate(Bundle savedInstanceState) {    
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.viewtxt);
	    
	    htmlView = (WebView) findViewById(R.id.view_html); 
	    htmlView.clearCache(true);
	    htmlView.clearHistory();

	    WebSettings webSettings = htmlView.getSettings();

	    webSettings.setJavaScriptEnabled(true);
	   
	    webSettings.setBuiltInZoomControls(true);
	    webSettings.setSupportZoom(true);  
	    webSettings.setTextSize(WebSettings.TextSize.SMALLER); 
	    
		 //Bundle details used to call and see if anything is passed
	    Bundle b = getIntent().getExtras();
	    String VT = b.getString("VT");
	    FP = b.getString("VT");

	    // The title is what follows the last slash, so "/sdcard/notes/a.txt" gives "a.txt"; with
	    // no slash, lastIndexOf returns -1 and the whole path is kept.
	    Title = FP.substring(FP.lastIndexOf("/")+1);

	    setTitle(Title);
	  
	    	try {
				ViewText(VT);
			} catch (IOException e) {
				e.printStackTrace();
			}
	 
	}
	  /**
	   * Puts the process name, context string and animation resource in DialogProcess's extras,
	   * under request code ACTIVITY_LOAD_TEXT, whose result reloads eSource.
	   */
	  private void startProcessing(String wtd, int wts, String keepContext) {
			Intent i = new Intent(txtView.this, DialogProcess.class);
			
			  //Initiate activity with information
		  	  Bundle b = new Bundle();
		  	  b.putString("process", wtd);
		  	  b.putString("sContext", keepContext);
		  	  b.putInt("anime", wts);
		  	  i.putExtras(b);
			
			  startActivityForResult(i, ACTIVITY_LOAD_TEXT);
			  startActivity(i);
		}
	
	
		  /**
		   * Appends to eSource, so it expects eSource to start empty. The text shown comes from
		   * SUFBS.rawSource, which the caller fills before starting this screen, not from vt.
		   */
		  void ViewText(String vt) throws IOException {

			    eSource += "<link rel='stylesheet' type='text/css' href='file:///android_asset/prettify.css' />";
			    	
			    eSource += "<script src='file:///android_asset/prettify.js' type='text/javascript'></script>";
			   
			    eSource += "<body onload='prettyPrint()'>";
			    
			    eSource += "<code class=prettyprint>";
			    	     
			  
				// & is escaped first so that the &lt; and &gt; added next are not escaped again.
				// Every line ending (\r\n, \n or a lone \r) becomes one <br>, so "a<b\r\nc"
				// becomes "a&lt;b<br>c".
				eSource += SUFBS.rawSource.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\r\n", "<br>").replace("\n", "<br>").replace("\r", "<br>");
			 
			 

			  htmlView.loadDataWithBaseURL("about:blank", eSource, "text/html", "UTF-8", null);  
			    
				Rmv_Fil();
			  
		  }
		  
		private void Rmv_Fil(){
			
		}

		/** The text a viewer's page shows, its breaks, tags and ampersands turned back as the file has them. */
		static String plainText(String page) {
			// Undoes ViewText's escaping with &amp; handled last, so a file that held the literal
			// text &lt; (stored as &amp;lt;) comes back as &lt; rather than <.
			String text = page.replace("<br>\n", "\n").replace("<br>", "\n").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
			// The marker "<code class=prettyprint>" is 24 characters long, so this keeps
			// everything after it and drops the stylesheet, script and body tags. For example,
			// "...<code class=prettyprint>a &lt; b<br>c" yields "a < b\nc".
			return text.substring(text.indexOf("<code class=prettyprint>") + 24);
		}
	

		  //Menu Activity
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
			public boolean onMenuItemSelected(int featureId, MenuItem item)
			{
			     switch(item.getItemId()){ 
			     case FIND_TEXT:
			    	 FindOnPage();
			     return true; 
			     case COPY_TEXT:
			 	    selectAndCopyText();
			 	     return true;
			     case EDIT_TEXT: 
			    	  // The editor gets the plain text, the path and the title; its return reaches
			    	  // onActivityResult under ACTIVITY_CREATE.
			    	  Intent i = new Intent(this, editText.class);
		 			    
			    	
		  			    //Initiate activity with information
			    	  Bundle b = new Bundle();
			    	  b.putString("VT", plainText(eSource));
			    	  b.putString("FP", FP);
			    	  b.putString("title", Title);
	            	  i.putExtras(b);
	            	  startActivityForResult(i, ACTIVITY_CREATE);
			    	  return true;
			     case SEND_TEXT:
			    	 EmailTranscript();
			    	 return true;
			     }
			     return super.onMenuItemSelected(featureId, item); 
			} 
			 
			private void EmailTranscript() {
				// Created on the UI thread, so the dismiss posted from the worker thread runs
				// there.
				final Handler uiThreadCallback = new Handler();
		     		  
				final Runnable runInUIThread = new Runnable() {
						 public void run() {
							 myProgressDialog.dismiss();
						 }
			     };
				 myProgressDialog = ProgressDialog.show(txtView.this, "Please Wait...", 
		     				"Preparing Email", true);
		     			
		     				myProgressDialog.setIcon(R.drawable.caution);
		     				
		     				myProgressDialog.show();
			 
				new Thread() { 
			    	 public void run() { 
			    		 try{ 
			    	         Thread.sleep(500); 
			    	         
			    	         // ACTION_SENDTO with a bare mailto: URI leaves the choice of mail app
			    	         // and recipient to the user; the body is the file text recovered from
			    	         // eSource.
			    	         Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
			    	         
			    	         i.putExtra(Intent.EXTRA_TEXT, plainText(eSource));
			    	        
			    	         startActivity(i);
			    	         
			    	     } catch (InterruptedException e) {
			    	         e.printStackTrace();
			    	     }
			    	     // Posted after the try block, so the dialog is dismissed even when the
			    	     // sleep is interrupted.
			    	     uiThreadCallback.post(runInUIThread);
			    	 }
				}.start();
				
			}

			private void FindOnPage() {  
				  FrameLayout mkDirFrame = new FrameLayout(this); 
				  final EditText nameDir = new EditText(this);
			  	  	   nameDir.setHint("Text to Search");
					   nameDir.setGravity(Gravity.CENTER); 
					   nameDir.selectAll();
					  mkDirFrame.setForegroundGravity(Gravity.CENTER); 
					  mkDirFrame.addView(nameDir, new FrameLayout.LayoutParams( FrameLayout.LayoutParams.FILL_PARENT, 
					   FrameLayout.LayoutParams.WRAP_CONTENT)); 
					  new AlertDialog.Builder(this) 
					   .setView(mkDirFrame) 
					   .setTitle("Search...") 
					   .setPositiveButton("Search", new DialogInterface.OnClickListener() 
					   { 
					    @Override 
					    public void onClick(DialogInterface d, int which) 
					    { 
					     // Highlights every match of the typed text in the WebView; the highlights
					     // stay until onPrepareOptionsMenu clears them.
					     htmlView.findAll(nameDir.getText().toString());
					    } 
					   }) 
					   .setNegativeButton("Cancel", new DialogInterface.OnClickListener() 
					   { 
					    @Override 
					    public void onClick(DialogInterface d, int which) 
					    { 
					     d.dismiss(); 
					    } 
					   }) 
					  .create().show();  
				 }
			   
			   @Override 
				 public boolean onPrepareOptionsMenu(Menu menu) { 
					super.onPrepareOptionsMenu(menu); 
					
					// Opening the menu again removes highlights left by an earlier search.
					htmlView.clearMatches();  

					return true; 
				}
			   
			   @Override 
			    protected void onActivityResult(int requestCode, int resultCode, Intent intent) { 
			            switch(requestCode) 
			            {             
			            	case ACTIVITY_CREATE: 
			                 // Returning from the editor ends this screen too, whatever result the
			                 // editor gave.
			                 finish();
			            	break; 
			                case ACTIVITY_LOAD_TEXT:
			   
			    				htmlView.loadDataWithBaseURL("about:blank", eSource, "text/html", "UTF-8", null);
			    							   
			    				Rmv_Fil();
			            	break;
			            } 
			    }
			   
			    void emulateShiftHeld() { 
				}
			  
			    public void selectAndCopyText() {
			    	Toast.makeText(txtView.this, "Select text to Copy",Toast.LENGTH_SHORT ).show();

			    	   try 
			    	   {
			    		   // Sends one synthetic left-Shift key-down to the WebView; any exception
			    		   // from the dispatch is rethrown as an AssertionError.
			    		   KeyEvent shiftPressEvent = new KeyEvent(0,0, KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_SHIFT_LEFT,0,0);
			    		   shiftPressEvent.dispatch(htmlView);
			    	   } catch (Exception e) {
			    	      throw new AssertionError(e);
			    	   }
					
				}

			
}
