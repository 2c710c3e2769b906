/*
 * Binds a list of ActionEntity items to ListView rows, reusing each row's inflated views through a
 * ViewHolder kept as the view's tag. getView loads the picture through the shared ImageLoader,
 * picks a state image from the entity's state string, and shows the enroll button only for state
 * "0". Each bind gives the button a new EnrollClickListener holding the row's position. On a tap,
 * that listener checks the login state with UserLogic and opens EnrollActivity or LoginActivity,
 * passing the item's newsid. The caller's list is held by reference and read directly by every
 * method.
 */
package com.neusoft.gydv.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.neusoft.gydv.R;
import com.neusoft.gydv.activity.EnrollActivity;
import com.neusoft.gydv.activity.LoginActivity;
import com.neusoft.gydv.entity.ActionEntity;
import com.neusoft.gydv.logic.UserLogic;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.kymjs.aframe.ui.ActivityUtils;

/**
 * 活动列表的Adapter
 */
public class ActionListAdapter extends BaseAdapter {

	/**
	 * Stored as a Context but cast to Activity when the button is tapped, so this adapter has to
	 * be built with an Activity for enrolling to work.
	 */
	private Context aty;
	private LayoutInflater mInflater;
	/**
	 * Read by index in getCount, getItem, getView and the click listener, so it must not be null.
	 */
	private List<ActionEntity> mActionList = null;
	private DisplayImageOptions options;

	public ActionListAdapter(Context aty, List<ActionEntity> actionList) {
		this.aty = aty;
		mActionList = actionList;
		mInflater = LayoutInflater.from(aty);
		// One options object shared by all rows: images are cached in memory and on disk and
		// decoded as RGB_565, which uses 2 bytes per pixel instead of 4. The target view is
		// cleared before loading, so a recycled row does not show the previous item's picture
		// while the new one loads.
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true)
				.build();
	}

	@Override
	public int getCount() {
		return mActionList.size();
	}

	@Override
	public Object getItem(int position) {
		return mActionList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id follows the slot, not the item, when the list
		// changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// A null convertView means ListView has no recycled row to offer, so the layout is
		// inflated and its views are looked up only here, once per row view.
		if (convertView == null) {

			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.action_list_item, null);
			holder.actionImage = (ImageView) convertView
					.findViewById(R.id.action_list_item_image);// 活动图片
			holder.stateImage = (ImageView) convertView
					.findViewById(R.id.action_list_item_image_state);// 活动状态
			holder.title = (TextView) convertView
					.findViewById(R.id.action_list_item_title);// 活动标题
			holder.startEndDate = (TextView) convertView
					.findViewById(R.id.action_list_item_text_time);// 起止日期
			holder.number = (TextView) convertView
					.findViewById(R.id.action_list_item_text_people);// 活动人数
			holder.enrollBtn = (Button) convertView
					.findViewById(R.id.action_list_item_btn_enroll);// 报名按钮

			convertView.setTag(holder);
		} else {
			// Recycled row: the holder from the tag replaces repeated findViewById calls.
			holder = (ViewHolder) convertView.getTag();
		}
		// 复用的列表项也要绑定当前位置
		holder.enrollBtn.setOnClickListener(new EnrollClickListener(
				position));

		// 活动列表数据
		ActionEntity entity = mActionList.get(position);

		ImageLoader.getInstance().displayImage(entity.getNewsPicUrl(),
				holder.actionImage, options);
		// 根据活动的状态选择图片
		if ("0".equals(entity.getActivityState())) {// 可报名状态
			holder.stateImage.setImageResource(R.drawable.activity_reg_ing);
			// Every state branch sets the button's visibility, because a recycled row may come
			// from an item in another state.
			holder.enrollBtn.setVisibility(View.VISIBLE);
		} else if ("1".equals(entity.getActivityState())) {// 报名截止状态
			holder.stateImage.setImageResource(R.drawable.activity_reg_over);
			holder.enrollBtn.setVisibility(View.GONE);
		} else {// 即将开始的活动
			holder.stateImage.setImageResource(R.drawable.activity_reg_coming);
			holder.enrollBtn.setVisibility(View.GONE);
		}
		// 设置活动名称
		holder.title.setText(entity.getNewsTitle());
		// 设置活动的时间
		holder.startEndDate.setText(entity.getStartTime() + "至"
				+ entity.getEndTime());
		holder.number.setText(entity.getNumber() + "人");
		return convertView;
	}

	/**
	 * 报名按钮监听
	 */
	private class EnrollClickListener implements View.OnClickListener {

		/**
		 * Index into mActionList, read at click time, so the item used is whatever sits at that
		 * index when the button is tapped.
		 */
		private int pos;

		public EnrollClickListener(int position) {
			this.pos = position;
		}

		@Override
		public void onClick(View v) {
			// Both branches pass the same bundle, so LoginActivity also receives newsid.
			boolean isLogin = UserLogic.isLogin(aty);
			Bundle bundle = new Bundle();
			bundle.putString("newsid", mActionList.get(pos).getNewsId());
			//已经登录
			 if(isLogin) {
				 ActivityUtils.skipActivity((Activity) aty, EnrollActivity.class, bundle);
				
			} else {
				ActivityUtils.skipActivity((Activity) aty, LoginActivity.class, bundle);
			}

		}

	}

	/**
	 * Views of one row, found once when it is inflated and carried in the row's tag.
	 */
	private class ViewHolder {
		ImageView actionImage;// 活动图片
		ImageView stateImage;// 活动状态
		TextView title;// 活动标题
		TextView startEndDate;// 活动起止时间
		TextView number;// 活动人数
		Button enrollBtn;// 报名按钮
	}

}
