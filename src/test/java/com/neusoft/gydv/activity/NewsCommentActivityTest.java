/*
 * Robolectric tests of the comment screen. The tests open it for a news item, write comments
 * through the dialog, page with the list's scroll listener and like a comment. They check rows
 * through the adapter. The fields hold the current activity, its sticky-header list and adapter,
 * and open() replaces all three, so each reopen reads fresh data from the server. row() renders
 * one position with its section header as "header:content@likes", or "header:placeholder" for
 * empty sections, and the assertions compare those strings.
 */
package com.neusoft.gydv.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.neusoft.gydv.R;
import com.neusoft.gydv.TestServer;
import com.neusoft.gydv.adapter.ServiceCommentAdapter;
import com.neusoft.gydv.commons.Constant;
import com.neusoft.gydv.entity.NewsEntity;
import com.neusoft.gydv.server.NewsServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/** 新闻的评论页 NewsCommentActivity 与写评论对话框，经服务端替身 */
@RunWith(RobolectricTestRunner.class)
public class NewsCommentActivityTest {

	/**
	 * Set by open() and read by row() and write().
	 */
	private NewsCommentActivity activity;
	private StickyListHeadersListView list;
	private ServiceCommentAdapter adapter;

	@Before
	public void setUp() {
		TestServer.start();
	}

	/** 写评论后出现在最新评论区；翻页加载更多；点赞计入服务端，重新打开后成为热评 */
	@Test
	public void writePageAndLikeComments() {
		open("1106", "1");
		// 没有评论：两区各一个占位项
		assertEquals(2, adapter.getCount());
		assertEquals("热门评论:暂无热门评论 最新评论:暂无评论，快来抢沙发吧", row(0) + " " + row(1));

		for (int i = 1; i <= 11; i++) {
			final String text = "评论" + i;
			// Each comment's reply is awaited before the next is written, so the comments reach
			// the server in order.
			write(text);
			// 最新评论区的第一条
			TestServer.await(() -> row(Constant.HOT_COMMENT_NUM).equals("最新评论:" + text + "@0"));
		}
		// 首页：热评3条（赞数相同新的在前）与最新10条
		assertEquals(13, adapter.getCount());
		assertEquals("热门评论:评论11@0", row(0));
		assertEquals("最新评论:评论2@0", row(12));

		// 滑到底部停下：加载下一页
		ListView wrapped = list.getWrappedList();
		AbsListView.OnScrollListener scroll = shadowOf(wrapped).getOnScrollListener();
		// Reports first visible 0, 14 visible of 14 in total, so the last row is on screen. Going
		// idle then loads the next page, which brings comment 1 as row 13.
		scroll.onScroll(wrapped, 0, 14, 14);
		scroll.onScrollStateChanged(wrapped, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		TestServer.await(() -> adapter.getCount() == 14);
		assertEquals("最新评论:评论1@0", row(13));

		// 给“评论5”点赞
		View row = adapter.getView(9, null, list);
		assertEquals("最新评论:评论5@0", row(9));
		row.findViewById(R.id.comment_item_zan).performClick();
		assertEquals("最新评论:评论5@1", row(9));
		TestServer.await(() -> "点赞成功".equals(ShadowToast.getTextOfLatestToast()));

		// Reopening reloads from the server, where the liked comment now ranks first among the hot
		// comments.
		open("1106", "1");
		assertEquals("热门评论:评论5@1", row(0));
	}

	/** 内容不许评论时只提示；列表取不到时显示重试，点击重试再取 */
	@Test
	public void refusedCommentAndRetry() {
		// With the server down, the list fails and the retry panel shows. After restarting, a
		// retry click loads the empty list, which has two placeholder rows.
		NewsServer.stop();
		open("1107", "0");
		assertEquals(View.VISIBLE, activity.findViewById(R.id.load_fail).getVisibility());
		TestServer.start();
		activity.findViewById(R.id.load_fail).performClick();
		TestServer.await(() -> activity.findViewById(R.id.loading_Layout).getVisibility() == View.GONE);
		assertEquals(2, adapter.getCount());

		// With canComment "0", writing ends only in the toast saying the content takes no
		// comments.
		write("不许评论");
		TestServer.await(() -> "该内容暂不支持评论".equals(ShadowToast.getTextOfLatestToast()));
	}

	private void open(String newsId, String canComment) {
		NewsEntity news = new NewsEntity();
		news.setNewsId(newsId);
		news.setColumnId("73");
		news.setNewsType("1");
		news.setNewsTitle("新闻" + newsId);
		news.setCanComment(canComment);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsCommentActivity.class)
				.putExtra("ServiceEntity", news);
		activity = Robolectric.buildActivity(NewsCommentActivity.class, intent).setup().get();
		list = (StickyListHeadersListView) activity.findViewById(R.id.service_comment_list);
		adapter = (ServiceCommentAdapter) list.getAdapter();
		// Either outcome ends the wait: the loading layout gone on success, or load_fail visible
		// when the server is down.
		TestServer.await(() -> activity.findViewById(R.id.loading_Layout).getVisibility() == View.GONE
				|| activity.findViewById(R.id.load_fail).getVisibility() == View.VISIBLE);
	}

	/** 点评论框，在对话框里输入并发送 */
	private void write(String text) {
		activity.findViewById(R.id.comment_content).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.comment_dialog_content)).setText(text);
		dialog.findViewById(R.id.comment_dialog_send).performClick();
	}

	/** 第 position 行：所在区的标题、内容、赞数 */
	private String row(int position) {
		View header = adapter.getHeaderView(position, null, list);
		View row = adapter.getView(position, null, list);
		TextView content = (TextView) row.findViewById(R.id.comment_item_content);
		// Placeholder rows have no content view and are themselves a TextView.
		String text = content == null ? ((TextView) row).getText().toString()
				: content.getText() + "@" + ((TextView) row.findViewById(R.id.comment_item_zan_num)).getText();
		return ((TextView) header).getText() + ":" + text;
	}
}
