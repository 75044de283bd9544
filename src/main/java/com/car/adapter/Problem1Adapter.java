/*
 * Binds Problem1 items to single-text rows and, on a tap, starts AreaProblemDetailActivity with
 * the tapped item. Rows are recycled through a ViewHolder in the tag, and addProblem appends to
 * the very list the adapter shows.
 */
package com.car.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.car.entity.Problem1;
import com.car.ui.AreaProblemDetailActivity;
import com.car.ui.R;

import java.util.List;

/**
 * Text rows for a car type's problems; tapping a row opens its page under extra "problem".
 */
public class Problem1Adapter extends BaseAdapter {
	private List<Problem1> problems;
	/**
	 * Used only to start the detail screen; no Activity cast is made.
	 */
	private Context mContext;
	LayoutInflater inflater;
	public Problem1Adapter(Context context,List<Problem1> problems){
		this.mContext = context;
		this.problems = problems;
		inflater = LayoutInflater.from(context);
	}
	public int getCount() {
		return problems.size();
	}

	public Object getItem(int position) {
		return problems.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.problem1_item, null);
			viewHolder = new ViewHolder();
			viewHolder.mText = (TextView) convertView.findViewById(R.id.problem1_text);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.mText.setText(problems.get(position).getText());
		// Bound again on each call so the tap sends the item at this row's current position.
		convertView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(mContext, AreaProblemDetailActivity.class);
				// Problem1 is Serializable, so the whole item, url included, rides in the intent.
				intent.putExtra("problem", problems.get(position));
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}
	/**
	 * Appends without notifying; the caller must call notifyDataSetChanged.
	 */
	public List<Problem1> addProblem(Problem1 problem) {
		// Mutates the constructor's list and returns it; adding an item twice makes it appear
		// twice.
		problems.add(problem);
		return problems;
	}
	static class ViewHolder {
		private TextView mText;
	}
}
