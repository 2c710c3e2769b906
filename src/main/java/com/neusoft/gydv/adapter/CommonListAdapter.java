/*
 * Binds NewsEntity items to ListView rows in three layouts chosen from each item's style: one
 * large image, three images side by side, or a single thumbnail. The constructor works out image
 * sizes from the screen width. getView inflates the layout that matches getItemViewType, keeps its
 * views in a ViewHolder tag, then fills the title, the like count, the pictures and a corner badge
 * picked from the item's angel value. Pictures load through the shared ImageLoader, except that
 * when the saved wifioadimage setting is on and the device is on mobile data, only images already
 * in the disk cache are shown. Titles that NewsLogic reports as read are drawn in gray.
 */
package com.neusoft.gydv.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.neusoft.gydv.R;
import com.neusoft.gydv.commons.Constant;
import com.neusoft.gydv.entity.NewsEntity;
import com.neusoft.gydv.logic.NewsLogic;
import com.neusoft.gydv.utils.CommonUtil;
import com.neusoft.gydv.utils.NetworkUtils;
import com.neusoft.gydv.utils.SettingsState;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.List;

/**
 * 通用列表的Adapter
 */
public class CommonListAdapter extends BaseAdapter {

	private Context aty;
	private LayoutInflater mInflater;
	private List<NewsEntity> mNewsList = null;
	private DisplayImageOptions options;
	private NewsLogic mLogic;
	private int width;// 新闻图片宽度（单图）
	private int height;// 新闻图片高度（单图）
	private int width2;// 新闻图片宽度（大图）
	private int height2;// 新闻图片高度（大图）
	private int width3;// 新闻图片宽度（三图）
	private int height3;// 新闻图片高度（三图）
	/**
	 * Exposed through getWordSize and setWordSize; getView does not read it.
	 */
	private int wordSize = 1;

