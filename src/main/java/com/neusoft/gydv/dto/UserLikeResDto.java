/*
 * Reply listing the news items the user has saved.
 */
package com.neusoft.gydv.dto;

import com.neusoft.gydv.entity.NewsEntity;

import java.util.List;

/**
 * 用户收藏列表应答
 */
public class UserLikeResDto {

	private List<NewsEntity> like; // 收藏的新闻

	public List<NewsEntity> getLike() {
		return like;
	}
}
