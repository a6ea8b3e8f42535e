package com.renvatec.x.su.fbs.iconifiedlist;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvatec.x.su.fbs.R;
import com.renvatec.x.su.fbs.SUFBS;

import java.io.File;
import java.math.BigDecimal;

public class IconifiedTextView extends LinearLayout {
	
	private TextView mText;
	private TextView sText;
	private TextView rText;
	ImageView mIcon;
	private LinearLayout LL;
	private LinearLayout LL2;
	String fCount;
	String fSize;
	String Fcount;
	String onText;
	int OnOff;
	
	
	public IconifiedTextView(Context context, final IconifiedText aIconifiedText) {
		super(context);
		setOrientation(HORIZONTAL);
		// These are the two key forms: path "dir" with name "a" gives fullPath "dir/a" and
		// fullPathPC "dira", because the second omits the separator.
		final String fullPath = aIconifiedText.getPath() + "/"
				+ aIconifiedText.getText();
		final String fullPathPC = aIconifiedText.getPath() + aIconifiedText.getText();
		
		mIcon = new ImageView(context);
	    // The entry's own icon is drawn as the background, and the checkmark drawable is drawn
	    // over it as the image.
	    mIcon.setBackgroundDrawable(aIconifiedText.getIcon());
	    
	    if (SUFBS.toCheckorNottoCheck.contains(fullPath))
			mIcon.setImageDrawable(getResources().getDrawable(R.drawable.cm_on));

		else if (SUFBS.toCheckorNottoCheckPC.contains(fullPathPC))
			mIcon.setImageDrawable(getResources().getDrawable(R.drawable.cm_on));
		else
			mIcon.setImageDrawable(getResources().getDrawable(R.drawable.cm_off));
    addView(mIcon, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    mIcon.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			
			
			// String.matches treats ".. " as a regex, so any three-character name ending in a
			// space, such as the parent entry ".. ", ignores clicks.
			if (aIconifiedText.getText().matches(".. "))
				return;
			else if ((!SUFBS.toCheckorNottoCheckPC.contains(fullPathPC)
					&& !SUFBS.toCheckorNottoCheck.contains(fullPath) && !aIconifiedText
					.getText().endsWith("/"))) {
				try {
					if (fullPath.substring(0, 6).matches("smb://")) {
						SUFBS.toCheckorNottoCheckPC.add(fullPathPC);
						mIcon.setImageDrawable(getResources().getDrawable(
								R.drawable.cm_on));
					} else {
						SUFBS.toCheckorNottoCheck.add(fullPath);
						mIcon.setImageDrawable(getResources().getDrawable(
								R.drawable.cm_on));
					}
				} catch (StringIndexOutOfBoundsException e) {
					SUFBS.toCheckorNottoCheck.add(fullPath);
					mIcon.setImageDrawable(getResources().getDrawable(
							R.drawable.cm_on));
				}
			} else if (!SUFBS.toCheckorNottoCheckPC.contains(fullPathPC)
					&& aIconifiedText.getText().endsWith("/")) {
				SUFBS.toCheckorNottoCheckPC.add(fullPathPC);
				mIcon.setImageDrawable(getResources().getDrawable(
						R.drawable.cm_on));
			} else if (SUFBS.toCheckorNottoCheck.contains(fullPath)) {
				SUFBS.toCheckorNottoCheck.remove(fullPath);
				mIcon.setImageDrawable(getResources().getDrawable(
						R.drawable.cm_off));
			} else if ((SUFBS.toCheckorNottoCheckPC.contains(fullPathPC))) {
				SUFBS.toCheckorNottoCheckPC.remove(fullPathPC);
				mIcon.setImageDrawable(getResources().getDrawable(
						R.drawable.cm_off));
			}
		}
	});
		
		
		
		LL = new LinearLayout(context);
		LL.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
		LL.setOrientation(VERTICAL);
		LinearLayout.LayoutParams LLp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		addView(LL, LLp);
			LL2 = new LinearLayout(context);
		LL2.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
		LL2.setOrientation(HORIZONTAL);
	     CharSequence sXt = "Bytes";
	     String aSize;
	     File o = new File(aIconifiedText.getPath() + "/" + aIconifiedText.getText());
	     // File.length() gives 0 for a path with no local file, so such an entry shows "0.0 Bytes"
	     // unless it is treated as a directory.
	     double size = o.length();
	     int decimalPlaces=0;
	     // Each tier divides by 1024 once per step and keeps two decimals. For example, 1572864
	     // bytes reaches the MB branch: 1572864/1024/1024 = 1.5, shown as "1.5 MB" because
	     // Double.toString drops the trailing zero. Below 1024 there is no division, and scale 0
	     // gives text such as "500.0 Bytes".
	     if (size >= 1099511627776L){
	     size = ((((size / 1024) / 1024) / 1024) / 1024);
	     sXt = "TB";
	     decimalPlaces = 2;
	     } else if ((size >= 1073741824) && (size < 1099511627776L)){
	     size = (((size / 1024) / 1024) / 1024);
	     decimalPlaces = 2;
	     sXt = "GB";
	     }
	     else if ((size >= 1048576) && (size < 1073741824)){
	     size = ((size / 1024) / 1024);
	     decimalPlaces = 2;
	     sXt = "MB";
	     }
	     else if ((size >= 1024) && (size < 1048576)){
	     size = (size / 1024);
	     decimalPlaces= 2;
	     sXt = "KB";
	     }
	     BigDecimal bigDecimal = new BigDecimal(size);
		 bigDecimal = bigDecimal.setScale(decimalPlaces, BigDecimal.ROUND_HALF_UP);
		 aSize = Double.toString(bigDecimal.doubleValue());
	mText = new TextView(context);
	mText.setText(aIconifiedText.getText());
	sText = new TextView(context);
	// The subtitle is chosen in this order: the parent entry first, then a real directory or a
	// name ending in "/", and otherwise the formatted size.
	if (aIconifiedText.getText().matches(".. "))
     sText.setText("Previous Directory ");
	else if (o.isDirectory()|| aIconifiedText.getText().endsWith("/"))
	     sText.setText("Directory ");
	else
	sText.setText(aSize + " " +sXt + " ");
	mText.setPadding(2, 1, 1, 0);
	mText.setTextSize(SUFBS.fontSize);
	mText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
	mText.setSingleLine();
		mText.setTextColor(SUFBS.listTextColor);
		mText.setTypeface(null, Typeface.BOLD);
		sText.setTextSize(10F);
		sText.setPadding(2, 1, 1, 0);
		sText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		sText.setSingleLine();
			sText.setTextColor(SUFBS.listSubTextColor);
			sText.setTypeface(null, Typeface.ITALIC);
	// The name sits above LL2, which holds the subtitle; both are inside the vertical LL to the
	// right of the icon.
	LL.addView(mText);
	LL.addView(LL2);
	LL2.addView(sText);
	
				}
	
	/**
	 * Rebinds the row to another name and path, updating only the name and subtitle with the same
	 * size and subtitle rules as the constructor. The checkmark and its click handler are rebound
	 * separately by setIcon.
	 */
	public void setText(String words, String path){
		mText.setText(words);
	     int decimalPlaces = 0;
	     CharSequence sXt = "Bytes";
	     String aSize;
		String fullPathB = path + "/" + words;
		File o = new File(fullPathB);
	     double size = o.length();
	     if (size >= 1099511627776L){
		     size = ((((size / 1024) / 1024) / 1024) / 1024);
		     decimalPlaces = 2;
		     sXt = "TB";
		     } else if ((size >= 1073741824) && (size < 1099511627776L)){
		     size = (((size / 1024) / 1024) / 1024);
		     decimalPlaces = 2;
		     sXt = "GB";
		     }
		     else if ((size >= 1048576) && (size < 1073741824)){
		     size = ((size / 1024) / 1024);
		     decimalPlaces= 2;
		     sXt = "MB";
		     }
		     else if ((size >= 1024) && (size < 1048576)){
		     size = (size / 1024);
		     decimalPlaces= 2;
		     sXt = "KB";
		     }
		     BigDecimal bigDecimal = new BigDecimal(size);
			 bigDecimal = bigDecimal.setScale(decimalPlaces, BigDecimal.ROUND_HALF_UP);
			 aSize = Double.toString(bigDecimal.doubleValue());
		if (words.matches(".. "))
			sText.setText("Previous Directory ");
		else if (o.isDirectory()|| words.endsWith("/"))
		     sText.setText("Directory ");
		else
		sText.setText(aSize + " " +sXt + " ");
	}
	

	
	/**
	 * Recomputes the checkmark from the two SUFBS sets for this path and file. It then installs a
	 * new click handler keyed on the same values, replacing the one set in the constructor.
	 */
	public void setIcon(Drawable bullet, final String path,final String file) {
		if (SUFBS.toCheckorNottoCheck.contains(path + "/" + file))
			mIcon.setImageDrawable(getResources().getDrawable(R.drawable.cm_on));
		else if (SUFBS.toCheckorNottoCheckPC.contains(path + file))
			mIcon.setImageDrawable(getResources().getDrawable(R.drawable.cm_on));
		else
			mIcon.setImageDrawable(getResources().getDrawable(
					R.drawable.cm_off));
		mIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v){
	
				if (file.matches(".. "))
					return;
				else if ((!SUFBS.toCheckorNottoCheckPC.contains(path + file)
						&& !SUFBS.toCheckorNottoCheck.contains(path + "/"
								+ file) && !file.endsWith("/"))) {
					try {
						if ((path + "/" + file).substring(0, 6).matches("smb://")) {
							SUFBS.toCheckorNottoCheckPC.add(path + file);
							mIcon.setImageDrawable(getResources().getDrawable(
									R.drawable.cm_on));
						} else {
							SUFBS.toCheckorNottoCheck.add(path + "/" + file);
							mIcon.setImageDrawable(getResources().getDrawable(
									R.drawable.cm_on));
						}
					} catch (StringIndexOutOfBoundsException e) {
						SUFBS.toCheckorNottoCheck.add(path + "/" + file);
						mIcon.setImageDrawable(getResources().getDrawable(
								R.drawable.cm_on));
					}
				} else if (!SUFBS.toCheckorNottoCheckPC.contains(path + file)
						&& path.endsWith("/")) {
					SUFBS.toCheckorNottoCheckPC.add(path + file);
					mIcon.setImageDrawable(getResources().getDrawable(
							R.drawable.cm_on));
				} else if (SUFBS.toCheckorNottoCheck.contains(path + "/" + file)) {
					SUFBS.toCheckorNottoCheck.remove(path + "/" + file);
					mIcon.setImageDrawable(getResources().getDrawable(
							R.drawable.cm_off));
				} else if ((SUFBS.toCheckorNottoCheckPC.contains(path + file))) {
					SUFBS.toCheckorNottoCheckPC.remove(path + file);
					mIcon.setImageDrawable(getResources().getDrawable(
							R.drawable.cm_off));
				}
			}
		});
		// The bullet becomes the background, under the checkmark image chosen above.
		mIcon.setBackgroundDrawable(bullet);
		}
}
