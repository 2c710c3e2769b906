/*
 * Robolectric tests of the my-comments and my-favourites lists, reached from the user tab of the
 * main screen. Before each test a unique user is registered on the stub server through UserLogic
 * and saved locally as logged in. Each test then seeds that user's comments or favourites straight
 * into the server state under its lock, opens the screen, and drives it with clicks and synthetic
 * touch gestures. get() reads a server-state entry under the same lock that the seeding uses.
 */
package com.neusoft.gydv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.neusoft.gydv.R;
import com.neusoft.gydv.TestServer;
import com.neusoft.gydv.commons.Constant;
import com.neusoft.gydv.entity.Comment;
import com.neusoft.gydv.entity.NewsEntity;
import com.neusoft.gydv.entity.User;
import com.neusoft.gydv.logic.UserLogic;
import com.neusoft.gydv.server.NewsServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** “我的”页打开的我的评论、我的收藏，经服务端替身 */
@RunWith(RobolectricTestRunner.class)
public class UserListsTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * JUnit makes a new instance for every test, so each test gets its own user.
	 */
	private final String name = "me" + System.nanoTime();
	private Map<String, Object> server;

	/** 在服务端注册并在本地登录 */
	@Before
	public void login() {
		TestServer.start();
		server = NewsServer.state();
		RequestParams params = new RequestParams();
		params.put(Constant.KEY_USERNAME, name);
		params.put(Constant.KEY_PASSWORD, "pw");
		new UserLogic().doRegister(params);
		// doRegister answers asynchronously. Waiting until the users map holds the name makes sure
		// the server knows the user before any screen asks for its data.
		TestServer.await(() -> this.<Map<?, ?>>get("users").containsKey(name));
		User user = new User();
		user.setUserName(name);
		user.setPassword("pw");
		// The local login is saved directly, without a login request.
		UserLogic.saveUserLoginStatus(app, user);
	}

	@Test
	public void myCommentsPageAndOpenTheItem() {
		synchronized (server) { // 11 条评论，最新的一条评论了图集 1103
			for (int i = 0; i <= 10; i++) {
				// Map.of is immutable, so it is copied into a HashMap. c0 to c9 go to 1101 and c10
				// to 1103, making eleven comments, so one "load more" is needed.
				Map<String, Object> c = new HashMap<String, Object>(Map.of("commentId", "c" + i, "columnId", "73",
						"detailId", i < 10 ? "1101" : "1103", "userName", name, "commentDescription", "评论" + i,
						"zanNum", 0, "commentTime", "2015-06-02 08:00"));
				this.<List<Object>>get("comments").add(c);
			}
			// 1101 的评论条目不带内容类型
			this.<List<Map<String, Object>>>get("news").stream().filter(n -> "1101".equals(n.get("newsId"))).findFirst().get()
					.remove("contentType");
		}
		ListView list = open(R.id.user_comment_btn, UserCommentActivity.class).findViewById(R.id.comment_listview);
		// The first page holds 10 comments, and clicking the footer loads the 11th.
		TestServer.await(() -> rows(list) == 10);
		list.getAdapter().getView(list.getCount() - 1, null, list).performClick(); // 点“加载更多”
		TestServer.await(() -> rows(list) == 11);
		// Position 0 is a header view, so the newest comment, 10, is at position 1 and the oldest,
		// 0, is at 11.
		assertEquals("评论10", ((Comment) list.getItemAtPosition(1)).getCommentDescription());
		assertEquals("评论0", ((Comment) list.getItemAtPosition(11)).getCommentDescription());

		// A zero swipe is a tap on the first row, comment 10 on 1103. It must open by content type
		// as the image set.
		swipe(list, 0);
		Intent item = shadowOf((Activity) list.getContext()).getNextStartedActivity();
		assertEquals(ImagePagerActivity.class.getName(), item.getComponent().getClassName());
		assertEquals("1103", ((NewsEntity) item.getSerializableExtra("ServiceEntity")).getNewsId());
	}

	@Test
	public void myFavoritesUnstoreByLeftSwipe() {
		synchronized (server) {
			this.<Map<String, List<String>>>get("favorites").put(name, new ArrayList<String>(Arrays.asList("1101", "1106")));
		}
		ListView list = open(R.id.user_like_btn, UserLikeActivity.class).findViewById(R.id.like_listview);
		TestServer.await(() -> rows(list) == 2);
		// Position 1 is the first data row. 1106, stored later, is listed first.
		assertEquals("1106", ((NewsEntity) list.getItemAtPosition(1)).getNewsId());

		// A 200 px leftward swipe on 1106 offers removal. Confirming it removes the row and the
		// server entry, leaving only 1101.
		swipe(list, 200);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestServer.await(() -> rows(list) == 1);
		assertEquals("1101", ((NewsEntity) list.getItemAtPosition(1)).getNewsId());
		assertEquals(Arrays.asList("1101"), this.<Map<String, List<String>>>get("favorites").get(name));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** 在主界面的“我的”页点 buttonId，打开它启动的界面 screen */
	private static <T extends Activity> T open(int buttonId, Class<T> screen) {
		TabActivity tab = Robolectric.buildActivity(TabActivity.class).setup().get();
		// The tab bar's touchables are matched by text against tab_user. Idling then lets the page
		// switch finish before the button is clicked.
		for (View v : tab.findViewById(R.id.tab_bar).getTouchables()) {
			if (((TextView) v).getText().toString().equals(tab.getString(R.string.tab_user))) {
				v.performClick();
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		tab.findViewById(buttonId).performClick();
		Intent next = shadowOf(tab).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(screen, next).setup().get();
	}

	/** 在列表第一行上从右向左划 dx（0 为轻点） */
	private static void swipe(ListView list, int dx) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // 让列表排好各行
		View row = list.getChildAt(1);
		// The press starts 10 px inside the row's right edge at mid-height, and the release lands
		// dx further left.
		float x = row.getRight() - 10, y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x - dx, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static int rows(ListView list) {
		// Only data rows are counted; header and footer views are excluded.
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	@SuppressWarnings("unchecked")
	private <T> T get(String key) {
		synchronized (server) {
			return (T) server.get(key);
		}
	}
}
