/*
 * Feeds a grid of services. Each cell is inflated once from service_grid_item, and its image and
 * title views are cached in a ViewHolder kept as the view's tag. Recycled cells are then refilled
 * from the ServiceEntity at the same position. The list is held by reference, so changes to it
 * appear only after the owner calls notifyDataSetChanged.
 */
package com.neusoft.gydv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.neusoft.gydv.R;
import com.neusoft.gydv.entity.ServiceEntity;

import java.util.List;

/**
 * 服务列表（宫格）的Adapter
 */
public class ServiceListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<ServiceEntity> mServiceList = null;

	public ServiceListAdapter(Context aty, List<ServiceEntity> serviceList) {
		mServiceList = serviceList;
		mInflater = LayoutInflater.from(aty);
	}

	@Override
	public int getCount() {
		return mServiceList.size();
	}

	@Override
	public Object getItem(int position) {
		return mServiceList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so a row's id changes when rows before it are inserted
		// or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// A null convertView means there is no cell to reuse; otherwise the tag set below already
		// holds the cached views, which saves the findViewById lookups.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.service_grid_item, null);
			holder.image = (ImageView) convertView
					.findViewById(R.id.service_grid_item_image);// 服务图片
			holder.title = (TextView) convertView
					.findViewById(R.id.service_grid_item_title);// 服务名称
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ServiceEntity entity = mServiceList.get(position);
		holder.image.setImageResource(entity.getServiceImageResID());
		holder.title.setText(entity.getServiceTitle());
		return convertView;
	}

	private class ViewHolder {
		ImageView image;// 服务图片
		TextView title;// 服务名称
	}

}
