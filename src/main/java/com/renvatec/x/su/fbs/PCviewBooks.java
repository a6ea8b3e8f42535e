/*
 * Shows the bookmarks saved under the current host and profile key, built as PCview.nwName + " ~ "
 * + PCview.multiProf, as an icon list sorted case-insensitively, and lets the user open or remove
 * one. Opening a bookmark puts its path, with the host stripped, into the static PCview.rewind and
 * returns RESULT_OK. Removing one deletes the matching rows and redraws the list. The PCBookMarker
 * store is opened and closed around each query, and the activity finishes whenever the list would
 * be empty.
 */
package com.renvatec.x.su.fbs;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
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

public class PCviewBooks extends Activity {
	
	/**
	 * Context menu item ids, counted up from Menu.FIRST.
	 */
	private static final int GOTO_BM = Menu.FIRST;
	private static final int REMOVE_BM = Menu.FIRST + 1;
	
		/**
		 * Filled in the same sorted order given to the adapter, so a list position indexes
		 * straight into it.
		 */
		private List<IconifiedText> directoryEntries = new ArrayList<IconifiedText>();
		IconifiedTextListAdapter itla;
		PCBookMarker assignBM = new PCBookMarker(this);
		Checker chkEnd = new Checker();
	    private ListView listView;
	    
	   /** Called when the activity is first created. */
	    @Override
	    public void onCreate(Bundle icicle) {
	        super.onCreate(icicle);
	        setTitle("Bookmarks");
	        setContentView(R.layout.book_marks);

	       itla = new IconifiedTextListAdapter(this);
	       listView = (ListView) findViewById(R.id.bookmark_list);
	       listView.setSelector(getResources().getDrawable(R.drawable.menu_listener1));
	       // Lets a long press reach onCreateContextMenu below.
	       listView.setOnCreateContextMenuListener(this);
	       
	       listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	            public void onClick(View v){
	            	
	            }

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int selection, long arg3) {
					
					// The tapped position picks the displayed name, which bindInfo then matches
					// against the stored names.
					String bmPath = directoryEntries.get(selection).getText();
					bindInfo(bmPath);
				}
	            
	        });
	       
	        listView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {}
	        	});
	        
	        // Can finish the activity at once if nothing is saved for this host.
	        dispBMks();
	    }
	        
	    @Override
	    public boolean onKeyDown(int keyCode, KeyEvent msg){
	    switch (keyCode){
	     case KeyEvent.KEYCODE_BACK:
	    	  // Sets the static PCview.backOut flag before closing.
	    	  PCview.backOut = true;
        	  finish();
        	  break;
	     }
	     return super.onKeyDown(keyCode,msg);
	    }	

	    @Override
		public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
			super.onCreateContextMenu(menu, view, menuInfo);
			menu.add(0, GOTO_BM, 0, "Open Bookmark");
			menu.add(0, REMOVE_BM, 0, "Remove Bookmark");
		}
		@Override 
		public boolean onContextItemSelected(MenuItem item) {
			AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			// The adapter row id is used as an index into directoryEntries.
			int clickedId = (int) acmi.id;
			String bmPath = directoryEntries.get(clickedId).getText();
			Log.d("","select the pop up menu");

			switch (item.getItemId()) {
				case GOTO_BM:{
					bindInfo(bmPath);
					return true;
				}
				case REMOVE_BM: {
					assignBM.open();
					Toast.makeText(this, "Bookmark Deleted.", Toast.LENGTH_LONG).show();
					Cursor curNum = assignBM.fetchFavs(PCview.nwName + " ~ " + PCview.multiProf);
					do {
					try {
						// Stored names keep apostrophes as ~~~, so the displayed name is
						// re-encoded before comparing; for example "Bob's" becomes "Bob~~~s" and
						// matches the stored "Bob~~~s". Every row that matches is deleted, so
						// duplicates go together.
						if (curNum.getString(curNum.getColumnIndexOrThrow("bName")).replace("$", "~~~~").equals(bmPath.replace("$", "~~~~").replace("'", "~~~"))) {
							assignBM.DeleteBM(curNum.getString(curNum.getColumnIndexOrThrow("bPath")));
						}
					} catch (SQLiteException e) {
						// A lookup failure closes the activity.
						finish();
					} catch(IndexOutOfBoundsException e){
						finish();//must go back if NONE!!!!!!
					}
					} while (curNum.moveToNext());
						if(curNum.getCount()==0) finish();
						curNum.close();
						assignBM.close();
						// Redraws the list from the store, and dispBMks finishes the activity if
						// that was the last bookmark.
						dispBMks();
						return true;
				}
			}
			return false;
		}
	    private void bindInfo(String bmPath) {
			assignBM.open();
	    	Cursor curNum = assignBM.fetchFavs(PCview.nwName + " ~ " + PCview.multiProf);//to select only items in host
	    	// With no rows nothing is set and the activity stays open.
	    	if(curNum.getCount()!=0){
				do {
				if (curNum.getString(curNum.getColumnIndexOrThrow("bName")).replace("$", "~~~~").equals(bmPath.replace("$", "~~~~").replace("'", "~~~"))) 
				{
					// If several rows match, the last one wins. For example, with mHost "hostX",
					// the path "hostX/dir/Bob~~~s" becomes "/dir/Bob's".
					PCview.rewind = curNum.getString(curNum.getColumnIndexOrThrow("bPath")).replace(PCview.mHost, "").replace("~~~", "'");
				}
				} while (curNum.moveToNext());	
			
			Intent mIntent = new Intent();
	        // The chosen path travels through PCview.rewind, so the result intent is left empty.
	        setResult(RESULT_OK, mIntent); 
	        finish();
	    	}
			curNum.close();
			assignBM.close();
		}	
		private void dispBMks() {
			directoryEntries.clear();
			String le="";
			assignBM.open();
			Cursor curNum;
			curNum = assignBM.fetchFavs(PCview.nwName + " ~ " + PCview.multiProf);
			if(curNum.getCount()!=0){
			do {
				// Names are joined with newlines and split apart again, so each row gives one
				// entry.
				le = le+curNum.getString(curNum.getColumnIndexOrThrow("bName")).replace("~~~", "'")+"\n";//restores apostrophes stored as ~~~
			} while(curNum.moveToNext());
			String[] ListEntries = le.split("\n");
			// Sorting changes the order from the cursor's, so later lookups match by name and not
			// by position.
			Arrays.sort(ListEntries, String.CASE_INSENSITIVE_ORDER);//make sure items ret are in proper order to be drawn to list
			for (String currentFile : ListEntries )
	        {
            	Drawable currentIcon = getResources().getDrawable(R.drawable.bmico);
	            directoryEntries.add(new IconifiedText("", currentFile, currentIcon));
	        }
		        itla.setListItems(directoryEntries);
		        listView.setAdapter(itla);
		        } 
			else {
				finish();//no bookmarks to show
			}
			curNum.close();
			assignBM.close();
		}
}
