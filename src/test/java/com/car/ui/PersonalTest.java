/*
 * Drives the personal-center screens end to end with Robolectric. Each test registers or picks a
 * user, stores its id under the "userid" preference that the screens read, and opens an activity
 * with the extras it expects. It then checks both the views and the server's own replies. Server
 * state is set up and checked through Ui.reply key-value pairs, so tests create their own rows
 * with unique text instead of relying on an empty server. Helpers row and rows look through the
 * list's header wrapper to the data, and delete drives the long-press dialog. Tests that switch
 * the network or server off restore them in finally blocks.
 */
package com.car.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.car.constant.FinalConstant;
import com.car.entity.Posts;
import com.car.entity.Problem;
import com.car.entity.UserInfo;
import com.car.model.HttpData;
import com.car.server.QaServer;
import com.car.util.Cfg;
import com.google.gson.Gson;

import java.time.Duration;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 19–23: personal center, my posts, my comments, my questions, my answer. */
@RunWith(RobolectricTestRunner.class)
public class PersonalTest {
	/**
	 * The Robolectric application, passed to Cfg so the screens read the same preferences the test
	 * writes.
	 */
	private final Context ctx = RuntimeEnvironment.getApplication();
	/**
	 * Set by login to the user's unique idnumber; assertions compare the username view against it.
	 */
	private String name;

