/*
 * Fills a file-list row for each File with an icon, a name, a size or entry count, a last-modified
 * time and a check mark, and keeps a list of marked positions. getView classifies each file with
 * MyUtil.getFileType and uses that number to pick the size text and the type icon. When the
 * thumbnail preference is on and the type is 2 or 4, it looks up the file's path in the MediaStore
 * video or image table and swaps the icon for a small thumbnail. The add, remove and clear methods
 * only edit the selection list; the list view shows the change the next time it redraws.
 */
package com.dorvotia.videodownbackinaction.adapter;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.format.DateFormat;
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
import java.util.ArrayList;
import java.util.List;

public class FileManagerAdapter extends ArrayAdapter<File> implements Constants {
	
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Holds positions rather than File objects, so the marks stay on the same indexes if the file
	 * list changes underneath.
	 */
	private List<Integer> mSelectedPositions;
	
	public FileManagerAdapter(Context context, List<File> objects) {
	
		super(context, R.layout.list_file_manager, objects);
		
		mContext = context;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mSelectedPositions = new ArrayList<Integer>();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		
		// Colours and the check drawable are applied only when a row is inflated; recycled rows
		// reuse them through the tagged ViewHolder.
		if (convertView == null) {
			
			convertView = mInflater.inflate(R.layout.list_file_manager, parent, false);
			holder = new ViewHolder();
			
			holder.fileImage = (ImageView) convertView.findViewById(R.id.file_image);
			holder.fileName = (TextView)convertView.findViewById(R.id.file_name);
			holder.fileSize = (TextView) convertView.findViewById(R.id.file_size);
			holder.fileLastModified = (TextView) convertView.findViewById(R.id.file_last_modified);
			holder.checkMark = (ImageView) convertView.findViewById(R.id.check_mark);
			
			// Two colour slots, 9 and 10, are parsed here; either one throws
			// IllegalArgumentException if its stored string is not a colour Color.parseColor
			// accepts.
			String colorPrimaryText = ColorDataManager.getColorData(mContext, 9);
			String colorSecondaryText = ColorDataManager.getColorData(mContext, 10);
			
			holder.fileName.setTextColor(Color.parseColor(colorPrimaryText));
			holder.fileSize.setTextColor(Color.parseColor(colorSecondaryText));
			holder.fileLastModified.setTextColor(Color.parseColor(colorSecondaryText));
			holder.checkMark.setBackground(MyUtil.getColoredDrawable(mContext, R.drawable.ic_common_check_mark, 8));
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		File file = getItem(position);
		// The single type number drives the size text, the icon choice and whether a thumbnail
		// lookup is made.
		int fileType = MyUtil.getFileType(file);
		
		String name = file.getName();
		String size;
		
		// Type 1 shows an entry count instead of a byte size, for example a folder with 3 entries
		// gives "3 " followed by the item string; File.list() returns null when the path is not a
		// directory or cannot be read, and that case shows 0.
		if(fileType == 1){
			
			if(file.list() == null){
				size = "0 " + mContext.getString(R.string.item);
			} else {
				size = file.list().length + " " + mContext.getString(R.string.item);
			}
			
		} else {
			// Every other type shows the byte length as formatted by MyUtil.getFileSize;
			// File.length() is 0 for a missing file.
			size = MyUtil.getFileSize(file.length());
		}
		
		// File.lastModified() returns 0 for a missing or unreadable file, which formats as the
		// epoch date in the device's time zone.
		String lastModified = (String) DateFormat.format("yyyy/MM/dd kk:mm", file.lastModified());
		
		int fileDrawable = 0;
		
		// A type value outside 0 to 6 matches no case and leaves fileDrawable at 0, which is
		// passed on unchanged.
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
		
		// The type icon is set on every call before any thumbnail, so a recycled row never keeps
		// the previous file's thumbnail.
		holder.fileImage.setBackground(MyUtil.getColoredDrawable(mContext, fileDrawable, 8));
		
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);
		// The preference is read on each getView call with a default of true, so a change in
		// settings shows on the next redraw without rebuilding the adapter.
		boolean showThumbnails = sharedPref.getBoolean("key_show_thumbnails", true);
		
		// Use the media store thumbnail if the file is indexed there, otherwise ask for it to be indexed
		if(showThumbnails && fileType == 2){
			
			ContentResolver contentResolver = mContext.getContentResolver();
			// The path is bound as the argument of "_data = ?", so the match requires the stored
			// path to equal file.getPath() exactly; only the first matching row is used.
			Cursor cursor = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[] { "_id" }, "_data = ?", new String[] { file.getPath() }, null);
			
			if(cursor != null && cursor.moveToFirst()){
				
				long id = cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
				// The cursor is closed right after the id is read, so it is released on this path
				// as well as on the miss path below.
				cursor.close();
				
				// MICRO_KIND asks for the smallest thumbnail; this call and the query run on
				// whichever thread calls getView.
				Bitmap thumbnail = MediaStore.Video.Thumbnails.getThumbnail(contentResolver, id, MediaStore.Video.Thumbnails.MICRO_KIND, null);
				// Until the thumbnail is made, the type icon stays.
				if (thumbnail != null) {
					Drawable drawable = new BitmapDrawable(mContext.getResources(), thumbnail);
					holder.fileImage.setBackground(drawable);
				}
				
			} else {
				if(cursor != null){
					cursor.close();
				}
				// The row keeps its type icon for now; a later getView for the same file can find
				// it indexed.
				MyUtil.insertThumbnail(mContext, file);
			}
			
		} else if(showThumbnails && fileType == 4) {
			
			ContentResolver contentResolver = mContext.getContentResolver();
			// Same lookup as for videos, against the MediaStore images table and its thumbnails.
			Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { "_id" }, "_data = ?", new String[] { file.getPath() }, null);
			
