/*
 * Robolectric tests for the car-type list, following and unfollowing, car-type problems, the forum
 * board and the post detail, run against the service reached through Ui.reply. Data is seeded on
 * the server with fresh accounts and unique post texts, so counts do not depend on what earlier
 * tests added. The helpers read the service's double-encoded "data" arrays (data, posts, likes,
 * watched) and search the shown view tree (row, has, find). They also fake input: click returns
 * the intent a tap started, touch sends a raw down/up, pull drags the list and pause spends real
 * time. Tests that turn off the network or server restore both in finally blocks.
 */
package com.car.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.car.adapter.PostsDetail1Adapter;
import com.car.adapter.PostsDetailAdapter;
import com.car.constant.FinalConstant;
import com.car.entity.Comment;
import com.car.entity.Comment1;
import com.car.entity.Posts;
import com.car.entity.Problem1;
import com.car.util.Cfg;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Car-type areas, following, car-type problems, the forum and the post detail (jobs 4–8).
 */
@RunWith(RobolectricTestRunner.class)
public class ForumTest {
	/**
	 * The application context shared by Cfg writes and by adapters built outside any screen.
	 */
	private final android.content.Context ctx = RuntimeEnvironment.getApplication();

	/** Job 4 and the last-page rule: home → 车型专区 lists car types; a full page keeps the footer, its tap appends page 2, whose short page hides it. */
	@Test
	public void areasLoadMore() {
		MainActivity home = Ui.open(MainActivity.class, null);
		// The home entry is driven with a raw touch, and the intent it started opens the area
		// screen.
		AreaActivity a = Ui.open(AreaActivity.class, touch(home, R.id.area));
		Ui.until(() -> Ui.shown(a).contains("大众朗逸|问题中心|关注|论坛|丰田卡罗拉"));
		pause(2500);
		TextView foot = Ui.footer(a);
		assertEquals(View.VISIBLE, foot.getVisibility());
		// Ten car types make a full first page, so the footer stays visible for a next page.
		assertEquals(10, count(a));
		foot.performClick();
		// Page 2 adds two types, giving 12, and being shorter than ten marks the end, so the
		// footer is hidden.
		Ui.until(() -> count(a) == 12);
		bottom(a);
		Ui.until(() -> Ui.shown(a).contains("雪佛兰科鲁兹"));
		Ui.until(() -> foot.getVisibility() == View.GONE);
	}

	/** Job 5 and follow's result codes: 1 "关注成功" (the server holds it), 2 "已关注", 0 "关注失败"; in mark "1" unfollow drops the row; logged out opens login. */
	@Test
	public void followUnfollow() {
		String uid = user();
		Cfg.saveStr(ctx, "userid", uid);
		AreaActivity a = areas("0");
		click(row(a, "丰田卡罗拉"), R.id.attention);
		Ui.until(() -> "关注成功".equals(Ui.toast()));
		// Following 丰田卡罗拉 returns code 1, and the server's follow list then holds type id 2.
		assertEquals("[2]", watched(uid));
		click(row(a, "丰田卡罗拉"), R.id.attention);
		Ui.until(() -> "已关注".equals(Ui.toast()));
		// An unknown user id makes the server answer 0, shown as 关注失败.
		Cfg.saveStr(ctx, "userid", "no-such-user");
		click(row(a, "丰田卡罗拉"), R.id.attention);
		Ui.until(() -> "关注失败".equals(Ui.toast()));
		Cfg.saveStr(ctx, "userid", "");
		// With no user id the tap starts login instead of calling the server.
		assertEquals(LoginActivity.class.getName(), click(row(a, "大众朗逸"), R.id.attention).getComponent().getClassName());

		Cfg.saveStr(ctx, "userid", uid);
		// A second follow is added on the server directly, so the mark "1" list holds both types.
		Ui.reply("cmd", "addwatch", "cartypeid", "3", "userid", uid);
		AreaActivity m = areas("1");
		Ui.until(() -> Ui.shown(m).contains("丰田卡罗拉") && Ui.shown(m).contains("本田思域"));
		click(row(m, "丰田卡罗拉"), R.id.attention);
		Ui.until(() -> "取消关注成功".equals(Ui.toast()));
		Ui.until(() -> !Ui.shown(m).contains("丰田卡罗拉"));
		assertTrue(Ui.shown(m).contains("本田思域"));
		// Unfollowing drops the row on screen, leaving one type, and the server list is left with
		// type 3 alone.
		assertEquals(1, count(m));
		assertEquals("[3]", watched(uid));
	}