	/**
	 * Reads one string field from a JSON reply; a missing key or malformed reply becomes an
	 * unchecked exception, so callers need no throws clause.
	 */
	private static String get(String json, String key) {
		try {
			return new JSONObject(json).getString(key);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Registers and logs in a fresh user and stores its id as the login screen does. */
	private String login() {
		// System.nanoTime makes every idnumber distinct, so sign never meets a user left by an
		// earlier test on the same server.
		name = "t5" + System.nanoTime() + "@example.com";
		Ui.reply("cmd", "sign", "idnumber", name, "nickname", "新车友", "mark", "1", "pass", "123456");
		// The login reply carries the new id under "userid"; saving it next is what makes the
		// screens treat this user as signed in.
		String id = get(Ui.reply("cmd", "login", "idnumber", name, "pass", "123456"), "userid");
		Cfg.saveStr(ctx, "userid", id);
		return id;
	}

	/**
	 * The aboutuser reply's data field is itself a JSON array string, so it is parsed a second
	 * time and the key is read from its first element.
	 */
	private static String about(String id, String key) throws Exception {
		return new org.json.JSONArray(get(Ui.reply("cmd", "aboutuser", "userid", id), "data")).getJSONObject(0).getString(key);
	}

	/** The shown row at pos of the screen's list, once the list has loaded. */
	private static View row(Activity a, int pos) {
		ListView l = a.findViewById(R.id.listview);
		// First waits for the adapter to hold enough data items, then for the ListView to lay out
		// enough children; the child count alone would also count header views.
		Ui.until(() -> rows(a) > pos);
		Ui.until(() -> l.getChildCount() > pos + l.getHeaderViewsCount());
		// Child indexes are relative to the first visible position and include headers: with one
		// header and no scrolling, pos 0 is child 0 + 1 - 0 = 1.
		return l.getChildAt(pos + l.getHeaderViewsCount() - l.getFirstVisiblePosition());
	}

	private static int rows(Activity a) {
		ListView l = a.findViewById(R.id.listview);
		// Counts only data items by unwrapping the HeaderViewListAdapter that ListView uses once
		// headers or footers are added; a null adapter means nothing has loaded yet and counts as
		// zero.
		return l.getAdapter() == null ? 0 : ((HeaderViewListAdapter) l.getAdapter()).getWrappedAdapter().getCount();
	}

	private static PersionCenterActivity center() {
		// Passes "mark" as the String "1" and no user extra, unlike the first case in
		// centerShowsProfileAndLogsOut, which passes an int 2 together with a UserInfo.
		return Ui.open(PersionCenterActivity.class, new Intent().putExtra("mark", "1"));
	}

	/** Job 19: profile from the home card's extra and loaded when opened from settings; log out clears "userid". */
	@Test
	public void centerShowsProfileAndLogsOut() throws Exception {
		String id = login();
		// One question is added, so the counts shown in returnno and unreturnno are 0 and 1.
		Ui.reply("cmd", "addmyproblem", "userid", id, "text", "t5问题" + id);
		UserInfo info = HttpData.getUserInfo(id).get(0);
		// With the profile passed in as the "user" extra, the fields are asserted at once without
		// waiting.
		Activity home = Ui.open(PersionCenterActivity.class, new Intent().putExtra("user", info).putExtra("mark", 2));
		assertEquals(name + "|新车友|0|1", Ui.text(home, R.id.username) + "|" + Ui.text(home, R.id.nickname) + "|"
				+ Ui.text(home, R.id.returnno) + "|" + Ui.text(home, R.id.unreturnno));
		PersionCenterActivity a = center();
		// Without a user extra, the screen loads the profile itself, so the test waits until the
		// username shows the login name.
		Ui.until(() -> name.equals(Ui.text(a, R.id.username)));
		assertEquals("新车友|0|1", Ui.text(a, R.id.nickname) + "|" + Ui.text(a, R.id.returnno) + "|" + Ui.text(a, R.id.unreturnno));
		assertEquals(View.GONE, a.findViewById(R.id.right2).getVisibility());
		a.findViewById(R.id.unlogin).performClick();
		// Logging out stores an empty string instead of removing the key, which is why the null
		// default is not returned.
		assertEquals("", Cfg.loadStr(ctx, "userid", null));
		assertTrue(a.isFinishing());
	}

	/** Job 19 rule: an empty nickname is refused (field stays editable); a filled one is saved on the server. */
	@Test
	public void nicknameEditSavedEmptyRefused() {
		String id = login();
		PersionCenterActivity a = center();
		Ui.until(() -> name.equals(Ui.text(a, R.id.username)));
		EditText nick = a.findViewById(R.id.nickname);
		// The nickname starts disabled; the edit button enables it, and a second press tries to
		// save.
		assertFalse(nick.isEnabled());
		a.findViewById(R.id.edit).performClick();
		assertTrue(nick.isEnabled());
		nick.setText("");
		a.findViewById(R.id.edit).performClick();
		// An empty nickname is refused with a toast and the field stays enabled, so editing can go
		// on.
		assertEquals("请填写您的昵称", ShadowToast.getTextOfLatestToast());
		assertTrue(nick.isEnabled());
		nick.setText("改名" + id);
		a.findViewById(R.id.edit).performClick();
		// A filled nickname disables the field at once, but the success toast comes only after the
		// server call. Both the local "nickname" preference and the aboutuser reply must then hold
		// the new name.
		assertFalse(nick.isEnabled());
		Ui.until(() -> "修改成功".equals(Ui.toast()));
		assertEquals("改名" + id, Cfg.loadStr(ctx, "nickname", null));
		assertTrue(Ui.reply("cmd", "aboutuser", "userid", id).contains("改名" + id));
	}

	/** Taps the avatar, picks a dialog button and returns what it starts for a result. */
	private static Intent pick(Activity a, int button) {
		// The avatar tap opens an alert dialog: the positive button leads to the camera and the
		// negative one to the gallery, as avatarUpload and upload check.
		a.findViewById(R.id.usericon).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		Ui.until(() -> true);
		return shadowOf(a).getNextStartedActivityForResult().intent;
	}

	/** Picks a gallery picture and feeds the crop's bitmap back, as those apps would. */
	private static void upload(Activity a) {
		Intent pick = pick(a, DialogInterface.BUTTON_NEGATIVE);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The crop request must carry exactly the Uri that the gallery result returned.
		Uri picked = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7");
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(picked, crop.getData());
		// A 102 by 103 bitmap comes back as the crop's "data" extra; avatarUpload decodes the
		// served image and expects width 102, so the size must survive the upload.
		Bitmap photo = Bitmap.createBitmap(102, 103, Bitmap.Config.ARGB_8888);
		photo.eraseColor(0xFF3366CC);
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));
	}

