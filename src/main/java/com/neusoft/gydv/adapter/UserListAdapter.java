/*
 * Base list adapter for rows of three text fields. Subclasses only turn an item into three
 * strings. getView puts them into the content, title and time views of list_item_user_comment, and
 * reuses inflated rows through a ViewHolder kept as the view's tag.
 */
package com.neusoft.gydv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.neusoft.gydv.R;

import java.util.List;

/**
 * 我的评论、我的收藏共用的列表Adapter：每行三段文字（list_item_user_comment）
 */
public abstract class UserListAdapter<T> extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<T> mList = null;

	public UserListAdapter(Context aty, List<T> list) {
		mList = list;
		mInflater = LayoutInflater.from(aty);
	}

	/** 一行的三段文字：第一行、第二行、时间 */
	protected abstract String[] getTexts(T item);

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position is the id, so it shifts when rows are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item_user_comment, null);
			holder = new ViewHolder();
			holder.first = (TextView) convertView.findViewById(R.id.user_comment_content);
			holder.second = (TextView) convertView.findViewById(R.id.user_comment_title);
			holder.time = (TextView) convertView.findViewById(R.id.user_comment_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The array must hold at least three entries, because indexes 0 to 2 are read without a
		// length check; the comment adapter, for example, returns the content, the news title and
		// the time.
		String[] texts = getTexts(mList.get(position));
		holder.first.setText(texts[0]);
		holder.second.setText(texts[1]);
		holder.time.setText(texts[2]);
		return convertView;
	}

	private class ViewHolder {
		TextView first;
		TextView second;
		TextView time;
	}
}
