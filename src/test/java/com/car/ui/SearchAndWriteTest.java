/*
 * Covers writing posts and comments and finding problems by keyword cloud, typed search, brand and
 * service, comparing what the screens list with the server's replies. The rows helper sends a
 * command map to Ui.server().reply and unpacks the reply's "data" string into a JSON array, so
 * every expectation comes from the server the screens use. Screens that return results are chained
 * by hand. The started-for-result intent is opened as its own activity, and its result code and
 * intent are fed back to the caller. The Pics provider answers gallery lookups with the path of a
 * temporary JPEG.
 */
package com.car.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.car.constant.FinalConstant;
import com.car.entity.Brand;
import com.car.entity.Comment;
import com.car.entity.Posts;
import com.car.entity.Problem;
import com.car.entity.Service;
import com.car.util.Cfg;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 9–13: write a post, comment, find problems by cloud, search, brand and service. */
@RunWith(RobolectricTestRunner.class)
public class SearchAndWriteTest {

	/** Gallery stand-in: the picture's path in the _data column. */
	public static class Pics extends ContentProvider {
		/**
		 * Static because Robolectric creates the provider instance itself; the test sets it before
		 * the pick result is delivered.
		 */
		static String path;

		public boolean onCreate() {
			return true;
		}

		/**
		 * Every query, whatever its Uri, projection or selection, returns one row holding path, so
		 * the lookup of the picked picture always finds the file.
		 */
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(new String[] { "_data" });
			c.addRow(new Object[] { path });
			return c;
		}

		public String getType(Uri u) {
			return "image/jpeg";
		}

		/**
		 * Writes are not supported: insert returns null, and delete and update report zero rows.
		 */
		public Uri insert(Uri u, ContentValues v) {
			return null;
		}

		public int delete(Uri u, String s, String[] a) {
			return 0;
		}