	/** Job 5 on rows other than the last bound: follow marks the tapped row; two unfollows before the replies drop those two types; no button stays disabled. */
	@Test
	public void followRows() throws Exception {
		String uid = user();
		Cfg.saveStr(ctx, "userid", uid);
		AreaActivity a = areas("0");
		View first = row(a, "大众朗逸");
		click(first, R.id.attention);
		Ui.until(() -> "关注成功".equals(Ui.toast()));
		// The tapped row's button is disabled, and only that one, which shows the right row was
		// marked.
		assertFalse(first.findViewById(R.id.attention).isEnabled());
		assertEquals(1, disabled(a));
		Ui.reply("cmd", "addwatch", "cartypeid", "2", "userid", uid);
		Ui.reply("cmd", "addwatch", "cartypeid", "3", "userid", uid);
		AreaActivity m = areas("1");
		Ui.until(() -> count(m) == 3 && Ui.shown(m).contains("本田思域"));
		click(row(m, "大众朗逸"), R.id.attention);
		// The first unfollow's reply waits, so both taps are made before either reply is handled.
		Thread.sleep(1000); // its reply waits on the paused main looper
		click(row(m, "丰田卡罗拉"), R.id.attention);
		// Each reply removes its own type, so the rows for 大众朗逸 and 丰田卡罗拉 both go and one row is
		// left.
		Ui.until(() -> count(m) == 1 && !Ui.shown(m).contains("大众朗逸"));
		assertTrue(Ui.shown(m).contains("本田思域"));
		assertEquals("[3]", watched(uid));
		assertEquals(0, disabled(m));
	}

	/**
	 * Counts disabled attention buttons among the list's current child views; header and footer
	 * children have no such button, so the null check skips them.
	 */
	private static int disabled(Activity a) {
		int n = 0;
		for (int i = 0; i < list(a).getChildCount(); i++) {
			View b = list(a).getChildAt(i).findViewById(R.id.attention);
			n += b != null && !b.isEnabled() ? 1 : 0;
		}
		return n;
	}

	/** Job 6: an area row's 问题中心 lists that type's problems; a row opens its url in the web view. */
	@Test
	public void carTypeProblems() {
		AreaActivity a = areas("0");
		// The row's 问题中心 button opens the problem list for that car type, titled with its name.
		ProblemActivity p = Ui.open(ProblemActivity.class, click(row(a, "大众朗逸"), R.id.problem_center));
		Ui.until(() -> Ui.shown(p).contains("|朗逸冷车启动抖动|朗逸空调异味处理|"));
		assertEquals("大众朗逸", ((TextView) p.findViewById(R.id.titletxt)).getText().toString());
		// Problems of other types must not leak into this list.
		assertFalse(Ui.shown(p).contains("卡罗拉"));
		// Id 0 makes click tap the row itself.
		AreaProblemDetailActivity d = Ui.open(AreaProblemDetailActivity.class, click(row(p, "朗逸空调异味处理"), 0));
		WebView web = (WebView) d.findViewById(R.id.webView);
		Ui.until(() -> "http://qa-service.example/page/t1b.html".equals(shadowOf(web).getLastLoadedUrl()));
		assertTrue(Ui.shown(d).contains("朗逸空调异味处理"));
	}

