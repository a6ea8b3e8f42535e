package com.renvatec.x.su.fbs;

import static com.renvatec.x.su.fbs.choose_directory.shellQuote;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.renvatec.x.su.fbs.iconifiedlist.IconifiedText;
import com.renvatec.x.su.fbs.iconifiedlist.IconifiedTextListAdapter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

public class zip_directory extends Activity {
    private ArrayList<IconifiedText> directoryEntries = new ArrayList<IconifiedText>();
    /**
     * Path of the directory being shown, built up from "" by appending "/" + entry, so top-level
     * entries become "/name".
     */
    private String Sub = "";

    /**
     * Number of levels below the top; at 0, no ".. " row is added.
     */
    private int depth = 0;

    public static ProgressDialog myProgressDialog2 = null;
    
    private ListView listView;

    private TextView dpath;
    private EditText fname;
    private Spinner fext;
    
    private Button save_as;
    private Button save_cancel;

	private String FileSource = "";
	
	/**
	 * Text of the extension item chosen in the spinner, appended to the file name on save.
	 */
	String sValue = "";
	
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.zip_dir);

        Bundle b = getIntent().getExtras();
        FileSource = b.getString("VT");       
        
        listView = (ListView) findViewById(R.id.dir_list);
    	fext = (Spinner) findViewById(R.id.file_ext);
    	save_as = (Button) findViewById(R.id.file_save);
    	save_cancel = (Button) findViewById(R.id.file_cancel);
    	
    	dpath = (TextView) findViewById(R.id.dir_path);
    	fname = (EditText) findViewById(R.id.file_name);
		   
		    listView.setSelector(getResources().getDrawable(R.drawable.menu_listener));
		    
		    //if he select on an item on the list get it
		    listView.setOnItemClickListener(new AdapterView.OnItemClickListener () {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int selection, long arg3) {
							// A tapped row either goes up one level or opens that directory.
							BrowseTO(selection);
						}
				public void onClick(View v) {

				}

			});
		    	
	    ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
	    	            this, R.array.fileEndingPackageZIP, android.R.layout.simple_spinner_item);
	    	    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    	    fext.setAdapter(adapter);
	    	
	    	    fext.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
	    		
	    		    @Override
	    		    public void onItemSelected(AdapterView parent, View view, int position, long id) {
	    		     
	    		    	TextView tx = (TextView) view;
	    		        Log.i("\n\nid", String.valueOf(tx.getText()));
	    		        // Keeps the displayed text of the selected item, not its position.
	    		        sValue = String.valueOf(tx.getText());

	    		    }

	    		    @Override
	    		    public void onNothingSelected(AdapterView arg0) {
	    		    }
	    		   });
	    save_as.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				
				try {
					saveNow(dpath.getText(), fname.getText(), sValue);
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
	});
	
	    save_cancel.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();

			}
	});
	

	    // The first listing runs without a cd, while Sub is empty and depth is 0.
	    SUEXEC exeScript = new SUEXEC();
		exeScript.xCmd = "busybox ls -d */";
		exeScript.executeThread.start();
		try {
			// join blocks until the command ends, so scriptOutput is complete before outputX reads
			// it.
			exeScript.executeThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}	
		outputX(exeScript.scriptOutput, exeScript.toString()); 
				
	}
        
	private void processList(String CMD2) {
		
		SUEXEC exeScript = new SUEXEC();
		exeScript.xCmd = CMD2;
		exeScript.executeThread.start();
		try {
			exeScript.executeThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// Below the top, the up row ".. " is prepended to the listing.
		String upRef = (depth == 0) ? "" : ".. \n";
		
		outputX(upRef+exeScript.scriptOutput, exeScript.toString()); 

	}

	private void BrowseTO(int selection) {
	
			String selectedFileString = directoryEntries.get(selection).getText();
			
			dpath = (TextView) findViewById(R.id.dir_path);
			
			// Only a ".. " at position 0 goes up. For example, at Sub "/sdcard/Music",
			// lastIndexOf('/') is 7, so Sub becomes "/sdcard" and depth drops from 2 to 1.
			if (selectedFileString.matches(".. ") && selection == 0){
				// Browse up dir structure
				
				if(depth != 0){ depth--;  }
				int toS = Sub.lastIndexOf('/');

				Sub = Sub.substring(0, toS);
				
				dpath.setText(Sub);
				
				processList("cd " + shellQuote(Sub) + " ; busybox ls -d */");
				
			}else{
				
				// For example, tapping "Music" at Sub "/sdcard" gives "/sdcard/Music" and raises
				// depth from 1 to 2.
				depth++;
				Sub = Sub+"/"+selectedFileString;
				dpath.setText(Sub);
				processList("cd " + shellQuote(Sub) + " ; busybox ls -d */");
			}
	}
	
	  private void saveNow(CharSequence dirPath, Editable fileName, String extension) throws IOException{
	  
	        String dir = dirPath+"";
	        
	        // "Any File" adds no extension; any other spinner text is appended as is, so "backup"
	        // with ".zip" selected gives "backup.zip".
	        if(extension.matches("Any File")){ extension = ""; }
	        String file = fileName.toString()+extension;
	        
			// "" and "/" are refused by the length test, and any path that is not an existing
			// directory is refused by isDirectory.
			if (dir.length() <= 1 || !new File(dir).isDirectory()){
				//Root Directory is not a valid directory
				Toast.makeText(zip_directory.this, "Root Directory is not a valid directory",Toast.LENGTH_SHORT).show();
			}else{	            
 				// Ensures exactly one trailing slash, so "/sdcard" goes out as "/sdcard/" and
 				// "/sdcard/" is left unchanged.
 				String s = (dir.endsWith("/")) ? "" : "/";
				
	               saveContents(dir+s, file);

			}
       }

	  private void outputX(String scriptOutput, String lName )
      {
      			   directoryEntries.clear();
      			
					getResources().getDrawable(R.drawable.folder);
					
					// Every "/" is removed, so "Music/" is listed as "Music"; the ".. " row has no
					// slash and keeps its trailing space.
					String[] ListEntries = scriptOutput.replaceAll("/", "").split("\n");

				for (String currentFile : ListEntries ) 
				{		
					Drawable currentIcon;
					
					if (currentFile.matches(".. ")){
						currentIcon = getResources().getDrawable(R.drawable.uponelevel);
					}else{
						// Writable directories get the plain folder icon and others the locked
						// one, checked against Sub + "/" + name.
						if(new File(Sub + "/" + currentFile).canWrite()){
							currentIcon = getResources().getDrawable(R.drawable.folder);
						}else{
							currentIcon = getResources().getDrawable(R.drawable.folderlock);
						}
					}
					
					directoryEntries.add(new IconifiedText("", currentFile, currentIcon ,currentIcon));

					Collections.sort(directoryEntries);


					IconifiedTextListAdapter itla = new IconifiedTextListAdapter(this);
					itla.setListItems(directoryEntries);
					listView.setAdapter(itla);  

				}		
      		   }
	
	private void saveContents(String Directory, String SAVEAS){		
		Intent i = new Intent(this, DialogProcess.class);
				 			
		    //Initiate activity with information
	    Bundle b = new Bundle();
	    // DialogProcess gets the file name as "process", the directory as "sContext", the
	    // animation, and task code 4.
	    b.putString("process", SAVEAS);
	    b.putString("sContext", Directory);
	    b.putInt("anime", R.anim.unzip);
	    b.putInt("TaskControl", 4);
	    i.putExtras(b);
	            	  
	    startActivityForResult(i, 0);	  	 
		}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
		super.onActivityResult(requestCode, resultCode, intent);
		
		try
		{
	    	//Change context ...
		
			SUFBS.sContext ="";
			// Any return from DialogProcess, whatever its result, clears the shared context and
			// closes this screen.
			finish();
						
   		}
   		catch (NullPointerException e) {
		}
     
    }
	

	   @Override
		  protected void onResume() {
			   // Applied on every resume, so choices changed elsewhere take effect when the user
			   // comes back.
			   setSelectorColor();
			   setListColor();
			   super.onResume();
		  }
		   private void setSelectorColor() {

		    // Values 0 to 5 each pick a selector drawable; any other value leaves the current
		    // selector.
		    switch (SUFBS.selectorId){
		    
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
	private void setListColor() {
		   //Determine color
	    switch (SUFBS.listColor){
	    
	    	// Values 0 to 3 set shades from black to light grey; any other value leaves the list
	    	// as it is.
	    	case 0:
	    		
	    		listView.setBackgroundColor(Color.BLACK);
	    		// The cache colour hint is kept equal to the background, so the list keeps that
	    		// colour while scrolling.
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
