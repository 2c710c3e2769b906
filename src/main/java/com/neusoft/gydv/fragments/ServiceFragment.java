/*
 * Shows a grid of six service shortcuts built from fixed arrays and opens a detail screen for the
 * tapped one. initData turns the parallel image, URL and title arrays into ServiceEntity items for
 * the adapter. The click listener then passes the item at the tapped position on to the detail
 * screen. Both rely on aty, which initWidget assigns.
 */
package com.neusoft.gydv.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.neusoft.gydv.R;
import com.neusoft.gydv.activity.ServiceDetailActivity;
import com.neusoft.gydv.adapter.ServiceListAdapter;
import com.neusoft.gydv.entity.ServiceEntity;

import java.util.ArrayList;
import java.util.List;

import org.kymjs.aframe.ui.BindView;
import org.kymjs.aframe.ui.fragment.BaseFragment;

/**
 * 服务页面相关fragment类
 */
public class ServiceFragment extends BaseFragment {
    private static String TAG = ServiceFragment.class.getName();

    /** 当前activity **/
    private Activity aty;

    /** 服务列表 */
    private List<ServiceEntity> mServiceList = null;
    @BindView(id = R.id.service_gridview)
    private GridView mServiceGridView;
    private ServiceListAdapter serviceListAdapter;
    
    /**
     * Entry i of this array, mServiceUrls and mServiceTitles together make up service i; the three
     * must keep the same length and order, since initData indexes the other two by this array's
     * length.
     */
    private Integer[] mServiceImageIds = {R.drawable.jiakao,R.drawable.chike,R.drawable.kuaidi,R.drawable.hongbei,R.drawable.hangban,R.drawable.dubao};
    private String[] mServiceUrls = new String[]{"http://h5.mediadreamworks.net/dl_mnks/index.php","http://wd.koudai.com/?userid=000000000#rd","http://m.kuaidi100.com/","http://mpartner.xiachufang.com/","http://touch.qunar.com/h5/flight/?from=timeline&isappinstalled=1","http://ipaper.gywb.cn/index.htm"};
    private String[] mServiceTitles = new String[]{"模拟驾考","吃客汇","快递查询","烘焙达人","航班查询","读报"};


    @Override
    protected View inflaterView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.service_layout, null);
        return view;
    }

    @Override
    protected void initWidget(View parentView) {
        super.initWidget(parentView);

        aty = getActivity();

    }
    
    @Override
    protected void initData() {
        mServiceList = null;
        // The list is rebuilt from scratch on each call, so repeated calls do not duplicate
        // entries.
        mServiceList = new ArrayList<ServiceEntity>();
        for(int i = 0; i < mServiceImageIds.length; i++){
        	ServiceEntity serviceEntity = new ServiceEntity();
        	serviceEntity.setServiceImageResID(mServiceImageIds[i]);
        	serviceEntity.setServiceUrl(mServiceUrls[i]);
        	serviceEntity.setServiceTitle(mServiceTitles[i]);
        	mServiceList.add(serviceEntity);
        }
        
        serviceListAdapter = new ServiceListAdapter(aty,mServiceList);
        mServiceGridView.setOnItemClickListener(new DetailListItemClickListener());
		mServiceGridView.setAdapter(serviceListAdapter);
    }

    public void onResume() {
        super.onResume();
    }
    
    private class DetailListItemClickListener implements AdapterView.OnItemClickListener {
    	@Override
    	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
    		Intent intent = new Intent(aty, ServiceDetailActivity.class);
    		Bundle bundle = new Bundle();
    		// Grid positions map directly to list indices, so the tapped entity is passed as a
    		// serializable extra under the key "ServiceEntity".
    		bundle.putSerializable("ServiceEntity", mServiceList.get(position));
    		intent.putExtras(bundle);
    		startActivity(intent);

    		aty.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    	}

    }

}
