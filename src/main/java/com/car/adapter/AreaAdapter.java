/*
 * Fills a list of car-type rows, each with a brand icon, a name and three buttons, and runs the
 * follow and unfollow requests those buttons start. getView binds one CarType from the shared
 * cartypes list into a recycled row, asks AsyncImageLoader for the icon and sets listeners that
 * open ProblemActivity, BBSActivity or LoginActivity or start a request. The mark string given to
 * the constructor decides for the whole adapter whether the middle button follows or unfollows.
 * Each request runs on its own thread and posts its reply to handler, which updates the tapped
 * button and shows a toast; after a successful unfollow it also removes the car type and refreshes
 * the list.
 */
package com.car.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.car.entity.CarType;
import com.car.image.AsyncImageLoader;
import com.car.model.HttpData;
import com.car.ui.BBSActivity;
import com.car.ui.LoginActivity;
import com.car.ui.ProblemActivity;
import com.car.ui.R;
import com.car.util.BitmapUtil;
import com.car.util.Cfg;
import com.car.util.MyToast;

import java.util.ArrayList;
import java.util.List;

public class AreaAdapter extends BaseAdapter {
	/**
	 * Holds the very list passed to the constructor, so addCarType and the handler's removals
	 * change the caller's list too.
	 */
	private List<CarType> cartypes = new ArrayList<CarType>();
	private Context mContext;
	AsyncImageLoader asyncImageLoader;
	LayoutInflater inflater;
	ViewHolder viewHolder;
	/**
	 * Only the exact string "1" puts the adapter in unfollow mode; any other value, null included,
	 * means follow mode.
	 */
	String mark;
	public AreaAdapter(Context context,List<CarType> cartypes,String mark){
		this.mContext = context;
		this.cartypes = cartypes;
		this.mark = mark;
		asyncImageLoader = new AsyncImageLoader();
		inflater = LayoutInflater.from(context);
	}
	public int getCount() {					
		return cartypes.size();
	}

	public Object getItem(int position) {		
		return cartypes.get(position);
	}

