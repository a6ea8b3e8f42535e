/*
 * Holds one list entry: a name, the parent path it sits under, two icons, and selectable and
 * focused flags that both start true. Entries sort by name through compareTo.
 */
package com.renvatec.x.su.fbs.iconifiedlist;

import android.graphics.drawable.Drawable;

public class IconifiedText implements Comparable<IconifiedText>{

	private String mText = "";
	private String mPath = "";
	private String cText = "";
	private Drawable mIcon;
/**
 * This second icon is set to the same drawable as the primary one by both the three-argument
 * constructor and setIcon.
 */
private Drawable mIconC;
	private boolean mSelectable = true;
	private boolean mfocused = true;

	public IconifiedText(String Path,String Text, Drawable Bullet, Drawable bullet2) {
		mIcon = Bullet;
		mIconC = bullet2;
		mText = Text;
		mPath = Path;
		
		
	}

	public IconifiedText(String Path, String Text, Drawable Bullet) {
		this(Path, Text, Bullet, Bullet);
	}
	public boolean isSelectable(){
		return mSelectable;
	}
	
	public void setSelectable(boolean selectable){
		mSelectable = selectable;
	}
	public boolean isFocused(){
		return mfocused;
	}
	
	public void setFocused(boolean focused){
		mfocused = focused;
	}
	
	
	public String getText() {
		return mText;
	}
	public String getPath(){
		return mPath;
	}
	
	public void setText(String text,String Path) {
		mText = text;
	mPath = Path;	
	}
	
	public void setIcon(Drawable icon) {
		mIcon = icon;
		mIconC = icon;
	}
	
	public Drawable getIcon() {
		return mIcon;
	}
	public Drawable getIconC() {
		return mIconC;
	}
	

	@Override
	public int compareTo(IconifiedText other) {
		// Ordering is String.compareTo on the names, so it is case-sensitive: "Zip" sorts before
		// "apple". A null name on this entry throws IllegalArgumentException.
		if(this.mText != null)
			return this.mText.compareTo(other.getText()); 
		else 
			throw new IllegalArgumentException();
	}
}
