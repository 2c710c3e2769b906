/*
 * Robolectric tests of the main screen's news tab from launch. They cover the column strip,
 * headline area, list rows, pull-to-refresh, paging, opening items by content type, read-title
 * colour, the muke tab, column editing and search, and the stored page shown while the server is
 * down. Every test starts the stub server first. openTabs() builds TabActivity, and awaitList()
 * finds the list of whichever NewsPagerFragment is both visible and attached. Rows are rendered
 * through the adapter, except where gestures need the laid-out rows.
 */
package com.neusoft.gydv.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.neusoft.gydv.R;
import com.neusoft.gydv.TestServer;
import com.neusoft.gydv.activity.ChannelActivity;
import com.neusoft.gydv.activity.ImagePagerActivity;
import com.neusoft.gydv.activity.LiveActivity;
import com.neusoft.gydv.activity.NewsDetailActivity;
import com.neusoft.gydv.activity.SearchActivity;
import com.neusoft.gydv.activity.TabActivity;
import com.neusoft.gydv.activity.TopicActivity;
import com.neusoft.gydv.adapter.CommonListAdapter;
import com.neusoft.gydv.commons.Constant;
import com.neusoft.gydv.entity.ColumnEntity;
import com.neusoft.gydv.entity.NewsEntity;
import com.neusoft.gydv.logic.NewsLogic;
import com.neusoft.gydv.server.NewsServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** 新闻标签（栏目、头条、列表、分页、离线、已读）、慕课标签、栏目编辑与搜索，从主界面起 */
@RunWith(RobolectricTestRunner.class)
public class NewsTabTest {

	/**
	 * The TabActivity built last; awaitList and tabBar read it.
	 */
	private TabActivity tab;

	@Before
	public void setUp() {
		TestServer.start();
	}

