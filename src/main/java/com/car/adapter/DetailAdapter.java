/*
 * Shows DetailEntity rows by inflating, for each row, the layout id the entity carries and writing
 * the entity's text into that layout's saytext view. A new view is inflated on every call.
 */
package com.car.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.car.entity.DetailEntity;
import com.car.ui.R;

import java.util.List;

/**
 * Chat bubbles of the voice Q&A; each row inflates its entity's own layout and shows the text
 * in its "saytext" view.
 */
public class DetailAdapter extends BaseAdapter {
	private List<DetailEntity> entities;
	LayoutInflater inflater;
	public DetailAdapter(Context context,List<DetailEntity> entities){
		this.entities = entities;
		inflater = LayoutInflater.from(context);
	}
	public int getCount() {
		return entities.size();
	}

	public Object getItem(int position) {
		return entities.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are not recycled, since two rows may use different layouts.
		DetailEntity entity = entities.get(position);
		// Every layout id an entity carries must contain a view with id saytext, or findViewById
		// returns null and the next line throws.
		convertView = inflater.inflate(entity.getLayoutID(), null);
		((TextView) convertView.findViewById(R.id.saytext)).setText(entity.getText());
		return convertView;
	}
}
