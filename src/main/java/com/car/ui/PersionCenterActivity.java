/*
 * Shows the signed-in user's profile (id number, nickname, two counts and head picture) and lets
 * the user edit the nickname and replace the picture. The profile comes from the launching
 * intent's "user" extra, or from a background HttpData.getUserInfo call when the "mark" extra is
 * "1". Worker threads never touch views. They store their reply in userinfos or result and post a
 * message, and mUIHandler applies it on the UI thread. Picking a picture chains three activity
 * results: the gallery (1) or camera (2) result feeds a crop request (3), whose bitmap is shown,
 * Base64-encoded, saved and uploaded.
 */
package com.car.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.car.entity.UserInfo;
import com.car.image.AsyncImageLoader;
import com.car.model.HttpData;
import com.car.util.Base64Coder;
import com.car.util.BitmapUtil;
import com.car.util.Cfg;
import com.car.util.CustomProgressDialog;
import com.car.util.MyToast;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PersionCenterActivity extends Activity {
	
	private CustomProgressDialog mCustomProgressDialog;
	private ImageView mTitleImg;
	private Button mBackBtn,mEditBtn,mUnLoginBtn;
	private RelativeLayout mPosts,mComment,replyProblem,unreplyProblem,favoritesproblem,mAttention;
	private EditText mNickName;
	private TextView mUserName,mReturnNo,mUnReturnNo;
	private ImageView mUserIcon;
	private ProgressBar bar;
	private Context mContext;
	/**
	 * Message code for a finished profile load; it is kept distinct from UPDATE_NICKNAME (0) and
	 * UPDATE_ICON (1) because all three share mUIHandler's switch.
	 */
	protected static final int LOAD_USERINFO = 3;
	/**
	 * userid is loaded from Cfg and is "" when nobody is signed in. result is written by both
	 * update threads and read by the handler, where "1" counts as success.
	 */
	String userid,result;
	private static final int UPDATE_NICKNAME = 0;
	private static final int UPDATE_ICON = 1;
	/**
	 * Toggles the edit button between entering edit mode and confirming the new nickname.
	 */
	private boolean isEdit = false;
	private List<UserInfo> userinfos = new ArrayList<UserInfo>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.persion_center);
		mContext = this;
		// The unlogin button writes "" back under this same key, which is how signing out is
		// recorded.
		userid = Cfg.loadStr(mContext, "userid", "");
		Intent data = getIntent();
		findView();
		setListener();
		if(data != null){
			// A "mark" of "1" means the profile is fetched from the server, with the progress bar
			// shown until LOAD_USERINFO arrives. Any other value expects a UserInfo under "user".
			String mark = data.getExtras().getString("mark");
			if("1".equals(mark)){
				bar.setVisibility(View.VISIBLE);
				loadUserInfo(userid);
			}else{
				UserInfo info = (UserInfo) data.getExtras().get("user");
				if(info != null){
					mUserName.setText(info.getIdnumber());
					mNickName.setText(info.getNickname());
					mReturnNo.setText(info.getReturnno());
					mUnReturnNo.setText(info.getUnreturnno());
					AsyncImageLoader asyncImageLoader = new AsyncImageLoader();  
		    		// A non-null return is used as the background right away. The callback sets
		    		// the image drawable whenever the loader invokes it, and a null return falls
		    		// back to the default head background.
		    		Drawable cachedImage = asyncImageLoader.loadDrawable(info.getHeadpic(), mUserIcon,new AsyncImageLoader.ImageCallback() {  
		    	    public void imageLoaded(Drawable imageDrawable, ImageView imageView,  
		    	        String imageUrl) {  
		    	        	imageView.setImageDrawable(imageDrawable);
		    	    }  
		        	});
		    		if (cachedImage == null){  
		    			mUserIcon.setBackgroundResource(R.drawable.ic_head_bg);
		        	}else
		        		mUserIcon.setBackgroundDrawable(cachedImage);
				}
			}
		}
	}
	
	
	
	private void findView(){
		
		mBackBtn = (Button)findViewById(R.id.left);
		mBackBtn.setVisibility(View.VISIBLE);
		mBackBtn.setBackgroundResource(R.drawable.back_btn);
		
		mTitleImg = (ImageView)findViewById(R.id.titleimg);
		mTitleImg.setVisibility(View.VISIBLE);
		mTitleImg.setBackgroundResource(R.drawable.ic_title_persioncenter_img);
		
		mUserIcon = (ImageView)findViewById(R.id.usericon);
		mNickName = (EditText)findViewById(R.id.nickname);
		mUserName = (TextView)findViewById(R.id.username);
		mReturnNo = (TextView)findViewById(R.id.returnno);
		mUnReturnNo = (TextView)findViewById(R.id.unreturnno);
		mEditBtn = (Button)findViewById(R.id.edit);
		mPosts = (RelativeLayout)findViewById(R.id.mposts);
		mComment = (RelativeLayout)findViewById(R.id.mycomment);
		replyProblem = (RelativeLayout)findViewById(R.id.replyproblem);
		unreplyProblem = (RelativeLayout)findViewById(R.id.unreplyproblem);
		mUnLoginBtn = (Button)findViewById(R.id.unlogin);
		favoritesproblem = (RelativeLayout)findViewById(R.id.favoritesproblem);
		bar = (ProgressBar)findViewById(R.id.right2);
		// The nickname field stays read-only until the edit button is pressed.
		mNickName.setEnabled(false);
		mAttention = (RelativeLayout)findViewById(R.id.myattention);
	}
	private void setListener(){
		
		mBackBtn.setOnClickListener(new mOnClickListener());
		mEditBtn.setOnClickListener(new mOnClickListener());
		mUserIcon.setOnClickListener(new mOnClickListener());
		mPosts.setOnClickListener(new mOnClickListener());
		mComment.setOnClickListener(new mOnClickListener());
		mUnLoginBtn.setOnClickListener(new mOnClickListener());
		replyProblem.setOnClickListener(new mOnClickListener());
		unreplyProblem.setOnClickListener(new mOnClickListener());
		favoritesproblem.setOnClickListener(new mOnClickListener());
		mAttention.setOnClickListener(new mOnClickListener());
		
	}
	private class mOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			
			
			switch (v.getId()) {
			case R.id.left:
				finish();
				break;
			case R.id.usericon:
				ShowPickDialog();
				break;
			case R.id.edit:
				// The first press enables the field and moves the cursor to the end of the text.
				// The second press, with non-empty text, locks the field again, shows the progress
				// dialog and starts the upload. With empty text it only shows a toast and stays in
				// edit mode.
				if(isEdit == false){
					isEdit = true;
					mNickName.setEnabled(true);
					mNickName.setSelection(mNickName.getText().toString().length());
					mEditBtn.setBackgroundResource(R.drawable.ic_comfirm_update);
				}else{
					if(!"".equals(mNickName.getText().toString())){
						isEdit = false;
						mNickName.setEnabled(false);
						mEditBtn.setBackgroundResource(R.drawable.ic_update);
						showDiglog("正在修改,请稍等");
						updateUserNickName();
					}else{
						MyToast.showShort(mContext, "请填写您的昵称");
					}
				}
				break;
			case R.id.mposts:
				Intent intent = new Intent(mContext,MyPostsActivity.class);
				startActivity(intent);
				break;
			case R.id.mycomment:
				Intent intent1 = new Intent(mContext,MyCommentActivity.class);
				startActivity(intent1);
				break;
			case R.id.unlogin:
				// Signing out only clears the stored userid before closing this screen.
				Cfg.saveStr(mContext, "userid", "");
				finish();
				break;
			case R.id.replyproblem:
				Intent intent3 = new Intent(mContext,ReplyProblemActivity.class);
				// The "problem" extra picks which list ReplyProblemActivity shows: "1" here, "2"
				// for unreplyproblem and "3" for favoritesproblem.
				intent3.putExtra("problem", "1");
				startActivity(intent3);
				break;
			
			case R.id.favoritesproblem:
				Intent intent2 = new Intent(mContext,ReplyProblemActivity.class);
				intent2.putExtra("problem", "3");
				startActivity(intent2);
				break;	
			case R.id.unreplyproblem:
				Intent intent4 = new Intent(mContext,ReplyProblemActivity.class);
				intent4.putExtra("problem", "2");
				startActivity(intent4);
				break;	
			case R.id.myattention:
				Intent intent5 = new Intent(mContext,AreaActivity.class);
				intent5.putExtra("mark", "1");
				startActivity(intent5);
				break;
			default:
				break;
			}
		}
	
	}
	
	private void showDiglog(String info){
		
		mCustomProgressDialog = new CustomProgressDialog(mContext);
		// The instance from the constructor is replaced by the one createDialog returns. This is
		// the dialog the handler dismisses once an update reply arrives.
		mCustomProgressDialog = CustomProgressDialog.createDialog(mContext);
		mCustomProgressDialog.setMessage(info);
		mCustomProgressDialog.setCancelable(true);
		mCustomProgressDialog.show();
	}
	
	
	//请求登录信息
	private void loadUserInfo(final String userId){

		new Thread(new Runnable(){

			public void run() {

				// userinfos is replaced on the worker thread, and the handler reads it only after
				// this message is delivered.
				userinfos = HttpData.getUserInfo(userId);
				Message msg = mUIHandler.obtainMessage(LOAD_USERINFO);
				msg.sendToTarget();
			}

		}).start();


	}
	Handler mUIHandler = new Handler(){


	public void handleMessage(Message msg) {

		switch (msg.what) {
		case UPDATE_NICKNAME:
			if ("1".equals(result)) {
				MyToast.showDiglog(mContext, "修改成功", R.drawable.confirm_dialog_successful_icon);
				// The new nickname is saved to Cfg only when the server answers "1", so a failed
				// update leaves the stored value unchanged.
				Cfg.saveStr(mContext, "nickname", mNickName.getText().toString());
			} else {
				MyToast.showDiglog(mContext, "修改失败", R.drawable.confirm_dialog_failure_icon);
			}
			mCustomProgressDialog.dismiss();
			break;
		case UPDATE_ICON:
			if ("1".equals(result)) {
				MyToast.showDiglog(mContext, "头像上传成功", R.drawable.confirm_dialog_successful_icon);
			} else {
				MyToast.showDiglog(mContext, "头像上传失败", R.drawable.confirm_dialog_failure_icon);
			}
			mCustomProgressDialog.dismiss();
			break;
		case LOAD_USERINFO:
			
			// Only the first element is shown. A null list leaves the fields as they were, but the
			// progress bar is hidden either way.
			if(userinfos != null){
				mUserName.setText(userinfos.get(0).getIdnumber());
				mNickName.setText(userinfos.get(0).getNickname());
				mReturnNo.setText(userinfos.get(0).getReturnno());
				mUnReturnNo.setText(userinfos.get(0).getUnreturnno());
				AsyncImageLoader asyncImageLoader = new AsyncImageLoader();  
	    		Drawable cachedImage = asyncImageLoader.loadDrawable(userinfos.get(0).getHeadpic(), mUserIcon,new AsyncImageLoader.ImageCallback() {  
	    	    public void imageLoaded(Drawable imageDrawable, ImageView imageView,  
	    	        String imageUrl) {  
	    	        	imageView.setImageDrawable(imageDrawable);
	    	    }  
	        	});
	    		if (cachedImage == null){  
	    			mUserIcon.setBackgroundResource(R.drawable.ic_head_bg);
	        	}else
	        		mUserIcon.setBackgroundDrawable(cachedImage);
			}
			bar.setVisibility(View.GONE);
			break;
			
			default:
				break;
		
		}
	}
	};
	
	private void updateUserNickName() {
		new Thread(new Runnable() {
			public void run() {
				// The nickname text is read on the worker thread, after the field was locked by
				// the confirm click.
				result = HttpData.updateUserNickName(userid,
						mNickName.getText().toString());
				Message msg = mUIHandler.obtainMessage(UPDATE_NICKNAME);
				msg.sendToTarget();
			}
		}).start();
	}
	
	private void updateUserIocn(final String head) {
		
		new Thread(new Runnable() {
			public void run() {
				result = HttpData.updateUserIcon(userid,
						head);
				Message msg = mUIHandler.obtainMessage(UPDATE_ICON);
				msg.sendToTarget();
			}
		}).start();
	}

	