	@Test
	@SuppressWarnings("unchecked")
	public void browseNewsAndMuke() {
		ListView list = openTabs();
		// names() appends a space after every column, hence the trailing space.
		assertEquals("头条 贵州 黔来了 娱乐 财经 体育 镜头 ", names(tab.findViewById(R.id.news_column_listview)));
		// 未知的样式用单图布局，视图类型不超出 getViewTypeCount
		CommonListAdapter adapter = (CommonListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		((NewsEntity) adapter.getItem(9)).setStyle(3);
		assertTrue(adapter.getItemViewType(9) < adapter.getViewTypeCount());
		View page = (View) list.getParent();
		assertEquals("贵阳数博会今日开幕", text(page, R.id.hot_news_tittle));
		assertEquals(3, ((ViewGroup) page.findViewById(R.id.view_group)).getChildCount());
		assertEquals("贵阳地铁一号线首段开通试运行", text(row(list, 0), R.id.service_list_item_title));
		// 按在第一条上下拉再松手：只刷新，不打开该条；轻点仍打开
		synchronized (NewsServer.state()) {
			((List<Map<String, Object>>) NewsServer.state().get("news")).stream()
					.filter(n -> "1101".equals(n.get("newsId"))).findFirst().get().put("newsTitle", "地铁一号线全线贯通");
		}
		// A 300 px downward drag on the first row only refreshes and starts nothing. A zero drag
		// is a tap, which opens the detail screen.
		drag(list, 300);
		TestServer.await(() -> text(row(list, 0), R.id.service_list_item_title).equals("地铁一号线全线贯通"));
		assertNull(shadowOf(tab).getNextStartedActivity());
		drag(list, 0);
		assertEquals(NewsDetailActivity.class.getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());
		// 加载更多：第二页只有3条，到此为止
		footer(list).performClick();
		TestServer.await(() -> rows(list) == 13);
		assertEquals(View.GONE, ((ViewGroup) footer(list)).getChildAt(0).getVisibility());
		// 按内容类型打开，点过的标题变灰
		Class<?>[] screens = { NewsDetailActivity.class, ImagePagerActivity.class, LiveActivity.class, TopicActivity.class };
		int[] rows = { 0, 2, 3, 4 };
		for (int i = 0; i < rows.length; i++) {
			// The position adds 2 to skip the list's header views, so news 0 is list position 2.
			list.performItemClick(row(list, rows[i]), rows[i] + 2, 0);
			assertEquals(screens[i].getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());
		}
		// Row 0 was opened above, so its title is gray. Row 1 was never opened and keeps another
		// colour.
		int grey = tab.getResources().getColor(R.color.title_gray);
		assertEquals(grey, ((TextView) row(list, 0).findViewById(R.id.service_list_item_title)).getCurrentTextColor());
		assertTrue(grey != ((TextView) row(list, 1).findViewById(R.id.service_list_item_title)).getCurrentTextColor());
		// 点栏目“贵州”换页，载入该栏目
		AdapterView<?> strip = (AdapterView<?>) tab.findViewById(R.id.news_column_listview);
		// Position 1 is the second column; its page is loaded and shown.
		strip.performItemClick(null, 1, 1);
		assertEquals("贵州高速公路通车里程再创新高", text(row(awaitList(), 0), R.id.service_list_item_title));
		// 慕课标签：固定栏目"200"；回到新闻标签仍有列表
		tabBar(1);
		ListView muke = awaitList();
		assertEquals("慕课：手机摄影技巧", text(row(muke, 0), R.id.service_list_item_title));
		assertEquals(3, rows(muke));
		tabBar(0);
		// Back on the news tab, the first page's 10 rows are still there.
		assertEquals(10, rows(awaitList()));
	}

	@Test
	public void pageWhoseViewIsMadeAgainLoadsWhenShown() {
		ListView list = openTabs();
		Fragment page = tab.getSupportFragmentManager().getFragments().stream()
				.filter(f -> f instanceof NewsPagerFragment && f.getView() != null && f.getView().findViewById(R.id.news_listview) == list)
				.findFirst().get();
		// Detaching and reattaching rebuilds the fragment's view. The new list must fill once the
		// page becomes visible again.
		page.setUserVisibleHint(false);
		tab.getSupportFragmentManager().beginTransaction().detach(page).commit();
		tab.getSupportFragmentManager().executePendingTransactions();
		tab.getSupportFragmentManager().beginTransaction().attach(page).commit();
		tab.getSupportFragmentManager().executePendingTransactions();
		page.setUserVisibleHint(true);
		ListView again = (ListView) page.getView().findViewById(R.id.news_listview);
		TestServer.await(() -> rows(again) == 10);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void failedLoadThenEditedColumnsOrNoShownColumn() {
		// 栏目第一次就没取到，编辑栏目后带回 columnList
		NewsServer.stop();
		tab = Robolectric.buildActivity(TabActivity.class).setup().get();
		TestServer.await(() -> tab.findViewById(R.id.load_fail).getVisibility() == View.VISIBLE);
		tab.findViewById(R.id.channel_glide_btn).performClick();
		Intent request = shadowOf(tab).getNextStartedActivity();
		// Even though no columns were loaded, returning from editing with the default columns must
		// rebuild the strip.
		shadowOf(tab).receiveResult(request, Constant.CHANNELRESULT,
				new Intent().putExtra("columnList", new ArrayList<ColumnEntity>(NewsLogic.defaultUserColumns)));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals("头条 贵州 黔来了 娱乐 财经 体育 镜头 ", names(tab.findViewById(R.id.news_column_listview)));

		TestServer.start();
		synchronized (NewsServer.state()) { // 服务端的栏目都不推荐显示
			((List<Map<String, Object>>) NewsServer.state().get("columns")).forEach(c -> c.put("recommend", 0));
		}
		tab = Robolectric.buildActivity(TabActivity.class).setup().get();
		TestServer.await(() -> tab.findViewById(R.id.loading_Layout).getVisibility() == View.GONE);
		assertEquals("", names(tab.findViewById(R.id.news_column_listview)));
	}

	@Test
	public void storedPageWhenServerIsDown() {
		// The first launch stores the page, so the second launch can show it while the server is
		// down. The finally block restarts the server even when an assertion fails.
		openTabs();
		NewsServer.stop();
		try {
			ListView list = openTabs();
			assertEquals("贵阳地铁一号线首段开通试运行", text(row(list, 0), R.id.service_list_item_title));
			assertEquals("贵阳数博会今日开幕", text((View) list.getParent(), R.id.hot_news_tittle));
		} finally {
			TestServer.start();
		}
	}

	@Test
	public void editColumns() {
		openTabs();
		tab.findViewById(R.id.channel_glide_btn).performClick();
		Intent request = shadowOf(tab).getNextStartedActivity();
		ChannelActivity channel = Robolectric.buildActivity(ChannelActivity.class, request).setup().get();
		GridView user = (GridView) channel.findViewById(R.id.channel_user_grid);
		GridView other = (GridView) channel.findViewById(R.id.channel_other_grid);
		assertEquals("亲子 科技 旅游 ", names(other));
		// Column 0 of the user grid is fixed and stays. Clicking user column 1 moves it to the end
		// of the other grid, and clicking other column 0 appends it to the user grid.
		click(user, 0); // 固定栏目不动
		click(user, 1);
		click(other, 0);
		channel.findViewById(R.id.btn_return).performClick();
		assertEquals(Constant.CHANNELRESULT, shadowOf(channel).getResultCode());
		// The editor's result is fed back to the tab. A new ChannelActivity then shows both saved
		// lists.
		shadowOf(tab).receiveResult(request, Constant.CHANNELRESULT, shadowOf(channel).getResultIntent());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals("头条 黔来了 娱乐 财经 体育 镜头 亲子 ", names(tab.findViewById(R.id.news_column_listview)));
		assertEquals(10, rows(awaitList()));
		// 两组栏目已保存
		channel = Robolectric.buildActivity(ChannelActivity.class).setup().get();
		assertEquals("头条 黔来了 娱乐 财经 体育 镜头 亲子 ", names(channel.findViewById(R.id.channel_user_grid)));
		assertEquals("科技 旅游 贵州 ", names(channel.findViewById(R.id.channel_other_grid)));
	}

	@Test
	public void search() {
		openTabs();
		tab.findViewById(R.id.news_search_btn).performClick();
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
				shadowOf(tab).getNextStartedActivity()).setup().get();
		ListView list = (ListView) search.findViewById(R.id.news_listview);
		// An empty keyword only warns with a toast and never shows the loading layout.
		search.findViewById(R.id.searchBtn).performClick();
		assertEquals(search.getString(R.string.search_warn), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, search.findViewById(R.id.loading_Layout).getVisibility());
		((TextView) search.findViewById(R.id.search_keyword)).setText("贵阳");
		search.findViewById(R.id.searchBtn).performClick();
		TestServer.await(() -> rows(list) == 10);
		assertTrue(text(row(list, 9), R.id.service_list_item_title).contains("贵阳"));
		footer(list).performClick();
		// The second page holds 8 results, giving 18 with no further page.
		TestServer.await(() -> rows(list) == 18); // 第二页8条，到此为止
		assertEquals(View.GONE, ((ViewGroup) footer(list)).getChildAt(0).getVisibility());
		// 再搜一次：清空旧结果时列表即得知，应答前点在旧的一行上不出错
		search.findViewById(R.id.searchBtn).performClick();
		View old = list.getChildAt(list.getHeaderViewsCount());
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, old.getTop() + 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, old.getTop() + 10, 0));
		TestServer.await(() -> rows(list) == 10);
	}

	/** 启动主界面，等到当前栏目的列表 */
	private ListView openTabs() {
		tab = Robolectric.buildActivity(TabActivity.class).setup().get();
		ListView list = awaitList();
		TestServer.await(() -> rows(list) > 0);
		return list;
	}

	private void tabBar(int index) {
		((ViewGroup) tab.findViewById(R.id.tab_bar)).getChildAt(index).performClick();
	}

	/** 显示中的栏目页的列表 */
	private ListView awaitList() {
		// A one-element array lets the lambda hand back the list it found.
		ListView[] found = new ListView[1];
		TestServer.await(() -> {
			for (Fragment f : tab.getSupportFragmentManager().getFragments()) {
				// Only a page that is both user-visible and attached to a window counts, so
				// off-screen pages kept by the pager are skipped.
				if (f instanceof NewsPagerFragment && f.getUserVisibleHint() && f.getView().getWindowToken() != null) {
					found[0] = (ListView) f.getView().findViewById(R.id.news_listview);
				}
			}
			// The wait also requires rows, so callers get a list that has already loaded.
			return found[0] != null && rows(found[0]) > 0;
		});
		return found[0];
	}

	/** 在第一条新闻上按下，向下拖 dy 后松手（0 为轻点） */
	private static void drag(ListView list, int dy) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // 让列表排好各行
		// The first row after the header views is the first news item.
		View row = list.getChildAt(list.getHeaderViewsCount());
		float x = row.getLeft() + 10, y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y + dy, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y + dy, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // 轻点的点击在按下态过后才执行
	}

	private static int rows(ListView list) {
		// Counts the wrapped adapter, so header and footer views are excluded.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	/** 第 i 条新闻的列表项（列表位置 0 为下拉刷新头） */
	private static View row(ListView list, int i) {
		int header = list.getHeaderViewsCount();
		return list.getAdapter().getView(i + header, null, list);
	}

	private static View footer(ListView list) {
		// The footer is the adapter's last position.
		return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static String names(View strip) {
		AdapterView<?> view = (AdapterView<?>) strip;
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < view.getAdapter().getCount(); i++) {
			s.append(text(view.getAdapter().getView(i, null, view), R.id.news_column_textview)).append(' ');
		}
		return s.toString();
	}

	private static void click(GridView grid, int i) {
		// Uses child i as the clicked view, so the grid's first i items must be laid out.
		grid.performItemClick(grid.getChildAt(i), i, i);
	}
}
