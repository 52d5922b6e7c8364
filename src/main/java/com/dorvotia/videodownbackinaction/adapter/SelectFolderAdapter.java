/*
 * Shows Files as rows holding a type icon and a name, with no selection tracking. getView inflates
 * a row or reuses a recycled one and sets the name colour only on inflation. On every call it
 * classifies the file with MyUtil.getFileType, maps the resulting number 0 to 6 to an icon
 * drawable, and sets that icon and the file name on the row.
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

import java.io.File;
import java.util.List;

public class SelectFolderAdapter extends ArrayAdapter<File> implements Constants {
	
	private Context mContext;
	private LayoutInflater mInflater;
	
	public SelectFolderAdapter(Context context, List<File> objects) {
		
		super(context, R.layout.list_select_folder, objects);
		
		mContext = context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		
		// The text colour is set only when a row is inflated; recycled rows keep it through the
		// ViewHolder stored in the tag.
		if (convertView == null) {
			
			convertView = mInflater.inflate(R.layout.list_select_folder, parent, false);
			holder = new ViewHolder();
			
			holder.fileImage = (ImageView) convertView.findViewById(R.id.file_image);
			holder.fileName = (TextView) convertView.findViewById(R.id.file_name);
			// Color.parseColor throws IllegalArgumentException if the string stored for slot 9 is
			// not a colour it can parse.
			String colorPrimaryText = ColorDataManager.getColorData(mContext, 9);
			holder.fileName.setTextColor(Color.parseColor(colorPrimaryText));
			
			convertView.setTag(holder);
		} else {
			
			holder = (ViewHolder) convertView.getTag();
		}
		
		File file = getItem(position);
		// Only the type number is used here; unlike the file manager rows, no size, date or
		// thumbnail is shown.
		int fileType = MyUtil.getFileType(file);
		
		String name = file.getName();
		int fileDrawable = 0;
		
		// A type outside 0 to 6 matches no case and leaves fileDrawable at 0, which is passed on
		// to MyUtil.getColoredDrawable unchanged.
		switch(fileType){
			
			case 0:
				fileDrawable = R.drawable.ic_file_type_unknown;
				break;
				
			case 1:
				fileDrawable = R.drawable.ic_file_type_folder;
				break;
				
			case 2:
				fileDrawable = R.drawable.ic_file_type_video;
				break;
				
			case 3:
				fileDrawable = R.drawable.ic_file_type_music;
				break;
				
			case 4:
				fileDrawable = R.drawable.ic_file_type_image;
				break;
				
			case 5:
				fileDrawable = R.drawable.ic_file_type_document;
				break;
			
			case 6:
				fileDrawable = R.drawable.ic_file_type_archive;
				break;
		}
		
		// The icon and name are set on every call, so a recycled row always shows the current file
		// rather than the one it last held.
		holder.fileImage.setBackground(MyUtil.getColoredDrawable(mContext, fileDrawable, 8));
		holder.fileName.setText(name);

		return convertView;
	}
	
	private class ViewHolder {
		
		ImageView fileImage;
		TextView fileName;
	}
}
