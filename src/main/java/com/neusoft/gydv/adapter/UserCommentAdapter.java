package com.neusoft.gydv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.neusoft.gydv.R;
import com.neusoft.gydv.entity.Comment;

import java.util.List;

/**
 * 我的评论列表的Adapter：评论内容、所评新闻的标题、评论时间
 */
public class UserCommentAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<Comment> mCommentList = null;

	public UserCommentAdapter(Context aty, List<Comment> commentList) {
		mCommentList = commentList;
		mInflater = LayoutInflater.from(aty);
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item_user_comment, null);
			holder = new ViewHolder();
			holder.content = (TextView) convertView.findViewById(R.id.user_comment_content);
			holder.title = (TextView) convertView.findViewById(R.id.user_comment_title);
			holder.time = (TextView) convertView.findViewById(R.id.user_comment_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Comment comment = mCommentList.get(position);
		holder.content.setText(comment.getCommentDescription());
		holder.title.setText(comment.getDetailTitle());
		holder.time.setText(comment.getCommentTime());
		return convertView;
	}

	private class ViewHolder {
		TextView content;// 评论内容
		TextView title;// 新闻标题
		TextView time;// 评论时间
	}
}
