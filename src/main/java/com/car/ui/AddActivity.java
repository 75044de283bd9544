/*
 * Collects text, and in posting mode an optional picture, and submits it to the server in one of
 * four modes chosen by the "mark" intent extra. onCreate reads the user id and mark, findView
 * adapts the title and picture controls to the mode, and a commit click opens a progress dialog
 * and starts addContent on a new thread. That thread stores the server reply in result and sends
 * the mark's number to mHandler, which on the main thread closes the dialog, reports success or
 * failure and may finish the activity. Picture selection goes through the camera or gallery and
 * onActivityResult, which leaves a Base64 copy in picStr for a post.
 */
package com.car.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.widget.RelativeLayout;

import com.car.model.HttpData;
import com.car.util.Cfg;
import com.car.util.CustomProgressDialog;
import com.car.util.ImageProcessor;
import com.car.util.MyToast;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 添加，发帖，添加评论，问问题，意见反馈
 */
public class AddActivity extends Activity {
	private Context mContext;
	private EditText mContent;
	private Button mBackBtn;// 返回键
	private Button mCommitBtn;// 提交
	private ImageView mTitleImg;// 标题图片
	/**
	 * Mode selector: "1" post, "2" comment, "3" question, "5" feedback; any other value leaves the
	 * title image unset, and addContent then starts no request and sends no message.
	 */
	private String mark;// 标记
	private RelativeLayout mAddPicture;// 添加图片
	private ImageView mPictureImg;// 照片
	private ImageView mDeletePictureImg;// 删除照片
	/**
	 * Raw bytes of the last gallery picture; the upload uses picStr instead.
	 */
	private byte[] mbyte;
	private String postsId;// 帖子id
	private CustomProgressDialog mCustomProgressDialog;// 对话框
	/**
	 * Written by the worker thread in addContent and read by mHandler after its message arrives;
	 * the handler treats "1" as success and "0" as failure.
	 */
	private String result;// 返回数据

