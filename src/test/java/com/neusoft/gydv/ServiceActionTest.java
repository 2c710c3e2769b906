/*
 * UI tests for the service tab and the activity tab. They run against the in-process test server
 * through TestServer, click through tabs, lists and detail screens, and check intents, toasts and
 * the server's recorded state. The helpers find a tab by its label, wait for list rows, unwrap the
 * header adapter, start the next activity from the recorded intent, fill in the enrolment form,
 * and seed or read accounts and enrolments in NewsServer.state().
 */
package com.neusoft.gydv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.neusoft.gydv.activity.ActionDetailActivity;
import com.neusoft.gydv.activity.EnrollActivity;
import com.neusoft.gydv.activity.LoginActivity;
import com.neusoft.gydv.activity.ServiceDetailActivity;
import com.neusoft.gydv.activity.TabActivity;
import com.neusoft.gydv.commons.Constant;
import com.neusoft.gydv.entity.User;
import com.neusoft.gydv.logic.UserLogic;
import com.neusoft.gydv.server.NewsServer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** 服务标签与活动标签：服务页、活动列表与活动页、报名（已登录；未登录先登录） */
@RunWith(RobolectricTestRunner.class)
public class ServiceActionTest {

	private TabActivity tabs;

	@Before
	public void setUp() {
		// The server starts before the activity is built, so the activity's first requests already
		// reach it.
		TestServer.start();
		tabs = Robolectric.buildActivity(TabActivity.class).setup().get();
	}

