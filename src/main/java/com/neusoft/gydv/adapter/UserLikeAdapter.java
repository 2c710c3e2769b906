package com.neusoft.gydv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.neusoft.gydv.R;
import com.neusoft.gydv.entity.NewsEntity;

import java.util.List;

/**
 * 我的收藏列表的Adapter：与我的评论共用列表项布局，显示新闻标题、摘要、更新时间
 */
public class UserLikeAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<NewsEntity> mNewsList = null;

	public UserLikeAdapter(Context aty, List<NewsEntity> newsList) {
		mNewsList = newsList;
		mInflater = LayoutInflater.from(aty);
	}

	@Override
	public int getCount() {
		return mNewsList.size();
	}

	@Override
	public Object getItem(int position) {
		return mNewsList.get(position);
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
			holder.title = (TextView) convertView.findViewById(R.id.user_comment_content);
			holder.description = (TextView) convertView.findViewById(R.id.user_comment_title);
			holder.time = (TextView) convertView.findViewById(R.id.user_comment_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		NewsEntity entity = mNewsList.get(position);
		holder.title.setText(entity.getNewsTitle());
		holder.description.setText(entity.getNewsDescription());
		holder.time.setText(entity.getUpdateTime());
		return convertView;
	}

	private class ViewHolder {
		TextView title;// 新闻标题
		TextView description;// 新闻摘要
		TextView time;// 更新时间
	}
}