private void ShowPickDialog() {
	// The negative button opens the gallery with request code 1. The positive button opens the
	// camera with request code 2, telling it to write to wenda.jpg on external storage.
	new AlertDialog.Builder(this).setTitle("设置头像...")
			.setNegativeButton("相册", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					Intent intent = new Intent(Intent.ACTION_PICK, null);
					intent.setDataAndType(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							"image/*");
					startActivityForResult(intent, 1);
				}
			})
			.setPositiveButton("拍照", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
					Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
							Environment.getExternalStorageDirectory(),
							"wenda.jpg")));
					startActivityForResult(intent, 2);
				}
			}).show();
}

@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	// Request codes 1 and 2 both lead to startPhotoZoom, and 3 is the crop result built in
	// startPhotoZoom.
	switch (requestCode) {
	case 1:
		if (data != null)
			startPhotoZoom(data.getData());
		break;
	case 2:
		// With EXTRA_OUTPUT set, the camera's photo is read from the file it was told to write
		// rather than from data, and only when the result is RESULT_OK.
		File temp = new File(Environment.getExternalStorageDirectory() + "/wenda.jpg");
		if (resultCode == RESULT_OK)
			startPhotoZoom(Uri.fromFile(temp));
		break;
	case 3:
		if (data != null)
			setPicToView(data);
		break;

	default:
		break;
	}
	super.onActivityResult(requestCode, resultCode, data);
}

