package com.renvatec.x.su.fbs;

import static com.renvatec.x.su.fbs.choose_directory.shellQuote;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class webView extends Activity{
	
	private WebView input;
	private static final int ACTIVITY_CREATE = 2;
	
	private static final int EDIT_TEXT = Menu.FIRST +1;
	private static final int VIEW_SOURCE = Menu.FIRST;

	String Title;
	
	private String eSource = "";
	private String PT = "";
	
	  @Override
	  public void onCreate(Bundle savedInstanceState) {    
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.viewweb);
	    
	    input = (WebView) findViewById(R.id.view_html); 
	    input.clearCache(true);
	    input.clearHistory();
	    WebSettings webSettings = input.getSettings();

	    webSettings.setJavaScriptEnabled(true);
	    
		Bundle b = getIntent().getExtras();
    	String VT = b.getString("VT");
    	 PT = b.getString("PT");
    	
    	  // The title is the text after the last slash, so "/sdcard/site/index.html" gives
    	  // "index.html".
    	  Title = VT.substring(VT.lastIndexOf("/")+1);
		  setTitle(Title);

	    ViewWeb(VT);
	  
	  }
	  void ViewWeb(String vt) {

		  eSource = vt;
		  
		  input.loadUrl("file://"+eSource);  

		  Rmv_Fil();
	  }

	  
		@Override 
			 	public boolean onCreateOptionsMenu(Menu menu) { 
				super.onCreateOptionsMenu(menu); 
			    menu.add(0, VIEW_SOURCE, 0, R.string.view_source); 
			    menu.add(0, EDIT_TEXT, 0, R.string.edit_text); 
			    return true; 
			 }  
			 
			@Override
			public boolean onMenuItemSelected(int featureId, MenuItem item) {
			    // A new SUEXEC is made for each selection, since a Java Thread can be started only
			    // once.
			    SUEXEC exeScript = new SUEXEC();
			     switch(item.getItemId()){ 
			     case VIEW_SOURCE: 
			    	 // The path is shell-quoted so that spaces or quotes in it stay a single
			    	 // argument to cat.
			    	 exeScript.xCmd = "cat " + shellQuote(eSource);
							exeScript.executeThread.start();
							try {
								// Blocks the UI thread until cat finishes, so scriptOutput is
								// complete before it is read.
								exeScript.executeThread.join();
							} catch (InterruptedException e) {
								e.printStackTrace();
							}

			    		// txtView reads its text from SUFBS.rawSource rather than from its extras,
			    		// so this must be set before txtView starts.
			    		SUFBS.rawSource = exeScript.scriptOutput;
			    	
			    		 Intent v = new Intent(this, txtView.class);
				 			Bundle a = new Bundle();
			    		a.putString("VT", eSource);
			    		v.putExtras(a);
			    		startActivityForResult(v, ACTIVITY_CREATE);
			    		 break; 
			     case EDIT_TEXT:
			    	 exeScript.xCmd = "cat " + shellQuote(eSource);
						exeScript.executeThread.start();
						try {
							exeScript.executeThread.join();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
			    	 Intent e = new Intent(this, editText.class);
			    	 			   
		  			    //Initiate activity with information
			    	 Bundle b = new Bundle();
		  			    
		  			    // The editor gets the file text and its path directly in the extras.
		  			    b.putString("VT", exeScript.scriptOutput);
		  			    b.putString("FP", eSource);
             	  		e.putExtras(b);
             	  		startActivityForResult(e, ACTIVITY_CREATE);
             	  		break; 
			     }
			     return super.onMenuItemSelected(featureId, item);
			} 
		
			   @Override 
			    protected void onActivityResult(int requestCode, int resultCode, Intent intent) { 
			            switch(requestCode) 
			            {                
			                case ACTIVITY_CREATE:
			                	// Both child screens return under ACTIVITY_CREATE, and this screen
			                	// closes with them.
			                	finish();
			                break;
			            } 
			    }
			   
			
			private void Rmv_Fil(){
				
			}
			

}