	/** Job 19: camera or gallery lead to the crop; the cropped picture is uploaded and headpic serves it. */
	@Test
	public void avatarUpload() throws Exception {
		String id = login();
		PersionCenterActivity a = center();
		Ui.until(() -> name.equals(Ui.text(a, R.id.username)));
		// A new user starts with an empty headpic, so a non-empty URL later proves this upload set
		// it.
		assertEquals("", about(id, "headpic"));
		Intent camera = pick(a, DialogInterface.BUTTON_POSITIVE);
		assertEquals("android.media.action.IMAGE_CAPTURE", camera.getAction());
		// A cancelled camera result must start nothing. An OK result, even with null data, must go
		// on to the crop with a Uri ending in /wenda.jpg.
		shadowOf(a).receiveResult(camera, Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(a).getNextStartedActivityForResult());
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertTrue(crop.getData().toString().endsWith("/wenda.jpg"));
		// The camera path stops at the crop; upload then runs the gallery path from a fresh
		// dialog, and that crop's bitmap is what gets sent.
		upload(a);
		Ui.until(() -> "头像上传成功".equals(Ui.toast()));
		String url = about(id, "headpic");
		// headpic must be a numbered .jpg under the service's img path. Fetching and decoding it
		// gives back the 102-pixel width, and the avatar is also kept under "user_head".
		assertTrue(url.matches("http://qa-service\\.example/img/\\d+\\.jpg"));
		byte[] img = new java.net.URL(url).openStream().readAllBytes();
		assertEquals(102, BitmapFactory.decodeByteArray(img, 0, img.length).getWidth());
		assertFalse(Cfg.loadStr(ctx, "user_head", "").isEmpty());
	}

	/** Job 19 rules: server refusals — no profile (null list), nickname and avatar failures. */
	@Test
	public void centerServerRefusals() {
		// For an id the server does not know, the profile reply is a null list. The hidden right2
		// marks the end of the load, after which the username must be empty.
		Cfg.saveStr(ctx, "userid", "t5-none");
		PersionCenterActivity a = center();
		Ui.until(() -> a.findViewById(R.id.right2).getVisibility() == View.GONE);
		assertEquals("", Ui.text(a, R.id.username));
		a.findViewById(R.id.edit).performClick();
		((EditText) a.findViewById(R.id.nickname)).setText("无名");
		// Saving a nickname for that id fails on the server, so the failure toast shows and no
		// "nickname" preference is written; the avatar upload then fails the same way.
		a.findViewById(R.id.edit).performClick();
		Ui.until(() -> "修改失败".equals(Ui.toast()));
		assertNull(Cfg.loadStr(ctx, "nickname", null));
		upload(a);
		Ui.until(() -> "头像上传失败".equals(Ui.toast()));
	}

