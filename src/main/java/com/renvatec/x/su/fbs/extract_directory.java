package com.renvatec.x.su.fbs;

import static com.renvatec.x.su.fbs.choose_directory.shellQuote;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.renvatec.x.su.fbs.iconifiedlist.IconifiedText;
import com.renvatec.x.su.fbs.iconifiedlist.IconifiedTextListAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class extract_directory extends Activity {

	
	private ArrayList<IconifiedText> directoryEntries = new ArrayList<IconifiedText>();
	/**
	 * Starts empty and grows by "/name" per level, so after the first descent it is an absolute
	 * path such as "/sdcard".
	 */
	private String Sub = "";
	/**
	 * A nonzero depth makes processList add the ".. " row.
	 */
	private int depth = 0;
	private String FileSource = "";
	private Button extract_cancel;
	private Button extract_now;
	private TextView dpath;
	private ListView listView;
	String sValue = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.extract_here);
		listView = (ListView) this.findViewById(R.id.extract_list);
		extract_now = (Button) this.findViewById(R.id.extract_loc);
		extract_cancel = (Button) this.findViewById(R.id.extract_cancel);
		dpath = (TextView) this.findViewById(R.id.dir_path);
		listView.setSelector(getResources().getDrawable(R.drawable.menu_listener4));
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onClick(View v) {}
			public void onItemClick(AdapterView<?> parent, View view, int selection, long id) {
				BrowseTO(selection);
              }
            });
		
		extract_now.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				ViewCompressed.saveToPath = dpath.getText().toString() + "/";
				setResult(RESULT_OK);
				finish();
			}
		});
		
		extract_cancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});

			// The first listing has no cd prefix, and join blocks the UI thread until the shell
			// command finishes.
			SUEXEC exeScript = new SUEXEC();
		    exeScript.xCmd = "busybox ls -d */";
		    exeScript.executeThread.start();
			try {
				exeScript.executeThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		outputX(exeScript.scriptOutput, exeScript.toString());
       }
    
    /**
     * Returns true for every key, so Back and all other keys are swallowed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            return true;
        default:
            return true;
        }
    }

    /**
     * Runs the command synchronously and, below the starting level, prepends ".. " as its own
     * first line so the up entry is listed.
     */
    private void processList(String CMD2) {
    	SUEXEC exeScript = new SUEXEC();
    	exeScript.xCmd = CMD2;
    	exeScript.executeThread.start();
		try {
			exeScript.executeThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		String upRef = "";
		if(depth != 0)
			upRef = ".. \n";
		outputX(upRef+exeScript.scriptOutput, exeScript.toString());
    }
    
	private void BrowseTO(int selection) {
		String selectedFileString = directoryEntries.get(selection).getText();
		// ".. " is a regex here, so the position check narrows "go up" to the first row. Going up
		// cuts Sub at its last '/', e.g. "/sdcard/music" becomes "/sdcard" and "/sdcard" becomes
		// "".
		if(selectedFileString.matches(".. ") && selection == 0){
			if (depth != 0)
			depth--;
			int toS = Sub.lastIndexOf('/');
			Sub = Sub.substring(0, toS);
			dpath.setText(Sub);
			processList("cd "+shellQuote(Sub)+" ; busybox ls -d */");
	    }else{
	    	depth++;
	    	// Descending appends the tapped name, e.g. "" plus "sdcard" gives "/sdcard", and the
	    	// listing is rerun inside it.
	    	Sub += "/" + selectedFileString;
	    	dpath.setText(Sub);
	    	processList("cd "+shellQuote(Sub)+" ; busybox ls -d */");
	    }
	}
	private void outputX(String startF, String lName) {
		directoryEntries.clear();
		Drawable currentIcon;
		
        	currentIcon = getResources().getDrawable(R.drawable.folder);
        	
		String[] ListEntries = startF.replaceAll("/", "").split("\n");

		for (String currentFile : ListEntries) {
			if(currentFile.matches(".. ")){
            	currentIcon = getResources().getDrawable(R.drawable.uponelevel);
                }
			else {
		    	File tstFile = new File(Sub + "/" + currentFile);
		    	if(tstFile.canWrite())
		    		currentIcon = getResources().getDrawable(R.drawable.folder);
		    	else
		    		currentIcon = getResources().getDrawable(R.drawable.folderlock);
		    	}
			directoryEntries.add(new IconifiedText("", currentFile, currentIcon, currentIcon));
		    Collections.sort(directoryEntries);
		    IconifiedTextListAdapter itla = new IconifiedTextListAdapter(this);
		    itla.setListItems(directoryEntries);
		    listView.setAdapter(itla);
		}
	}
    
    /**
     * Reapplies the selector and background from the static SUFBS settings on every resume, so
     * changes made in other screens show here.
     */
    @Override
    protected void onResume() {
        setSelectorColor();
        setListColor();
        super.onResume();
    }
    
    /**
     * Ids 0 to 5 map to the selector drawables in a non-numeric order; any other value keeps the
     * selector set in onCreate.
     */
    private void setSelectorColor(){
        switch (SUFBS.selectorId) {
	    case 0:
	        	listView.setSelector(getResources().getDrawable(R.drawable.menu_listener4));
	            break;
	    case 1:
	        	listView.setSelector(getResources().getDrawable(R.drawable.menu_listener0));
	            break;
	    case 2:
	        	listView.setSelector(getResources().getDrawable(R.drawable.menu_listener2));
	            break;
	    case 3:
	        	listView.setSelector(getResources().getDrawable(R.drawable.menu_listener));
	            break;
	    case 4:
	        	listView.setSelector(getResources().getDrawable(R.drawable.menu_listener1));
	            break;
	    case 5:
	        	listView.setSelector(getResources().getDrawable(R.drawable.menu_listener3));
	            break;
        }
    }
    private void setListColor(){
    	    switch (SUFBS.listColor) {
    	    	
    	    case 0:
    	    	listView.setBackgroundColor(Color.BLACK);
    	        // The cache colour hint matches the background so the list keeps that colour while
    	        // scrolling; values outside 0 to 3 leave both unchanged.
    	        listView.setCacheColorHint(Color.BLACK);
    	        break;
    	    case 1:
    	    	listView.setBackgroundColor(Color.DKGRAY);
		        listView.setCacheColorHint(Color.DKGRAY);
    	        break;
    	    case 2:
    	    	listView.setBackgroundColor(Color.GRAY);
		        listView.setCacheColorHint(Color.GRAY);
    	        break;
    	    case 3:
    	    	listView.setBackgroundColor(Color.LTGRAY);
		        listView.setCacheColorHint(Color.LTGRAY);
    	        break;
    	    }
    	}
}
