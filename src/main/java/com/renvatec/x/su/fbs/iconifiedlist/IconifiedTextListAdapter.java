/*
 * This BaseAdapter shows a list that the caller owns. setListItems keeps the caller's reference,
 * so the caller's changes appear after notifyDataSetChanged. getView builds an IconifiedTextView
 * for a new row and refills a recycled one from the item at that position.
 */
package com.renvatec.x.su.fbs.iconifiedlist;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class IconifiedTextListAdapter extends BaseAdapter {

	private Context mContext;
	private List<IconifiedText> mItems = new ArrayList<IconifiedText>();

	public IconifiedTextListAdapter(Context context) {
		mContext = context;
	}

	public void setListItems(List<IconifiedText> lit) {
		mItems = lit;
	}

	public int getCount() {
		return mItems.size();
	}

	public Object getItem(int position) {
		return mItems.get(position);
	}

	/** The row index: every context menu reads info.id as the position. */
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Returning false makes the ListView ask isEnabled for each row, so rows whose item is not
		// selectable can't be clicked.
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return mItems.get(position).isSelectable();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		IconifiedText item = mItems.get(position);
		if (convertView == null) {
			return new IconifiedTextView(mContext, item);
		}
		// A recycled view is refilled with the text, path and icon, so it never keeps another
		// row's contents.
		IconifiedTextView btv = (IconifiedTextView) convertView;
		btv.setText(item.getText(), item.getPath());
		btv.setIcon(item.getIcon(), item.getPath(), item.getText());
		return btv;
	}
}