	public long getItemId(int position) {		
		return position;
	}
	int posi;
	/**
	 * Reuses convertView when one is passed in and takes its child views from the ViewHolder in
	 * its tag instead of inflating again; all row state, listeners included, is then reset for
	 * this position.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		posi = position;
		if (convertView == null) {			
			convertView = inflater.inflate(R.layout.area_item,null);		
			viewHolder = new ViewHolder();
			viewHolder.mBrandIcon = (ImageView) convertView.findViewById(R.id.brandicon);
			viewHolder.mBrandName = (TextView) convertView.findViewById(R.id.brandname);
			viewHolder.mProblemCenterBtn = (Button) convertView.findViewById(R.id.problem_center);
			viewHolder.mAttentionBtn = (Button) convertView.findViewById(R.id.attention);
			viewHolder.mCarTypeAreaBtn = (Button) convertView.findViewById(R.id.cartypearea);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}	
		// The background and the enabled state are set on every bind because a recycled row keeps
		// whatever the handler left on it.
		if("1".equals(mark))
		viewHolder.mAttentionBtn.setBackgroundResource(R.drawable.ic_cancel_attention);
		else
			viewHolder.mAttentionBtn.setBackgroundResource(R.drawable.ic_add_attention);
		viewHolder.mAttentionBtn.setEnabled(true);
		// The return value is used at once: null leaves the placeholder background on the icon,
		// and the callback, when the loader calls it, sets the drawable as given, without the
		// rounding a returned drawable gets below.
		Drawable cachedImage = asyncImageLoader.loadDrawable(cartypes.get(position).getLogo(),
				viewHolder.mBrandIcon, new AsyncImageLoader.ImageCallback() {
					public void imageLoaded(Drawable imageDrawable,
							ImageView imageView, String imageUrl) {
						imageView.setImageDrawable(imageDrawable);
					}
				});
		if (cachedImage == null) {
			viewHolder.mBrandIcon.setBackgroundResource(R.drawable.ic_brandicon_bg);
		} else {
            // The cast needs the returned drawable to be a BitmapDrawable; any other kind throws
            // ClassCastException here.
            BitmapDrawable bd = (BitmapDrawable) cachedImage; 
            Bitmap bm = bd.getBitmap();
			viewHolder.mBrandIcon.setImageBitmap(BitmapUtil.fillet(bm, 50));
		}
		viewHolder.mBrandName.setText(cartypes.get(position).getItemname());
		
		// Listeners are set again on each bind so a recycled row acts on its new position, not the
		// one it showed before.
		viewHolder.mProblemCenterBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(mContext, ProblemActivity.class);
				intent.putExtra("problem_id", cartypes.get(position));
				mContext.startActivity(intent);
			}
		});
		viewHolder.mAttentionBtn.setOnClickListener(new View.OnClickListener(){

			// A userid equal to the empty default sends the user to LoginActivity; otherwise mark
			// picks cancelAttention or addAttention for this position.
			public void onClick(View v) {
				if("1".equals(mark)){
					if(!"".equals(Cfg.loadStr(mContext, "userid", ""))){
						cancelAttention(position, v);
					}else{
						Intent intent = new Intent(mContext,LoginActivity.class);
						mContext.startActivity(intent);
					}
				}else{
					if(!"".equals(Cfg.loadStr(mContext, "userid", ""))){
							addAttention(position, v);
					}else{
						Intent intent = new Intent(mContext,LoginActivity.class);
						mContext.startActivity(intent);
				    }
				   }
			}
			
		});
		viewHolder.mCarTypeAreaBtn.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				Intent i = new Intent(mContext,BBSActivity.class);
				i.putExtra("cartype_id", cartypes.get(position).getId());
				i.putExtra("cartype_name", cartypes.get(position).getCommentname());
				mContext.startActivity(i);
			}
			
		});
		return convertView;
	}
	/**
	 * The network call runs on a new thread; its result string and the tapped button reach the
	 * handler as message 1.
	 */
	private void addAttention(final int position, final View button) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = HttpData.addAttention(cartypes.get(position).getId(),Cfg.loadStr(mContext, "userid", ""));
				Message msg = handler.obtainMessage(1);
				msg.obj = new Object[] {result, button};
				msg.sendToTarget();
			}
		}).start();
	}
	/**
	 * Message 3 carries the tapped car type and button so the handler can drop that car type when
	 * the unfollow succeeds, even after an earlier removal has shifted the rows.
	 */
	private void cancelAttention(final int position, final View button) {
		final CarType carType = cartypes.get(position);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = HttpData.cancelAttention(carType.getId(),Cfg.loadStr(mContext, "userid", ""));
				Message msg = handler.obtainMessage(3);
				msg.obj = new Object[] {result, carType, button};
				msg.sendToTarget();
			}
		}).start();
	}
	/**
	 * A Handler built with no looper argument binds to the thread that creates the adapter, so
	 * every view change and toast below runs there, not on the worker threads.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Replies: "1" disables the button and shows the followed icon, "0" reports failure,
			// "2" reports already followed; any other reply, null included, changes nothing.
			case 1:
				Object[] follow = (Object[]) msg.obj;
				String resu = (String) follow[0];
				if("1".equals(resu)){
					((View) follow[1]).setEnabled(false);
					((View) follow[1]).setBackgroundResource(R.drawable.ic_already_attention);
					MyToast.showDiglog(mContext, "关注成功",
							R.drawable.confirm_dialog_successful_icon);
				}else if("0".equals(resu)){
					MyToast.showDiglog(mContext, "关注失败",
							R.drawable.confirm_dialog_failure_icon);
				}else if("2".equals(resu)){
					MyToast.showDiglog(mContext, "已关注",
							R.drawable.confirm_dialog_already_icon);
				}
				break;
			case 3:
				Object[] cancel = (Object[]) msg.obj;
				String result = (String) cancel[0];
				// cancel[1] is typed Object, so remove(Object) is chosen over remove(int); it
				// drops the first element equal to the stored car type and leaves the list as it
				// is if none matches.
				if("1".equals(result)){
					// Removes the tapped car type and then refreshes so the list stops showing its row.
					cartypes.remove(cancel[1]);
					notifyDataSetChanged();
					((View) cancel[2]).setEnabled(false);
					((View) cancel[2]).setBackgroundResource(R.drawable.ic_add_attention);
					MyToast.showDiglog(mContext, "取消关注成功",
							R.drawable.confirm_dialog_successful_icon);
				}else if("0".equals(result)){
					MyToast.showDiglog(mContext, "取消关注失败",
							R.drawable.confirm_dialog_failure_icon);
				}
				break;
			}
		};
	};
	/**
	 * Appends to the shared list and returns it without calling notifyDataSetChanged, so the new
	 * row shows only after the caller refreshes.
	 */
	public List<CarType> addCarType(CarType carType) {
		cartypes.add(carType);
		return cartypes;
	}
	 /**
	  * Child views of one inflated row, kept in its tag so findViewById runs once per row.
	  */
	 static class ViewHolder {
		private ImageView mBrandIcon; 
		private TextView mBrandName;
		private Button mProblemCenterBtn;
		private Button mAttentionBtn;
		private Button mCarTypeAreaBtn;
	}
}
