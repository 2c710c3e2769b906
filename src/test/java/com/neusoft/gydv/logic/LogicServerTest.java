/*
 * Calls each logic class against the test server started before every test, and sends every
 * callback to one Replies object. Each callback turns into an Object[] that is added to a queue,
 * and next() waits for and removes the oldest, so the tests read replies in the order they arrive.
 * The slots are data at 0, code or action at 1, message at 2, next-record number at 3 and, for
 * news and comments, status at 4. Stopping NewsServer stands for being offline, in which case the
 * logic classes fall back to pages saved through NewsDao.
 */
package com.neusoft.gydv.logic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.loopj.android.http.RequestParams;
import com.neusoft.gydv.TestServer;
import com.neusoft.gydv.callback.IDataLaunch;
import com.neusoft.gydv.callback.IListLaunch;
import com.neusoft.gydv.commons.Constant;
import com.neusoft.gydv.commons.ErrorInfo;
import com.neusoft.gydv.dao.NewsDao;
import com.neusoft.gydv.entity.ColumnEntity;
import com.neusoft.gydv.entity.Comment;
import com.neusoft.gydv.entity.NewsEntity;
import com.neusoft.gydv.entity.UploadFileEntity;
import com.neusoft.gydv.entity.UploadInfoEntity;
import com.neusoft.gydv.entity.User;
import com.neusoft.gydv.server.NewsServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** 逻辑层经服务端替身完成各项请求 */
@RunWith(RobolectricTestRunner.class)
public class LogicServerTest {

	/**
	 * The application context used for each logic class and for NewsDao.
	 */
	private final Context ctx = RuntimeEnvironment.getApplication();
	/**
	 * JUnit makes a new test instance for each test, so every test starts with an empty reply
	 * queue.
	 */
	private final Replies replies = new Replies();

	@Before
	public void startServer() {
		TestServer.start();
	}

	@Test
	public void registerLoginAndUserInfo() {
		UserLogic logic = new UserLogic();
		logic.setDelegate(replies);
		logic.doRegister(params("小明", "pw"));
		// A successful register reports its action at slot 1.
		assertEquals(UserLogic.USER_REGISTER_ACTION.REGISTER, replies.next()[1]);
		logic.doRegister(params("小明", "other"));
		// Registering a taken name gives an ErrorInfo at slot 0.
		assertEquals("用户名已存在", ((ErrorInfo) replies.next()[0]).getErrorMsg());

		logic.doLogin(params("小明", "pw"));
		// Login replies are maps whose code "0" means success.
		assertEquals("0", ((Map<?, ?>) replies.next()[0]).get(Constant.KEY_CODE));
		logic.doLogin(params("小明", "wrong"));
		assertEquals("用户名或密码错误", ((Map<?, ?>) replies.next()[0]).get(Constant.KEY_MSG));

		logic.doGetUserInfoFromNet(params("小明", "pw"));
		User user = (User) replies.next()[0];
		assertEquals("小明", user.getUserName());
		assertNotNull(user.getUserId());
		logic.doGetUserInfoFromNet(params("小明", "wrong"));
		// Asking for user info with a wrong password gives error code 2.
		assertEquals(2, ((ErrorInfo) replies.next()[0]).getErrorCode());
	}

