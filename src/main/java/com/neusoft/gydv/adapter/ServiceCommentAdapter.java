/*
 * Adapts one comment list for a sticky-header list split into two sections by position. Indices
 * below mHotCount form the hot section and the rest form the latest section. getHeaderId drives
 * both the sticky header text and the empty-section text. Rows of type Comment.COMMENT_TYPE_NULL
 * are placeholders with their own layout. Like buttons report through CommentLogic and raise the
 * shown count locally.
 */
package com.neusoft.gydv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.neusoft.gydv.R;
import com.neusoft.gydv.entity.Comment;
import com.neusoft.gydv.logic.CommentLogic;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * 评论列表的Adapter：前 hotCount 项为“热门评论”区，其后为“最新评论”区，每区一个悬停标题。
 */
public class ServiceCommentAdapter extends BaseAdapter implements StickyListHeadersAdapter {

	private static final int SECTION_HOT = 0; // 热门评论区
	private static final int SECTION_LAST = 1; // 最新评论区

	private static final int TYPE_COMMENT = 0; // 评论项
	private static final int TYPE_NULL = 1; // 无评论时的占位项

	private LayoutInflater mInflater;
	private List<Comment> mCommentList = null;
	/**
	 * Positions 0 to mHotCount-1 are hot. With a value of 3, position 3 starts the latest section.
	 */
	private int mHotCount; // 热门评论条数
	private CommentLogic mLogic;

	/**
	 * 列表按引用保存，调用者改动后需 setSection 并 notifyDataSetChanged。
	 */
	public ServiceCommentAdapter(Context aty, List<Comment> commentList, int hotCount, CommentLogic logic) {
		mCommentList = commentList;
		mHotCount = hotCount;
		mLogic = logic;
		mInflater = LayoutInflater.from(aty);
	}

	/**
	 * 设置热门评论区的条数（列表前 hotCount 项）。
	 */
	public void setSection(int hotCount) {
		mHotCount = hotCount;
	}

	@Override
	public int getCount() {
		return mCommentList.size();
	}

	@Override
	public Object getItem(int position) {
		return mCommentList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// The comment type, not the position, picks the placeholder layout. With getViewTypeCount
		// returning 2, the list recycles each kind of row separately.
		return mCommentList.get(position).getCommentType() == Comment.COMMENT_TYPE_NULL ? TYPE_NULL : TYPE_COMMENT;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 占位项：提示该区暂无评论
		if (getItemViewType(position) == TYPE_NULL) {
			// The placeholder text is chosen by section. With mHotCount 1, a placeholder at
			// position 0 says there are no hot comments, and one at position 1 says there are no
			// latest comments.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.service_comment_null_item, parent, false);
			}
			((TextView) convertView.findViewById(R.id.comment_null_text)).setText(getHeaderId(position) == SECTION_HOT
					? R.string.comment_null_hot : R.string.comment_null_last);
			return convertView;
		}

		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.service_comment_item, parent, false);
			holder.content = (TextView) convertView.findViewById(R.id.comment_item_content);// 评论内容
			holder.time = (TextView) convertView.findViewById(R.id.comment_item_time);// 评论时间
			holder.zanNum = (TextView) convertView.findViewById(R.id.comment_item_zan_num);// 赞数
			holder.zanBtn = (Button) convertView.findViewById(R.id.comment_item_zan);// 赞按钮
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final Comment comment = mCommentList.get(position);
		holder.content.setText(comment.getCommentDescription());
		holder.time.setText(comment.getCommentTime());
		holder.zanNum.setText(String.valueOf(comment.getZanNum()));
		// 复用的列表项也要绑定当前评论
		holder.zanBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The shown count rises without waiting for the server: 7 becomes 8 and
				// notifyDataSetChanged redraws it. Nothing here stops repeated taps from adding
				// more.
				mLogic.commitZanNum(comment);
				comment.setZanNum(comment.getZanNum() + 1);
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.service_comment_header, parent, false);
		}
		((TextView) convertView.findViewById(R.id.comment_header_text)).setText(getHeaderId(position) == SECTION_HOT
				? R.string.comment_section_hot : R.string.comment_section_last);
		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		// A hot count of 0 puts every row, placeholders included, in the latest section.
		// setSection must be called whenever the list's hot part changes.
		return position < mHotCount ? SECTION_HOT : SECTION_LAST;
	}

	static class ViewHolder {
		TextView content;
		TextView time;
		TextView zanNum;
		Button zanBtn;
	}
}
