/*
 * Hosts four child screens in one frame and switches between them with a seek bar whose positions
 * 0 to 3 pick the search, main, PC and terminal screens. A click on one of the four image buttons
 * sets the seek bar's progress, and onProgressChanged then loads the matching screen and marks
 * that button with its "on" image. Each view method clears mFrame, starts the child through the
 * local activity manager under a fixed id and adds its decor view. Every touch also goes to a
 * gesture detector, whose onDown slides the seek control back in after hideSeekControl has hidden
 * it.
 */
package com.renvatec.x.su.fbs;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;

public class ViewHandler extends ActivityGroup implements GestureDetector.OnGestureListener, SeekBar.OnSeekBarChangeListener {
	private static Handler mHandler = new Handler();
	static SeekBar mSeekBar;
	public ImageButton button, button1, button2, button3;
	public FrameLayout mFrame;
	public View mView;
	private GestureDetector gestureScanner;
	/**
	 * Records whether the seek control is shown: hideSeekControl sets it to 0 and onDown sets it
	 * back to 1 when it brings the control back.
	 */
	private int mTog = 1;
	private Drawable drawable;
	/**
	 * Each view method sets this to "off", and hideSeekControl acts only when it equals "on"
	 * exactly.
	 */
	private String hideShow = "";
	int toggle = 50;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// This activity is the gesture listener; the detector is fed from dispatchTouchEvent,
		// onTouch and onTouchEvent.
		gestureScanner = new GestureDetector(this);
		setContentView(R.layout.tabbed2);
		mFrame = (FrameLayout) findViewById(R.id.tabcontent);
		mSeekBar = (SeekBar) findViewById(R.id.activity_switcher);
		mSeekBar.setOnSeekBarChangeListener(this);

		//Linking the buttons to the layer buttons.
		button = (ImageButton) findViewById(R.id.button);
		button1 = (ImageButton) findViewById(R.id.button1);
		button2 = (ImageButton) findViewById(R.id.button2);
		button3 = (ImageButton) findViewById(R.id.button3);

		//Setting which button is the current level.
		button1.setImageDrawable(getResources().getDrawable(R.drawable.tb_dev_on));