	/** Job 6 faults: after an offline start the retry loads the problems; a failed load-more ends the footer's loading; the detail's page loads on the UI thread. */
	@Test
	public void carTypeProblemFaults() {
		// The intent is taken from the area row while online, so the problem screen can then be
		// opened offline.
		Intent i = click(row(areas("0"), "大众朗逸"), R.id.problem_center);
		Ui.network(false);
		try {
			ProblemActivity p = Ui.open(ProblemActivity.class, i);
			Ui.network(true);
			p.findViewById(R.id.nowifi).performClick();
			Ui.until(() -> Ui.shown(p).contains("|朗逸冷车启动抖动|"));
			TextView foot = Ui.footer(p);
			// The type has fewer problems than a page, so the footer is hidden once the retry's
			// rows load.
			Ui.until(() -> foot.getVisibility() == View.GONE);
			Ui.serverDown(true);
			foot.performClick();
			Ui.until(() -> FinalConstant.LOADINGMORE.equals(foot.getText().toString()));
		} finally {
			Ui.network(true);
			Ui.serverDown(false);
		}
		// A one-element array lets the anonymous class record the thread on which getUrl was
		// called.
		boolean[] onUi = { false };
		Problem1 probe = new Problem1() {
			public String getUrl() {
				// getUrl is called when the page is loaded, and records whether that happens on
				// the main looper.
				onUi[0] = Looper.myLooper() == Looper.getMainLooper();
				return "http://qa-service.example/page/t1b.html";
			}
		};
		AreaProblemDetailActivity d = Ui.open(AreaProblemDetailActivity.class, new Intent().putExtra("problem", probe));
		Ui.until(() -> shadowOf((WebView) d.findViewById(R.id.webView)).getLastLoadedUrl() != null);
		assertTrue(onUi[0]);
	}

	/** Job 7: home → 论坛 shows the newest posts, 最热 the most liked first; an area row's board shows its type's posts by pages, and a pull reloads page 1. */
	@Test
	public void forum() {
		// The nanoTime tag makes these posts' texts unique to this run.
		String uid = user(), tag = "t2帖" + System.nanoTime() + "-";
		// Eleven posts in type 3 spill past a ten-post page, so the last one, tag+10, is on page 1
		// and tag+0 only comes with a later page.
		for (int i = 0; i < 11; i++)
			Ui.reply("cmd", "addpost", "userid", uid, "text", tag + i, "cararealistid", "3");
		MainActivity home = Ui.open(MainActivity.class, null);
		BBSActivity all = Ui.open(BBSActivity.class, touch(home, R.id.bbs));
		Ui.until(() -> Ui.shown(all).contains(tag + 10));
		// The board opened from home has no car-type name, so that header stays hidden.
		assertFalse(all.findViewById(R.id.cartyptename).isShown());
		// The server's first hot post is the one 最热 must show, and the newest post must then be
		// gone.
		String hot = posts("hotpost", "0", 1).get(0).getAsJsonObject().get("text").getAsString();
		all.findViewById(R.id.hottest).performClick();
		Ui.until(() -> Ui.shown(all).contains(hot) && !Ui.shown(all).contains(tag + 10));

		AreaActivity a = areas("0");
		BBSActivity b = Ui.open(BBSActivity.class, click(row(a, "本田思域"), R.id.cartypearea));
		Ui.until(() -> Ui.shown(b).contains("思域车友会") && Ui.shown(b).contains(tag + 10));
		assertEquals(10, count(b));
		// The expected total after load-more is whatever the server holds on pages 1 and 2 for
		// type 3.
		int total = posts("timepost", "3", 1).size() + posts("timepost", "3", 2).size();
		pause(2500);
		TextView foot = Ui.footer(b);
		assertEquals(View.VISIBLE, foot.getVisibility());
		foot.performClick();
		Ui.until(() -> count(b) == total);
		// The oldest post sits at the end, so the list is scrolled there before looking for tag+0.
		bottom(b);
		Ui.until(() -> Ui.shown(b).contains(tag + 0));
		Ui.until(() -> foot.getVisibility() == View.GONE);

		Ui.reply("cmd", "addpost", "userid", uid, "text", tag + "new", "cararealistid", "3");
		// The pull only refreshes when the list is scrolled to the top.
		list(b).setSelection(0);
		Ui.until(() -> true);
		pull(list(b));
		// Reloading page 1 brings the count back to ten and puts the new post in it.
		Ui.until(() -> count(b) == 10 && Ui.shown(b).contains(tag + "new"));
	}

