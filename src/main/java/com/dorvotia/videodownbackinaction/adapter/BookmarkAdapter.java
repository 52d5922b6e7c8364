/*
 * Shows BookmarkData entries as rows holding a title and a check mark, and tracks which rows are
 * marked. getView inflates a row or reuses a recycled one, styles it only when it is first
 * inflated, fills in the title, and shows the check only when that row's position is in the
 * selection list. Callers change the selection through the add, remove and clear methods, which
 * never call notifyDataSetChanged, so the list redraws only when the caller refreshes it.
 */
package com.dorvotia.videodownbackinaction.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvotia.videodownbackinaction.R;
import com.dorvotia.videodownbackinaction.entity.BookmarkData;
import com.dorvotia.videodownbackinaction.entity.ColorDataManager;
import com.dorvotia.videodownbackinaction.util.Constants;
import com.dorvotia.videodownbackinaction.util.MyUtil;

import java.util.ArrayList;
import java.util.List;

public class BookmarkAdapter extends ArrayAdapter<BookmarkData> implements Constants {
	
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Marks are stored by position, not by item, so if the bookmark list is reordered or shrunk
	 * the marks stay on the same indexes and now point at other items.
	 */
	private List<Integer> mSelectedPositions;
	
	public BookmarkAdapter(Context context, List<BookmarkData> objects){
		
		super(context, R.layout.list_bookmark, objects);
		
		mContext = context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mSelectedPositions = new ArrayList<Integer>();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		
		// Styling happens only for a newly inflated row; recycled rows keep it through the
		// ViewHolder stored in the tag, so a colour change reaches only rows inflated later.
		if(convertView == null){
			
			convertView = mInflater.inflate(R.layout.list_bookmark, parent, false);
			holder = new ViewHolder();
			
			holder.bookmarkTitle = (TextView) convertView.findViewById(R.id.bookmark_title);
			holder.checkMark = (ImageView) convertView.findViewById(R.id.check_mark);
			// Color.parseColor throws IllegalArgumentException if the string stored for slot 9 is
			// not a colour it can parse.
			String colorPrimaryText = ColorDataManager.getColorData(getContext(), 9);
			holder.bookmarkTitle.setTextColor(Color.parseColor(colorPrimaryText));
			holder.checkMark.setBackground(MyUtil.getColoredDrawable(mContext, R.drawable.ic_common_check_mark, 8));
			
			convertView.setTag(holder);
		} else {
			
			holder = (ViewHolder) convertView.getTag();
		}
		
		BookmarkData bookmarkData = getItem(position);
		String title = bookmarkData.title;
		
		holder.bookmarkTitle.setText(title);
		
		// Both branches set visibility because a recycled row may come from a marked position;
		// INVISIBLE keeps the check's space, so the row layout does not shift when marks toggle.
		if(mSelectedPositions.indexOf( Integer.valueOf( position )) != -1){
			holder.checkMark.setVisibility(View.VISIBLE);
		} else {
			holder.checkMark.setVisibility(View.INVISIBLE);
		}
		
		return convertView;
	}
	
	public void addSelectedPosition(int position){
		// Duplicates are not checked, so a position added twice needs two removals before its
		// check disappears.
		mSelectedPositions.add(Integer.valueOf(position));
	}
	
	public void removeSelectedPosition(int position){
		// Boxing to Integer selects List.remove(Object), which deletes the first equal value; a
		// raw int would remove by index instead.
		mSelectedPositions.remove(Integer.valueOf(position));
	}
	
	public void clearSelectedPosition(){
		mSelectedPositions.clear();
	}
	
	public List<Integer> getSelectedPositions(){
		// Returns the live list, not a copy, so changes the caller makes alter which rows are
		// drawn as marked.
		return mSelectedPositions;
	}
	
	private class ViewHolder{
		
		TextView bookmarkTitle;
		ImageView checkMark;
	}
}