	/** Job 20: my posts lists only the user's posts; a row tap opens the post detail with int mark 2. */
	@Test
	public void myPosts() {
		String id = login();
		Ui.reply("cmd", "addpost", "userid", id, "text", "t5帖子" + id, "cararealistid", "1");
		MyPostsActivity a = Ui.open(MyPostsActivity.class, new Intent());
		// The new user has exactly one post, so the list holds one row with its text.
		View r = row(a, 0);
		assertEquals(1, rows(a));
		assertEquals("t5帖子" + id, ((TextView) r.findViewById(R.id.content)).getText().toString());
		// A row tap starts PostsDetailActivity with an int mark of 2 and the row's Posts as a
		// Serializable extra.
		r.performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(PostsDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(2, next.getIntExtra("mark", 0));
		assertEquals("t5帖子" + id, ((Posts) next.getSerializableExtra("posts")).getText());
	}

	/** Job 21: posts commented on; tap → detail mark 1 listing only the user's own comments. */
	@Test
	public void myComments() {
		String id = login();
		// Commenting on post "2" puts that one post in the list. Its tap opens the detail with int
		// mark 1, which lists only this user's comment in R.id.mycomment.
		Ui.reply("cmd", "addcomment", "userid", id, "postid", "2", "text", "t5评论" + id);
		MyCommentActivity a = Ui.open(MyCommentActivity.class, new Intent());
		View r = row(a, 0);
		assertEquals(1, rows(a));
		r.performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(1, next.getIntExtra("mark", 0));
		assertEquals("2", ((Posts) next.getSerializableExtra("posts")).getPostid());
		PostsDetailActivity d = Ui.open(PostsDetailActivity.class, next);
		TextView c = row(d, 0).findViewById(R.id.mycomment);
		assertEquals(1, rows(d));
		assertEquals("t5评论" + id, c.getText().toString());
	}

	/** Rules: my posts and my comments — retry after no network or a failed first page loads page 1; a failed load-more completes the footer and the next tap gets that page. */
	@Test
	public void myListsFaults() throws Exception {
		String id = login();
		// Eleven posts make two pages: the first load must stop at 10 rows, and load-more must
		// bring in the 11th.
		for (int i = 0; i < 11; i++)
			Ui.reply("cmd", "addpost", "userid", id, "text", "t5多" + i, "cararealistid", "1");
		// Comments on the posts HttpData.obtainMyPosts returns, so MyCommentActivity has rows to
		// page through as well.
		for (Posts p : HttpData.obtainMyPosts(0, id))
			Ui.reply("cmd", "addcomment", "userid", id, "postid", p.getPostid(), "text", "评");
		for (Class<? extends Activity> cls : Arrays.asList(MyPostsActivity.class, MyCommentActivity.class)) {
			try {
				// The activity is opened offline, so it starts on its no-network view. The network
				// then returns but the server is down, so the first retry must end with the
				// no-network layout shown again and loading hidden.
				Ui.network(false);
				Activity a = Ui.open(cls, new Intent());
				Ui.network(true);
				Ui.serverDown(true);
				a.findViewById(R.id.nowifi).performClick();
				Ui.until(() -> a.findViewById(R.id.nowifiLinearlayout).isShown() && !a.findViewById(R.id.loading).isShown());
				Ui.serverDown(false);
				// With the server up, the second retry must load page 1, which is 10 rows.
				a.findViewById(R.id.nowifi).performClick();
				Ui.until(() -> rows(a) == 10);
				// The real sleep gives background threads time to finish before the next Ui.until
				// pass and the load-more tap.
				Thread.sleep(2500);
				Ui.until(() -> true);
				Ui.serverDown(true);
				// A load-more that fails on the downed server must leave the footer visible with
				// the LOADINGMORE text. A second tap with the server back then gets the same page
				// and brings the count to 11.
				TextView foot = Ui.footer(a);
				foot.performClick();
				Ui.until(() -> FinalConstant.LOADINGMORE.equals(foot.getText().toString()));
				assertEquals(View.VISIBLE, foot.getVisibility());
				Ui.serverDown(false);
				foot.performClick();
				Ui.until(() -> rows(a) == 11);
			} finally {
				// Restored in finally for each class, so a failed assertion cannot leave the
				// network off or the server down for later tests.
				Ui.network(true);
				Ui.serverDown(false);
			}
		}
	}

	private static void delete(Activity a, int pos, String toast) {
		// Clears earlier toasts so an old one cannot satisfy the wait below.
		ShadowToast.reset();
		row(a, pos).performLongClick();
		// Item 0 of the long-press dialog is the delete entry, as the expected toasts of all
		// callers show.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Ui.until(() -> toast.equals(Ui.toast()));
	}

	/** Job 22 rules: unanswered / favourite deletes (delret / delmycoll, server after); a refused delete keeps the row. */
	@Test
	public void myQuestionsDelete() {
		String id = login();
		// The unanswered list (problem "2") gets one question and the favourites list (problem
		// "3") two collected problems.
		Ui.reply("cmd", "addmyproblem", "userid", id, "text", "t5未答" + id);
		Ui.reply("cmd", "addcoll", "userid", id, "proid", "103");
		Ui.reply("cmd", "addcoll", "userid", id, "proid", "104");
		ReplyProblemActivity un = Ui.open(ReplyProblemActivity.class, new Intent().putExtra("problem", "2"));
		assertEquals("t5未答" + id, ((TextView) row(un, 0).findViewById(R.id.text)).getText().toString());
		// After the toast, the row is gone from the screen and the server's type 2 list no longer
		// holds the text.
		delete(un, 0, "删除成功");
		assertEquals(0, rows(un));
		assertFalse(Ui.reply("cmd", "returnmyprolist", "userid", id, "type", "2", "page", "1").contains("t5未答"));
		ReplyProblemActivity fav = Ui.open(ReplyProblemActivity.class, new Intent().putExtra("problem", "3"));
		// row(fav, 1) waits until both favourites are listed before the count is checked.
		row(fav, 1);
		assertEquals(2, rows(fav));
		delete(fav, 0, "删除成功");
		assertEquals(1, rows(fav));
		String left = Ui.reply("cmd", "mycolllist", "userid", id, "page", "1");
		assertTrue(!left.contains("多久更换一次机油") && left.contains("空调不制冷"));
		// The remaining favourite is removed on the server behind the screen. The next delete is
		// refused, the failure toast shows, and the row must stay.
		Ui.reply("cmd", "delmycoll", "userid", id, "proid", "104");
		delete(fav, 0, "删除失败");
		assertEquals(1, rows(fav));
	}

	/** Job 22 on favourites: a long press opens no answer; two deletes before the first reply drop those two rows. */
	@Test
	public void myQuestionsRows() throws Exception {
		String id = login();
		for (String p : new String[] {"103", "104", "105"})
			Ui.reply("cmd", "addcoll", "userid", id, "proid", p);
		ReplyProblemActivity fav = Ui.open(ReplyProblemActivity.class, new Intent().putExtra("problem", "3"));
		View r0 = row(fav, 0), r1 = row(fav, 1);
		// A down and an up one simulated second apart make a long press by hand; it must start no
		// activity, and the dialog it opens is used next.
		r0.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		r0.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(fav).getNextStartedActivity());
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// Cancelling the latest dialog lets the second long press go ahead while the first
		// delete's reply is still pending.
		ShadowDialog.getLatestDialog().cancel();
		Thread.sleep(1000); // the second delete's reply comes after the first's
		r1.performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// Both deletes must take effect: of three favourites only one row remains, and the server
		// keeps only that one.
		Ui.until(() -> rows(fav) == 1);
		assertEquals("轮胎鼓包还能继续开吗？", ((TextView) row(fav, 0).findViewById(R.id.text)).getText().toString());
		String left = Ui.reply("cmd", "mycolllist", "userid", id, "page", "1");
		assertTrue(left.contains("轮胎鼓包") && !left.contains("机油") && !left.contains("空调"));
	}

