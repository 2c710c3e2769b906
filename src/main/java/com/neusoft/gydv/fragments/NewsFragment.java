/*
 * Shows a news screen with a horizontal strip of column tabs above a pager of per-column pages,
 * both driven by the one shared mColumnList. initWidget builds both adapters over that list, shows
 * the loading layout and asks NewsLogic for the columns; the answer arrives in onLoadDataFinish or
 * onLoadDataError, which switch between the loading, content and failure layouts. Selecting a page
 * stores curPosition, scrolls the strip by the summed tab widths and repaints the tabs, while
 * tapping a tab pages to it. The column editor screen returns a replacement list in
 * onActivityResult, which then returns to the previously current column when it is still present.
 */
package com.neusoft.gydv.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.gydv.R;
import com.neusoft.gydv.activity.ChannelActivity;
import com.neusoft.gydv.adapter.NewsPagerAdapter;
import com.neusoft.gydv.commons.Constant;
import com.neusoft.gydv.entity.ColumnEntity;
import com.neusoft.gydv.logic.NewsLogic;
import com.neusoft.gydv.utils.CommonUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.kymjs.aframe.ui.BindView;
import org.kymjs.aframe.ui.fragment.BaseFragment;
import org.kymjs.aframe.ui.widget.HorizontalListView;

public class NewsFragment extends BaseFragment implements NewsLogic.NewsLogicHandler {
    private static String TAG = NewsFragment.class.getName();

    private Activity aty;
    /** 栏目展示 */
    @BindView(id = R.id.news_column_listview)
    private HorizontalListView mColumnListView;
    /** ViewPager */
    @BindView(id = R.id.news_pager)
    private ViewPager newsPager;

    /** 栏目列表 */
    private List<ColumnEntity> mColumnList = null;
    private ColumnListviewAdapter columnAdapter;
    private NewsPagerAdapter pagerAdapter;
    /**
     * Column whose page is shown; tab taps compare against it by column id.
     */
    private ColumnEntity mCurrentColumn;
    // 当前位置
    private int curPosition = 0;
    /**
     * Padding in pixels added to each tab's measured text width, set once in initWidget.
     */
    private int columnnWidth = 0;
    // 选中时候默认字体大小
    private int selectedSize = 17;
    // 正常默认字体大小
    private int unselectedSize = 16;

    // 业务逻辑处理
    private NewsLogic mLogic;

    // 加载数据显示布局
    @BindView(id = R.id.loading_Layout)
    private RelativeLayout loadingLayout;
    // 加载失败/网络异常显示布局
    @BindView(id = R.id.load_fail, click = true)
    private RelativeLayout loadFail;

    //显示新闻栏目添加界面
    @BindView(id = R.id.channel_glide_btn, click = true)
    private ImageView channelBtn;
    private Runnable mRunnable;
    private Handler mHandler;

