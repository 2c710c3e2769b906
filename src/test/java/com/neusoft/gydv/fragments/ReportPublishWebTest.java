package com.neusoft.gydv.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.neusoft.gydv.R;
import com.neusoft.gydv.TestServer;
import com.neusoft.gydv.activity.NewsDetailActivity;
import com.neusoft.gydv.activity.TabActivity;
import com.neusoft.gydv.dao.NewsDao;
import com.neusoft.gydv.entity.ColumnEntity;
import com.neusoft.gydv.server.NewsServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.kymjs.aframe.ui.widget.KJListView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** 主界面的爆料、发布、资讯网三个标签 */
@RunWith(RobolectricTestRunner.class)
public class ReportPublishWebTest {

	private TabActivity tabs;

	@Before
	public void start() {
		TestServer.start();
		List<ColumnEntity> columns = new ArrayList<ColumnEntity>();
		for (String id : new String[] { "501", "502", "503" }) {
			columns.add(new ColumnEntity(id, "栏目" + id, "5", 0, 1));
		}
		new NewsDao(RuntimeEnvironment.getApplication()).saveColumn(columns);
		tabs = Robolectric.buildActivity(TabActivity.class).setup().get();
	}

	@Test
	public void reportListPagesOpensItemsAndShowsPlaceholderWhenEmpty() {
		tab(R.string.tab_report);
		KJListView list = view(R.id.news_listview);
		int n = reports().size(); // 种子中多于一页
		TestServer.await(() -> list.getCount() == 10 + 2); // 刷新头 + 10条 + 加载脚
		footer(list).performClick();
		TestServer.await(() -> list.getCount() == n + 2);
		assertOpensDetail(list);

		reports().clear();
		list.startPullRefresh();
		TestServer.await(() -> view(R.id.load_fail).getVisibility() == View.VISIBLE);
		assertEquals("贵阳头条等待你的爆料！", this.<TextView>view(R.id.fail_textView).getText().toString());
	}

	@Test
	public void reportWithPictureReachesServerAndEmptyTitleIsRefused() throws Exception {
		tab(R.string.tab_report);
		view(R.id.report_user_btn).performClick();
		idle();
		type(R.id.report_name, "王五");
		type(R.id.report_telephone, "13900000000");
		type(R.id.report_content, "桥下积水很深");
		view(R.id.report_send_btn).performClick();
		assertEquals(tabs.getString(R.string.report_msg_check_fail), ShadowToast.getTextOfLatestToast());
		int n = reports().size();

		view(R.id.report_picture_btn).performClick();
		Intent chooser = shadowOf(tabs).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, chooser.getAction());
		File picture = File.createTempFile("report", ".png");
		Files.write(picture.toPath(), new byte[] { 7, 8, 9 });
		shadowOf(tabs).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		type(R.id.report_title, "桥下积水");
		view(R.id.report_send_btn).performClick();
		TestServer.await(() -> "爆料提交成功，感谢您的参与".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(n + 1, reports().size());
		Map<?, ?> kept = reports().get(0);
		assertEquals("桥下积水", kept.get("newsTitle"));
		assertEquals("王五", kept.get("name"));
		assertArrayEquals(new byte[] { 7, 8, 9 }, (byte[]) ((Map<?, ?>) ((List<?>) kept.get("files")).get(0)).get("bytes"));

		// 再提交时网络不通：只提示失败，不以上次的成功应答清空表单
		type(R.id.report_title, "路口积水");
		type(R.id.report_content, "路口积水很深");
		NewsServer.stop();
		view(R.id.report_send_btn).performClick();
		String fail = tabs.getString(R.string.common_msg_network_fail);
		TestServer.await(() -> fail.equals(ShadowToast.getTextOfLatestToast()));
		Thread.sleep(200);
		idle();
		assertEquals(fail, ShadowToast.getTextOfLatestToast());
		assertEquals("路口积水", this.<TextView>view(R.id.report_title).getText().toString());
	}

	@Test
	public void publishTabShowsAPagePerStoredColumn() {
		tab(R.string.tab_publish);
		ViewPager pager = view(R.id.publish_pager);
		assertEquals(3, pager.getAdapter().getCount());
		for (int i = 0; i < 3; i++) {
			pager.setCurrentItem(i);
			idle();
			Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, i);
			assertEquals("栏目50" + (i + 1), ((ColumnEntity) page.getArguments().get("column")).getColumnName());
			ListView list = (ListView) page.getView().findViewById(R.id.news_listview);
			TestServer.await(() -> list.getCount() == 10 + 2);
			assertOpensDetail(list);
		}
	}

	@Test
	public void webTabLoadsTheSiteFailsWithoutChannelsAndRetries() {
		synchronized (NewsServer.state()) {
			((List<?>) NewsServer.state().get("channels")).clear();
		}
		tab(R.string.tab_web);
		TestServer.await(() -> view(R.id.load_fail).getVisibility() == View.VISIBLE);

		NewsServer.reset();
		view(R.id.load_fail).performClick();
		WebView web = view(R.id.baoliao_webView);
		TestServer.await(() -> view(R.id.baoliao_layout).getVisibility() == View.VISIBLE);
		assertEquals("http://www.news.example/", shadowOf(web).getLastLoadedUrl());
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "无法连接", "http://www.news.example/");
		assertEquals("file:///android_asset/error.html", shadowOf(web).getLastLoadedUrl());
		long now = SystemClock.uptimeMillis();
		web.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertEquals("http://www.news.example/", shadowOf(web).getLastLoadedUrl());
	}

	private void tab(int title) {
		ViewGroup bar = tabs.findViewById(R.id.tab_bar);
		for (int i = 0; i < bar.getChildCount(); i++) {
			if (((TextView) bar.getChildAt(i)).getText().toString().equals(tabs.getString(title))) {
				bar.getChildAt(i).performClick();
			}
		}
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@SuppressWarnings("unchecked")
	private <T extends View> T view(int id) {
		return (T) tabs.findViewById(id);
	}

	private void type(int id, String text) {
		this.<TextView>view(id).setText(text);
	}

	private void assertOpensDetail(ListView list) {
		list.performItemClick(list, 1, 1);
		assertEquals(NewsDetailActivity.class.getName(),
				shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
	}

	private static View footer(ListView list) {
		return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> reports() {
		return (List<Map<String, Object>>) NewsServer.state().get("reports");
	}
}
