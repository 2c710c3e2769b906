/*
 * Shows the user's own comments in the shared three-line row: the comment text on top, the title
 * of the commented news below it, then the comment time.
 */
package com.neusoft.gydv.adapter;

import android.content.Context;

import com.neusoft.gydv.entity.Comment;

import java.util.List;

/**
 * 我的评论列表的Adapter：评论内容、所评新闻的标题、评论时间
 */
public class UserCommentAdapter extends UserListAdapter<Comment> {

	public UserCommentAdapter(Context aty, List<Comment> commentList) {
		super(aty, commentList);
	}

	@Override
	protected String[] getTexts(Comment comment) {
		return new String[] { comment.getCommentDescription(), comment.getDetailTitle(), comment.getCommentTime() };
	}
}
