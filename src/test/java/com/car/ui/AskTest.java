/*
 * Robolectric tests that drive the answer, voice Q&A, common-problem, phone-directory and settings
 * screens against the service reached through Ui.reply. They check on-screen text, Cfg values and
 * the intents each screen starts. The helpers set up shared state: login registers a unique
 * account and stores its userid in Cfg, problem fetches a search hit, and follow clicks a view and
 * opens the screen it started. spoken reads the speech calls that ShadowLog records under one tag.
 * Tests that switch off the network or the server switch it back in a finally block so that later
 * tests start online.
 */
package com.car.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.ShareAllGird;

import com.car.constant.FinalConstant;
import com.car.entity.Problem;
import com.car.util.Cfg;
import com.car.util.JSONUtil;
import com.iflytek.speech.RecognizerResult;
import com.iflytek.ui.RecognizerDialog;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** Answer, voice Q&A, common problems, phone directory and settings (jobs 14–18). */
@RunWith(RobolectricTestRunner.class)
public class AskTest {
	/**
	 * Expected answer texts, compared whole against the answer view, against what is spoken and
	 * against the shared text.
	 */
	private static final String A102 = "多为刹车片磨损到极限或刹车盘生锈，刹车片过薄要及时更换。";
	private static final String A101 = "常见原因是火花塞老化、节气门积碳或点火线圈故障，建议先清洗节气门并检查火花塞。";

	/** A fresh account's userid, saved as the login screen leaves it. */
	private static String login() throws Exception {
		// The nanoTime suffix gives each run a new address, so the sign call returns "1" instead
		// of meeting an account made by an earlier test.
		String mail = "t4" + System.nanoTime() + "@example.com";
		assertEquals("1", JSONUtil.resolveJson(Ui.reply("cmd", "sign", "idnumber", mail, "nickname", "t4", "mark", "1", "pass", "123456"), "result"));
		String id = JSONUtil.resolveJson(Ui.reply("cmd", "login", "idnumber", mail, "pass", "123456"), "userid");
		// Screens read the login state from Cfg's "userid", so saving it here logs every later
		// screen in.
		Cfg.saveStr(RuntimeEnvironment.getApplication(), "userid", id);
		return id;
	}

	/** The first problem a keyword search gives, as a problem list holds it. */
	private static Problem problem(String key) throws Exception {
		// The reply's "data" field is itself JSON text, which parseProblemList turns into Problem
		// objects; if the search finds nothing, get(0) throws and the test fails.
		return JSONUtil.parseProblemList(JSONUtil.resolveJson(Ui.reply("cmd", "searchkeyword", "key", key, "page", 1), "data")).get(0);
	}

	/**
	 * Opens the answer screen for p and returns only once the answer view holds text, so callers
	 * can click voice or favourite straight away.
	 */
	private static AnswerActivity answer(Problem p) {
		AnswerActivity a = Ui.open(AnswerActivity.class, new Intent().putExtra("problem", p));
		Ui.until(() -> Ui.text(a, R.id.answer).length() > 0);
		return a;
	}

	/** Clicks the view and opens the screen it started, which must be cls. */
	private static <T extends Activity> T follow(Activity from, int id, Class<T> cls) {
		from.findViewById(id).performClick();
		// Only the newest started intent is taken, so the click must start exactly the activity
		// expected; the class-name check catches a wrong target.
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return Ui.open(cls, i);
	}