	public CommonListAdapter(Context aty, List<NewsEntity> newsList) {
		this.aty = aty;
		mNewsList = newsList;
		mInflater = LayoutInflater.from(aty);
		// Built once and asked in every getView whether the item has been read.
		mLogic = new NewsLogic(aty);
		width = CommonUtil.Dp2Px(aty, 90);
		height = CommonUtil.Dp2Px(aty, 70);
		// The large image spans the screen minus 20 dp and is a third as tall. For example, on a
		// 1080 px screen where 20 dp is 60 px, it is 1020 px wide and 340 px high.
		width2 = CommonUtil.getScreenWidth(aty) - CommonUtil.Dp2Px(aty, 20);
		height2 = width2 / 3;
		// The three images share the screen width minus 40 dp, each at a 4:3 ratio. With a 1080 px
		// screen and 20 dp = 60 px, that is (1080 - 120) / 3 = 320 px wide and 320 * 3 / 4 = 240
		// px high. Integer division drops any remainder.
		width3 = (CommonUtil.getScreenWidth(aty) - CommonUtil.Dp2Px(aty, 20) * 2) / 3;
		height3 = width3 * 3 / 4;
		// Shared by every row and every image. resetViewBeforeLoading clears a recycled ImageView
		// before its new load starts.
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true)
				.build();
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
		// The position serves as the id, so ids are not stable across list changes.
		return position;
	}

	public int getWordSize() {
		return wordSize;
	}

	public void setWordSize(int wordSize) {
		this.wordSize = wordSize;
	}

	/**
	 * The result drives both ListView recycling and the switches in getView. It must stay below
	 * getViewTypeCount(). Any style other than 1 or 2 gives 0, the single-image layout.
	 */
	@Override
	public int getItemViewType(int position) {
		// 1-大图  2-三图  其他-单图
		NewsEntity news = mNewsList.get(position);
		// The style is boxed and may be null. A null style takes the single-image layout instead
		// of being unboxed.
		Integer type = news.getStyle();
		// The constants are int case labels, so == unboxes the Integer and compares numbers, not
		// references.
		if (type != null && (type == Constant.LAYOUT_LARGE_IMAGE || type == Constant.LAYOUT_THREE_IMAGE)) {
			return type;
		} else {
			return 0;
		}
	}

	/**
	 * Returns the item's angel value, or 0 when it is null, so the badge switch in getView never
	 * unboxes a null.
	 */
	public int getItemViewAngel(int position) {

		NewsEntity news = mNewsList.get(position);
		Integer angel = news.getAngel();
		if (angel != null && angel != 0) {
			return angel;
		} else {
			return 0;
		}
	}

	@Override
	public int getViewTypeCount() {
		// Sizes ListView's recycle pools, one per view type returned by getItemViewType.
		return Constant.TYPE_MAX_COUNT;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// The type is computed once because it chooses both the layout to inflate and the fill
		// branch below. ListView only passes back a convertView of the same type, so a recycled
		// holder has the fields that branch uses.
		int type = getItemViewType(position);
		if (convertView == null) {

			holder = new ViewHolder();

			switch (type) {
			case Constant.LAYOUT_LARGE_IMAGE: // 大图
				convertView = mInflater.inflate(R.layout.service_list_item2,
						null);
				holder.title = (TextView) convertView
						.findViewById(R.id.service_list_item_title);// 新闻标题
				holder.image = (ImageView) convertView
						.findViewById(R.id.service_list_item_image);// 新闻图片
				// The LayoutParams class has to match the image's parent layout. Here the image
				// fills the row width at the height2 worked out in the constructor.
				holder.image.setLayoutParams(new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, height2));
				holder.commentCount = (TextView) convertView
						.findViewById(R.id.service_list_item_comment_count);// 评论数量
				holder.commentImage = (ImageView) convertView
						.findViewById(R.id.service_list_item_comment_image);// 评论图片
				holder.styleImage = (ImageView) convertView
						.findViewById(R.id.news_style_image);
				break;
			case Constant.LAYOUT_THREE_IMAGE: // 三图
				convertView = mInflater.inflate(R.layout.service_list_item3,
						null);
				holder.title = (TextView) convertView
						.findViewById(R.id.service_list_item_title);// 新闻标题
				holder.image = (ImageView) convertView
						.findViewById(R.id.news_image_left);// 新闻图片
				// Each of the three images gets its own params object of width3 by height3, so all
				// three come out the same size.
				holder.image.setLayoutParams(new LinearLayout.LayoutParams(
						width3, height3));
				holder.image2 = (ImageView) convertView
						.findViewById(R.id.news_image_center);// 新闻图片
				holder.image2.setLayoutParams(new LinearLayout.LayoutParams(
						width3, height3));
				holder.image3 = (ImageView) convertView
						.findViewById(R.id.news_image_right);// 新闻图片
				holder.image3.setLayoutParams(new LinearLayout.LayoutParams(
						width3, height3));
				holder.commentCount = (TextView) convertView
						.findViewById(R.id.service_list_item_comment_count);// 评论数量
				holder.commentImage = (ImageView) convertView
						.findViewById(R.id.service_list_item_comment_image);// 评论图片
				holder.styleImage = (ImageView) convertView
						.findViewById(R.id.news_style_image);
				break;
			// Any other type uses the single-image layout, and its image keeps the size set in
			// XML.
			default: // 单图
				convertView = mInflater.inflate(R.layout.service_list_item,
						null);
				holder.title = (TextView) convertView
						.findViewById(R.id.service_list_item_title);// 新闻标题
				holder.image = (ImageView) convertView
						.findViewById(R.id.service_list_item_image);// 新闻图片
				holder.commentCount = (TextView) convertView
						.findViewById(R.id.service_list_item_comment_count);// 评论数量
				holder.commentImage = (ImageView) convertView
						.findViewById(R.id.service_list_item_comment_image);// 评论图片
				holder.styleImage = (ImageView) convertView
						.findViewById(R.id.news_style_image);
				break;
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// 新闻列表数据
		NewsEntity entity = mNewsList.get(position);

		// 根据类型设置列表项内容
		switch (type) {
		case Constant.LAYOUT_LARGE_IMAGE: // 大图
			// Large and single layouts share setConvertView, since both fill only the one image
			// field.
			setConvertView(holder, entity);
			break;
		case Constant.LAYOUT_THREE_IMAGE: // 三图
			holder.title.setText(entity.getNewsTitle());
			// A count of zero or less hides the number and its icon together. Both visibilities
			// are set on every bind because the row may be recycled.
			if (entity.getZanNum() > 0) {
				holder.commentCount
						.setText(entity.getZanNum()
								+ "");
				holder.commentCount.setVisibility(View.VISIBLE);
				holder.commentImage.setVisibility(View.VISIBLE);
			} else {
				holder.commentCount.setVisibility(View.GONE);
				holder.commentImage.setVisibility(View.GONE);
			}
			String threeUrl = entity.getNewsPicUrl();
			// The picture field holds comma-separated URLs. Only a split that gives exactly three
			// parts loads images; with any other count, no image call is made for this row.
			String[] urls = threeUrl.split(",");
			ImageView[] images = new ImageView[] { holder.image, holder.image2,
					holder.image3 };
			if (urls != null && urls.length == 3) {
				for (int i = 0; i < 3; i++) {
					String url = urls[i];
					ImageView image = images[i];
					// 判断是否是在非wifi下禁止下载图片
					boolean wifiSwitch = SettingsState.getStateByKeyDefault(aty,
							"wifioadimage", false);
					// The setting is read again for each of the three images.
					if (wifiSwitch) {
						// 开启了非WiFi下禁止加载图片

						boolean mobile = NetworkUtils.isMobileType(aty);
						if (mobile) {
							// 判断缓存中是否存在

							File file = ImageLoader.getInstance().getDiskCache()
									.get(url);
							// With the switch on and the device on mobile data, an image is shown
							// only if its URL already has a disk-cache file, so no download
							// starts.
							if (file.exists()) {
								ImageLoader.getInstance().displayImage(url,
										image, options);
							} else { // 不加载时清掉复用行的旧图
								// Cancelling first stops a load started for the row's previous
								// item from filling the view after it has been cleared.
								ImageLoader.getInstance().cancelDisplayTask(image);
								image.setImageDrawable(null);
							}

						} else {

							ImageLoader.getInstance().displayImage(url,
									image, options);

						}

					} else {
						// With the switch off, each image loads normally, from cache or from the
						// network.
						ImageLoader.getInstance().displayImage(url, image,
								options);
					}

				}

			}
			break;

		default: // 单图
			setConvertView(holder, entity);
			break;
		}

		// Each known angel constant maps to one badge drawable. Any other value, including the 0
		// given for a missing angel unless a constant equals 0, clears the badge.
		int angel = getItemViewAngel(position);
		// 不同的角标，加载不同的图片
		switch (angel) {
		case Constant.LAYOUT_IMAGE_TOPIC:// 话题
			holder.styleImage.setImageDrawable(aty.getResources().getDrawable(
					R.drawable.icon_topic));
			break;
		case Constant.LAYOUT_IMAGE_YUANCHUANG:// 原创
			holder.styleImage.setImageDrawable(aty.getResources().getDrawable(
					R.drawable.icon_yuanchuang));
			break;
		case Constant.LAYOUT_IMAGE_ZHUANLAN:// 专栏
			holder.styleImage.setImageDrawable(aty.getResources().getDrawable(
					R.drawable.icon_zhuanlan));
			break;
		case Constant.LAYOUT_IMAGE_ZIMEITI:// 自媒体
			holder.styleImage.setImageDrawable(aty.getResources().getDrawable(
					R.drawable.icon_zimeiti));
			break;
		case Constant.LAYOUT_IMAGE_ANLI:// 案例
			holder.styleImage.setImageDrawable(aty.getResources().getDrawable(
					R.drawable.icon_anli));
			break;
		case Constant.LAYOUT_IMAGE_QIYE:// 企业
			holder.styleImage.setImageDrawable(aty.getResources().getDrawable(
					R.drawable.icon_qiye));
			break;
		case Constant.LAYOUT_IMAGE_GUANDIAN:// 观点
			holder.styleImage.setImageDrawable(aty.getResources().getDrawable(
					R.drawable.icon_guandian));
			break;
		case Constant.LAYOUT_IMAGE_20001:
			holder.styleImage.setImageDrawable(aty.getResources().getDrawable(
					R.drawable.icon_20001));
			break;
		case Constant.LAYOUT_IMAGE_20002:
			holder.styleImage.setImageDrawable(aty.getResources().getDrawable(
					R.drawable.icon_20002));
			break;
		case Constant.LAYOUT_IMAGE_20003:
			holder.styleImage.setImageDrawable(aty.getResources().getDrawable(
					R.drawable.icon_20003));
			break;
		case Constant.LAYOUT_IMAGE_20004:
			holder.styleImage.setImageDrawable(aty.getResources().getDrawable(
					R.drawable.icon_20004));
			break;
		case Constant.LAYOUT_IMAGE_20005:
			holder.styleImage.setImageDrawable(aty.getResources().getDrawable(
					R.drawable.icon_20005));
			break;
		case Constant.LAYOUT_IMAGE_20006:
			holder.styleImage.setImageDrawable(aty.getResources().getDrawable(
					R.drawable.icon_20006));
			break;
		case Constant.LAYOUT_IMAGE_20007:
			holder.styleImage.setImageDrawable(aty.getResources().getDrawable(
					R.drawable.icon_20007));
			break;
		case Constant.LAYOUT_IMAGE_20008:
			holder.styleImage.setImageDrawable(aty.getResources().getDrawable(
					R.drawable.icon_20008));
			break;
		case Constant.LAYOUT_IMAGE_20009:
			holder.styleImage.setImageDrawable(aty.getResources().getDrawable(
					R.drawable.icon_20009));
			break;
		case Constant.LAYOUT_IMAGE_20010:
			holder.styleImage.setImageDrawable(aty.getResources().getDrawable(
					R.drawable.icon_20010));
			break;
		case Constant.LAYOUT_IMAGE_20011:
			holder.styleImage.setImageDrawable(aty.getResources().getDrawable(
					R.drawable.icon_20011));
			break;
		case Constant.LAYOUT_IMAGE_20012:
			holder.styleImage.setImageDrawable(aty.getResources().getDrawable(
					R.drawable.icon_20012));
			break;
		case Constant.LAYOUT_IMAGE_20013:
			holder.styleImage.setImageDrawable(aty.getResources().getDrawable(
					R.drawable.icon_20013));
			break;
		case Constant.LAYOUT_IMAGE_20014:
			holder.styleImage.setImageDrawable(aty.getResources().getDrawable(
					R.drawable.icon_20014));
			break;
		case Constant.LAYOUT_IMAGE_20015:
			holder.styleImage.setImageDrawable(aty.getResources().getDrawable(
					R.drawable.icon_20015));
			break;
		case Constant.LAYOUT_IMAGE_20016:
			holder.styleImage.setImageDrawable(aty.getResources().getDrawable(
					R.drawable.icon_20016));
			break;
		case Constant.LAYOUT_IMAGE_20017:
			holder.styleImage.setImageDrawable(aty.getResources().getDrawable(
					R.drawable.icon_20017));
			break;
		case Constant.LAYOUT_IMAGE_20018:
			holder.styleImage.setImageDrawable(aty.getResources().getDrawable(
					R.drawable.icon_20018));
			break;
		case Constant.LAYOUT_IMAGE_20019:
			holder.styleImage.setImageDrawable(aty.getResources().getDrawable(
					R.drawable.icon_20019));
			break;
		case Constant.LAYOUT_IMAGE_20020:
			holder.styleImage.setImageDrawable(aty.getResources().getDrawable(
					R.drawable.icon_20020));
			break;
		case Constant.LAYOUT_IMAGE_20021:
			holder.styleImage.setImageDrawable(aty.getResources().getDrawable(
					R.drawable.icon_20021));
			break;
		case Constant.LAYOUT_IMAGE_20022:
			holder.styleImage.setImageDrawable(aty.getResources().getDrawable(
					R.drawable.icon_20022));
			break;
		case Constant.LAYOUT_IMAGE_20023:
			holder.styleImage.setImageDrawable(aty.getResources().getDrawable(
					R.drawable.icon_20023));
			break;
		case Constant.LAYOUT_IMAGE_20024:
			holder.styleImage.setImageDrawable(aty.getResources().getDrawable(
					R.drawable.icon_20024));
			break;
		default:
			// Clearing is needed because the holder may come from a row that showed a badge.
			holder.styleImage.setImageDrawable(null);
			break;

		}

		// 新闻是否已读，true-已读 false-未读
		boolean isRecordExist = mLogic.getReadRecord(entity);
		// 如果已读， 则文章字体颜色为灰色
		if (isRecordExist) {
			// 已读状态
			holder.title.setTextColor(aty.getResources().getColor(
					R.color.title_gray));
		} else {
			// Both colors are set on every bind, so a recycled row does not keep the read or
			// unread color of its previous item.
			holder.title.setTextColor(aty.getResources().getColor(
					R.color.list_item_title_font));
		}

		return convertView;
	}

	/**
	 * 设定对应列表项的内容
	 * 
	 * @param holder
	 * @param entity
	 */
	private void setConvertView(ViewHolder holder, NewsEntity entity) {
		// Fills the title, the like count and holder.image for the large and single layouts, with
		// the same hide-on-zero rule as the three-image branch.
		holder.title.setText(entity.getNewsTitle());
		if (entity.getZanNum() > 0) {
			holder.commentCount.setText(entity.getZanNum()
					+ "");
			holder.commentCount.setVisibility(View.VISIBLE);
			holder.commentImage.setVisibility(View.VISIBLE);
		} else {
			holder.commentCount.setVisibility(View.GONE);
			holder.commentImage.setVisibility(View.GONE);
		}
		// 判断是否是在非wifi下禁止下载图片
		boolean wifiSwitch = SettingsState.getStateByKeyDefault(aty,
				"wifioadimage", false);
		// Same rule as the three-image branch: with the switch on and the device on mobile data,
		// only pictures already in the disk cache are loaded.
		if (wifiSwitch) {
			// 开启了非WiFi下禁止加载图片

			boolean mobile = NetworkUtils.isMobileType(aty);
			if (mobile) {
				// 判断缓存中是否存在

				File file = ImageLoader.getInstance().getDiskCache()
						.get(entity.getNewsPicUrl());
				if (file.exists()) {
					ImageLoader.getInstance().displayImage(
							entity.getNewsPicUrl(), holder.image, options);
				} else { // 不加载时清掉复用行的旧图
					// Cancel any pending load before clearing, so the previous item's image cannot
					// arrive later.
					ImageLoader.getInstance().cancelDisplayTask(holder.image);
					holder.image.setImageDrawable(null);
				}

			} else {

				ImageLoader.getInstance().displayImage(entity.getNewsPicUrl(),
						holder.image, options);

			}

		} else {
			ImageLoader.getInstance().displayImage(entity.getNewsPicUrl(),
					holder.image, options);
		}
	}

	/**
	 * image2 and image3 are set only when the three-image layout is inflated, and stay null in the
	 * other layouts.
	 */
	private class ViewHolder {
		TextView title;// 标题
		ImageView image;// 图片
		ImageView image2;// 三图中的第二张图片
		ImageView image3;
		TextView commentCount;// 赞评论数
		ImageView commentImage;
		ImageView styleImage;
	}

}