		public int update(Uri u, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	/** Job 9: forum 发帖 → AddActivity mark 1, a gallery picture, post; the forum reloads and shows it. */
	@Test
	public void writePostWithPicture() throws Exception {
		login();
		BBSActivity bbs = Ui.open(BBSActivity.class, new Intent().putExtra("cartype_id", "0"));
		// The forum must finish loading before its write button is tapped.
		Ui.until(() -> gone(bbs, R.id.loading));
		bbs.findViewById(R.id.right1).performClick();
		// The forum starts AddActivity for a result with the String mark "1" for a post; comment
		// gets "2".
		Intent add = shadowOf(bbs).getNextStartedActivityForResult().intent;
		assertEquals("1", add.getStringExtra("mark"));
		AddActivity a = Ui.open(AddActivity.class, add);
		a.findViewById(R.id.addpicture).performClick();
		// Item 1 of the picture dialog must start an ACTION_PICK request.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// A 60 by 40 red JPEG is written to a temp file. Pics hands out its path, and the resolver
		// is given a stream of the same bytes for the picked Uri.
		File f = File.createTempFile("t3pic", ".jpg");
		f.deleteOnExit();
		Bitmap bm = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
		bm.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(f)) {
			bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		Pics.path = f.getPath();
		Robolectric.setupContentProvider(Pics.class, "t3pics");
		Uri uri = Uri.parse("content://t3pics/1");
		shadowOf(a.getContentResolver()).registerInputStream(uri, new FileInputStream(f));
		// Keeps the bytes to prove that handling the pick does not rewrite the picked file.
		byte[] picked = java.nio.file.Files.readAllBytes(f.toPath());
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		assertEquals(View.VISIBLE, a.findViewById(R.id.deletepicture).getVisibility());
		assertArrayEquals("the picked picture stays as it was", picked, java.nio.file.Files.readAllBytes(f.toPath()));
		String text = "t3发帖" + System.nanoTime();
		((EditText) a.findViewById(R.id.feedback_etEdit)).setText(text);
		a.findViewById(R.id.right1).performClick();
		Ui.until(a::isFinishing);
		// The forum receives AddActivity's own result code and must then reload and show the new
		// text.
		shadowOf(bbs).receiveResult(add, shadowOf(a).getResultCode(), null);
		Ui.until(() -> Ui.shown(bbs).contains(text));
		// The new post must come first on page 1 of timepost for cartypeid 0, with an uploaded
		// image URL.
		JsonObject post = rows("timepost", "page", 1, "cartypeid", "0").get(0).getAsJsonObject();
		assertEquals(text, post.get("text").getAsString());
		String img = post.get("img").getAsString();
		assertTrue(img, img.startsWith("http://qa-service.example/img/"));
		try (InputStream in = new URL(img).openStream()) {
			// 0xFF 0xD8 is the JPEG start-of-image marker, so the stored picture is a JPEG.
			assertEquals(0xFF, in.read());
			assertEquals(0xD8, in.read());
		}
	}

	/** Job 10: post detail → AddActivity mark 2; result 2, the list shows the comment, replies +1. */
	@Test
	public void comment() {
		login();
		// Counted first so the new comment can be checked as before + 1.
		int before = rows("pllist", "postid", "2", "page", 0).size();
		Posts posts = null;
		// Builds post "2"'s Posts from the timepost rows, as the forum would pass it.
		for (JsonElement e : rows("timepost", "page", 0, "cartypeid", "0"))
			if ("2".equals(e.getAsJsonObject().get("postid").getAsString()))
				posts = new Gson().fromJson(e, Posts.class);
		PostsDetailActivity d = Ui.open(PostsDetailActivity.class, new Intent().putExtra("posts", posts).putExtra("mark", 2));
		Ui.until(() -> gone(d, R.id.loading));
		d.findViewById(R.id.right1).performClick();
		Intent add = shadowOf(d).getNextStartedActivityForResult().intent;
		assertEquals("2", add.getStringExtra("mark"));
		AddActivity a = Ui.open(AddActivity.class, add);
		String text = "t3评论" + System.nanoTime();
		((EditText) a.findViewById(R.id.feedback_etEdit)).setText(text);
		a.findViewById(R.id.right1).performClick();
		Ui.until(a::isFinishing);
		// A comment finishes AddActivity with result code 2; passing it back makes the detail
		// reload its comments.
		assertEquals(2, shadowOf(a).getResultCode());
		shadowOf(d).receiveResult(add, 2, null);
		ListView list = d.findViewById(R.id.listview);
		// Scans every adapter item for a Comment with the new text; instanceof skips items of
		// other types.
		Ui.until(() -> {
			for (int i = 0; i < list.getAdapter().getCount(); i++)
				if (list.getAdapter().getItem(i) instanceof Comment && text.equals(((Comment) list.getAdapter().getItem(i)).getText()))
					return true;
			return false;
		});
		// The first reply view in the list must show the new count; for example, 5 comments before
		// gives "6".
		TextView reply = d.findViewById(R.id.listview).findViewById(R.id.reply);
		assertEquals(String.valueOf(before + 1), reply.getText().toString());
		JsonArray comments = rows("pllist", "postid", "2", "page", 0);
		assertEquals(before + 1, comments.size());
		// The new comment is appended last, at index before in the server's list.
		assertEquals(text, comments.get(before).getAsJsonObject().get("text").getAsString());
	}

	/** Job 11: label cloud, tap a word → its problems; typed search; load more; Back to the cloud. */
	@Test
	public void findProblems() {
		FindProblemActivity f = Ui.open(FindProblemActivity.class, new Intent());
		KeywordsFlow flow = f.findViewById(R.id.keywordsflow);
		Ui.until(() -> flow.getChildCount() > 0);
		// Ten labels are shown, each one from the server's cloud list.
		assertEquals(10, flow.getChildCount());
		List<String> labels = texts(rows("cloud"), "label");
		TextView word = null;
		for (int i = 0; i < flow.getChildCount(); i++) {
			TextView tv = (TextView) flow.getChildAt(i);
			assertTrue(labels.contains(tv.getText().toString()));
			// Keeps the last label whose search has results, so the tap below lists something.
			if (rows("searchkeyword", "key", tv.getText().toString(), "page", 1).size() > 0)
				word = tv;
		}
		String key = word.getText().toString();
		word.performClick();
		Ui.until(() -> !gone(f, R.id.problemlist));
		// A label tap fills the search field with it and lists page 1 of its keyword search.
		assertEquals(key, ((EditText) f.findViewById(R.id.searchcontent)).getText().toString());
		assertEquals(texts(rows("searchkeyword", "key", key, "page", 1), "text"), listed(f));
		// Back returns from the list to the cloud without finishing the activity.
		back(f);
		assertFalse(gone(f, R.id.label));
		assertTrue(gone(f, R.id.problemlist));
		assertFalse(f.isFinishing());
		((EditText) f.findViewById(R.id.searchcontent)).setText("？");
		f.findViewById(R.id.searhbtn).performClick();
		Ui.until(() -> !gone(f, R.id.problemlist));
		List<String> page1 = texts(rows("searchkeyword", "key", "？", "page", 1), "text");
		assertEquals(10, page1.size());
		assertEquals(page1, listed(f));
		TextView more = f.findViewById(R.id.footer_text);
		assertEquals(FinalConstant.LOADINGMORE, more.getText().toString());
		// Load-more appends page 2 and hides the footer, so the list equals page 1 followed by
		// page 2.
		more.performClick();
		Ui.until(() -> more.getVisibility() == View.GONE);
		page1.addAll(texts(rows("searchkeyword", "key", "？", "page", 2), "text"));
		assertEquals(page1, listed(f));
	}

	/** Job 11 faults: a swipe before the labels came; after an offline start the retry loads them; a brand after keyword pages lists its first page. */
	@Test
	public void findProblemFaults() {
		Ui.network(false);
		try {
			FindProblemActivity f = Ui.open(FindProblemActivity.class, new Intent());
			// A swipe while offline, before any label has come, must be handled (onFling returns
			// true).
			assertTrue(f.onFling(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 100, 0), MotionEvent.obtain(0, 9, MotionEvent.ACTION_UP, 50, 100, 0), -900, 0));
			Ui.network(true);
			f.findViewById(R.id.nowifi).performClick();
			KeywordsFlow flow = f.findViewById(R.id.keywordsflow);
			Ui.until(() -> flow.getChildCount() > 0);
			((EditText) f.findViewById(R.id.searchcontent)).setText("？");
			f.findViewById(R.id.searhbtn).performClick();
			Ui.until(() -> !gone(f, R.id.problemlist));
			TextView more = f.findViewById(R.id.footer_text);
			more.performClick();
			Ui.until(() -> more.getVisibility() == View.GONE);
			// After keyword paging has moved on, a brand result must list that brand's first page.
			f.findViewById(R.id.brand).performClick();
			Intent bi = shadowOf(f).getNextStartedActivityForResult().intent;
			String brand = texts(rows("carbrand"), "text").get(0);
			List<String> want = texts(rows("mycarproblem", "carid", brand, "page", 1), "text");
			// Result code 2 with "brand_id" is what BrandActivity returns, as byBrand checks.
			shadowOf(f).receiveResult(bi, 2, new Intent().putExtra("brand_id", brand));
			Ui.until(() -> want.equals(listed(f)));
		} finally {
			Ui.network(true);
		}
	}