	@Test
	public void columnsMergeHotListPagesAndStoredPageOffline() {
		NewsDao dao = new NewsDao(ctx);
		ColumnEntity fixed = column("73", "旧头条");
		fixed.setStaticColumn(1);
		// Local state before merging: 73 is fixed, 999 is not on the server, 8 has an outdated
		// name, and 3 is an ordinary column.
		dao.saveColumn(Arrays.asList(fixed, column("999", "已撤销"), column("8", "旧名"), column("3", "贵州")));
		NewsLogic logic = new NewsLogic(ctx);
		logic.setmLogicHandler(replies);

		// 服务端前 staticNumber(1) 个栏目换下本地的固定栏目，本地顺序保留、改名，新栏目在后，服务端已无的删除
		logic.getNewsColumnList();
		// Traced: 73 keeps its place with the server's name, 8 and 3 keep their local order, 999
		// is dropped, and the server's other columns follow.
		List<String> merged = Arrays.asList("73", "8", "3", "31", "35", "9", "34", "41", "40", "38");
		List<ColumnEntity> columns = list(replies.next()[0]);
		assertEquals(merged, ids(columns));
		assertEquals(1, columns.get(0).getStaticColumn().intValue());
		assertEquals(Arrays.asList("头条", "娱乐"), Arrays.asList(columns.get(0).getColumnName(), columns.get(1).getColumnName()));
		// The merged order is also what gets saved locally.
		assertEquals(merged, ids(dao.getAllColumnList(Constant.TYPE_NEWS)));

		ColumnEntity top = column("73", "头条");
		logic.getHotNewsList(top);
		assertEquals(Arrays.asList("1001", "1002", "1003"), newsIds(replies.next()[0]));
		logic.getNewsList(top, "", 10);
		Object[] first = replies.next();
		assertEquals(10, list(first[0]).size());
		// The first page holds 10 items, so the next record is "10".
		assertEquals("10", first[3]);
		logic.getNewsList(top, "10", 10);
		Object[] second = replies.next();
		assertEquals(Arrays.asList("1111", "1112", "1113"), newsIds(second[0]));
		// Continuing from "10" gives three items, so 10 + 3 = 13 is the next record.
		assertEquals("13", second[3]);

		// 连不上服务端时取保存的那一页，code 为 -1
		NewsServer.stop();
		logic.getNewsList(top, "10", 10);
		Object[] offline = replies.next();
		assertEquals(Arrays.asList("1111", "1112", "1113"), newsIds(offline[0]));
		// Offline, the stored page comes back with code -1 and its saved next record of "13".
		assertArrayEquals(new Object[] { -1, "13" }, new Object[] { offline[1], offline[3] });
	}

	@Test
	public void commentsPostLikeAndSections() {
		CommentLogic logic = new CommentLogic(ctx);
		logic.setmLogicHandler(replies);
		NewsEntity news = new NewsEntity();
		news.setNewsId("1102");
		news.setColumnId("73");
		news.setNewsType("1");

		logic.getCommentList(news, "", 10, null, null);
		List<Comment> none = list(replies.next()[0]);
		// With no comments, both entries returned are of the null comment type.
		assertEquals(Arrays.asList(Comment.COMMENT_TYPE_NULL, Comment.COMMENT_TYPE_NULL), types(none));

		Comment comment = new Comment();
		comment.setDetailId("1102");
		comment.setColumnId("73");
		comment.setDetailType(1);
		comment.setCommentDescription("说得好");
		logic.commitCommentInfo(comment, null);
		// A committed comment reports code 0 at slot 1.
		assertEquals(0, replies.next()[1]);

		logic.getCommentList(news, "", 10, null, null);
		Object[] latest = replies.next();
		Comment posted = (Comment) list(latest[0]).get(0);
		assertEquals("说得好", posted.getCommentDescription());
		assertEquals(Arrays.asList(Comment.COMMENT_TYPE_HOT, Comment.COMMENT_TYPE_LAST), types(list(latest[0])));
		// One comment exists, so the next record is "1".
		assertEquals("1", latest[3]);

		// 点过赞的评论同时出现在热评与最新评论中
		logic.commitZanNum(posted);
		assertEquals(0, replies.next()[1]);
		logic.getCommentList(news, "", 10, null, null);
		List<Comment> both = list(replies.next()[0]);
		assertEquals(Arrays.asList(Comment.COMMENT_TYPE_HOT, Comment.COMMENT_TYPE_LAST), types(both));
		// The like count of the first entry is now 1.
		assertEquals(1, both.get(0).getZanNum());
		// Pins the hot-comment count that the section types above were worked out with.
		assertEquals(1, Constant.HOT_COMMENT_NUM);
	}