		button.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				button.setHapticFeedbackEnabled(true);
				button.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
				// The images are also set below because a seek bar already at this position fires
				// no change callback, so onProgressChanged would not run.
				mSeekBar.setProgress(0);
				button.setImageDrawable(getResources().getDrawable(R.drawable.tb_srch_on));
				button1.setImageDrawable(getResources().getDrawable(R.drawable.tb_dev));
				button2.setImageDrawable(getResources().getDrawable(R.drawable.tb_comp));
				button3.setImageDrawable(getResources().getDrawable(R.drawable.tb_term));
			}
		});

		button1.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				button1.setHapticFeedbackEnabled(true);
				button1.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
				mSeekBar.setProgress(1);
				button.setImageDrawable(getResources().getDrawable(R.drawable.tb_srch));
				button1.setImageDrawable(getResources().getDrawable(R.drawable.tb_dev_on));
				button2.setImageDrawable(getResources().getDrawable(R.drawable.tb_comp));
				button3.setImageDrawable(getResources().getDrawable(R.drawable.tb_term));
			}

		});

		button2.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				button2.setHapticFeedbackEnabled(true);
				button2.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
				mSeekBar.setProgress(2);

				button.setImageDrawable(getResources().getDrawable(R.drawable.tb_srch));
				button1.setImageDrawable(getResources().getDrawable(R.drawable.tb_dev));
				button2.setImageDrawable(getResources().getDrawable(R.drawable.tb_comp_on));
				button3.setImageDrawable(getResources().getDrawable(R.drawable.tb_term));
			}
		});

		button3.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				button3.setHapticFeedbackEnabled(true);
				button3.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
				mSeekBar.setProgress(3);

				button.setImageDrawable(getResources().getDrawable(R.drawable.tb_srch));
				button1.setImageDrawable(getResources().getDrawable(R.drawable.tb_dev));
				button2.setImageDrawable(getResources().getDrawable(R.drawable.tb_comp));
				button3.setImageDrawable(getResources().getDrawable(R.drawable.tb_term_on));

			}
		});
		//End button linking.

		// Fall back to the error screen when the terminal class cannot be loaded.
		try {
			mFrame.removeAllViews();
			// Starting the terminal child here loads its class at once, so a NoClassDefFoundError
			// is caught before TermView ever needs it.
			mView = getLocalActivityManager().startActivity("T4",
		      new Intent(this,Term.class))
		      .getDecorView();
		  	mFrame.addView(mView);
		} catch (NoClassDefFoundError e) {
			SUFBS.termActivity =EclairError.class;
		}
		// Replaces the terminal view started above with the main screen through onProgressChanged,
		// as long as the progress was not already 1.
		mSeekBar.setProgress(1);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_SEARCH:
			// Loads the search screen directly, without moving the seek bar or changing the button
			// images, and the key still goes on to super.
			SrchView();
			break;
		case KeyEvent.KEYCODE_BACK:
			// Returning true keeps super from handling back, so the activity closes only through
			// the dialog's Shutdown button.
			verifyExit();
			return true;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The static seek bar holds this activity: let it go unless a newer launch has taken its place
		if (mSeekBar != null && mSeekBar.getContext() == this) {
			mSeekBar = null;
		}
	}

	private void verifyExit(){
		FrameLayout exitPrompt = new FrameLayout(this);
		
		AlertDialog dialog = new AlertDialog.Builder(this)
			.setView(exitPrompt)
			.setTitle("Shutdown")
			.setMessage("Are you sure you would \nlike to exit the \nFile Management System?")
			.setPositiveButton("Shutdown", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface d, int which) {
					finish();
				}
			})
			.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface d, int which) {
					d.dismiss();
				}
			})
			.create();
			dialog.show();
	}

	/**
	 * Works only on the terminal position (3). It slides the seek control down by its own height
	 * over 500 ms, removes it from the layout and sets mTog to 0 so the next touch brings it back.
	 */
	private void hideSeekControl(int progress) {
		if (progress == 3 && hideShow.matches("on")) {
			mTog = 0;
			AnimationSet set = new AnimationSet(true);
			Animation animation = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 1f);
			animation.setDuration(500);
			set.addAnimation(animation);
			findViewById(R.id.seekControl).setAnimation(animation);
			findViewById(R.id.seekControl).setVisibility(View.GONE);

		}
	}

	/**
	 * Passes every touch to the gesture detector before normal dispatch, so onDown also sees
	 * touches that child views consume.
	 */
	public boolean dispatchTouchEvent(MotionEvent ev) {
		this.gestureScanner.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	public boolean onTouch(View v, MotionEvent event) {
	    return gestureScanner.onTouchEvent(event);
    } 

	public boolean onTouchEvent(MotionEvent event) {
	    return gestureScanner.onTouchEvent(event);
	}
	
	public void setIt(String sub) {
	}
	
	/**
	 * The main and search screens make the seek control visible again; the PC and terminal screens
	 * leave it as it is.
	 */
	public void MainView() {
		hideShow = "off";
		mFrame.removeAllViews();
		mView = getLocalActivityManager().startActivity("T1",
	      new Intent(this,SUFBS.class))
	      .getDecorView();
		mFrame.addView(mView);
		findViewById(R.id.seekControl).setVisibility(View.VISIBLE);
	}
	
	public void SrchView() {
		// Set before the search child is started.
		SearchBar.SearchController = View.VISIBLE;
		hideShow = "off";
		mFrame.removeAllViews();
		mView = getLocalActivityManager().startActivity("T2",
	      new Intent(this,SearchBar.class))
	      .getDecorView();
		mFrame.addView(mView);
		findViewById(R.id.seekControl).setVisibility(View.VISIBLE);
	}
	
	public void PCView() {
		hideShow = "off";
		mFrame.removeAllViews();
		mView = getLocalActivityManager().startActivity("T3",
	      new Intent(this,PCview.class))
	      .getDecorView();
	  	mFrame.addView(mView);
	}
	
	public void TermView() {
		hideShow = "off";
		// If the terminal class fails to load, the error is caught, and the frame stays empty
		// because its views were already removed.
		try {
			mFrame.removeAllViews();
			mView = getLocalActivityManager().startActivity("T4",
		      new Intent(this,SUFBS.termActivity))
		      .getDecorView();
		  	mFrame.addView(mView);
			// Gives the terminal view touch focus so it takes input at once.
			Term.mEmulatorView.setFocusableInTouchMode(true);
			Term.mEmulatorView.requestFocus();
		} catch (NoClassDefFoundError e) {
		}
	}

	public boolean onDown(MotionEvent e) {
		// Undoes hideSeekControl: the control slides up from one height below its place over 500
		// ms, and mTog goes back to 1 so later touches do nothing here.
		if (mTog == 0) {
			AnimationSet set = new AnimationSet(true);
			Animation animation = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 1f,
					Animation.RELATIVE_TO_SELF, 0.0f);
			animation.setDuration(500);
			set.addAnimation(animation);
			findViewById(R.id.seekControl).setAnimation(animation);
			findViewById(R.id.seekControl).setVisibility(View.VISIBLE);
			mTog = 1;
		}
		// Returns true so the detector goes on to follow the rest of the gesture.
		return true;
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	public void onLongPress(MotionEvent e) {
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	public void onShowPress(MotionEvent e) {
	}

	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Reads the seek bar itself rather than the progress argument; both hold the same value
		// here.
		if (mSeekBar.getProgress() == 0) {
			SrchView();
			button.setImageDrawable(getResources().getDrawable(R.drawable.tb_srch_on));
			button1.setImageDrawable(getResources().getDrawable(R.drawable.tb_dev));
			button2.setImageDrawable(getResources().getDrawable(R.drawable.tb_comp));
			button3.setImageDrawable(getResources().getDrawable(R.drawable.tb_term));
		} else if (mSeekBar.getProgress() == 1) {
			MainView();
			button.setImageDrawable(getResources().getDrawable(R.drawable.tb_srch));
			button1.setImageDrawable(getResources().getDrawable(R.drawable.tb_dev_on));
			button2.setImageDrawable(getResources().getDrawable(R.drawable.tb_comp));
			button3.setImageDrawable(getResources().getDrawable(R.drawable.tb_term));
		} else if (mSeekBar.getProgress() == 2) {
			PCView();
			button.setImageDrawable(getResources().getDrawable(R.drawable.tb_srch));
			button1.setImageDrawable(getResources().getDrawable(R.drawable.tb_dev));
			button2.setImageDrawable(getResources().getDrawable(R.drawable.tb_comp_on));
			button3.setImageDrawable(getResources().getDrawable(R.drawable.tb_term));
		} else {
			TermView();
			button.setImageDrawable(getResources().getDrawable(R.drawable.tb_srch));
			button1.setImageDrawable(getResources().getDrawable(R.drawable.tb_dev));
			button2.setImageDrawable(getResources().getDrawable(R.drawable.tb_comp));
			button3.setImageDrawable(getResources().getDrawable(R.drawable.tb_term_on));
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}
}