	/** Jobs 12–13 faults, opened offline and the network back: the brand retry loads the grid; a service category tap does not crash. */
	@Test
	public void brandAndServiceOffline() {
		// Both screens open offline; once the network is back, the service button tap must not
		// crash and the brand retry must fill the grid.
		Ui.network(false);
		try {
			BrandActivity b = Ui.open(BrandActivity.class, new Intent());
			ServiceActivity s = Ui.open(ServiceActivity.class, new Intent());
			Ui.network(true);
			s.findViewById(R.id.btn1).performClick();
			b.findViewById(R.id.nowifi).performClick();
			GridView g = b.findViewById(R.id.listview);
			Ui.until(() -> g.getAdapter() != null && g.getAdapter().getCount() > 0);
		} finally {
			Ui.network(true);
		}
	}

	/** Job 12: 品牌 → tap a brand: result 2 "brand_id"; find lists that brand's problems. */
	@Test
	public void byBrand() {
		FindProblemActivity f = Ui.open(FindProblemActivity.class, new Intent());
		f.findViewById(R.id.brand).performClick();
		Intent bi = shadowOf(f).getNextStartedActivityForResult().intent;
		BrandActivity b = Ui.open(BrandActivity.class, bi);
		GridView g = b.findViewById(R.id.listview);
		// Waits for both data and laid-out cells, because a cell view is tapped below.
		Ui.until(() -> g.getAdapter() != null && g.getAdapter().getCount() > 0 && g.getChildCount() > 0);
		assertEquals(texts(rows("carbrand"), "text"), brands(g, null));
		// The second cell's label is read from its view so the result can be checked against it.
		View cell = g.getChildAt(1);
		String brand = ((TextView) cell.findViewById(R.id.brand_text)).getText().toString();
		cell.performClick();
		// A brand tap finishes with result code 2 and the brand's text as "brand_id".
		assertTrue(b.isFinishing());
		assertEquals(2, shadowOf(b).getResultCode());
		assertEquals(brand, shadowOf(b).getResultIntent().getStringExtra("brand_id"));
		// Handing BrandActivity's result over must make the find screen list page 1 of
		// mycarproblem for that brand.
		shadowOf(f).receiveResult(bi, 2, shadowOf(b).getResultIntent());
		Ui.until(() -> !gone(f, R.id.problemlist));
		List<String> want = texts(rows("mycarproblem", "carid", brand, "page", 1), "text");
		assertFalse(want.isEmpty());
		assertEquals(want, listed(f));
	}

