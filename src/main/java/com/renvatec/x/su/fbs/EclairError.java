package com.renvatec.x.su.fbs;

import android.app.Activity;
import android.os.Bundle;

/** Shown in the Terminal tab when Term cannot be loaded. */
public class EclairError extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A fixed error page; the Intent is not read.
		setContentView(R.layout.error);
	}
}
