/*
 * An Activity that ends itself as soon as it is created, showing nothing.
 */
package com.renvatec.x.su.fbs;

import android.app.Activity;
import android.os.Bundle;

public class DownloadHelper extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		finish();
	}
}
