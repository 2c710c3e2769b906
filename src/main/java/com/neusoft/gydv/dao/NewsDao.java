/*
 * Stores news data in the local database through FinalDb: column lists with their display order
 * and chosen flag, offline news pages keyed by column and start record, each column's headline
 * news, and read records. Saving a page or a headline set first deletes the stored rows with the
 * same column and key, so saving the same data again replaces it instead of duplicating it. A read
 * record must exist before updateReadRecord can attach content to it.
 */
package com.neusoft.gydv.dao;

import android.content.Context;

import com.neusoft.gydv.commons.Constant;
import com.neusoft.gydv.entity.ColumnEntity;
import com.neusoft.gydv.entity.NewsEntity;
import com.neusoft.gydv.entity.ReadRecordEntity;
import com.neusoft.gydv.utils.CommonUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.tsz.afinal.FinalDb;

/**
 * 新闻的本地数据：栏目、离线新闻页、头条新闻和浏览记录
 */
public class NewsDao {

	/**
	 * Passed as the ordering argument of the column queries, so results sort by orderId and then
	 * id; the news queries pass null in that place.
	 */
	private static final String BY_ORDER = "\"orderId\", \"id\"";

	private FinalDb mDb;

	public NewsDao(Context context) {
		mDb = CommonUtil.getLocalDb(context);
	}

	//-----------栏目--------------

	/** 保存用户选择的栏目，顺序即显示顺序 */
	public void saveUserColumn(List<ColumnEntity> userList) {
		for (int i = 0; i < userList.size(); i++) {
			ColumnEntity column = userList.get(i);
			// The list index becomes orderId, so the first chosen column gets 0, and recommend 1
			// marks every column here as chosen.
			column.setOrderId(i);
			column.setRecommend(1);
			mDb.save(column);
		}
	}

	/** 保存备选栏目，排在用户栏目（userSize个）之后 */
	public void saveOtherColumn(List<ColumnEntity> otherList, int userSize) {
		for (int i = 0; i < otherList.size(); i++) {
			ColumnEntity column = otherList.get(i);
			// Offsets continue after the chosen columns: with userSize 5, the first spare column
			// gets orderId 5 and the next 6, so sorting by orderId keeps all chosen columns first.
			column.setOrderId(userSize + i);
			column.setRecommend(0);
			mDb.save(column);
		}
	}

	/** 按列表顺序保存栏目 */
	public void saveColumn(List<ColumnEntity> columnList) {
		for (int i = 0; i < columnList.size(); i++) {
			ColumnEntity column = columnList.get(i);
			// Unlike the two methods above, recommend is left as the entity already carries it.
			column.setOrderId(i);
			mDb.save(column);
		}
	}

	/** 新闻栏目中，用户选择的（recommend为1）或备选的（0） */
	public List<ColumnEntity> getColumnList(int recommend) {
		return mDb.findAllByWhere(ColumnEntity.class, "\"columnType\" = ? AND \"recommend\" = ?", BY_ORDER,
				Constant.TYPE_NEWS, recommend);
	}

	/** 某类型（新闻、发布等）的全部栏目 */
	public List<ColumnEntity> getAllColumnList(String columnType) {
		return mDb.findAllByWhere(ColumnEntity.class, "\"columnType\" = ?", BY_ORDER, columnType);
	}

	public void deleteAllColumn(String columnType) {
		mDb.deleteByWhere(ColumnEntity.class, "\"columnType\" = ?", columnType);
	}

	//-----------离线新闻--------------

	/** 保存一页新闻：起始记录号startRecord的一页，下一页从nextRecord开始 */
	public void addNews(List<NewsEntity> newsList, String startRecord, String nextRecord) {
		Set<String> columns = new HashSet<String>();
		for (NewsEntity news : newsList) {
			// Set.add returns true only for the first news of each column, so each column's old
			// page at this startRecord is deleted once. For three items in column A and two in B,
			// that is two deletes followed by five saves.
			if (columns.add(news.getColumnId())) {
				mDb.deleteByWhere(NewsEntity.class, "\"columnId\" = ? AND \"startRecord\" = ?",
						news.getColumnId(), startRecord);
			}
		}
		for (NewsEntity news : newsList) {
			news.setStartRecord(startRecord);
			news.setNextRecord(nextRecord);
			mDb.save(news);
		}
	}

	/** 取保存的一页新闻，每条都带着下一页的起始记录号 */
	public List<NewsEntity> getNewsList(ColumnEntity column, String startRecord, int len) {
		List<NewsEntity> list = mDb.findAllByWhere(NewsEntity.class, "\"columnId\" = ? AND \"startRecord\" = ?",
				null, column.getColumnId(), startRecord);
		// Rows beyond len are dropped: with 25 stored and len 20, the first 20 come back as a
		// subList view of the query result.
		return list.size() > len ? list.subList(0, len) : list;
	}

	/** 保存头条新闻，替换其栏目原有的头条 */
	public void addHotNews(List<NewsEntity> hotList) {
		Set<String> columns = new HashSet<String>();
		for (NewsEntity news : hotList) {
			if (columns.add(news.getColumnId())) {
				mDb.deleteByWhere(NewsEntity.class, "\"columnId\" = ? AND \"newsType\" = ?",
						news.getColumnId(), Constant.TYPE_HOTNEWS);
			}
		}
		for (NewsEntity news : hotList) {
			mDb.save(news);
		}
	}

	public List<NewsEntity> getHotNews(ColumnEntity column) {
		return mDb.findAllByWhere(NewsEntity.class, "\"columnId\" = ? AND \"newsType\" = ?", null,
				column.getColumnId(), Constant.TYPE_HOTNEWS);
	}

	//-----------浏览记录--------------

	/** 记录新闻已读（已有记录时不再重复） */
	public void addReadRecord(NewsEntity newsInfo) {
		// Checking first keeps one record per newsId, so opening the same news twice adds no
		// second row.
		if (getReadRecord(newsInfo).isEmpty()) {
			ReadRecordEntity record = new ReadRecordEntity();
			record.setNewsId(newsInfo.getNewsId());
			mDb.save(record);
		}
	}

	/** 保存已读新闻的正文 */
	public void updateReadRecord(String newsId, String newsContent) {
		List<ReadRecordEntity> records = mDb.findAllByWhere(ReadRecordEntity.class, "\"newsId\" = ?", null, newsId);
		// If there is no record for newsId, the loop does nothing and the content is not stored,
		// so addReadRecord has to run first.
		for (ReadRecordEntity record : records) {
			record.setNewsContent(newsContent);
			mDb.update(record);
		}
	}

	public List<ReadRecordEntity> getReadRecord(NewsEntity newsInfo) {
		return mDb.findAllByWhere(ReadRecordEntity.class, "\"newsId\" = ?", null, newsInfo.getNewsId());
	}
}
