/*
 * Reply listing the user's comments, each as a map from field name to string value.
 */
package com.neusoft.gydv.dto;

import java.util.List;
import java.util.Map;

/**
 * 用户评论列表应答
 */
public class UserCommentResDto {

	private List<Map<String, String>> comment; // 用户的评论

	public List<Map<String, String>> getComment() {
		return comment;
	}
}
