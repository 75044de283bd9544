/*
 * Binds Phone entries to rows showing a name and a number, keeping a ViewHolder in each row's tag
 * to skip repeated lookups. The given context starts the dial intent, and addPhone grows the same
 * list the adapter reads from.
 */
package com.car.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.car.entity.Phone;
import com.car.ui.R;

import java.util.List;

/**
 * Rows of name and number; tapping a row opens the dialer on its number.
 */
public class PhoneAdapter extends BaseAdapter {
	private List<Phone> phones;
	/**
	 * Used only to start the dialer; unlike BrandAdapter, no cast to Activity is made.
	 */
	private Context mContext;
	LayoutInflater inflater;
	public PhoneAdapter(Context context,List<Phone> phones){
		this.mContext = context;
		this.phones = phones;
		inflater = LayoutInflater.from(context);
	}
	public int getCount() {
		return phones.size();
	}

	public Object getItem(int position) {
		return phones.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.phone_item, null);
			viewHolder = new ViewHolder();
			viewHolder.mName = (TextView) convertView.findViewById(R.id.phone_name);
			viewHolder.mTel = (TextView) convertView.findViewById(R.id.phone_tel);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.mName.setText(phones.get(position).getName());
		viewHolder.mTel.setText(phones.get(position).getTel());
		// Replaced on each bind so the click dials the number of the row now shown.
		convertView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// ACTION_DIAL only fills in the dialer; placing the call is left to the user.
				Intent intent = new Intent(Intent.ACTION_DIAL,
						Uri.parse("tel:" + phones.get(position).getTel()));
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}
	/**
	 * Appends without notifying; the caller must call notifyDataSetChanged.
	 */
	public List<Phone> addPhone(Phone phone) {
		// Adds to the list passed to the constructor, so the caller's list grows too, and that
		// same list is returned.
		phones.add(phone);
		return phones;
	}
	static class ViewHolder {
		private TextView mName;
		private TextView mTel;
	}
}