	/** Job 22 fault: after an offline start the retry loads the list. */
	@Test
	public void questionsRetry() {
		String id = login();
		Ui.reply("cmd", "addmyproblem", "userid", id, "text", "t5重试" + id);
		Ui.network(false);
		try {
			ReplyProblemActivity a = Ui.open(ReplyProblemActivity.class, new Intent().putExtra("problem", "2"));
			Ui.network(true);
			a.findViewById(R.id.nowifi).performClick();
			assertEquals("t5重试" + id, ((TextView) row(a, 0).findViewById(R.id.text)).getText().toString());
		} finally {
			Ui.network(true);
		}
	}

	/** Job 22: answered list on a private stand-in (the seed user's question may go): tap → my answer; delete (delret). */
	@Test
	public void answeredQuestions() throws Exception {
		// Ui.server() is called before a separate QaServer is started on port 0. The port it
		// returns goes into http.proxyPort, so requests made through that property reach this
		// private server.
		Ui.server();
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", "" + new QaServer().start(0));
		try {
			// User "1" has exactly one answered question, shown as the first row.
			Cfg.saveStr(ctx, "userid", "1");
			ReplyProblemActivity a = Ui.open(ReplyProblemActivity.class, new Intent().putExtra("problem", "1"));
			View r = row(a, 0);
			assertEquals(1, rows(a));
			assertEquals("冬天发动机冷启动有异响正常吗？", ((TextView) r.findViewById(R.id.text)).getText().toString());
			r.performClick();
			Intent next = shadowOf(a).getNextStartedActivity();
			assertEquals(MyProblemAnswerActivity.class.getName(), next.getComponent().getClassName());
			assertEquals("201", ((Problem) next.getSerializableExtra("problem")).getProid());
			delete(a, 0, "删除成功");
			assertEquals(0, rows(a));
			// After the delete, user "1"'s first page of answered questions on the server is
			// empty.
			assertTrue(HttpData.queryMyProblem("1", "1", 1).isEmpty());
		} finally {
			// Puts back the previous proxy port even when an assertion fails.
			System.setProperty("http.proxyPort", port);
		}
	}

