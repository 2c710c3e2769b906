/*
 * Drives the report, publish and web tabs of TabActivity under Robolectric against the test
 * server, with each test starting the server and saving three columns locally before the activity
 * is built. Tests choose a tab by its label, wait with TestServer.await for the server's replies
 * to reach the views, and then assert on view state, toasts and started intents. The report tests
 * read and change the server's shared "reports" list directly through reports(), so whatever a
 * test changes there is what the app gets on its next request.
 */
package com.neusoft.gydv.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.neusoft.gydv.R;
import com.neusoft.gydv.TestServer;
import com.neusoft.gydv.activity.NewsDetailActivity;
import com.neusoft.gydv.activity.TabActivity;
import com.neusoft.gydv.adapter.ReportPagerAdapter;
import com.neusoft.gydv.dao.NewsDao;
import com.neusoft.gydv.entity.ColumnEntity;
import com.neusoft.gydv.server.NewsServer;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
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

	/**
	 * The activity under test, built fresh in start() and used by every view and tab helper.
	 */
	private TabActivity tabs;

	@Before
	public void start() {
		// The server is started before the activity is built, so requests the activity makes at
		// startup have something to reach.
		TestServer.start();
		List<ColumnEntity> columns = new ArrayList<ColumnEntity>();
		for (String id : new String[] { "501", "502", "503" }) {
			// Column names become "栏目501" to "栏目503", which the publish test checks page by page.
			columns.add(new ColumnEntity(id, "栏目" + id, "5", 0, 1));
		}
		// The columns are saved before the activity is built, so the publish tab finds all three
		// when it sets up its pager.
		new NewsDao(RuntimeEnvironment.getApplication()).saveColumn(columns);
		tabs = Robolectric.buildActivity(TabActivity.class).setup().get();
	}

	@Test
	public void reportListPagesOpensItemsAndShowsPlaceholderWhenEmpty() {
		reports().forEach(r -> r.put("style", 1)); // 大图样式、内容类型0的爆料也打开详情
		tab(R.string.tab_report);
		KJListView list = view(R.id.news_listview);
		int n = reports().size(); // 种子中多于一页
		// The first page shows 10 reports, so the count is 12 once the refresh header and the load
		// footer are added.
		TestServer.await(() -> list.getCount() == 10 + 2); // 刷新头 + 10条 + 加载脚
		// Clicking the footer asks for the next page, after which the count is every seeded report
		// plus the same two extra rows.
		footer(list).performClick();
		TestServer.await(() -> list.getCount() == n + 2);
		assertOpensDetail(list);

		// Emptying the server's list and pulling to refresh yields no items, which shows the
		// load_fail layout with the report placeholder text.
		reports().clear();
		list.startPullRefresh();
		TestServer.await(() -> view(R.id.load_fail).getVisibility() == View.VISIBLE);
		assertEquals("贵阳头条等待你的爆料！", this.<TextView>view(R.id.fail_textView).getText().toString());

		// 样式不是2的栏目是爆料列表
		ColumnEntity listColumn = new ColumnEntity();
		listColumn.setColumnStyle(1);
		assertTrue(new ReportPagerAdapter(tabs, Arrays.asList(listColumn), tabs.getSupportFragmentManager())
				.getItem(0) instanceof ReportListFragment);
	}

	@Test
	public void reportWithPictureReachesServerAndEmptyTitleIsRefused() throws Exception {
		tab(R.string.tab_report);
		view(R.id.report_user_btn).performClick();
		idle();
		type(R.id.report_name, "王五");
		type(R.id.report_telephone, "13900000000");
		type(R.id.report_content, "桥下积水很深");
		// The title is still empty, so the form is refused with the check-fail toast.
		view(R.id.report_send_btn).performClick();
		assertEquals(tabs.getString(R.string.report_msg_check_fail), ShadowToast.getTextOfLatestToast());
		// The count is taken after the refused send, so the later n + 1 shows that only the
		// accepted send reached the server.
		int n = reports().size();

		view(R.id.report_picture_btn).performClick();
		// The picture button starts a GET_CONTENT chooser for a result, and the test answers it
		// with a file URI of a three-byte temp file.
		Intent chooser = shadowOf(tabs).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, chooser.getAction());
		File picture = File.createTempFile("report", ".png");
		Files.write(picture.toPath(), new byte[] { 7, 8, 9 });
		shadowOf(tabs).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		type(R.id.report_title, "桥下积水");
		view(R.id.report_send_btn).performClick();
		TestServer.await(() -> "爆料提交成功，感谢您的参与".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(n + 1, reports().size());
		// The new report sits at index 0 of the server's list.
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
		// The sleep and the looper drain give any late callback time to land; a replayed success
		// would replace the toast and clear the title.
		Thread.sleep(200);
		idle();
		assertEquals(fail, ShadowToast.getTextOfLatestToast());
		assertEquals("路口积水", this.<TextView>view(R.id.report_title).getText().toString());
	}

	@Test
	public void publishTabShowsAPagePerStoredColumn() {
		tab(R.string.tab_publish);
		ViewPager pager = view(R.id.publish_pager);
		// One page per saved column.
		assertEquals(3, pager.getAdapter().getCount());
		for (int i = 0; i < 3; i++) {
			pager.setCurrentItem(i);
			idle();
			Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, i);
			// Position i carries the column with id 50(i+1); for example, i = 0 gives "栏目501".
			assertEquals("栏目50" + (i + 1), ((ColumnEntity) page.getArguments().get("column")).getColumnName());
			ListView list = (ListView) page.getView().findViewById(R.id.news_listview);
			// Each page loads its own first page of 10 items, plus the header and the footer.
			TestServer.await(() -> list.getCount() == 10 + 2);
			assertOpensDetail(list);
		}
	}

	@Test
	public void webTabLoadsTheSiteFailsWithoutChannelsAndRetries() throws Exception {
		// The lock is held while the channel list is cleared, so the web tab's lookup finds no
		// site and shows load_fail.
		synchronized (NewsServer.state()) {
			((List<?>) NewsServer.state().get("channels")).clear();
		}
		tab(R.string.tab_web);
		TestServer.await(() -> view(R.id.load_fail).getVisibility() == View.VISIBLE);

		// reset restores the channels, and clicking load_fail retries the lookup.
		NewsServer.reset();
		view(R.id.load_fail).performClick();
		WebView web = view(R.id.baoliao_webView);
		TestServer.await(() -> view(R.id.baoliao_layout).getVisibility() == View.VISIBLE);
		assertEquals("http://www.news.example/", shadowOf(web).getLastLoadedUrl());
		// A load error of -2 makes the page client switch to the bundled error page.
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "无法连接", "http://www.news.example/");
		assertEquals("file:///android_asset/error.html", shadowOf(web).getLastLoadedUrl());
		long now = SystemClock.uptimeMillis();
		// A touch-down on the error page loads the site URL again.
		web.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertEquals("http://www.news.example/", shadowOf(web).getLastLoadedUrl());

		// 网页选图：拍照返回的 Intent 不带地址时交回相机文件；从图库选的交回其文件地址
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		List<Uri> given = new ArrayList<Uri>();
		for (Intent result : new Intent[] { new Intent(), new Intent().setData(Uri.parse("content://media/external/images/media/7")) }) {
			Object chrome = shadowOf(web).getWebChromeClient();
			// openFileChooser is looked up by reflection on the chrome client's class; each call
			// starts a picker for a result, which the next line answers.
			Method open = chrome.getClass().getMethod("openFileChooser", ValueCallback.class);
			open.setAccessible(true);
			open.invoke(chrome, (ValueCallback<Uri>) given::add);
			shadowOf(tabs).receiveResult(shadowOf(tabs).getNextStartedActivityForResult().intent, Activity.RESULT_OK, result);
		}
		assertEquals("file", given.get(0).getScheme());
		// The provider answers every query with the same path, so the gallery item becomes that
		// file URI.
		assertEquals(Uri.parse("file:///sdcard/DCIM/a.jpg"), given.get(1));
	}

	/** 设备上的媒体库由测试扮演：登记相机要写的文件，按地址查出图片的文件路径 */
	public static class Media extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		/**
		 * Whatever the method, the reply carries a file URI for the path given as arg under
		 * EXTRA_STREAM.
		 */
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// One value per row, so the caller must ask for exactly one column; MatrixCursor
			// throws when a row's length differs from the column count.
			MatrixCursor cursor = new MatrixCursor(projection);
			cursor.addRow(new Object[] { "/sdcard/DCIM/a.jpg" });
			return cursor;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * Clicks every tab-bar child whose text equals the label, then drains the looper so the tab
	 * switch and its first requests run.
	 */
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
		// Runs every task queued on the main looper.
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
		// Position 1 is the first real item, since position 0 is the refresh header.
		list.performItemClick(list, 1, 1);
		assertEquals(NewsDetailActivity.class.getName(),
				shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
	}

	private static View footer(ListView list) {
		// The footer is the adapter's last position; getView with a null convertView builds a new
		// view for it.
		return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> reports() {
		// Returns the server's live list, so changes made here change what the server answers.
		return (List<Map<String, Object>>) NewsServer.state().get("reports");
	}
}