	/** What the speech stand-in was asked to say, "voice: text" joined by '|'. */
	private static String spoken() {
		// Each logged message gets a trailing '|', so one utterance reads "voice: text|" and an
		// empty string means nothing was spoken.
		StringBuilder sb = new StringBuilder();
		for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("SynthesizerPlayer"))
			sb.append(l.msg).append('|');
		return sb.toString();
	}

	/** The list's own adapter, without DragListView's header and footer. */
	private static android.widget.ListAdapter rows(Activity a) {
		android.widget.ListAdapter l = ((ListView) a.findViewById(R.id.listview)).getAdapter();
		// DragListView wraps the adapter to add its header and footer rows, so unwrapping keeps
		// those two rows out of the count.
		return l instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) l).getWrappedAdapter() : l;
	}

	private static int bubbles(Activity a) {
		// A list that has no adapter yet counts as zero rows, which lets polls start before the
		// first load.
		return rows(a) == null ? 0 : rows(a).getCount();
	}

	private static void say(VoiceQuestionsAndAnswersActivity v, String... segs) {
		// Each segment becomes its own RecognizerResult, the way the recognizer hands over a
		// phrase in pieces; true is passed as the last flag to onResults.
		ArrayList<RecognizerResult> r = new ArrayList<>();
		for (String s : segs) {
			RecognizerResult x = new RecognizerResult();
			x.text = s;
			r.add(x);
		}
		v.onResults(r, true);
	}

	private static void send(Activity v, String s) {
		((EditText) v.findViewById(R.id.et_sendmessage)).setText(s);
		v.findViewById(R.id.btn_send).performClick();
	}

	/** Job 14: a found problem's row opens its answer with the web part, reads it aloud, saves it as a favourite and shares it. */
	@Test
	public void answerOfProblemRow() throws Exception {
		// The user id is kept to look up the favourites list on the server afterwards.
		String user = login();
		FindProblemActivity f = Ui.open(FindProblemActivity.class, new Intent());
		((EditText) f.findViewById(R.id.searchcontent)).setText("刹车");
		f.findViewById(R.id.searhbtn).performClick();
		// The search for 刹车 must match exactly one problem, so row 0 is the one expected to open
		// problem 102.
		Ui.until(() -> bubbles(f) == 1);
		// The row view is made through the adapter, and the click goes to its inner linearlayout,
		// where the row's handler sits.
		rows(f).getView(0, null, null).findViewById(R.id.linearlayout).performClick();
		Intent i = shadowOf(f).getNextStartedActivity();
		AnswerActivity a = Ui.open(AnswerActivity.class, i);
		Ui.until(() -> Ui.text(a, R.id.answer).length() > 0);
		assertEquals("刹车时有异响怎么办？", Ui.text(a, R.id.problem));
		assertEquals(A102, Ui.text(a, R.id.answer));
		assertTrue(a.findViewById(R.id.linearlayout).isShown());
		// Problem 102 has a page URL, so the web part is shown and loads it.
		assertEquals("http://qa-service.example/page/brake.html", shadowOf((WebView) a.findViewById(R.id.webView)).getLastLoadedUrl());
		a.findViewById(R.id.voice).performClick();
		// With no voice chosen in Cfg, the answer is read with xiaoyan.
		assertEquals("xiaoyan: " + A102 + "|", spoken());
		a.findViewById(R.id.right1).performClick();
		Ui.until(() -> "收藏成功".equals(Ui.toast()));
		// The list's data is JSON nested as a string, so the quotes around proid 102 show up
		// escaped in the raw reply.
		assertTrue(Ui.reply("cmd", "mycolllist", "userid", user, "page", 1).contains("\\\"proid\\\":\\\"102\\\""));
		a.findViewById(R.id.right3).performClick();
		Intent s = shadowOf(a).getNextStartedActivity();
		assertEquals(ShareAllGird.class.getName(), s.getComponent().getClassName());
		// The shared text is the question, a blank line, then the answer.
		assertEquals("刹车时有异响怎么办？\n\n" + A102, s.getStringExtra("text"));
	}

	/** Rule: favourite results 1 / 2 / 0 give 收藏成功 / 已收藏 / 收藏失败; an answer without URL hides the web part. */
	@Test
	public void favouriteResults() throws Exception {
		login();
		AnswerActivity a = answer(problem("发动机怠速"));
		assertEquals(A101, Ui.text(a, R.id.answer));
		// Problem 101 has no URL, so the web panel stays GONE instead of loading an empty page.
		assertEquals(View.GONE, a.findViewById(R.id.linearlayout).getVisibility());
		// The first tap saves the favourite and the second meets the saved one, giving result
		// codes 1 then 2.
		for (String t : new String[] { "收藏成功", "已收藏" }) {
			a.findViewById(R.id.right1).performClick();
			Ui.until(() -> t.equals(Ui.toast()));
		}
		// An empty userid makes the server answer 0, which shows the failure toast.
		Cfg.saveStr(a, "userid", "");
		a.findViewById(R.id.right1).performClick();
		Ui.until(() -> "收藏失败".equals(Ui.toast()));
	}

	/** Job 14 fault: the voice button before any answer came (offline, or a problem without answer) reads nothing. */
	@Test
	public void answerVoiceWithoutAnswer() throws Exception {
		Problem p = problem("发动机怠速");
		// Going offline before opening leaves the answer unloaded; the finally block restores the
		// network even if the click throws.
		Ui.network(false);
		try {
			Ui.open(AnswerActivity.class, new Intent().putExtra("problem", p)).findViewById(R.id.voice).performClick();
		} finally {
			Ui.network(true);
		}
		// A problem built from JSON with only proid and text has no answer for the screen to read.
		p = JSONUtil.parseProblemList("[{proid:'202',text:'问'}]").get(0);
		AnswerActivity a = Ui.open(AnswerActivity.class, new Intent().putExtra("problem", p));
		// The real-time sleep gives the background request time to come back before the voice tap.
		Thread.sleep(500);
		Ui.until(() -> true);
		a.findViewById(R.id.voice).performClick();
		// Neither the offline screen nor the answerless one may log any speech.
		assertEquals("", spoken());
	}

	/** Job 15: from home, the greeting, a typed question and its answer, "分享" shares, 提问 posts a question and shows the confirmation. */
	@Test
	public void voiceQuestions() throws Exception {
		String user = login();
		MainActivity m = Ui.open(MainActivity.class, new Intent());
		// The home screen's voice Q&A entry must start VoiceQuestionsAndAnswersActivity.
		VoiceQuestionsAndAnswersActivity v = follow(m, R.id.voicequestionandanswers, VoiceQuestionsAndAnswersActivity.class);
		Ui.until(() -> Ui.shown(v).contains("您好，我是车问答小助手，用车养车的问题尽管问我吧！|"));
		// The enter button is tapped before typing, so the send controls are in use.
		v.findViewById(R.id.enter).performClick();
		send(v, "刹车有异响");
		Ui.until(() -> Ui.shown(v).contains("|刹车有异响|" + A102 + "|"));
		send(v, "分享");
		assertEquals(ShareAllGird.class.getName(), shadowOf(v).getNextStartedActivity().getComponent().getClassName());
		// Greeting, question and answer make three bubbles; sending 分享 shares but adds no bubble
		// of its own.
		assertEquals(3, bubbles(v));
		v.findViewById(R.id.right5).performClick();
		IntentForResult r = shadowOf(v).getNextStartedActivityForResult();
		// The ask button passes mark "3" to AddActivity.
		assertEquals("3", r.intent.getStringExtra("mark"));
		AddActivity add = Ui.open(AddActivity.class, r.intent);
		String q = "t4问" + System.nanoTime();
		((EditText) add.findViewById(R.id.feedback_etEdit)).setText(q);
		add.findViewById(R.id.right1).performClick();
		Ui.until(add::isFinishing);
		// A posted question finishes the form with result code 6, and the question shows up in the
		// user's type-2 list on the server.
		assertEquals(6, shadowOf(add).getResultCode());
		assertTrue(Ui.reply("cmd", "returnmyprolist", "userid", user, "type", "2", "page", 1).contains(q));
		// Handing result 6 back to the voice screen makes it show the confirmation prompt.
		shadowOf(v).receiveResult(r.intent, 6, null);
		Ui.until(() -> Ui.shown(v).contains(FinalConstant.PROMPT));
	}

	/** Rule: recognised segments that are only "。" are dropped; "分享" then shares; voice button shows the recognizer. */
	@Test
	public void spokenFullStop() {
		Ui.server();
		VoiceQuestionsAndAnswersActivity v = Ui.open(VoiceQuestionsAndAnswersActivity.class, new Intent());
		// The greeting is the one bubble before any question.
		Ui.until(() -> bubbles(v) == 1);
		v.findViewById(R.id.voice).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof RecognizerDialog);
		// The trailing full stop segment is dropped, so the question sent is 刹车异响 and only
		// question and answer are added, reaching three bubbles.
		say(v, "刹车异响", "。");
		Ui.until(() -> bubbles(v) == 3);
		assertTrue(Ui.shown(v).contains("|刹车异响|" + A102 + "|"));
		// A lone full stop leaves nothing to send; sending 分享 followed by a full stop still
		// triggers sharing.
		say(v, "。");
		say(v, "分享", "。");
		assertEquals(ShareAllGird.class.getName(), shadowOf(v).getNextStartedActivity().getComponent().getClassName());
		Ui.until(() -> true);
		// Neither the bare full stop nor the share added bubbles.
		assertEquals(3, bubbles(v));
	}

	/** Job 16: voice Q&A → 常见问题 lists the common problems. */
	@Test
	public void commonProblems() {
		Ui.server();
		VoiceQuestionsAndAnswersActivity v = Ui.open(VoiceQuestionsAndAnswersActivity.class, new Intent());
		CommonProblemActivity c = follow(v, R.id.commonproblem, CommonProblemActivity.class);
		Ui.until(() -> bubbles(c) > 0);
		Ui.until(() -> Ui.shown(c).contains("发动机怠速抖动是什么原因？|刹车时有异响怎么办？|"));
		// The service holds exactly two common problems, so no second page can appear.
		assertEquals(2, bubbles(c));
	}

	/** Job 16 faults: after an offline start the retry loads the list; a failed load-more ends the footer's loading. */
	@Test
	public void commonProblemFaults() {
		Ui.server();
		Ui.network(false);
		try {
			// Opened while offline, the list stays empty until the retry is tapped.
			CommonProblemActivity c = Ui.open(CommonProblemActivity.class, new Intent());
			Ui.network(true);
			c.findViewById(R.id.nowifi).performClick();
			Ui.until(() -> bubbles(c) == 2);
			TextView more = c.findViewById(R.id.footer_text);
			// Two rows fill less than a page, so the footer is hidden once they load.
			Ui.until(() -> more.getVisibility() == View.GONE);
			Ui.serverDown(true);
			// The tap goes to the hidden footer while the server is down; the failed page must
			// still put the footer text back to LOADINGMORE, not leave it loading.
			more.performClick();
			Ui.until(() -> FinalConstant.LOADINGMORE.equals(more.getText().toString()));
		} finally {
			Ui.network(true);
			Ui.serverDown(false);
		}
	}

	/** Job 17: home → phone directory: three types, a row tap dials its number. */
	@Test
	public void phoneDirectory() {
		MainActivity m = Ui.open(MainActivity.class, new Intent());
		PhoneActivity p = follow(m, R.id.phone, PhoneActivity.class);
		// The first type is shown on opening: three rows of name and number.
		Ui.until(() -> Ui.shown(p).contains("人保车险|95518|平安车险|95511|太平洋车险|95500|"));
		p.findViewById(R.id.btn17).performClick();
		Ui.until(() -> Ui.shown(p).contains("道路交通事故报警|122|"));
		// btn17 replaces the rows of the first type instead of adding to them.
		assertFalse(Ui.shown(p).contains("人保车险"));
		p.findViewById(R.id.btn18).performClick();
		Ui.until(() -> Ui.shown(p).contains("城东汽车保养中心|010-65001234|城西快修连锁|"));
		// The first row of the third type is the service centre whose number the dial intent must
		// carry.
		rows(p).getView(0, null, null).performClick();
		Intent d = shadowOf(p).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, d.getAction());
		// The row opens the dialer with the number as a tel: URI; it does not place the call.
		assertEquals("tel:010-65001234", d.getDataString());
	}

	/** Rule: a phone load-more, served or failed, completes the footer. */
	@Test
	public void phoneLoadMore() throws Exception {
		PhoneActivity p = Ui.open(PhoneActivity.class, new Intent());
		Ui.until(() -> Ui.shown(p).contains("人保车险|"));
		// The wall-clock wait comes before the footer is read and clicked.
		Thread.sleep(2500);
		Ui.until(() -> true);
		TextView foot = Ui.footer(p);
		// The same tap is checked once with the server up and once with it down; both must show
		// LOADING at once and then return to LOADINGMORE.
		for (boolean down : new boolean[] { false, true }) {
			try {
				Ui.serverDown(down);
				foot.performClick();
				assertEquals(FinalConstant.LOADING, foot.getText().toString());
				Ui.until(() -> FinalConstant.LOADINGMORE.equals(foot.getText().toString()));
			} finally {
				Ui.serverDown(false);
			}
		}
	}

	/** Job 18: home → settings: auto-play toggle, voice picker, clear cache, update check, feedback, about, personal center or login. */
	@Test
	public void settings() throws Exception {
		login();
		MainActivity m = Ui.open(MainActivity.class, new Intent());
		MoreActivity s = follow(m, R.id.right, MoreActivity.class);
		CheckBox box = (CheckBox) s.findViewById(R.id.isautoplayCheckBox);
		// After the login above, the auto-play box starts unchecked here.
		assertFalse(box.isChecked());
		s.findViewById(R.id.isautoplay).performClick();
		// Tapping the row, not the box, toggles both the box and the stored "autopaly" flag.
		assertTrue(box.isChecked() && Cfg.loadBool(s, "autopaly"));
		assertEquals("小燕", Ui.text(s, R.id.voicename));
		s.findViewById(R.id.pronunciation).performClick();
		Thread.sleep(200);
		Ui.until(() -> true);
		// The third item of the voice list stores "vixy", and the label then reads 小研.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals("vixy", Cfg.loadStr(s, "pronunciation", ""));
		Ui.until(() -> "小研".equals(Ui.text(s, R.id.voicename)));
		s.findViewById(R.id.clearcache).performClick();
		Ui.until(() -> "清除缓存成功".equals(Ui.toast()));
		s.findViewById(R.id.checknewversion).performClick();
		Ui.until(() -> "当前已是最新版本".equals(Ui.toast()));
		s.findViewById(R.id.feedback).performClick();
		// Feedback opens the form with mark "5".
		assertEquals("5", shadowOf(s).getNextStartedActivity().getStringExtra("mark"));
		s.findViewById(R.id.about).performClick();
		assertEquals(AboutActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
		s.findViewById(R.id.persioncenter).performClick();
		Intent c = shadowOf(s).getNextStartedActivity();
		assertEquals(PersionCenterActivity.class.getName(), c.getComponent().getClassName());
		// When logged in, the personal-center row opens PersionCenterActivity with mark "1".
		assertEquals("1", c.getStringExtra("mark"));
		// Clearing the userid and opening a new MoreActivity shows the logged-out panel.
		Cfg.saveStr(s, "userid", "");
		MoreActivity out = Ui.open(MoreActivity.class, new Intent());
		assertTrue(out.findViewById(R.id.unlogin).isShown());
		out.findViewById(R.id.persioncenter).performClick();
		IntentForResult r = shadowOf(out).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), r.intent.getComponent().getClassName());
		// Result 2 from login hides the logged-out panel on the same screen, without reopening it.
		shadowOf(out).receiveResult(r.intent, 2, null);
		assertFalse(out.findViewById(R.id.unlogin).isShown());
	}

	/** Rule: auto-play (on at first start) and the voice are kept in Cfg; the voice screen reads aloud only when on, the answer reads with the chosen voice. */
	@Test
	public void autoPlayAndVoice() throws Exception {
		VoiceQuestionsAndAnswersActivity v = Ui.open(VoiceQuestionsAndAnswersActivity.class, new Intent());
		// With auto-play on by default, the greeting is read with xiaoyan.
		Ui.until(() -> spoken().equals("xiaoyan: 您好，我是车问答小助手，用车养车的问题尽管问我吧！|"));
		MoreActivity s = Ui.open(MoreActivity.class, new Intent());
		assertTrue(((CheckBox) s.findViewById(R.id.isautoplayCheckBox)).isChecked());
		s.findViewById(R.id.isautoplay).performClick();
		// The tap turns the stored flag off, so the next voice screen stays silent.
		assertFalse(Cfg.loadBool(s, "autopaly"));
		s.findViewById(R.id.pronunciation).performClick();
		// The second voice item is stored and later read as xiaoyu.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// Clearing the log makes spoken() report only what happens from here on.
		ShadowLog.clear();
		VoiceQuestionsAndAnswersActivity quiet = Ui.open(VoiceQuestionsAndAnswersActivity.class, new Intent());
		Ui.until(() -> bubbles(quiet) == 1);
		assertEquals("", spoken());
		// Auto-play being off does not stop the answer's voice button; it reads with the voice
		// chosen above.
		AnswerActivity a = answer(problem("发动机怠速"));
		a.findViewById(R.id.voice).performClick();
		assertEquals("xiaoyu: " + A101 + "|", spoken());
	}

	/** Rule: without a network the phone directory and common problems show their nowifi panel, not the loading one; the phone retry loads. */
	@Test
	public void noNetwork() {
		Ui.server();
		Context ctx = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network info is kept so it can be put back before the retry.
		android.net.NetworkInfo on = cm.getActiveNetworkInfo();
		// A null active network is what the screens read as no network.
		shadowOf(cm).setActiveNetworkInfo(null);
		PhoneActivity p = Ui.open(PhoneActivity.class, new Intent());
		CommonProblemActivity c = Ui.open(CommonProblemActivity.class, new Intent());
		for (Activity a : new Activity[] { p, c }) {
			// Both screens show the nowifi panel and hide the loading one from the start.
			assertTrue(a.findViewById(R.id.nowifiLinearlayout).isShown());
			assertFalse(a.findViewById(R.id.loading).isShown());
		}
		assertEquals("当前网络不可用", Ui.toast());
		Ui.until(() -> true);
		// Neither screen loaded any rows while offline.
		assertEquals(0, bubbles(p) + bubbles(c));
		shadowOf(cm).setActiveNetworkInfo(on);
		p.findViewById(R.id.nowifi).performClick();
		// The retry hides the nowifi panel at once, before the rows arrive.
		assertFalse(p.findViewById(R.id.nowifiLinearlayout).isShown());
		Ui.until(() -> Ui.shown(p).contains("人保车险|"));
	}
}
