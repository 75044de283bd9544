/*
 * Binds a list of Brand objects to grid cells that show a logo and a name, reusing cell views
 * through a ViewHolder kept in each view's tag. Logos come from an AsyncImageLoader owned by this
 * adapter, so its cache lives exactly as long as the adapter does. The context given must be an
 * Activity, because a tap casts it to set the result and finish.
 */
package com.car.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.car.entity.Brand;
import com.car.image.AsyncImageLoader;
import com.car.ui.R;

import java.util.List;

/**
 * Grid cells for brands; tapping a cell hands the brand's text back to the caller as result 2,
 * extra "brand_id", and finishes the host activity.
 */
public class BrandAdapter extends BaseAdapter {
	/**
	 * The caller's list itself, not a copy; changes to it appear after notifyDataSetChanged.
	 */
	private List<Brand> brands;
	private Context mContext;
	AsyncImageLoader asyncImageLoader;
	LayoutInflater inflater;
	public BrandAdapter(Context context,List<Brand> brands){
		this.mContext = context;
		this.brands = brands;
		// One loader per adapter, so two adapters never share cached logos.
		asyncImageLoader = new AsyncImageLoader();
		inflater = LayoutInflater.from(context);
	}
	public int getCount() {
		return brands.size();
	}

	public Object getItem(int position) {
		return brands.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.brand_item, null);
			viewHolder = new ViewHolder();
			viewHolder.mLogo = (ImageView) convertView.findViewById(R.id.brand_logo);
			viewHolder.mText = (TextView) convertView.findViewById(R.id.brand_text);
			// Stored so that a recycled view skips the findViewById lookups.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// On a cache miss the placeholder shows until the callback sets the loaded logo.
		Drawable cachedImage = asyncImageLoader.loadDrawable(brands.get(position).getLogo(),
				viewHolder.mLogo, new AsyncImageLoader.ImageCallback() {
					public void imageLoaded(Drawable imageDrawable,
							ImageView imageView, String imageUrl) {
						imageView.setImageDrawable(imageDrawable);
					}
				});
		// Also null for a brand whose logo is null or empty; no fetch starts then, so the
		// placeholder stays for good.
		if (cachedImage == null) {
			viewHolder.mLogo.setImageResource(R.drawable.ic_default_img);
		} else {
			viewHolder.mLogo.setImageDrawable(cachedImage);
		}
		viewHolder.mText.setText(brands.get(position).getText());
		// Set again on every bind so the click reads this row's current position, not the one the
		// recycled view first showed.
		convertView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent data = new Intent();
				data.putExtra("brand_id", brands.get(position).getText());
				((Activity) mContext).setResult(2, data);
				((Activity) mContext).finish();
			}
		});
		return convertView;
	}
	static class ViewHolder {
		private ImageView mLogo;
		private TextView mText;
	}
}
