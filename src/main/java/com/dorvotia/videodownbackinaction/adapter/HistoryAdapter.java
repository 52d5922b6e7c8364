/*
 * Turns a list of HistoryData into rows of list_history, each showing the entry's title in colour
 * type 9, the primary text colour. Rows are recycled: a row is inflated only when no convertView
 * is passed in, and its TextView is kept as the view's tag so reused rows skip findViewById.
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
import com.dorvotia.videodownbackinaction.entity.HistoryData;
import com.dorvotia.videodownbackinaction.util.Constants;

import java.util.List;

/**
 * Shows the titles of visited pages.
 */
public class HistoryAdapter extends ArrayAdapter<HistoryData> implements Constants {

	private LayoutInflater mInflater;

	public HistoryAdapter(Context context, List<HistoryData> objects) {

		super(context, R.layout.list_history, objects);

		// The inflater comes from the context given at construction and serves every row.
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		TextView historyTitle;

		// The text colour is the same for every row, so it is set only when a view is inflated.
		if (convertView == null) {

			convertView = mInflater.inflate(R.layout.list_history, parent, false);
			historyTitle = (TextView) convertView.findViewById(R.id.history_title);
			String colorPrimaryText = ColorDataManager.getColorData(getContext(), 9);
			historyTitle.setTextColor(Color.parseColor(colorPrimaryText));

			// The tag must be the TextView, since the else branch casts it back; any convertView
			// handed in has to come from this adapter.
			convertView.setTag(historyTitle);
		} else {

			historyTitle = (TextView) convertView.getTag();
		}

		// Only the text changes per row, so a recycled row keeps the colour it was inflated with.
		historyTitle.setText(getItem(position).title);

		return convertView;
	}
}