	/** Rule: an unknown user's question list comes back null: loading hides, no rows. */
	@Test
	public void questionsNullList() {
		Cfg.saveStr(ctx, "userid", "t5-none");
		ReplyProblemActivity a = Ui.open(ReplyProblemActivity.class, new Intent().putExtra("problem", "1"));
		// The loading view must still be hidden when the list reply is null, and no rows appear.
		Ui.until(() -> a.findViewById(R.id.loading).getVisibility() == View.GONE);
		assertEquals(0, rows(a));
	}

	/** Job 23: my answer shows the answer, reads it aloud (speech stand-in log) and favourites it (then "已收藏"). */
	@Test
	public void myAnswer() {
		// Fetched from user "1"'s answered list before login replaces "userid".
		Problem p = HttpData.queryMyProblem("1", "1", 1).get(0);
		String id = login();
		MyProblemAnswerActivity a = Ui.open(MyProblemAnswerActivity.class, new Intent().putExtra("problem", p));
		assertEquals(p.getText(), Ui.text(a, R.id.problem));
		// The answer arrives after the screen opens; for this plain-text answer, linearlayout
		// stays hidden.
		Ui.until(() -> Ui.text(a, R.id.answer).startsWith("冷启动时"));
		assertEquals(View.GONE, a.findViewById(R.id.linearlayout).getVisibility());
		a.findViewById(R.id.voice).performClick();
		// The voice button must log the answer text once under the SynthesizerPlayer tag, after
		// the voice name.
		assertEquals("xiaoyan: " + Ui.text(a, R.id.answer), ShadowLog.getLogsForTag("SynthesizerPlayer").get(0).msg);
		a.findViewById(R.id.right1).performClick();
		Ui.until(() -> "收藏成功".equals(Ui.toast()));
		assertTrue(Ui.reply("cmd", "mycolllist", "userid", id, "page", "1").contains(p.getText()));
		// A second favourite of the same problem gets the already-favourited toast instead of a
		// new entry.
		a.findViewById(R.id.right1).performClick();
		Ui.until(() -> "已收藏".equals(Ui.toast()));
	}

	/** Job 23 rules: URL answer shows the web part; refused favourite; unanswered shows and reads nothing. */
	@Test
	public void myAnswerBranches() throws Exception {
		Cfg.saveStr(ctx, "userid", "t5-none");
		// For proid "102", the answer is a page address, so the web part shows and the WebView
		// loads that page; the unknown user's favourite is refused.
		MyProblemAnswerActivity a = Ui.open(MyProblemAnswerActivity.class, new Intent().putExtra("problem", problem("102")));
		Ui.until(() -> !Ui.text(a, R.id.answer).isEmpty());
		assertEquals(View.VISIBLE, a.findViewById(R.id.linearlayout).getVisibility());
		assertEquals("http://qa-service.example/page/brake.html", shadowOf((WebView) a.findViewById(R.id.webView)).getLastLoadedUrl());
		a.findViewById(R.id.right1).performClick();
		Ui.until(() -> "收藏失败".equals(Ui.toast()));
		MyProblemAnswerActivity b = Ui.open(MyProblemAnswerActivity.class, new Intent().putExtra("problem", problem("202")));
		// Proid "202" has no answer: after the wait, the answer text stays empty and the voice
		// button logs nothing.
		Thread.sleep(500);
		Ui.until(() -> true);
		b.findViewById(R.id.voice).performClick();
		assertEquals("", Ui.text(b, R.id.answer));
		assertTrue(ShadowLog.getLogsForTag("SynthesizerPlayer").isEmpty());
	}

	private static Problem problem(String id) {
		// Gson's lenient parsing accepts unquoted keys and single quotes, giving a Problem with
		// only proid and text set.
		return new Gson().fromJson("{proid:'" + id + "',text:'问'}", Problem.class);
	}
}