	/** Job 13: 服务: seven categories, children; tap → find lists that service's problems. */
	@Test
	public void byService() {
		FindProblemActivity f = Ui.open(FindProblemActivity.class, new Intent());
		f.findViewById(R.id.service).performClick();
		Intent si = shadowOf(f).getNextStartedActivityForResult().intent;
		ServiceActivity s = Ui.open(ServiceActivity.class, si);
		JsonArray cats = rows("myservicelist");
		int[] ids = { R.id.btn0, R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5, R.id.btn6 };
		ListView lv = s.findViewById(R.id.listview);
		Ui.until(() -> lv.getAdapter() != null);
		// The seven buttons must show the server's seven category texts in order.
		assertEquals(7, cats.size());
		for (int i = 0; i < 7; i++)
			assertEquals(texts(cats, "text").get(i), ((TextView) s.findViewById(ids[i])).getText().toString());
		// The first category's children are listed on opening; tapping btn1 swaps in the second
		// category's.
		assertEquals(texts(children(cats, 0), "text"), services(lv));
		s.findViewById(R.id.btn1).performClick();
		JsonArray kids = children(cats, 1);
		Ui.until(() -> texts(kids, "text").equals(services(lv)) && lv.getChildCount() > 0);
		// Tapping a child finishes with result code 3 and its servicetypeid as "service_id".
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		String sid = kids.get(0).getAsJsonObject().get("servicetypeid").getAsString();
		assertTrue(s.isFinishing());
		assertEquals(3, shadowOf(s).getResultCode());
		assertEquals(sid, shadowOf(s).getResultIntent().getStringExtra("service_id"));
		shadowOf(f).receiveResult(si, 3, shadowOf(s).getResultIntent());
		Ui.until(() -> !gone(f, R.id.problemlist));
		List<String> want = texts(rows("myserverproblem", "servicetypeid", sid, "page", 1), "text");
		assertFalse(want.isEmpty());
		assertEquals(want, listed(f));
	}

	/** Rule: an empty or blank search toasts "请输入要查询的关键" and queries nothing. */
	@Test
	public void emptySearchRefused() {
		FindProblemActivity f = Ui.open(FindProblemActivity.class, new Intent());
		// Both empty and whitespace-only text must be refused.
		for (String t : new String[] { "", "  " }) {
			ShadowToast.reset();
			((EditText) f.findViewById(R.id.searchcontent)).setText(t);
			f.findViewById(R.id.searhbtn).performClick();
			assertEquals(FinalConstant.INPUT, ShadowToast.getTextOfLatestToast());
			// No dialog shows and the problem list stays hidden, so no search has started.
			assertNull(ShadowDialog.getLatestDialog());
			assertTrue(gone(f, R.id.problemlist));
		}
	}

