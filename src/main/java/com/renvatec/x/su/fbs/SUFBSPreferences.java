/*
 * Shows the preference screen built from the pereferences2 XML resource and finishes the activity
 * when the back key is pressed.
 */
package com.renvatec.x.su.fbs;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.KeyEvent;

public class SUFBSPreferences extends PreferenceActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    addPreferencesFromResource(R.xml.pereferences2);
  }
  
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    switch (keyCode) {
    // Back is consumed here; other keys go to the default handling.
    case KeyEvent.KEYCODE_BACK :
    	finish();
    	return true;
    }

    return super.onKeyDown(keyCode, event);
  }
}