	@Test
	public void reportWithFileIsSentAndListed() throws Exception {
		File picture = File.createTempFile("report", ".png");
		Files.write(picture.toPath(), new byte[] { 1, 2, 3 });
		UploadInfoEntity info = new UploadInfoEntity();
		info.setName("李四");
		info.setTelephone("13800000000");
		info.setTitle("井盖丢了");
		info.setContent("路口的井盖不见了");
		UploadFileEntity file = new UploadFileEntity();
		file.setFilePath(picture.getPath());
		// One file entry pointing at the temp picture, whose bytes the server must keep unchanged.
		info.getUploadList().add(file);
		UploadLogic upload = new UploadLogic(ctx);
		upload.setmDataHandler(replies);
		upload.uploadInfo(info);
		Object[] sent = replies.next();
		assertEquals("0", ((Map<?, ?>) sent[0]).get(Constant.KEY_CODE));
		// The content upload reports action TYPE_CONTEXT.
		assertEquals(UploadLogic.UPLOAD_TYPE.TYPE_CONTEXT, sent[1]);
		Map<?, ?> kept = (Map<?, ?>) ((List<?>) NewsServer.state().get("reports")).get(0);
		assertArrayEquals(new byte[] { 1, 2, 3 }, (byte[]) ((Map<?, ?>) ((List<?>) kept.get("files")).get(0)).get("bytes"));

		ReportLogic reports = new ReportLogic(ctx);
		reports.setLogicHandler(replies);
		ColumnEntity column = column("29", "爆料社区");
		reports.getReportList(column, "", 10);
		Object[] page = replies.next();
		assertEquals("井盖丢了", ((NewsEntity) list(page[0]).get(0)).getNewsTitle());
		// The first report page ends at record "10"; continuing from "10" gives 2 more, so 10 + 2
		// = 12.
		assertEquals("10", page[3]);
		reports.getReportList(column, "10", 10);
		Object[] last = replies.next();
		assertEquals(2, list(last[0]).size());
		assertEquals("12", last[3]);
	}

	@Test
	public void overlappingRequestsAreHandledUnderTheirOwnStatus() {
		NewsLogic news = new NewsLogic(ctx);
		news.setmLogicHandler(replies);
		ColumnEntity top = column("73", "头条");
		news.getHotNewsList(top);
		// Both requests are sent before either reply is read, so they overlap.
		news.getNewsList(top, "", 10);
		// Compared as sets because the reply order is not fixed; each reply must carry the status
		// of its own request at slot 4.
		assertEquals(EnumSet.of(NewsLogic.NewsLoadStatus.StatusLoadHotList, NewsLogic.NewsLoadStatus.StatusLoadList),
				EnumSet.of((NewsLogic.NewsLoadStatus) replies.next()[4], (NewsLogic.NewsLoadStatus) replies.next()[4]));

		CommentLogic comments = new CommentLogic(ctx);
		comments.setmLogicHandler(replies);
		NewsEntity item = new NewsEntity();
		item.setNewsId("1102");
		comments.getCommentList(item, "", 10, null, null);
		Comment comment = new Comment();
		comment.setCommentId("1");
		comments.commitZanNum(comment);
		assertEquals(EnumSet.of(CommentLogic.CommentLogicStatus.StatusLoadComment, CommentLogic.CommentLogicStatus.StatusZanm),
				EnumSet.of((CommentLogic.CommentLogicStatus) replies.next()[4], (CommentLogic.CommentLogicStatus) replies.next()[4]));
	}

	@Test
	public void storedPublishPageGivesTheNextRecordOffline() {
		PublishLogic publish = new PublishLogic(ctx);
		publish.setLogicHandler(replies);
		ColumnEntity column = column("29", "爆料社区");
		publish.getPublishList(column, "", 10);
		assertEquals("10", replies.next()[3]);
		// Waits until the page has been saved locally, since the offline fallback below reads it
		// from NewsDao.
		TestServer.await(() -> !new NewsDao(ctx).getNewsList(column, "", 10).isEmpty());
		NewsServer.stop();
		publish.getPublishList(column, "", 10); // 断网时取保存的那一页，下一页仍从10起
		Object[] offline = replies.next();
		// Offline, the stored page gives code -1, and its next record is still "10".
		assertArrayEquals(new Object[] { -1, "10" }, new Object[] { offline[1], offline[3] });
	}

	@Test
	public void fileListEndsAfterAMissingFileAndAFailedSendIsNoSuccess() throws Exception {
		UploadLogic upload = new UploadLogic(ctx);
		upload.setmDataHandler(replies);
		UploadFileEntity missing = new UploadFileEntity();
		missing.setFilePath(new File(ctx.getCacheDir(), "none.png").getPath());
		upload.uploadFileList(1, new ArrayList<UploadFileEntity>(Arrays.asList(missing)));
		// A file that does not exist ends the list upload with a TYPE_FILE reply.
		assertEquals(UploadLogic.UPLOAD_TYPE.TYPE_FILE, replies.next()[1]);

		NewsServer.stop();
		upload.uploadInfo(new UploadInfoEntity());
		// A send with no server gives an ErrorInfo.
		assertTrue(replies.next()[0] instanceof ErrorInfo);
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		// The wait and the looper drain let any later callback arrive; an empty queue shows that
		// no success follows the error.
		assertTrue(replies.got.isEmpty());
	}

