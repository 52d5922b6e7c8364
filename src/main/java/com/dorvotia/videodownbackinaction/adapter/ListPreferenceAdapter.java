/*
 * Turns a list of strings into rows of list_preference_entries, one entry per row in colour type
 * 9. Recycling works as in HistoryAdapter: a row is inflated only when convertView is null, and
 * the entry TextView rides on the view's tag.
 */
package com.dorvotia.videodownbackinaction.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dorvotia.videodownbackinaction.R;
import com.dorvotia.videodownbackinaction.entity.ColorDataManager;
import com.dorvotia.videodownbackinaction.util.Constants;

import java.util.List;

/**
 * Shows the entries of a list preference, one text row each.
 */
public class ListPreferenceAdapter extends ArrayAdapter<String> implements Constants {

	private LayoutInflater mInflater;

	public ListPreferenceAdapter(Context context, List<String> objects) {

		super(context, R.layout.list_preference_entries, objects);

		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		TextView entry;

		// The colour is read once per inflated row, so reused rows keep the colour they were
		// inflated with.
		if (convertView == null) {

			convertView = mInflater.inflate(R.layout.list_preference_entries, parent, false);
			entry = (TextView) convertView.findViewById(R.id.entry);
			String colorPrimaryText = ColorDataManager.getColorData(getContext(), 9);
			entry.setTextColor(Color.parseColor(colorPrimaryText));

			convertView.setTag(entry);
		} else {

			entry = (TextView) convertView.getTag();
		}

		// The row shows the string at that position unchanged, in the order of the list given to
		// the constructor.
		entry.setText(getItem(position));

		return convertView;
	}
}
