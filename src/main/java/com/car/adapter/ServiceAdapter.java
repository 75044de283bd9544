/*
 * Binds Service items to single-text rows, recycling views through a ViewHolder kept in each row's
 * tag. It sets no click listener, so taps reach only the ListView's item click listener.
 */
package com.car.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.car.entity.Service;
import com.car.ui.R;

import java.util.List;

/**
 * Text rows for services; taps are left to the list's item click listener.
 */
public class ServiceAdapter extends BaseAdapter {
	private List<Service> services;
	LayoutInflater inflater;
	public ServiceAdapter(Context context,List<Service> services){
		this.services = services;
		inflater = LayoutInflater.from(context);
	}
	public int getCount() {
		return services.size();
	}

	public Object getItem(int position) {
		return services.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
	/**
	 * position is not final here because no listener captures it.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.service_item, null);
			viewHolder = new ViewHolder();
			viewHolder.mText = (TextView) convertView.findViewById(R.id.service_text);
			// The tag lets a recycled row reuse its TextView without another lookup.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.mText.setText(services.get(position).getText());
		return convertView;
	}
	static class ViewHolder {
		private TextView mText;
	}
}