	/** Rules: the no-network retry loads the board; a load-more without network or with a failed page completes the footer, and the next tap gets that page. */
	@Test
	public void forumFaults() {
		// A unique type id gives a board with exactly the twelve posts made here.
		String uid = user(), type = "t2" + System.nanoTime();
		for (int i = 0; i < 12; i++)
			Ui.reply("cmd", "addpost", "userid", uid, "text", type + "-" + i, "cararealistid", type);
		try {
			Ui.network(false);
			BBSActivity b = Ui.open(BBSActivity.class, new Intent().putExtra("cartype_id", type).putExtra("cartype_name", "板"));
			Ui.network(true);
			b.findViewById(R.id.nowifi).performClick();
			Ui.until(() -> count(b) == 10);
			pause(2500);
			TextView foot = Ui.footer(b);
			// On the first pass the network is off; on the second the network is on but the server
			// is down. Both must end with the footer back at LOADINGMORE and still visible.
			for (int i = 0; i < 2; i++) {
				Ui.network(i == 1);
				Ui.serverDown(i == 1);
				foot.performClick();
				Ui.until(() -> FinalConstant.LOADINGMORE.equals(foot.getText().toString()));
				assertEquals(View.VISIBLE, foot.getVisibility());
			}
			Ui.serverDown(false);
			// With the server back, the same tap gets page 2, whose two posts make 12.
			foot.performClick();
			Ui.until(() -> count(b) == 12);
		} finally {
			Ui.network(true);
			Ui.serverDown(false);
		}
	}

	/** Job 8: a forum row opens its detail: header, comments with floors, and 顶 adds one on screen and on the server. */
	@Test
	public void postDetail() {
		PostsDetailActivity d = detail(POST);
		// The like count is read from the server first, so the check holds whatever earlier tests
		// added.
		int likes = likes("1");
		String s = Ui.shown(d);
		// Header fields appear in order (author, time, text, 顶 with its count, 回复 with the reply
		// count); the first comment's floor is 1.
		assertTrue(s, s.contains("老司机|2024-05-08 20:15|" + POST + "|顶|" + likes + "|回复|2|"));
		assertTrue(s, s.contains("|车友|1|楼|2024-05-08 21:02|我的也差不多，市区7.5左右。|"));
		// The second comment is found only after scrolling to the end.
		bottom(d);
		Ui.until(() -> Ui.shown(d).contains("|新手上路|2|楼|2024-05-09 08:10|跑高速能到5.8。|"));
		View gore = find(d, R.id.gore);
		gore.performClick();
		// The tap raises the shown count at once, before the server's count is checked.
		assertEquals(likes + 1 + "", ((TextView) gore).getText().toString());
		Ui.until(() -> likes("1") == likes + 1);
	}

	/** Rule: a failed comment page completes the footer and the next tap gets that page. */
	@Test
	public void postDetailLoadMoreFault() {
		String uid = user(), type = "t2" + System.nanoTime();
		Ui.reply("cmd", "addpost", "userid", uid, "text", type, "cararealistid", type);
		JsonObject p = posts("timepost", type, 1).get(0).getAsJsonObject();
		// Eleven comments give a full first page of ten and one on the second.
		for (int i = 0; i < 11; i++)
			Ui.reply("cmd", "addcomment", "userid", uid, "postid", p.get("postid").getAsString(), "text", "评" + i);
		// mark 2 is the value a forum row passes when it opens a post's detail.
		PostsDetailActivity d = Ui.open(PostsDetailActivity.class, new Intent().putExtra("posts", new Gson().fromJson(p, Posts.class)).putExtra("mark", 2));
		Ui.until(() -> count(d) == 10);
		pause(2500);
		TextView foot = Ui.footer(d);
		try {
			Ui.serverDown(true);
			foot.performClick();
			Ui.until(() -> FinalConstant.LOADINGMORE.equals(foot.getText().toString()));
		} finally {
			Ui.serverDown(false);
		}
		foot.performClick();
		// The failed page is not counted as loaded, so the next tap fetches it and the count
		// reaches 11.
		Ui.until(() -> count(d) == 11);
	}