			if(cursor != null && cursor.moveToFirst()){
				
				long id = cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
				cursor.close();
				
				Bitmap thumbnail = MediaStore.Images.Thumbnails.getThumbnail(contentResolver, id, MediaStore.Images.Thumbnails.MICRO_KIND, null);
				// Until the thumbnail is made, the type icon stays.
				if (thumbnail != null) {
					Drawable drawable = new BitmapDrawable(mContext.getResources(), thumbnail);
					holder.fileImage.setBackground(drawable);
				}
				
			} else {
				if(cursor != null){
					cursor.close();
				}
				MyUtil.insertThumbnail(mContext, file);
			}
		}
		
		holder.fileName.setText(name);
		holder.fileSize.setText(size);
		holder.fileLastModified.setText(lastModified);
		
		// Visibility is set in both branches because a recycled row may arrive still showing a
		// check from another position.
		if(mSelectedPositions.indexOf( Integer.valueOf( position )) != -1){
			holder.checkMark.setVisibility(View.VISIBLE);
		} else {
			holder.checkMark.setVisibility(View.INVISIBLE);
		}
		
		return convertView;
	}
	
	public void addSelectedPosition(int position) {
		
		// Duplicates are kept, so each add needs a matching remove before the check disappears.
		mSelectedPositions.add( Integer.valueOf( position ) );
	}
	
	public void removeSelectedPosition(int position) {
		
		// The Integer box makes this List.remove(Object), removing the first equal value rather
		// than the element at that index.
		mSelectedPositions.remove( Integer.valueOf( position ) );
	}
	
	public void clearSelectedPosition() {
		
		mSelectedPositions.clear();
	}
	
	public List<Integer> getSelectedPositions(){
		
		// Returns the live list, not a copy; a caller's edits change which rows draw a check.
		return mSelectedPositions;
	}
	
	private class ViewHolder {
		
		ImageView fileImage;
		TextView fileName;
		TextView fileSize;
		TextView fileLastModified;
		ImageView checkMark;
	}
}