public void startPhotoZoom(Uri uri) {
	// Requests a square crop (aspectX and aspectY both 1) scaled to 102 by 103 pixels. With
	// return-data true, the bitmap arrives in the result extras under "data", which setPicToView
	// reads.
	Intent intent = new Intent("com.android.camera.action.CROP");
	intent.setDataAndType(uri, "image/*");
	intent.putExtra("crop", "true");
	intent.putExtra("aspectX", 1);
	intent.putExtra("aspectY", 1);
	intent.putExtra("outputX", 102);
	intent.putExtra("outputY", 103);
	intent.putExtra("return-data", true);
	startActivityForResult(intent, 3);
}

private void setPicToView(Intent picdata) {
	Bundle extras = picdata.getExtras();
	if (extras != null) {
		Bitmap photo = extras.getParcelable("data");
		// Only the rounded copy from BitmapUtil.fillet is displayed. The unrounded photo is
		// compressed as JPEG at quality 60, Base64-encoded, stored under "user_head" and sent by
		// updateUserIocn.
		Bitmap bitmap = BitmapUtil
				.fillet(photo, 5);
		mUserIcon.setImageBitmap(bitmap);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		photo.compress(Bitmap.CompressFormat.JPEG, 60, baos);
		byte[] b = baos.toByteArray();
		String tp = new String(Base64Coder.encodeLines(b));
		Cfg.saveStr(mContext, "user_head", tp);
		showDiglog("头像正在上传，请稍等");
		updateUserIocn(tp);
	}
}
@Override
public void onResume() {
	super.onResume();
	// Starts the analytics session for this screen, paired with the onPause call below.
	MobclickAgent.onResume(this);
}
@Override
public void onPause() {
	super.onPause();
	MobclickAgent.onPause(this);
}
}
