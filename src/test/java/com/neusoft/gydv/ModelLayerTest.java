/*
 * Robolectric tests of the model layer with no UI: login state kept locally by UserLogic, the
 * column store split by type, NewsLogic falling back to stored pages when the server is stopped,
 * and parsing of a server reply into NewsDto. The load helper drives NewsLogic's asynchronous
 * callback by pumping the main looper until a result arrives or about 30 seconds pass.
 */
package com.neusoft.gydv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.neusoft.gydv.commons.Constant;
import com.neusoft.gydv.dao.NewsDao;
import com.neusoft.gydv.dto.NewsDto;
import com.neusoft.gydv.entity.ColumnEntity;
import com.neusoft.gydv.entity.NewsEntity;
import com.neusoft.gydv.entity.User;
import com.neusoft.gydv.logic.NewsLogic;
import com.neusoft.gydv.logic.NewsLogic.NewsLoadStatus;
import com.neusoft.gydv.logic.UserLogic;
import com.neusoft.gydv.server.NewsServer;
import com.neusoft.gydv.utils.CommonUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ModelLayerTest {

	/**
	 * Each test gets a fresh Robolectric application, so preferences and the database start empty.
	 */
	private final Context ctx = RuntimeEnvironment.getApplication();

	@Test
	public void loginStateIsKeptLocally() {
		// The second save replaces the first, so "b" is read back with the password from user();
		// removing the status makes the stored user info null as well.
		assertFalse(UserLogic.isLogin(ctx));
		UserLogic.saveUserLoginStatus(ctx, user("a"));
		UserLogic.saveUserLoginStatus(ctx, user("b"));
		assertTrue(UserLogic.isLogin(ctx));
		assertEquals("b", UserLogic.getLoginUserInfo(ctx).getUserName());
		assertEquals("pw", UserLogic.getLoginUserInfo(ctx).getPassword());
		UserLogic.removeUserLoginStatus(ctx);
		assertFalse(UserLogic.isLogin(ctx));
		assertNull(UserLogic.getLoginUserInfo(ctx));
	}

	@Test
	public void columnStoreKeepsChoiceOrderAndType() {
		NewsLogic logic = new NewsLogic(ctx);
		// User columns and other columns are both stored under the news type. The 2 passed to
		// saveOtherColumn comes back as the order id of column 41, which is checked below at index
		// 2.
		logic.saveUserColumn(Arrays.asList(column("3", "1"), column("73", "1")));
		logic.saveOtherColumn(Arrays.asList(column("41", "1")), 2);
		new NewsDao(ctx).saveColumn(Arrays.asList(column("p1", Constant.TYPE_PUBLISHNEWS)));

		assertEquals(Arrays.asList("3", "73"), ids(logic.getUserColumn()));
		assertEquals(Arrays.asList("41"), ids(logic.getOtherColumn()));
		assertEquals(Arrays.asList("3", "73", "41"), ids(new NewsDao(ctx).getAllColumnList(Constant.TYPE_NEWS)));
		assertEquals(2, new NewsDao(ctx).getAllColumnList(Constant.TYPE_NEWS).get(2).getOrderId().intValue());

		// Deleting news columns leaves the separately typed publish column "p1" untouched.
		logic.deleteAllColumn(Constant.TYPE_NEWS);
		assertTrue(logic.getUserColumn().isEmpty());
		assertEquals(Arrays.asList("p1"), ids(new NewsDao(ctx).getAllColumnList(Constant.TYPE_PUBLISHNEWS)));
	}

	@Test
	public void newsLogicFallsBackToStoredPagesOffline() {
		// With the server stopped, every request fails, so NewsLogic has to answer from the pages
		// stored below.
		NewsServer.stop(); // 别的测试可能已启动服务端替身
		NewsDao dao = new NewsDao(ctx);
		// Pages are stored by start record and next record. The second save for start "" replaces
		// "old", so only n1 and n2 come back for "".
		dao.addNews(news("73", "1", "old"), "", "10");
		dao.addNews(news("73", "1", "n1", "n2"), "", "10");
		dao.addNews(news("73", "1", "n3"), "10", "20");
		dao.addHotNews(news("73", Constant.TYPE_HOTNEWS, "h1"));
		ColumnEntity column = column("73", "1");

		// Offline results report code -1 and the stored next record "10"; asking for "10" then
		// returns n3. Start "20" has no stored page and produces the error callback.
		Object[] page = load(column, NewsLoadStatus.StatusLoadList, "");
		assertEquals(Arrays.asList("n1", "n2"), titles(page[0]));
		assertEquals(-1, page[1]);
		assertEquals("10", page[2]);
		assertEquals(Arrays.asList("n3"), titles(load(column, NewsLoadStatus.StatusLoadList, "10")[0]));
		assertEquals(Arrays.asList("h1"), titles(load(column, NewsLoadStatus.StatusLoadHotList, null)[0]));
		assertEquals("error", load(column, NewsLoadStatus.StatusLoadList, "20")[0]);
	}

	@Test
	public void analyscJsonDataReadsServerReply() throws Exception {
		// Numeric fields are deliberately mixed: startRecord arrives as a number but is read as
		// the string "20", while zanNum arrives as the string "3" but is read as the int 3.
		JSONObject reply = (JSONObject) CommonUtil.parseJsonResponse(("{\"code\":0,\"msg\":\"ok\",\"startRecord\":20,"
				+ "\"staticNumber\":1,\"columns\":[{\"columnId\":\"73\",\"columnName\":\"头条\",\"recommend\":1}],"
				+ "\"news\":[{\"newsId\":\"5\",\"newsTitle\":\"t\",\"zanNum\":\"3\",\"contentType\":2}],"
				+ "\"hot\":[{\"commentId\":\"9\",\"commentDescription\":\"好\"}],\"last\":[]}").getBytes("UTF-8"));
		NewsDto dto = CommonUtil.analyscJsonData(reply);
		assertEquals(0, dto.getCode());
		assertEquals("ok", dto.getMsg());
		assertEquals("20", dto.getStartRecord());
		assertEquals(1, dto.getStaticNumber());
		assertEquals("头条", dto.getColumns().get(0).getColumnName());
		assertEquals(3, dto.getNews().get(0).getZanNum());
		assertEquals(2, dto.getNews().get(0).getContentType().intValue());
		assertEquals("好", dto.getHot().get(0).getCommentDescription());
		assertTrue(dto.getLast().isEmpty());
		assertNull(CommonUtil.parseJsonResponse("<html>".getBytes("UTF-8")));
		try {
			// A reply without "code" must fail in analyscJsonData's getInt check.
			CommonUtil.analyscJsonData(new JSONObject("{\"msg\":\"no code\"}"));
			fail();
		} catch (JSONException expected) {
		}
	}

	/** 无服务时请求，等待 NewsLogic 的回调：{数据或"error", code, 下一页记录号} */
	private Object[] load(ColumnEntity column, NewsLoadStatus status, String start) {
		// Slot 0 doubles as the "done" flag for the wait loop below, so the error callback stores
		// a non-null marker there.
		final Object[] result = new Object[3];
		NewsLogic logic = new NewsLogic(ctx);
		logic.setmLogicHandler(new NewsLogic.NewsLogicHandler() {
			@Override
			public <T> void onLoadDataFinish(NewsLoadStatus s, Object data, int code, String msg, String record) {
				result[0] = data;
				result[1] = code;
				result[2] = record;
			}

			@Override
			public void onLoadDataError(NewsLoadStatus s, int code, String msg) {
				result[0] = "error";
			}
		});
		if (status == NewsLoadStatus.StatusLoadHotList) {
			logic.getHotNewsList(column);
		} else {
			logic.getNewsList(column, start, 10);
		}
		// Up to 600 rounds of 50 ms, about 30 seconds. idle() runs callbacks posted to the main
		// looper, and the sleep gives background request threads time to post them.
		for (int i = 0; i < 600 && result[0] == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		return result;
	}

	private static User user(String name) {
		User user = new User();
		user.setUserName(name);
		user.setPassword("pw");
		return user;
	}

	private static ColumnEntity column(String id, String type) {
		return new ColumnEntity(id, "栏目" + id, type, 0, 0);
	}

	private static List<NewsEntity> news(String columnId, String type, String... titles) {
		List<NewsEntity> list = new ArrayList<NewsEntity>();
		for (String title : titles) {
			NewsEntity news = new NewsEntity();
			news.setColumnId(columnId);
			news.setNewsType(type);
			news.setNewsTitle(title);
			list.add(news);
		}
		return list;
	}

	private static List<String> ids(List<ColumnEntity> columns) {
		List<String> ids = new ArrayList<String>();
		for (ColumnEntity c : columns) {
			ids.add(c.getColumnId());
		}
		return ids;
	}

	/**
	 * The cast is unchecked; the caller passes the data object of a list callback.
	 */
	@SuppressWarnings("unchecked")
	private static List<String> titles(Object news) {
		List<String> titles = new ArrayList<String>();
		for (NewsEntity n : (List<NewsEntity>) news) {
			titles.add(n.getNewsTitle());
		}
		return titles;
	}
}
