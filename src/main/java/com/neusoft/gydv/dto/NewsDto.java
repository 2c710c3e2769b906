/*
 * Server reply shared by the news, column and comment requests. code 0 means success and msg
 * carries the server's message. startRecord is the cursor for the next page, and the three lists
 * carry the data; the fields have getters only.
 */
package com.neusoft.gydv.dto;

import com.neusoft.gydv.entity.ColumnEntity;
import com.neusoft.gydv.entity.Comment;
import com.neusoft.gydv.entity.NewsEntity;

import java.util.List;

/**
 * 服务端新闻、栏目、评论类应答
 */
public class NewsDto {

	private int code; // 0为成功
	private String msg;
	private String startRecord; // 下一页的起始记录号
	private int staticNumber; // 固定栏目数
	private List<ColumnEntity> columns;
	private List<NewsEntity> news;
	private List<Comment> hot; // 热门评论
	private List<Comment> last; // 最新评论

	public int getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	public String getStartRecord() {
		return startRecord;
	}

	public int getStaticNumber() {
		return staticNumber;
	}

	public List<ColumnEntity> getColumns() {
		return columns;
	}

	public List<NewsEntity> getNews() {
		return news;
	}

	public List<Comment> getHot() {
		return hot;
	}

	public List<Comment> getLast() {
		return last;
	}
}