	/** Rule: leaving the comment form (RESULT_CANCELED) keeps the reply count, result 2 raises it by one. */
	@Test
	public void replyCountOnReturn() {
		// A non-empty userid makes right1 open the comment form instead of login.
		Cfg.saveStr(ctx, "userid", "1");
		PostsDetailActivity d = detail(POST);
		TextView reply = (TextView) find(d, R.id.reply);
		int n = Integer.parseInt(reply.getText().toString());
		d.findViewById(R.id.right1).performClick();
		Intent form = shadowOf(d).getNextStartedActivityForResult().intent;
		// The form is started for a result with mark "2".
		assertEquals("2", form.getStringExtra("mark"));
		shadowOf(d).receiveResult(form, Activity.RESULT_CANCELED, null);
		assertEquals(n + "", reply.getText().toString());
		shadowOf(d).receiveResult(form, 2, null);
		assertEquals(n + 1 + "", reply.getText().toString());
	}

	/** Rule: a comment's floor shows its louno, "999+" above 999; my-comment floors count rows from 1. */
	@Test
	public void floorText() {
		Gson g = new Gson();
		// louno 999 stays as it is, 1000 is shown as "999+", and 7 stays 7.
		PostsDetailAdapter all = new PostsDetailAdapter(ctx, Arrays.asList(g.fromJson("[{louno:'999'},{louno:'1000'},{louno:'7'}]", Comment[].class)));
		assertEquals("999", floor(all.getView(0, null, null)));
		assertEquals("999+", floor(all.getView(1, null, null)));
		assertEquals("7", floor(all.getView(2, null, null)));
		PostsDetail1Adapter mine = new PostsDetail1Adapter(ctx, Arrays.asList(g.fromJson("[{text:'a'},{text:'b'}]", Comment1[].class)));
		// This adapter ignores louno and numbers rows from 1, so position 1 shows "2".
		assertEquals("2", floor(mine.getView(1, null, null)));
	}

	private static String floor(View row) {
		return ((TextView) row.findViewById(R.id.lounum)).getText().toString();
	}

	private static final String POST = "朗逸开了三万公里，油耗一直在7个左右，大家呢？";

	/** Opens the board of 朗逸 as an area row does, and its row with that text. */
	private PostsDetailActivity detail(String text) {
		AreaActivity a = areas("0");
		// The area row's board button opens the forum of its car type.
		BBSActivity b = Ui.open(BBSActivity.class, click(row(a, "大众朗逸"), R.id.cartypearea));
		Ui.until(() -> Ui.shown(b).contains(text));
		Intent i = click(row(b, text), R.id.linearlayout);
		// A forum row opens the detail with int extra mark 2.
		assertEquals(2, i.getIntExtra("mark", 0));
		PostsDetailActivity d = Ui.open(PostsDetailActivity.class, i);
		// Returns once the post text is shown and the loading panel is gone.
		Ui.until(() -> Ui.shown(d).contains(text) && !d.findViewById(R.id.loading).isShown());
		return d;
	}

	private AreaActivity areas(String mark) {
		AreaActivity a = Ui.open(AreaActivity.class, new Intent(ctx, AreaActivity.class).putExtra("mark", mark));
		// A mark "1" list may be empty, so the wait is satisfied at once for that mark.
		Ui.until(() -> count(a) > 0 || "1".equals(mark));
		return a;
	}

	private static JsonArray data(String... kv) {
		// The reply's "data" field is a JSON string holding an array, so it is parsed twice.
		return JsonParser.parseString(JsonParser.parseString(Ui.reply(kv)).getAsJsonObject().get("data").getAsString()).getAsJsonArray();
	}

	private static JsonArray posts(String cmd, String type, int page) {
		return data("cmd", cmd, "cartypeid", type, "page", "" + page);
	}

	private static int likes(String postid) {
		// Scans page 0 of type "0" for the post id and returns its dingno; -1 means the post was
		// not on that page.
		for (Object o : posts("timepost", "0", 0))
			if (postid.equals(((JsonObject) o).get("postid").getAsString()))
				return ((JsonObject) o).get("dingno").getAsInt();
		return -1;
	}

