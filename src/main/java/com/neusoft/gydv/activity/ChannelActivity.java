/*
 * Lets the user move news columns between two grids, each driven by an adapter over its own list.
 * Each grid has a click listener that moves the tapped column to the end of the other list and
 * refreshes both adapters, so both grids stay in step with the lists. Nothing is stored while
 * editing. On back, every news column is deleted and both lists are saved again, then the user
 * list is returned to the caller.
 */
package com.neusoft.gydv.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.neusoft.gydv.R;
import com.neusoft.gydv.commons.Constant;
import com.neusoft.gydv.entity.ColumnEntity;
import com.neusoft.gydv.logic.NewsLogic;

import java.util.ArrayList;
import java.util.List;

import org.kymjs.aframe.ui.BindView;
import org.kymjs.aframe.ui.activity.KJFragmentActivity;
import org.kymjs.aframe.ui.fragment.BaseFragment;

/**
 * 栏目编辑界面：点击“我的栏目”中的栏目移到“更多栏目”，点击“更多栏目”中的栏目移回；
 * 离开时保存两组栏目，并把我的栏目（"columnList"）以 Constant.CHANNELRESULT 交回新闻页
 */
public class ChannelActivity extends KJFragmentActivity {
	@BindView(id = R.id.btn_return, click = true)
	private ImageView btnReturn;
	@BindView(id = R.id.channel_user_grid)
	private GridView userGrid;
	@BindView(id = R.id.channel_other_grid)
	private GridView otherGrid;

	private NewsLogic mLogic;
	/** 我的栏目 */
	private ArrayList<ColumnEntity> mUserList;
	/** 更多栏目 */
	private ArrayList<ColumnEntity> mOtherList;
	private ColumnAdapter userAdapter;
	private ColumnAdapter otherAdapter;

	@Override
	protected void setContent() {
		setContentView(R.layout.channel_main_layout);
	}

	@Override
	protected void changeFragment(BaseFragment targetFragment) {
	}

	@Override
	protected void initData() {
		super.initData();
		mLogic = new NewsLogic(aty);
		// These are new lists built from the stored columns, so moves on this screen change only
		// these lists until onBackPressed saves them.
		mUserList = new ArrayList<ColumnEntity>(mLogic.getUserColumn());
		mOtherList = new ArrayList<ColumnEntity>(mLogic.getOtherColumn());
		userAdapter = new ColumnAdapter(mUserList);
		otherAdapter = new ColumnAdapter(mOtherList);
		userGrid.setAdapter(userAdapter);
		otherGrid.setAdapter(otherAdapter);
		// The two listeners share the same two lists with their roles swapped, so a column tapped
		// in either grid lands at the end of the other.
		userGrid.setOnItemClickListener(new MoveColumnListener(mUserList, mOtherList));
		otherGrid.setOnItemClickListener(new MoveColumnListener(mOtherList, mUserList));
	}

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		switch (v.getId()) {
		case R.id.btn_return:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// 重新保存两组栏目：我的栏目在前，更多栏目排在其后
		mLogic.deleteAllColumn(Constant.TYPE_NEWS);
		mLogic.saveUserColumn(mUserList);
		mLogic.saveOtherColumn(mOtherList, mUserList.size());
		Intent data = new Intent();
		// An ArrayList goes through the Serializable overload of putExtra, so ColumnEntity must be
		// serializable for the list to reach the news page.
		data.putExtra("columnList", mUserList);
		setResult(Constant.CHANNELRESULT, data);
		super.onBackPressed();
	}

	/** 点击一个栏目，把它从所在的一组移到另一组的末尾；固定栏目不动 */
	private class MoveColumnListener implements AdapterView.OnItemClickListener {
		private List<ColumnEntity> from;
		private List<ColumnEntity> to;

		MoveColumnListener(List<ColumnEntity> from, List<ColumnEntity> to) {
			this.from = from;
			this.to = to;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Columns whose flag equals Constant.COLUMN_STATIC never move. Integer.equals returns
			// false for null, so a column with no flag counts as movable.
			if (Integer.valueOf(Constant.COLUMN_STATIC).equals(from.get(position).getStaticColumn())) {
				return;
			}
			// remove returns the removed column, so it is taken out and appended in one step. Both
			// adapters are refreshed because both lists changed.
			to.add(from.remove(position));
			userAdapter.notifyDataSetChanged();
			otherAdapter.notifyDataSetChanged();
		}
	}

	/** 栏目格子的适配器 */
	private class ColumnAdapter extends BaseAdapter {
		private List<ColumnEntity> mColumns;

		ColumnAdapter(List<ColumnEntity> columns) {
			mColumns = columns;
		}

		@Override
		public int getCount() {
			return mColumns.size();
		}

		@Override
		public Object getItem(int position) {
			return mColumns.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(aty).inflate(R.layout.news_column_item, null);
			}
			TextView name = (TextView) convertView.findViewById(R.id.news_column_textview);
			name.setText(mColumns.get(position).getColumnName());
			return convertView;
		}
	}
}