    @Override
    protected View inflaterView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View view = inflater.inflate(R.layout.news_main_layout, null);
        return view;
    }

    @Override
    protected void initWidget(View parentView) {
        super.initWidget(parentView);
        aty = getActivity();
        // For example, a 1080 px wide screen where 40 dp is 120 px gives 960 px, so each tab gets
        // 96 px of padding.
        int mWindowWidth = CommonUtil.getScreenWidth(aty) - CommonUtil.Dp2Px(aty, 40.0F);
        columnnWidth = mWindowWidth / 10;

        mLogic = new NewsLogic(aty);
        mLogic.setmLogicHandler(NewsFragment.this);
        columnAdapter = new ColumnListviewAdapter();
        mColumnListView.setAdapter(columnAdapter);

        // 初始化Pager数据
        mColumnList = new ArrayList<ColumnEntity>();
        // The pager adapter gets the same list instance, so clearing and refilling mColumnList and
        // then notifying it rebuilds the pages.
        pagerAdapter = new NewsPagerAdapter(aty, mColumnList, getFragmentManager());
        newsPager.setOffscreenPageLimit(20);
        newsPager.setAdapter(pagerAdapter);

        newsPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            public void onPageSelected(int position) {
                curPosition = position;
                int distance = 0;
                // Sums the stored widths of all tabs before the selected one; with tabs 150 and
                // 180 px wide, position 2 scrolls the strip to 330 px.
                for (int i = 0; i < position; i++) {
                    distance += mColumnList.get(i).getColumnWidth();
                }
                mColumnListView.scrollTo(distance);
                // Repaints the strip so getView moves the highlight to the new curPosition.
                columnAdapter.notifyDataSetChanged();
                mCurrentColumn = mColumnList.get(curPosition);
            }
        });

        // 点击listView栏目时候切换
        mColumnListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ColumnEntity columEntity = mColumnList.get(position);
                // Pages only when the tapped column has a different id, and relies on
                // mCurrentColumn having been set by onLoadDataFinish or onPageSelected first.
                if (!mCurrentColumn.getColumnId().equals(columEntity.getColumnId())) {
                    newsPager.setCurrentItem(position, true);
                }
            }
        });

        // Enters the loading state before the request, so either callback switches away from it.
        loadingLayout();
        mLogic.getNewsColumnList();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * @Title: loadingLayout @Description: 加载数据显示布局 @return void 返回类型 @throws
     */
    private void loadingLayout() {
        // Each of the three layout methods sets all four views, so only one of loading, content or
        // failure is visible at a time.
        mColumnListView.setVisibility(View.GONE);
        newsPager.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        loadFail.setVisibility(View.GONE);
    }

    /**
     * @Title: dispalyLayoutSuccess @Description: 加载数据成功显示布局 @return void 返回类型 @throws
     */
    private void dispalyLayoutSuccess() {
        loadingLayout.setVisibility(View.GONE);
        mColumnListView.setVisibility(View.VISIBLE);
        newsPager.setVisibility(View.VISIBLE);
        loadFail.setVisibility(View.GONE);
    }

    /**
     * @Title: dispalyPaperListFail @Description: 网络加载失败 @return void 返回类型 @throws
     */
    private void dispalyPaperListFail() {
        loadingLayout.setVisibility(View.GONE);
        mColumnListView.setVisibility(View.GONE);
        newsPager.setVisibility(View.GONE);
        loadFail.setVisibility(View.VISIBLE);
    }

    @Override
    public <T> void onLoadDataFinish(NewsLogic.NewsLoadStatus status, Object dataList, int mCode, String mMsg, String serverRecord) {
        // Only the StatusLoadColumn status is handled; other statuses change nothing.
        switch (status) {
            case StatusLoadColumn: {
                List<ColumnEntity> list = (List<ColumnEntity>) dataList;
                // A null or empty list counts as a failure and shows the message that came with
                // it.
                if (list != null && list.size() > 0) {
                    dispalyLayoutSuccess();
                    mColumnList.clear();
                    for (ColumnEntity entity : list) {
                        // Only columns whose recommend value is 1 reach the tabs and the pager.
                        if (entity.getRecommend().intValue() == 1) {
                            mColumnList.add(entity);
                        }
                    }
                    pagerAdapter.notifyDataSetChanged();
                    // The pager starts at position 0, so the first kept column becomes current.
                    // The click handler compares against it. With no column kept there is none.
                    mCurrentColumn = mColumnList.isEmpty() ? null : mColumnList.get(0);
                } else {
                    dispalyPaperListFail();
                    Toast.makeText(aty, mMsg, Toast.LENGTH_SHORT).show();
                }
                break;
            }
            default:
                break;
        }

    }

    @Override
    public void onLoadDataError(NewsLogic.NewsLoadStatus status, int mCode, String mMsg) {
        // Every error status shows the failure layout, and tapping that layout retries the request
        // through widgetClick.
        dispalyPaperListFail();
        Toast.makeText(aty, mMsg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        int btnId = v.getId();
        switch (btnId) {
            case R.id.load_fail: // 重新加载
                // Retrying repeats the same loading-then-request order used in initWidget.
                loadingLayout();
                mLogic.getNewsColumnList();
                break;
            case R.id.channel_glide_btn://进入栏目界面
                Intent intent = new Intent(aty, ChannelActivity.class);
                // Request code 0 is never checked; onActivityResult reacts only to the result
                // code.
                startActivityForResult(intent, 0);
                aty.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;
            default:
                break;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the CHANNELRESULT result acts; the list in the "columnList" extra replaces every
        // column, and the recommend filter is not applied to it.
        if (resultCode == Constant.CHANNELRESULT) {
            List<ColumnEntity> list = (List<ColumnEntity>) data.getSerializableExtra("columnList");
            mColumnList.clear();
            mColumnList.addAll(list);
            pagerAdapter.notifyDataSetChanged();
            // Starts from the first tab, then moves to the index whose id matches mCurrentColumn;
            // if that column was removed, the first tab stays selected.
            curPosition = 0;
            for (int i = 0; i < mColumnList.size(); i++) {
                ColumnEntity entity = mColumnList.get(i);
                if (mCurrentColumn != null && StringUtils.equals(entity.getColumnId(), mCurrentColumn.getColumnId())) {
                    curPosition = i;
                    break;
                }
            }

            // Repaints the strip so the highlight follows the recomputed curPosition before the
            // pager moves.
            columnAdapter.notifyDataSetChanged();

            // Posts the page switch to run 200 ms later instead of calling setCurrentItem right
            // after the adapter change.
            mHandler = new Handler();
            mRunnable = new Runnable() {

                @Override
                public void run() {
                    newsPager.setCurrentItem(curPosition);
                }
            };
            mHandler.postDelayed(mRunnable, 200);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /** @ClassName: ColumnListviewAdapter @Description: 栏目适配器 */
    private class ColumnListviewAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public ColumnListviewAdapter() {
            mInflater = LayoutInflater.from(aty);

        }

        @Override
        public int getCount() {
            // Count and items are read straight from the shared list, so the strip follows every
            // change to it once notified.
            return mColumnList.size();
        }

        @Override
        public Object getItem(int position) {
            return mColumnList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.news_column_item, null);
                holder = new ViewHolder();
                holder.columnName = (TextView) convertView.findViewById(R.id.news_column_textview);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The selected tab gets the highlighted background, blue text and size 17; every other
            // tab gets the plain background, gray text and size 16.
            if (position == curPosition) {
                convertView.setBackgroundResource(R.drawable.news_column_selected);
                holder.columnName.setTextColor(getResources().getColor(R.color.guiyang_blue));
                holder.columnName.setTextSize(selectedSize);
            } else {
                convertView.setBackgroundResource(R.drawable.news_column_no_selected);
                holder.columnName.setTextColor(getResources().getColor(R.color.guiyang_gray));
                holder.columnName.setTextSize(unselectedSize);
            }
            holder.columnName.setText(mColumnList.get(position).getColumnName());

            // Measures the name at the text size just set, so the same name is wider when its tab
            // is selected.
            TextPaint paint = holder.columnName.getPaint();
            float len = paint.measureText(mColumnList.get(position).getColumnName());
            // Stores the tab width on the entity; onPageSelected sums these values, so its scroll
            // offset depends on tabs having been drawn. For example, a 120 px name plus 96 px
            // padding stores 216.
            mColumnList.get(position).setColumnWidth((int) len + columnnWidth);
            // Fixes the tab's layout width to the same value that was stored, so the drawn width
            // and the scroll arithmetic match.
            convertView.setLayoutParams(new ViewGroup.LayoutParams((int) len + columnnWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
            return convertView;
        }

        private class ViewHolder {
            TextView columnName;
        }
    }

}