	private static RequestParams params(String name, String password) {
		RequestParams params = new RequestParams();
		params.put(Constant.KEY_USERNAME, name);
		params.put(Constant.KEY_PASSWORD, password);
		// Every request carries the same fixed email.
		params.put(Constant.KEY_EMAIL, "a@b.cn");
		return params;
	}

	private static ColumnEntity column(String id, String name) {
		ColumnEntity column = new ColumnEntity(id, name, Constant.TYPE_NEWS, 0, 1);
		// Non-fixed by default; the merge test sets 1 where it needs a fixed column.
		column.setStaticColumn(0);
		return column;
	}

	@SuppressWarnings("unchecked")
	private static <T> List<T> list(Object data) {
		// Unchecked cast; a wrong element type fails only where an element is used.
		return (List<T>) data;
	}

	private static List<String> ids(List<ColumnEntity> columns) {
		List<String> ids = new ArrayList<String>();
		columns.forEach(c -> ids.add(c.getColumnId()));
		return ids;
	}

	private static List<String> newsIds(Object news) {
		List<String> ids = new ArrayList<String>();
		LogicServerTest.<NewsEntity>list(news).forEach(n -> ids.add(n.getNewsId()));
		return ids;
	}

	private static List<Integer> types(List<Comment> comments) {
		List<Integer> types = new ArrayList<Integer>();
		comments.forEach(c -> types.add(c.getCommentType()));
		return types;
	}

	/** 各逻辑类的回调都记成 {数据, code或动作, msg, 下一页记录号}，新闻与评论的再加上状态 */
	private static final class Replies implements NewsLogic.NewsLogicHandler, CommentLogic.CommentLogicHandler,
			ReportLogic.ReportLogicHandler, PublishLogic.PublishLogicHandler, IListLaunch, IDataLaunch {
		/**
		 * Callbacks add to the end and next() takes from the front.
		 */
		private final List<Object[]> got = new ArrayList<Object[]>();

		Object[] next() {
			// Waits until at least one reply has arrived, then removes the oldest.
			TestServer.await(() -> !got.isEmpty());
			return got.remove(0);
		}

		public <T> void onLoadDataFinish(NewsLogic.NewsLoadStatus s, Object data, int code, String msg, String record) {
			// News replies add their status at slot 4.
			got.add(new Object[] { data, code, msg, record, s });
		}

		public <T> void onLoadDataFinish(CommentLogic.CommentLogicStatus s, Object data, int code, String msg, String record) {
			got.add(new Object[] { data, code, msg, record, s });
		}

		public <T> void onLoadDataFinish(PublishLogic.PublishLogicStatus s, List<T> data, int code, String msg, String record) {
			// Publish and report replies have no status slot.
			got.add(new Object[] { data, code, msg, record });
		}

		public void onLoadDataError(PublishLogic.PublishLogicStatus s, int code, String msg) {
			// Error replies have only three slots, so reading slot 3 from them throws.
			got.add(new Object[] { null, code, msg });
		}

		public <T> void onLoadDataFinish(ReportLogic.ReportLogicStatus s, List<T> data, int code, String msg, String record) {
			got.add(new Object[] { data, code, msg, record });
		}

		public void onLoadDataError(NewsLogic.NewsLoadStatus s, int code, String msg) {
			got.add(new Object[] { null, code, msg });
		}

		public void onLoadDataError(CommentLogic.CommentLogicStatus s, int code, String msg) {
			got.add(new Object[] { null, code, msg });
		}

		public void onLoadDataError(ReportLogic.ReportLogicStatus s, int code, String msg) {
			got.add(new Object[] { null, code, msg });
		}

		public void launchData(Object result, Object external, Object record) {
			// The message slot is null, so the record still lands at slot 3, as with the other
			// replies.
			got.add(new Object[] { result, external, null, record });
		}

		public void launchData(Object result, Object external) {
			got.add(new Object[] { result, external });
		}

		public void launchDataError(ErrorInfo error) {
			// Puts the error code at slot 1, where other replies keep their code.
			got.add(new Object[] { error, error.getErrorCode() });
		}
	}
}