	/** The ids of the car types the user follows. */
	private static String watched(String uid) {
		StringBuilder sb = new StringBuilder();
		for (Object o : data("cmd", "cararealist", "userid", uid, "page", "1"))
			sb.append(sb.length() == 0 ? "" : ",").append(((JsonObject) o).get("id").getAsString());
		return "[" + sb + "]";
	}

	/** A fresh account; returns its userid. */
	private static String user() {
		// The nanoTime suffix keeps each registered address new.
		String id = "t2" + System.nanoTime() + "@example.com";
		Ui.reply("cmd", "sign", "idnumber", id, "nickname", "测试", "mark", "1", "pass", "123456");
		return JsonParser.parseString(Ui.reply("cmd", "login", "idnumber", id, "pass", "123456")).getAsJsonObject().get("userid").getAsString();
	}

	private static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.listview);
	}

	private static int count(Activity a) {
		ListView lv = list(a);
		// Returns the data row count without header and footer, or -1 when the adapter is not
		// wrapped yet.
		return lv.getAdapter() instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getCount() : -1;
	}

	/** Scrolls to the last row. */
	private static void bottom(Activity a) {
		// Skips the header rows: with one header and 12 rows, the index is 1 + 12 - 1 = 12, the
		// last data row.
		list(a).setSelection(list(a).getHeaderViewsCount() + count(a) - 1);
	}


	/** The shown list row holding a text. */
	private static View row(Activity a, String text) {
		ListView lv = list(a);
		// Only the list's current child views are searched, so the wanted row must be on screen.
		for (int i = 0; i < lv.getChildCount(); i++)
			if (has(lv.getChildAt(i), text))
				return lv.getChildAt(i);
		// The failure message includes the shown text to help spot a missing row.
		throw new AssertionError("no row " + text + " in " + Ui.shown(a));
	}

	private static boolean has(View v, String text) {
		// Depth-first search for a TextView whose whole text equals the given one; a text that
		// only contains it does not match.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return true;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (has(((ViewGroup) v).getChildAt(i), text))
					return true;
		return false;
	}

	/** The shown view with that id. */
	private static View find(Activity a, int id) {
		return find(a.getWindow().getDecorView(), id);
	}

	private static View find(View v, int id) {
		// Views that are not shown, and everything under them, are skipped, so an id used both in
		// a hidden panel and a shown one finds the shown one.
		if (!v.isShown())
			return null;
		if (v.getId() == id)
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), id);
				if (f != null)
					return f;
			}
		return null;
	}

	/** Clicks the view with that id in the row (0: the row itself); returns the started intent. */
	private static Intent click(View row, int id) {
		(id == 0 ? row : row.findViewById(id)).performClick();
		// The row's context is its activity, whose shadow records the intent the click started.
		Activity a = (Activity) row.getContext();
		return shadowOf(a).getNextStartedActivity();
	}

	private static Intent touch(Activity a, int id) {
		View v = a.findViewById(id);
		// A down at (1,1) followed by an up goes through the view's touch handling instead of
		// performClick.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		return shadowOf(a).getNextStartedActivity();
	}

	/** Pulls the list down well past its header and lets go. */
	private static void pull(ListView lv) {
		// The finger starts at y 10, nudges to 40 and 50, jumps to 650 and lets go there, a
		// 640-pixel drag; events are 10 ms apart and only the first is DOWN and the last UP.
		int[] ys = {10, 40, 50, 650, 650};
		for (int i = 0; i < ys.length; i++)
			lv.dispatchTouchEvent(MotionEvent.obtain(0, i * 10, i == 0 ? MotionEvent.ACTION_DOWN : i == 4 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, 10, ys[i], 0));
	}

	private static void pause(long ms) {
		// Spends real time inside Ui.until, finishing only after the clock passes the deadline.
		long end = System.currentTimeMillis() + ms;
		Ui.until(() -> System.currentTimeMillis() > end);
	}
}