	/** Rule: AddActivity refuses empty content with R.string.input_content and posts nothing. */
	@Test
	public void emptyContentRefused() throws Exception {
		login();
		// Records the newest post so it can be compared after the refused attempt.
		String first = rows("timepost", "page", 1, "cartypeid", "0").get(0).toString();
		AddActivity a = Ui.open(AddActivity.class, new Intent().putExtra("mark", "1").putExtra("cartypeid", "0"));
		a.findViewById(R.id.right1).performClick();
		assertEquals(a.getString(R.string.input_content), ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
		// The sleep gives any started post time to reach the server before the first row is
		// compared again.
		Thread.sleep(300);
		Ui.until(() -> true);
		assertFalse(a.isFinishing());
		assertEquals(first, rows("timepost", "page", 1, "cartypeid", "0").get(0).toString());
	}

	/** Rule: a letter keeps its brands only; Back restores all, a second Back finishes. */
	@Test
	public void letterFilterAndBack() {
		BrandActivity b = Ui.open(BrandActivity.class, new Intent());
		GridView g = b.findViewById(R.id.listview);
		Ui.until(() -> g.getAdapter() != null && g.getAdapter().getCount() > 0);
		List<String> all = brands(g, null);
		List<String> wantB = new ArrayList<String>();
		// Brands expected for letter B, in server order, from each row's pm field.
		for (JsonElement e : rows("carbrand"))
			if ("B".equals(e.getAsJsonObject().get("pm").getAsString()))
				wantB.add(e.getAsJsonObject().get("text").getAsString());
		b.findViewById(R.id.B).performClick();
		// B must match more than one brand but not all of them, or the filter check would prove
		// nothing.
		assertTrue(wantB.size() > 1 && wantB.size() < all.size());
		assertEquals(wantB, brands(g, "B"));
		// The first Back clears the filter and keeps the activity; the second finishes it.
		back(b);
		assertFalse(b.isFinishing());
		assertEquals(all, brands(g, null));
		back(b);
		assertTrue(b.isFinishing());
	}

	private static void login() {
		// Uses the server's user "1" by writing its id where the screens read it, with no login
		// call.
		Cfg.saveStr(RuntimeEnvironment.getApplication(), "userid", "1");
	}

	private static boolean gone(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.GONE;
	}

	private static void back(Activity a) {
		// Sends both down and up, then idles the main looper so the Back handling has run before
		// any assertion.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The rows the server replies to a command (key, value pairs). */
	private static JsonArray rows(String cmd, Object... kv) {
		// LinkedHashMap keeps cmd first and the pairs in order. kv must alternate String keys and
		// values with an even length, or the cast or kv[i + 1] fails.
		Map<String, Object> q = new LinkedHashMap<String, Object>();
		q.put("cmd", cmd);
		for (int i = 0; i < kv.length; i += 2)
			q.put((String) kv[i], kv[i + 1]);
		JsonObject r = JsonParser.parseString(Ui.server().reply(q)).getAsJsonObject();
		// The reply's data field is a JSON string, not an array, so it is parsed a second time.
		return JsonParser.parseString(r.get("data").getAsString()).getAsJsonArray();
	}

	private static List<String> texts(JsonArray rows, String field) {
		List<String> l = new ArrayList<String>();
		for (JsonElement e : rows)
			l.add(e.getAsJsonObject().get(field).getAsString());
		return l;
	}

	private static JsonArray children(JsonArray cats, int i) {
		return rows("myservicelistbyid", "servicetypeid", cats.get(i).getAsJsonObject().get("servicetypeid").getAsString());
	}

	/** The problem texts in the find screen's list. */
	private static List<String> listed(FindProblemActivity f) {
		// Unwraps the header adapter so only problems are read, not the footer.
		Adapter ad = ((HeaderViewListAdapter) ((ListView) f.findViewById(R.id.listview)).getAdapter()).getWrappedAdapter();
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < ad.getCount(); i++)
			l.add(((Problem) ad.getItem(i)).getText());
		return l;
	}

	/** The grid's brand texts; with a letter, checks each pm. */
	private static List<String> brands(GridView g, String letter) {
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < g.getAdapter().getCount(); i++) {
			Brand b = (Brand) g.getAdapter().getItem(i);
			// When a letter is given, every brand's pm must equal it.
			if (letter != null)
				assertEquals(letter, b.getPm());
			l.add(b.getText());
		}
		return l;
	}

	private static List<String> services(ListView lv) {
		List<String> l = new ArrayList<String>();
		// A null adapter gives an empty list, so Ui.until can compare before the list is set.
		for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++)
			l.add(((Service) lv.getAdapter().getItem(i)).getText());
		return l;
	}
}
