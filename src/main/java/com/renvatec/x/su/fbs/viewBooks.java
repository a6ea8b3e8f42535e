/*
 * Lists saved bookmarks and returns the chosen one to the caller through SUFBS.bSub. dispBMks
 * reads every bookmark name from the BookMarker store, sorts the names ignoring case and shows
 * each with a bookmark icon. A tap or "Open Bookmark" calls bindInfo, which looks up the
 * bookmark's directory, stores directory + "/" + name in SUFBS.bSub, sets RESULT_OK and finishes;
 * Back clears SUFBS.bSub instead. Each database use opens assignBM and closes it again around its
 * cursor.
 */
package com.renvatec.x.su.fbs;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.renvatec.x.su.fbs.iconifiedlist.IconifiedText;
import com.renvatec.x.su.fbs.iconifiedlist.IconifiedTextListAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class viewBooks extends Activity {

    /**
     * Rows in the order shown; the click and context-menu handlers read the bookmark name from it
     * by index.
     */
    private List<IconifiedText> directoryEntries = new ArrayList<IconifiedText>();
    IconifiedTextListAdapter itla;
    
    private ListView listView;
    

	/**
	 * Opened and closed around each query, never left open between calls.
	 */
	BookMarker assignBM = new BookMarker(this);

	Checker chkEnd = new Checker();
	
    private static final int GOTO_BM = Menu.FIRST;
    private static final int REMOVE_BM = GOTO_BM +1;	
    	
    @Override
	public void onCreate(Bundle icicle) {
	    super.onCreate(icicle);
	   
	    setTitle("Bookmarks");
	    
	    setContentView(R.layout.book_marks);
	
	    itla = new IconifiedTextListAdapter(this);
        listView = (ListView) findViewById(R.id.bookmark_list);
        
        listView.setSelector(getResources().getDrawable(R.drawable.menu_listener1));

        listView.setOnCreateContextMenuListener(this);
        
           
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener () {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int selection, long arg3) {
						String bmPath = directoryEntries.get(selection).getText();
						
						bindInfo(bmPath);
					}
			public void onClick(View v) {}

		});
 
        listView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener () {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});
    
	    dispBMks();

	}
    
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK: 
     	   // Clearing bSub tells the caller that no bookmark was chosen, before the default Back
     	   // handling runs.
     	   SUFBS.bSub = "";
            finish();
            break;
        default:
            break;
        }

        return super.onKeyDown(keyCode, event);
    }

    public void onCreateContextMenu(ContextMenu menu, View view,
            ContextMenu.ContextMenuInfo menuInfo) { 

        super.onCreateContextMenu(menu, view, menuInfo);
        menu.add(0, GOTO_BM, 0, "Open Bookmark");
        menu.add(0, REMOVE_BM, 0, "Remove Bookmark");
    } 
    
	 public boolean onContextItemSelected(MenuItem item) { 
        AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// The row id from the menu info is used as the index into directoryEntries.
		int clickedId = (int) acmi.id;
		
		String bmPath = directoryEntries.get(clickedId).getText();
        Log.d("", "select the pop up menu");        
        switch(item.getItemId()) { 
	        case GOTO_BM: {
					bindInfo(bmPath);
	        
	        return true; 
            } 
        
	        case REMOVE_BM: {        	
					assignBM.open();
						assignBM.DeleteBM(bmPath);
							Toast.makeText(this, "Bookmark Deleted.", Toast.LENGTH_LONG).show();
							
							Cursor curNum = assignBM.fetchFavs();
							// Once the last bookmark is gone the screen finishes; the code below
							// still runs, because finish only schedules the close.
							if(curNum.getCount() == 0){
								finish();
							}			
							curNum.close();
					assignBM.close();			
				
						// Clears any bookmark chosen earlier before the list is redrawn.
						SUFBS.bSub = "";
						dispBMks();
	        return true; 
	        }
        } 
        return false; 
	}

	 private void bindInfo(String bmPath) {
			assignBM.open();

			String le = "";
			// Matches on the bookmark name. The do-while reads before it moves, so it relies on
			// the cursor starting on its first row.
			Cursor curNum = assignBM.fetchPath(bmPath);
			if(curNum.getCount() != 0){ 
				do{ 
					le = curNum.getString(curNum.getColumnIndexOrThrow("bPath"));

					// With several matching rows the last one wins; for example, bPath "/sdcard"
					// and name "docs" give "/sdcard/docs".
					SUFBS.bSub = le + "/"+bmPath;//gets bookmark

				}while(curNum.moveToNext()); 


			 Intent mIntent = new Intent();
	            setResult(RESULT_OK, mIntent);
		
	            // finish only schedules the close, so the cursor and the store are still closed
	            // below.
	            finish();
		 }
			curNum.close();
			assignBM.close();
		}	
	
	private void dispBMks() {

        directoryEntries.clear();
		
		assignBM.open();
		

		String le = "";
		Cursor curNum = assignBM.fetchFavs();
		if(curNum.getCount() != 0){ 
			do{ 
				// Names are joined with newlines and split again, so a name that holds a newline
				// would show as two rows.
				le += curNum.getString(curNum.getColumnIndexOrThrow("bName")) + "\n";
			}while(curNum.moveToNext());
			String[] ListEntries = le.split("\n");
		
			// Sorted in place ignoring case, so "apple" comes before "Banana".
			Arrays.sort(ListEntries, String.CASE_INSENSITIVE_ORDER);
			Drawable currentIcon = null; 
			for (String currentFile : ListEntries ) {
				currentIcon = getResources().getDrawable(R.drawable.bmico);
				
				directoryEntries.add(new IconifiedText("", currentFile, currentIcon));
			}
			// When there are no bookmarks this branch is skipped, and the adapter is left as it
			// was.
			itla.setListItems(directoryEntries);
	        listView.setAdapter(itla);
		}
		curNum.close();
		assignBM.close();
	}
}
