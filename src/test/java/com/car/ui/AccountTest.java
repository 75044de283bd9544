/*
 * Robolectric tests for the home, login and register screens, the shortcut broadcast, JSONUtil
 * parsing and MyTest. Each test that needs an account makes a fresh one from a nanoTime-based
 * address. The userid stored in Cfg decides whether MainActivity opens logged in. Screens that
 * load in the background are checked through Ui.until; only the Back-press test sleeps, because it
 * needs the real clock to move on.
 */
package com.car.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.car.server.QaServer;
import com.car.test.MyTest;
import com.car.util.Cfg;
import com.car.util.JSONUtil;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import sun.misc.Unsafe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Home screen, log in, register, shortcut, weather text and MyTest (jobs 1–3, 24–26). */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/**
	 * Sample weather reply; weatherText and jsonRules build their expectations from its
	 * weatherinfo fields.
	 */
	private static final String WEATHER = "{\"weatherinfo\":{\"city\":\"北京\",\"date_y\":\"2013年1月1日\",\"weather1\":\"晴\",\"temp1\":\"5℃~-6℃\",\"wind1\":\"北风3级\"}}";

	/** Registers a fresh account on the server; returns its mail (password 123456). */
	private static String newMail(String nick) {
		// nanoTime makes each address new, so repeated runs never hit an existing account.
		String mail = "t1" + System.nanoTime() + "@example.com";
		// Signs up with mark 1 and the fixed password 123456 that idOf logs in with; any result
		// other than 1 fails the calling test at once.
		assertEquals("1", JSONUtil.resolveJson(Ui.reply("cmd", "sign", "idnumber", mail, "nickname", nick, "mark", "1", "pass", "123456"), "result"));
		return mail;
	}

	private static String idOf(String mail) {
		// Relies on the password newMail used, and returns the reply's userid field.
		return JSONUtil.resolveJson(Ui.reply("cmd", "login", "idnumber", mail, "pass", "123456"), "userid");
	}

	private static void set(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	private static boolean back(Activity a) {
		// Returns onKeyDown's result, which is true when the activity consumed Back.
		return a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/** Job 1: logged out the home shows the login entry; Back twice within 2 s exits, slower presses only toast. */
	@Test
	public void homeLoggedOut() throws InterruptedException {
		MainActivity main = Ui.open(MainActivity.class, new Intent());
		assertTrue(main.findViewById(R.id.loginlinearlayout).isShown());
		assertFalse(main.findViewById(R.id.userlin).isShown());
		assertTrue(Ui.shown(main).contains("登录 / 注册"));
		assertTrue(back(main));
		assertEquals("再按一次退出车车问答", Ui.toast());
		assertFalse(main.isFinishing());
		// onKeyDown reads System.currentTimeMillis, the real clock here.
		Thread.sleep(2100);
		// After the wait, this press counts as a first press again and only toasts.
		back(main);
		assertFalse(main.isFinishing());
		// Comes within the window of the previous press, so the screen finishes.
		back(main);
		assertTrue(main.isFinishing());
	}

	/** Job 1: logged in the home shows the user's card with nickname and answered / unanswered counts. */
	@Test
	public void homeLoggedIn() {
		String id = idOf(newMail("主页车友"));
		// Two questions with no answers, hence 0 answered and 2 unanswered below.
		Ui.reply("cmd", "addmyproblem", "userid", id, "text", "刹车有异响");
		Ui.reply("cmd", "addmyproblem", "userid", id, "text", "空调不制冷");
		// Saved before the screen opens, so MainActivity starts logged in.
		Cfg.saveStr(RuntimeEnvironment.getApplication(), "userid", id);
		MainActivity main = Ui.open(MainActivity.class, new Intent());
		Ui.until(() -> main.findViewById(R.id.userlin).isShown());
		assertFalse(main.findViewById(R.id.loginlinearlayout).isShown());
		assertEquals("主页车友", Ui.text(main, R.id.nickname));
		assertEquals("0", Ui.text(main, R.id.returnno));
		assertEquals("2", Ui.text(main, R.id.unreturnno));
	}

	/** Rule: a user card whose load failed is disabled; a later successful load enables it again. */
	@Test
	public void homeCardAfterFailedLoad() {
		Cfg.saveStr(RuntimeEnvironment.getApplication(), "userid", idOf(newMail("卡片车友")));
		try {
			// With the server down the card's load fails, so the card must be shown but disabled.
			Ui.serverDown(true);
			ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
			View card = c.get().findViewById(R.id.userlin);
			Ui.until(() -> card.isShown() && !card.isEnabled());
			Ui.serverDown(false);
			// The card is expected to load again on resume, this time against a working server.
			c.pause().resume();
			Ui.until(() -> "卡片车友".equals(Ui.text(c.get(), R.id.nickname)));
			assertTrue(card.isEnabled());
		} finally {
			// Restored even when an assertion fails, so later tests can reach the server.
			Ui.serverDown(false);
		}
	}

	/** Job 2: home → login entry → LoginActivity; a good login stores userid, returns 2 and the home shows the card. */
	@Test
	public void logIn() {
		String mail = newMail("登录车友");
		MainActivity main = Ui.open(MainActivity.class, new Intent());
		main.findViewById(R.id.loginlinearlayout).performClick();
		// Main must start LoginActivity for a result, which is captured here.
		IntentForResult req = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), req.intent.getComponent().getClassName());
		LoginActivity login = Ui.open(LoginActivity.class, req.intent);
		set(login, R.id.username, mail);
		set(login, R.id.password, "123456");
		login.findViewById(R.id.login).performClick();
		Ui.until(login::isFinishing);
		assertEquals(idOf(mail), Cfg.loadStr(login, "userid", ""));
		assertEquals(2, shadowOf(login).getResultCode());
		assertEquals(idOf(mail), shadowOf(login).getResultIntent().getStringExtra("userid"));
		assertEquals("登录成功", Ui.toast());
		// Delivers the login result to main, as the system would after the login screen closes.
		shadowOf(main).receiveResult(req.intent, 2, shadowOf(login).getResultIntent());
		Ui.until(() -> main.findViewById(R.id.userlin).isShown());
		assertEquals("登录车友", Ui.text(main, R.id.nickname));
		assertFalse(main.findViewById(R.id.loginlinearlayout).isShown());
	}

	/** Login rule: empty name, then non-email, then empty password, each its own toast and no request; a wrong password fails. */
	@Test
	public void logInChecks() {
		LoginActivity login = Ui.open(LoginActivity.class, new Intent());
		View go = login.findViewById(R.id.login);
		set(login, R.id.password, "123456");
		go.performClick();
		assertEquals("请填写您的用户名", Ui.toast());
		set(login, R.id.username, "demo");
		set(login, R.id.password, "");
		go.performClick();
		assertEquals("请填写正确的邮箱", Ui.toast());
		set(login, R.id.username, "demo@example.com");
		go.performClick();
		assertEquals("请填写您的密码", Ui.toast());
		// No progress dialog shows that none of the three clicks started a request.
		assertNull(ShadowDialog.getLatestDialog());
		set(login, R.id.password, "wrong1");
		go.performClick();
		Ui.until(() -> "登录失败".equals(Ui.toast()));
		assertFalse(login.isFinishing());
		assertEquals("", Cfg.loadStr(login, "userid", ""));
		// Cancelled and left before the reply: nothing is shown on the finished screen.
		set(login, R.id.password, "123456");
		// Clears the 登录失败 toast so that the final check sees only toasts from this attempt.
		ShadowToast.reset();
		go.performClick();
		ShadowDialog.getLatestDialog().cancel();
		login.finish();
		// The request still completes and stores userid after the screen has gone; this waits for
		// that.
		Ui.until(() -> !"".equals(Cfg.loadStr(login, "userid", "")));
		assertNull(Ui.toast());
	}

	/** Job 3: login → RegisterActivity; a new account closes the screen and can log in; an existing one toasts. */
	@Test
	public void register() {
		LoginActivity login = Ui.open(LoginActivity.class, new Intent());
		login.findViewById(R.id.right).performClick();
		Intent i = shadowOf(login).getNextStartedActivity();
		RegisterActivity reg = Ui.open(RegisterActivity.class, i);
		String mail = "t1r" + System.nanoTime() + "@example.com";
		set(reg, R.id.username, mail);
		set(reg, R.id.nickname, "新注册");
		set(reg, R.id.password, "abc123");
		set(reg, R.id.confirmpassword, "abc123");
		reg.findViewById(R.id.register).performClick();
		Ui.until(reg::isFinishing);
		assertEquals("注册成功", Ui.toast());
		String id = JSONUtil.resolveJson(Ui.reply("cmd", "login", "idnumber", mail, "pass", "abc123"), "userid");
		assertTrue(Ui.reply("cmd", "aboutuser", "userid", id).contains("新注册"));

		// The same intent again, with the address now taken, so the server must refuse it.
		RegisterActivity again = Ui.open(RegisterActivity.class, i);
		set(again, R.id.username, mail);
		set(again, R.id.nickname, "重复");
		set(again, R.id.password, "abc123");
		set(again, R.id.confirmpassword, "abc123");
		again.findViewById(R.id.register).performClick();
		Ui.until(() -> "该用户已存在".equals(Ui.toast()));
		assertFalse(again.isFinishing());
	}

	/** Register rule: email, nickname, password ≥ 6, confirm equal, checked in that order, nothing sent. */
	@Test
	public void registerChecks() {
		RegisterActivity reg = Ui.open(RegisterActivity.class, new Intent());
		View go = reg.findViewById(R.id.register);
		// Each row holds username, nickname, password, confirm and the toast expected, and each
		// row gets past one more check than the row before. Example: the third row has a
		// 5-character password yet expects the nickname toast, so the nickname is checked before
		// the length.
		String[][] steps = { { "", "", "", "", "请填写您的用户名" }, { "demo", "", "", "", "请填写正确的邮箱" },
				{ "n@example.com", "", "abc12", "", "请填写您的昵称" }, { "n@example.com", "昵称", "", "abc123", "请填写您的密码" },
				{ "n@example.com", "昵称", "abc12", "abc12", "密码长度必须在6位以上" }, { "n@example.com", "昵称", "abc123", "", "请填写您的确认密码" },
				{ "n@example.com", "昵称", "abc123", "abc124", "两次输入密码不一致" } };
		for (String[] s : steps) {
			set(reg, R.id.username, s[0]);
			set(reg, R.id.nickname, s[1]);
			set(reg, R.id.password, s[2]);
			set(reg, R.id.confirmpassword, s[3]);
			go.performClick();
			assertEquals(s[4], Ui.toast());
		}
		// No dialog after all seven rows shows that no request was sent.
		assertNull(ShadowDialog.getLatestDialog());
		assertFalse(reg.isFinishing());
	}

	/** Job 24: createShortCut broadcasts the install-shortcut intent with the app name, icon and home intent. */
	@Test
	public void shortcut() {
		MainActivity main = Ui.open(MainActivity.class, new Intent());
		main.createShortCut();
		Intent b = null;
		// Keeps the last install-shortcut broadcast; if none was sent, b stays null and the next
		// line throws.
		for (Intent x : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
			if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(x.getAction()))
				b = x;
		assertEquals(main.getString(R.string.app_name), b.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent.ShortcutIconResource icon = b.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
		assertEquals(main.getResources().getResourceName(R.drawable.ic_launcher), icon.resourceName);
		Intent home = b.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		// The default is true, so only an explicit false passes.
		assertFalse(b.getBooleanExtra("duplicate", true));
	}

	/** Job 25: parseJson gives "weather temp wind", parseJsonCity the city. */
	@Test
	public void weatherText() {
		assertEquals("晴 5℃~-6℃ 北风3级", JSONUtil.parseJson(WEATHER));
		assertEquals("北京", JSONUtil.parseJsonCity(WEATHER));
	}

	/** JSONUtil rules: parseJson empty without date_y or on non-JSON; resolveJson null for an absent key or non-JSON. */
	@Test
	public void jsonRules() {
		// Renaming date_y empties parseJson but not parseJsonCity, so only parseJson needs that
		// key.
		assertEquals("", JSONUtil.parseJson(WEATHER.replace("date_y", "date_x")));
		assertEquals("北京", JSONUtil.parseJsonCity(WEATHER.replace("date_y", "date_x")));
		assertEquals("", JSONUtil.parseJson("<html>"));
		assertEquals("", JSONUtil.parseJsonCity("<html>"));
		assertEquals("1", JSONUtil.resolveJson("{\"result\":\"1\"}", "result"));
		assertNull(JSONUtil.resolveJson("{\"result\":\"1\"}", "data"));
		assertNull(JSONUtil.resolveJson("<html>", "result"));
	}

	/** Job 26: MyTest.testHkeyword sends the keyword query to the server stand-in without throwing. */
	@Test
	@SuppressWarnings("unchecked")
	public void myTest() throws Exception {
		QaServer q = Ui.server();
		List<String> seen = new CopyOnWriteArrayList<>();
		// Port 0 lets the system pick a free port.
		HttpServer rec = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		rec.createContext("/", x -> {
			String body = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			seen.add(body);
			// LONG_OR_DOUBLE keeps whole numbers as Long instead of Double before the map goes to
			// q.reply.
			Map<?, ?> m = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create().fromJson(body, Map.class);
			byte[] out = q.reply((Map<String, ?>) m).getBytes(StandardCharsets.UTF_8);
			x.sendResponseHeaders(200, out.length);
			x.getResponseBody().write(out);
			x.close();
		});
		rec.start();
		String port = System.getProperty("http.proxyPort");
		// Points the HTTP proxy port at the recorder; the old value is put back in the finally
		// block.
		System.setProperty("http.proxyPort", "" + rec.getAddress().getPort());
		try {
			// The served android.test classes are stubs whose constructor throws, so the instance is made without it.
			Field f = Unsafe.class.getDeclaredField("theUnsafe");
			// theUnsafe is a private field, so setAccessible is needed before reading it.
			f.setAccessible(true);
			((MyTest) ((Unsafe) f.get(null)).allocateInstance(MyTest.class)).testHkeyword();
		} finally {
			System.setProperty("http.proxyPort", port);
			rec.stop(0);
		}
		// The message lists every recorded body when no request carried searchkeyword together
		// with 发动机.
		assertTrue(seen.toString(), seen.stream().anyMatch(s -> s.contains("searchkeyword") && s.contains("发动机")));
	}
}
