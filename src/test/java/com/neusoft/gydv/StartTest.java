/*
 * Start-up and "me" tab tests against the test server. They cover the splash, which syncs columns
 * and downloads the flash image before routing to the guide on the first start and to the ad
 * screen later; crash reports written by the default handler and uploaded on the next application
 * start; custom push notifications and their on/off setting; and logout, Wi-Fi and font-size
 * settings. The next helper advances the looper's fake clock by a screen's display time and checks
 * which activity it opened.
 */
package com.neusoft.gydv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.TextView;

import com.neusoft.gydv.activity.AdActivity;
import com.neusoft.gydv.activity.GuideActivity;
import com.neusoft.gydv.activity.MainActivity;
import com.neusoft.gydv.activity.TabActivity;
import com.neusoft.gydv.commons.Constant;
import com.neusoft.gydv.dao.NewsDao;
import com.neusoft.gydv.entity.ColumnEntity;
import com.neusoft.gydv.entity.FlashImageInfo;
import com.neusoft.gydv.entity.User;
import com.neusoft.gydv.helper.DownloadWebImgTask;
import com.neusoft.gydv.logic.UserLogic;
import com.neusoft.gydv.server.NewsServer;
import com.neusoft.gydv.utils.CommonUtil;
import com.neusoft.gydv.utils.LocalCacheUtil;
import com.neusoft.gydv.utils.SettingsState;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalDb;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** 启动：闪屏、引导、广告、主界面；崩溃报告；推送；“我的”标签 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		TestServer.start();
	}

	/** 定时（ms）到期后 aty 结束并打开 cls，返回打开它的 Intent */
	private static Intent next(Activity aty, long ms, Class<?> cls) {
		// idleFor advances the simulated clock, so a timer of ms milliseconds fires without real
		// waiting; the screen must then be finishing and have started cls.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		assertTrue(aty.isFinishing());
		Intent intent = shadowOf(aty).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@SuppressWarnings("unchecked")
	private static long serverColumns(String type) {
		// Counts the server's columns of one type, so that the local sync can be compared against
		// it.
		return ((List<Map<String, Object>>) NewsServer.state().get("columns")).stream()
				.filter(c -> type.equals(c.get("columnType"))).count();
	}

	@Test
	public void firstStartShowsGuideLaterStartsShowAd() {
		NewsDao dao = new NewsDao(app);
		// 本地栏目：73 服务端改了名，99 服务端已没有
		dao.saveColumn(Arrays.asList(new ColumnEntity("73", "旧名", "1", 0, 1),
				new ColumnEntity("99", "停办", "1", 1, 1)));
		FinalDb db = CommonUtil.getLocalDb(app);
		MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The splash's background work is done when exactly one flash image record exists, its
		// picture is on disk, and both column types match the server's counts.
		TestServer.await(() -> db.findAll(FlashImageInfo.class).size() == 1
				&& DownloadWebImgTask.getLocalFile(app, db.findAll(FlashImageInfo.class).get(0).getPicUrl()).isFile()
				&& dao.getAllColumnList(Constant.TYPE_PUBLISHNEWS).size() == serverColumns(Constant.TYPE_PUBLISHNEWS)
				&& dao.getAllColumnList(Constant.TYPE_NEWS).size() == serverColumns(Constant.TYPE_NEWS));
		List<ColumnEntity> columns = dao.getAllColumnList(Constant.TYPE_NEWS);
		// Column 73 takes the server's new name but keeps its recommend value of 1; column 99 is
		// gone, and columns newly added from the server are stored with recommend 0.
		assertEquals("73", columns.get(0).getColumnId());
		assertEquals("头条", columns.get(0).getColumnName());
		assertEquals(1, (int) columns.get(0).getRecommend());
		for (ColumnEntity c : columns.subList(1, columns.size())) {
			assertFalse("99".equals(c.getColumnId()));
			assertEquals(0, (int) c.getRecommend()); // 新增的栏目不推荐
		}

		Intent guide = next(splash, MainActivity.SHOW_TIME, GuideActivity.class);
		GuideActivity g = Robolectric.buildActivity(GuideActivity.class, guide).setup().get();
		ViewPager pager = g.findViewById(R.id.guide_pager);
		// Enter is pressed only after paging to the last guide page, as a user would.
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		g.findViewById(R.id.guide_enter).performClick();
		next(g, 0, TabActivity.class);

		// 以后的启动：广告页显示下载的闪屏图
		Intent ad = next(Robolectric.buildActivity(MainActivity.class).setup().get(), MainActivity.SHOW_TIME, AdActivity.class);
		AdActivity a = Robolectric.buildActivity(AdActivity.class, ad).setup().get();
		assertNotNull(((ImageView) a.findViewById(R.id.ad_image)).getDrawable());
		next(a, AdActivity.SHOW_TIME, TabActivity.class);
		// 没有闪屏图时直接进入主界面
		db.deleteAll(FlashImageInfo.class);
		// With no flash image stored, the ad screen moves on immediately, so zero milliseconds are
		// enough.
		next(Robolectric.buildActivity(AdActivity.class).setup().get(), 0, TabActivity.class);
	}

	@SuppressWarnings("unchecked")
	@Test
	public void crashReportIsSavedAndUploadedOnNextStart() throws Exception {
		// Calls the default uncaught-exception handler directly; the test expects it to have been
		// set by the app and to write one report file containing the message.
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
				new IllegalStateException("崩溃测试"));
		File[] reports = new File(LocalCacheUtil.getHomeDir(app) + Constant.LOG_DIR).listFiles();
		assertEquals(1, reports.length);
		assertTrue(new String(Files.readAllBytes(reports[0].toPath()), "UTF-8").contains("崩溃测试"));

		// Running onCreate again stands in for the next launch; the report file is deleted once it
		// has been uploaded.
		app.onCreate(); // 下次启动
		TestServer.await(() -> !reports[0].exists());
		List<Map<String, Object>> logs = (List<Map<String, Object>>) NewsServer.state().get("logs");
		boolean uploaded = false;
		// The log list is shared with the server thread, so it is read under the state lock. A
		// matching log has the report's file name and this install's machine id under
		// "macAddress".
		synchronized (NewsServer.state()) {
			for (Map<String, Object> log : logs) {
				uploaded |= reports[0].getName().equals(log.get("name"))
						&& CommonUtil.getMachineId(app).equals(log.get("macAddress"));
			}
		}
		assertTrue(uploaded);
	}

	@Test
	public void meTabLogsOutAndSetsPushPicturesAndFontSize() {
		User user = new User();
		user.setUserName("me_user");
		UserLogic.saveUserLoginStatus(app, user);
		TabActivity tab = Robolectric.buildActivity(TabActivity.class).setup().get();
		java.util.ArrayList<android.view.View> tabs = new java.util.ArrayList<>();
		tab.findViewById(R.id.tab_bar).findViewsWithText(tabs, tab.getString(R.string.tab_user), android.view.View.FIND_VIEWS_WITH_TEXT);
		// The news tab comes first in the bar, so the "me" tab is found by its label.
		tabs.get(0).performClick(); // 新闻标签在前，先点开“我的”
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("me_user", ((TextView) tab.findViewById(R.id.user_name)).getText().toString());
		tab.findViewById(R.id.user_logout_btn).performClick();
		assertFalse(UserLogic.isLogin(app));
		assertTrue(tab.findViewById(R.id.user_login_btn).isShown());

		// 推送开着（默认）：消息成为自定义通知；在“我的”里关掉后不再显示
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Push is on by default, so the message becomes one notification whose custom view shows
		// the body. After the push switch is clicked, a second message adds nothing.
		PushAgent.getInstance(app).deliver(new UMessage("推送正文"));
		List<Notification> shown = shadowOf(nm).getAllNotifications();
		assertEquals(1, shown.size());
		assertTrue(shown.get(0).getSmallIcon() != null); // 设备不显示没有小图标的通知
		// 通知不带渠道，登录广播的接收者不带导出标志：设备上只有目标版本低于 Android 8 的应用才显示、才收得到
		assertTrue(app.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.O);
		TextView text = shown.get(0).contentView.apply(app, null).findViewById(R.id.service_list_item_des);
		assertEquals("推送正文", text.getText().toString());
		tab.findViewById(R.id.setting_push).performClick();
		PushAgent.getInstance(app).deliver(new UMessage("不应显示"));
		assertEquals(1, shadowOf(nm).getAllNotifications().size());

		tab.findViewById(R.id.setting_wifi).performClick();
		tab.findViewById(R.id.word_size_small).performClick();
		// Push was switched off above, the Wi-Fi switch turns on from its default of false, and
		// the small font size is stored as 2.
		assertFalse(SettingsState.getStateByKeyDefault(app, Constant.SHARE_PUSH, true));
		assertTrue(SettingsState.getStateByKeyDefault(app, Constant.SHARE_WIFI, false));
		assertEquals(2, SettingsState.getIntValueByKeyDefault(app, Constant.SHARE_WORD_SIZE, 1));
	}
}
