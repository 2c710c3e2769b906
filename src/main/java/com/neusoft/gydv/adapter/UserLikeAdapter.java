/*
 * Shows saved news in the same three-line row as comments: the news title in the top slot, its
 * description in the second, and the update time last.
 */
package com.neusoft.gydv.adapter;

import android.content.Context;

import com.neusoft.gydv.entity.NewsEntity;

import java.util.List;

/**
 * 我的收藏列表的Adapter：与我的评论共用列表项布局，显示新闻标题、摘要、更新时间
 */
public class UserLikeAdapter extends UserListAdapter<NewsEntity> {

	public UserLikeAdapter(Context aty, List<NewsEntity> newsList) {
		super(aty, newsList);
	}

	@Override
	protected String[] getTexts(NewsEntity entity) {
		return new String[] { entity.getNewsTitle(), entity.getNewsDescription(), entity.getUpdateTime() };
	}
}
