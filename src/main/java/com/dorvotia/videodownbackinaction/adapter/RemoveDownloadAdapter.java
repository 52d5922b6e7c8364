/*
 * Shows a list of strings as rows holding a title and a check mark, and tracks which rows are
 * marked. getView inflates a row or reuses a recycled one, styles it only on inflation, sets the
 * string as the title, and shows the check only when the row's position is in the selection list.
 * The add, remove and clear methods change that list without notifying the list view, so callers
 * refresh it themselves.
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
import com.dorvotia.videodownbackinaction.entity.ColorDataManager;
import com.dorvotia.videodownbackinaction.util.Constants;
import com.dorvotia.videodownbackinaction.util.MyUtil;

import java.util.ArrayList;
import java.util.List;

public class RemoveDownloadAdapter extends ArrayAdapter<String> implements Constants {
	
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Marks are kept by position, so they stay on the same indexes if the strings are reordered or
	 * removed.
	 */
	private List<Integer> mSelectedPositions;
	
	public RemoveDownloadAdapter(Context context, List<String> objects){
		
		super(context, R.layout.list_remove_download, objects);
		
		mContext = context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mSelectedPositions = new ArrayList<Integer>();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		
		// Colour and check drawable are applied only to newly inflated rows; recycled rows keep
		// them through the tagged ViewHolder.
		if(convertView == null){
			
			convertView = mInflater.inflate(R.layout.list_remove_download, parent, false);
			holder = new ViewHolder();
			
			holder.downloadTitle = (TextView) convertView.findViewById(R.id.download_title);
			holder.checkMark = (ImageView) convertView.findViewById(R.id.check_mark);
			// Color.parseColor throws IllegalArgumentException if the string stored for slot 9 is
			// not a colour it can parse.
			String colorPrimaryText = ColorDataManager.getColorData(getContext(), 9);
			holder.downloadTitle.setTextColor(Color.parseColor(colorPrimaryText));
			holder.checkMark.setBackground(MyUtil.getColoredDrawable(mContext, R.drawable.ic_common_check_mark, 8));
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		String title = getItem(position);
		
		holder.downloadTitle.setText(title);
		
		// Both branches are needed because a recycled row may still show the check from a
		// previously marked position.
		if(mSelectedPositions.indexOf( Integer.valueOf( position )) != -1){
			holder.checkMark.setVisibility(View.VISIBLE);
		} else {
			holder.checkMark.setVisibility(View.INVISIBLE);
		}
		
		return convertView;
	}
	
	public void addSelectedPosition(int position){
		// Duplicates are not checked; a position added twice stays marked after one removal.
		mSelectedPositions.add(Integer.valueOf(position));
	}
	
	public void removeSelectedPosition(int position){
		// Boxing selects List.remove(Object), deleting the first equal value instead of the
		// element at that index.
		mSelectedPositions.remove(Integer.valueOf(position));
	}
	
	public void clearSelectedPosition(){
		mSelectedPositions.clear();
	}
	
	public List<Integer> getSelectedPositions(){
		// The live list is returned, not a copy, so edits by the caller change the drawn checks.
		return mSelectedPositions;
	}
	
	private class ViewHolder{
		
		TextView downloadTitle;
		ImageView checkMark;
	}
}