	/** 点写着 title 的标签，返回其页面 */
	private View tab(int title) {
		// A tab is matched by its visible label rather than by position, then the main looper is
		// idled so the click's effects have been applied before the content view is returned.
		LinearLayout bar = tabs.findViewById(R.id.tab_bar);
		for (int i = 0; i < bar.getChildCount(); i++) {
			if (((TextView) bar.getChildAt(i)).getText().toString().equals(tabs.getString(title))) {
				bar.getChildAt(i).performClick();
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		return tabs.findViewById(R.id.tab_content);
	}

	/** 活动标签的列表，等第一页到 */
	private ListView actions() {
		ListView list = tab(R.string.tab_action).findViewById(R.id.news_listview);
		// Waits until the first page, 10 rows, has arrived from the server.
		TestServer.await(() -> rows(list).getCount() == 10);
		return list;
	}

	private static BaseAdapter rows(ListView list) {
		// The list carries a pull-down header and a load-more footer, so the adapter is unwrapped
		// to count and render data rows only.
		return (BaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** 刚打开的界面应是 cls，把它启动起来 */
	private <T extends Activity> T next(Class<T> cls) {
		// Idling first makes sure the click has actually started the activity before the recorded
		// intent is read; the new activity is then built from that same intent, so its extras
		// match.
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(tabs).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static void type(Activity a, String... values) {
		// Values are matched to name, telephone and email in that order; fewer than three values
		// throws.
		int[] ids = { R.id.enroll_name, R.id.enroll_telephone, R.id.enroll_email };
		for (int i = 0; i < ids.length; i++) {
			((EditText) a.findViewById(ids[i])).setText(values[i]);
		}
		a.findViewById(R.id.enroll_submit).performClick();
	}

	/** 服务端替身上的账号 */
	@SuppressWarnings("unchecked")
	private static void account(String name) {
		Map<String, Object> user = new HashMap<String, Object>();
		user.put("userId", name);
		user.put("userName", name);
		user.put("password", "pw");
		user.put("email", "");
		// The server thread reads this map too, so writes lock on it.
		synchronized (NewsServer.state()) {
			((Map<String, Object>) NewsServer.state().get("users")).put(name, user);
		}
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> enrolments() {
		return (List<Map<String, Object>>) NewsServer.state().get("enrolments");
	}

	@Test
	public void servicesGridOpensServicePage() {
		GridView grid = tab(R.string.tab_service).findViewById(R.id.service_gridview);
		// Six service tiles. The third one, index 2, is the parcel-tracking tile, which opens a
		// WebView on its URL; its return button finishes the page.
		assertEquals(6, grid.getAdapter().getCount());
		View tile = grid.getAdapter().getView(2, null, grid);
		assertEquals("快递查询", text(tile, R.id.service_grid_item_title));
		ImageView picture = tile.findViewById(R.id.service_grid_item_image);
		assertEquals(R.drawable.kuaidi, shadowOf(picture.getDrawable()).getCreatedFromResId());

		grid.performItemClick(tile, 2, 2);
		ServiceDetailActivity page = next(ServiceDetailActivity.class);
		assertEquals("快递查询", text(page, R.id.web_detail_title));
		WebView web = page.findViewById(R.id.web_detail_webview);
		assertEquals("http://m.kuaidi100.com/", shadowOf(web).getLastLoadedUrl());
		page.findViewById(R.id.web_detail_return).performClick();
		assertTrue(page.isFinishing());
	}

	@Test
	public void activitiesListShowsStatesPagesAndOpensActivityPage() {
		ListView list = actions();
		// 种子中 a1 报名中、a3 已截止、a4 即将开始：各自的状态图，只有报名中的有报名按钮
		int[][] rows = { { 0, R.drawable.activity_reg_ing, View.VISIBLE },
				{ 2, R.drawable.activity_reg_over, View.GONE }, { 3, R.drawable.activity_reg_coming, View.GONE } };
		for (int[] r : rows) {
			View row = rows(list).getView(r[0], null, list);
			ImageView state = row.findViewById(R.id.action_list_item_image_state);
			assertEquals(r[1], shadowOf(state.getDrawable()).getCreatedFromResId());
			assertEquals(r[2], row.findViewById(R.id.action_list_item_btn_enroll).getVisibility());
		}
		// 加载更多：第二页只有1条，接在后面
		HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
		adapter.getView(adapter.getCount() - 1, null, list).performClick();
		TestServer.await(() -> rows(list).getCount() == 11);
		assertEquals("茶艺品鉴会", text(rows(list).getView(10, null, list), R.id.action_list_item_title));
		// 换到别的标签再回来：活动列表又从第一页显示
		tab(R.string.tab_service);
		ListView again = actions();
		assertEquals("亲子阅读会", text(rows(again).getView(0, null, again), R.id.action_list_item_title));

		// 列表带下拉头：第1行的位置是1
		again.performItemClick(null, 1, 0);
		ActionDetailActivity page = next(ActionDetailActivity.class);
		assertEquals("亲子阅读会", text(page, R.id.web_detail_title));
		WebView web = page.findViewById(R.id.web_detail_webview);
		// The detail page loads the activity content URL with the activity id appended.
		assertEquals(Constant.REQ_ACTION_CONTENT + "&activityId=a1", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void enrolWhileLoggedInReachesServer() {
		account("报名甲");
		User user = new User();
		user.setUserName("报名甲");
		user.setPassword("pw");
		UserLogic.saveUserLoginStatus(tabs, user);
		ListView list = actions();
		rows(list).getView(0, null, list).findViewById(R.id.action_list_item_btn_enroll).performClick();
		EnrollActivity form = next(EnrollActivity.class);

		// An empty telephone fails the form check with a toast and no request is sent; the second,
		// complete submit is sent to the server and finishes the form.
		type(form, "张三", "", "z@example.com");
		assertEquals(tabs.getString(R.string.enroll_msg_check_fail), ShadowToast.getTextOfLatestToast());
		type(form, "张三", "13800000000", "z@example.com");
		TestServer.await(form::isFinishing);
		assertEquals("报名成功", ShadowToast.getTextOfLatestToast());
		assertEquals(1, enrolments().size());
		Map<String, Object> kept = enrolments().get(0);
		// The server keeps the activity id, the logged-in user's name and the three form fields.
		assertEquals("a1 报名甲 张三 13800000000 z@example.com", kept.get("activityId") + " " + kept.get("userName")
				+ " " + kept.get("name") + " " + kept.get("telephone") + " " + kept.get("email"));
	}

	@Test
	public void enrolWhileLoggedOutLogsInThenOpensEnrolment() {
		account("报名乙");
		ListView list = actions();
		// Row 1 is a2. While logged out, enrol opens login first; after a successful login the
		// enrolment form opens for the same activity.
		rows(list).getView(1, null, list).findViewById(R.id.action_list_item_btn_enroll).performClick();
		LoginActivity login = next(LoginActivity.class);
		((EditText) login.findViewById(R.id.inputName)).setText("报名乙");
		((EditText) login.findViewById(R.id.inputPassword)).setText("pw");
		login.findViewById(R.id.loginBtn).performClick();
		TestServer.await(login::isFinishing);

		EnrollActivity form = next(EnrollActivity.class);
		assertEquals("a2", form.getIntent().getStringExtra("newsid"));
	}
}