	/**
	 * Only filled in posting mode, from the "cartypeid" extra.
	 */
	String cartypeid = "";
	String userId;
	Intent data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add);

		mContext = this;
		userId = Cfg.loadStr(mContext, "userid", "");
		data = getIntent();
		mark = data.getStringExtra("mark");

		findView();
		setListener();
	}

	private void findView() {
		mTitleImg = (ImageView) findViewById(R.id.titleimg);
		mTitleImg.setVisibility(View.VISIBLE);

		mBackBtn = (Button) findViewById(R.id.left);
		mBackBtn.setBackgroundResource(R.drawable.back_btn);
		mBackBtn.setVisibility(View.VISIBLE);

		mCommitBtn = (Button) findViewById(R.id.right1);
		mCommitBtn.setVisibility(View.VISIBLE);
		mCommitBtn.setBackgroundResource(R.drawable.commit_btn);

		mContent = (EditText) findViewById(R.id.feedback_etEdit);

		mAddPicture = (RelativeLayout) findViewById(R.id.addpicture);
		mPictureImg = (ImageView) findViewById(R.id.picture);
		mDeletePictureImg = (ImageView) findViewById(R.id.deletepicture);

		// Only posting mode shows the picture area, so only posts carry a picture; mode "2" also
		// needs the "posts_id" extra for addComment.
		if ("1".equals(mark)) {// 发帖
			mTitleImg.setBackgroundResource(R.drawable.ic_title_send_posts_img);
			mAddPicture.setVisibility(View.VISIBLE);
			mPictureImg.setVisibility(View.VISIBLE);
			cartypeid = data.getStringExtra("cartypeid");
		} else if ("2".equals(mark)) {// 添加评论
			postsId = data.getStringExtra("posts_id");
			mTitleImg.setBackgroundResource(R.drawable.ic_title_addcomment_img);
		} else if ("3".equals(mark)) {// 问问题
			mTitleImg.setBackgroundResource(R.drawable.ic_title_ask_a_question_img);
		} else if ("5".equals(mark)) {// 意见反馈
			mTitleImg.setBackgroundResource(R.drawable.ic_title_feedback_img);
		}
	}

	private void setListener() {
		mBackBtn.setOnClickListener(new mOnClickListener());
		mCommitBtn.setOnClickListener(new mOnClickListener());
		mAddPicture.setOnClickListener(new mOnClickListener());
		mDeletePictureImg.setOnClickListener(new mOnClickListener());
	}

	/**
	 * 点击事件
	 */
	private class mOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.left:
				finish();
				break;

			case R.id.addpicture:
				selectPicture();
				break;

			// Clearing picStr makes the next post go out without a picture.
			case R.id.deletepicture:
				mPictureImg.setImageBitmap(null);
				picStr = "";
				mDeletePictureImg.setVisibility(View.GONE);
				break;

			case R.id.right1:
				// Only an entirely empty text is rejected; whitespace-only content is still
				// submitted.
				if (!(("").equals(mContent.getText().toString()))) {
					showDiglog();
				} else {
					MyToast.showShort(mContext, R.string.input_content);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * The dialog is cancelable, so the user can close it while the request runs; the handler still
	 * calls dismiss when the reply arrives.
	 */
	private void showDiglog() {
		mCustomProgressDialog = new CustomProgressDialog(mContext);
		mCustomProgressDialog = CustomProgressDialog.createDialog(mContext);
		mCustomProgressDialog.setMessage("正在提交");
		mCustomProgressDialog.setCancelable(true);
		mCustomProgressDialog.show();
		addContent();
	}

	/**
	 * 添加内容
	 */
	private void addContent() {
		// The HTTP calls run off the main thread, and the text is read from the EditText inside
		// this worker thread at send time.
		new Thread(new Runnable() {
			@Override
			public void run() {
				if ("1".equals(mark)) {
					if (!"0".equals(cartypeid)) {
						result = HttpData.sendPosts(userId, mContent.getText().toString(), picStr, cartypeid);
					} else {
						result = HttpData.sendPosts(userId, mContent.getText().toString(), picStr, cartypeid);
					}
					// The message number equals the mark so the handler knows which mode answered;
					// the reply itself travels through the result field.
					Message msg = mHandler.obtainMessage(1);
					msg.sendToTarget();
				} else if ("2".equals(mark)) {
					result = HttpData.addComment(userId, postsId, mContent.getText().toString());
					Message msg = mHandler.obtainMessage(2);
					msg.sendToTarget();
				} else if ("3".equals(mark)) {
					result = HttpData.AskAQuestion(userId, mContent.getText().toString());
					Message msg = mHandler.obtainMessage(3);
					msg.sendToTarget();
				} else if ("5".equals(mark)) {
					result = HttpData.sendFeedBack(mContent.getText().toString());
					Message msg = mHandler.obtainMessage(5);
					msg.sendToTarget();
				}
			}
		}).start();
	}

	/**
	 * Runs on the main thread that created the activity. Any result other than "1" or "0", such as
	 * null, only closes the dialog and keeps the activity open.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:// 发帖
				mCustomProgressDialog.dismiss();
				if ("1".equals(result)) {
					MyToast.showDiglog(mContext, "提交成功", R.drawable.confirm_dialog_successful_icon);
					finish();
				} else if ("0".equals(result)) {
					MyToast.showDiglog(mContext, "提交失败", R.drawable.confirm_dialog_failure_icon);
				}
				break;

			case 2:// 添加评论
				mCustomProgressDialog.dismiss();
				if ("1".equals(result)) {
					MyToast.showDiglog(mContext, "提交成功", R.drawable.confirm_dialog_successful_icon);
					// Result codes tell the calling activity what changed: 2 after a comment, 6
					// after a question; posts and feedback finish without setting a code.
					setResult(2);
					finish();
				} else if ("0".equals(result)) {
					MyToast.showDiglog(mContext, "提交失败", R.drawable.confirm_dialog_failure_icon);
				}
				break;

			case 3:// 问问题
				mCustomProgressDialog.dismiss();
				if ("1".equals(result)) {
					MyToast.showDiglog(mContext, "问题提交成功", R.drawable.confirm_dialog_successful_icon);
					setResult(6);
					finish();
				} else if ("0".equals(result)) {
					MyToast.showDiglog(mContext, "问题提交失败", R.drawable.confirm_dialog_failure_icon);
				}
				break;

			case 5:// 意见反馈
				mCustomProgressDialog.dismiss();
				if ("1".equals(result)) {
					MyToast.showDiglog(mContext, "提交成功", R.drawable.confirm_dialog_successful_icon);
					finish();
				} else if ("0".equals(result)) {
					MyToast.showDiglog(mContext, "提交失败", R.drawable.confirm_dialog_failure_icon);
				}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Base64 form of the chosen picture, "" when none; sent only by sendPosts.
	 */
	String picStr = "";
	/**
	 * Holds the compressed picture shown in mPictureImg and encoded into picStr.
	 */
	SoftReference<Bitmap> softrefer;

	/**
	 * 选择图片
	 */
	private void selectPicture() {
		// Item 0 launches the camera with request code 0, item 1 the gallery picker with request
		// code 1; onActivityResult tells them apart by that code.
		final String[] items = new String[] { "相机", "相册" };
		new AlertDialog.Builder(mContext).setTitle("选择照片").setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				if (item == 0) {
					Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
					startActivityForResult(getImageByCamera, 0);
				} else {
					Intent getImage = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(getImage, 1);
				}
			}
		}).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		ContentResolver resolver = getContentResolver();
		// A null intent leaves the current picture and picStr unchanged.
		if (data != null) {
			if (requestCode == 1) {
				try {
					Uri originalUri = data.getData();
					// The gallery picture is read fully into mbyte and decoded into myBitmap,
					// while the shown and uploaded image is built separately from the file path
					// the media store reports.
					mbyte = readStream(resolver.openInputStream(Uri.parse(originalUri.toString())));
					myBitmap = getPicFromBytes(mbyte, null);
					String[] proj = { MediaStore.Images.Media.DATA };
					@SuppressWarnings("deprecation")
					Cursor cursor = managedQuery(originalUri, proj, null, null, null);
					// The DATA column gives the picture's file path, which ImageProcessor.compress
					// needs; moveToFirst expects the query to return at least one row.
					int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();
					String path = cursor.getString(column_index);
					softrefer = ImageProcessor.compress(0, path);
					mPictureImg.setImageBitmap(softrefer.get());
					picStr = ImageProcessor.encodeBitmapToBase64(softrefer.get());
					mDeletePictureImg.setVisibility(View.VISIBLE);
				} catch (Exception e) {
					System.out.println(e.getMessage());
				}
			} else if (requestCode == 0) {
				String sdStatus = Environment.getExternalStorageState();
				// The camera picture is only used when external storage is mounted, since it is
				// first written to a file there.
				if (sdStatus.equals(android.os.Environment.MEDIA_MOUNTED)) {
					Bundle bundle = data.getExtras();
					// The "data" extra holds the bitmap the camera returned, which is saved as a
					// JPEG at quality 100.
					Bitmap bitmap = (Bitmap) bundle.get("data");// 获取相机返回的数据，并转换为图片格式
					FileOutputStream fout = null;
					File file = new File("/sdcard/myImage/");
					file.mkdirs();
					SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
					Date date = new Date();
					String str = simpleDateFormat.format(date);
					// File names come from the current time to the second, so two pictures taken
					// within the same second write the same file.
					String filename = "/sdcard/myImage/" + str + ".jpg";
					try {
						fout = new FileOutputStream(filename);
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} finally {
						try {
							if (fout != null) {
								fout.flush();
								fout.close();
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
						if (data != null) {
							// The saved file is reloaded through ImageProcessor.compress so camera
							// and gallery pictures go through the same compression and Base64
							// step.
							softrefer = ImageProcessor.compress(0, filename);
							mPictureImg.setImageBitmap(softrefer.get());
							picStr = ImageProcessor.encodeBitmapToBase64(softrefer.get());
							mDeletePictureImg.setVisibility(View.VISIBLE);
						}
					}
				}
			}
		}
	}

	Bitmap myBitmap;

	/**
	 * 当byte-->bitmap时若Opts不为空,如此时需压缩则压缩宽高,解码后生成bitmap,否则里际生成bitmap
	 */
	public static Bitmap getPicFromBytes(byte[] bytes, BitmapFactory.Options opts) {
		// Returns null for null bytes; with opts the decode honours those options, such as a
		// sample size, otherwise it uses the defaults.
		if (bytes != null)
			if (opts != null) {
				return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
			} else {
				return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			}
		return null;
	}

	/**
	 * 输入流-->byte[]
	 */
	public static byte[] readStream(InputStream inStream) throws Exception {
		// The stream is read in 1024-byte chunks. For example, 2500 bytes arrive as 1024, 1024 and
		// 452. The input stream is closed here too, also when a read fails.
		byte[] buffer = new byte[1024];
		int len = -1;
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		try {
			while ((len = inStream.read(buffer)) != -1) {
				outStream.write(buffer, 0, len);
			}
		} finally {
			inStream.close();
		}
		// The whole stream ends up in memory at once, first in outStream and then in this copied
		// array.
		byte[] data = outStream.toByteArray();
		outStream.close();
		return data;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reports the activity's start and end to the Umeng analytics agent, paired with the
		// onPause call below.
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
