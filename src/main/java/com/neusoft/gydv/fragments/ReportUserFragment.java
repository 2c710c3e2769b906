package com.neusoft.gydv.fragments;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.gydv.R;
import com.neusoft.gydv.callback.IDataLaunch;
import com.neusoft.gydv.commons.Constant;
import com.neusoft.gydv.commons.ErrorInfo;
import com.neusoft.gydv.entity.ColumnEntity;
import com.neusoft.gydv.entity.UploadFileEntity;
import com.neusoft.gydv.entity.UploadInfoEntity;
import com.neusoft.gydv.logic.UploadLogic;

import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.kymjs.aframe.ui.BindView;
import org.kymjs.aframe.ui.fragment.BaseFragment;

/**
 * 我要爆料：填写姓名、电话、标题、内容，选择图片后提交
 */
public class ReportUserFragment extends BaseFragment implements IDataLaunch {

	private Activity aty;

	@BindView(id = R.id.report_name)
	private EditText nameEdit;
	@BindView(id = R.id.report_telephone)
	private EditText telephoneEdit;
	@BindView(id = R.id.report_title)
	private EditText titleEdit;
	@BindView(id = R.id.report_content)
	private EditText contentEdit;
	@BindView(id = R.id.report_picture_text)
	private TextView pictureText;
	@BindView(id = R.id.report_picture_btn, click = true)
	private Button pictureBtn;
	@BindView(id = R.id.report_send_btn, click = true)
	private Button sendBtn;

	/** 待上传的爆料 */
	private UploadInfoEntity mUploadInfo = new UploadInfoEntity();

	/**
	 * 创建Fragment实例
	 * @param column 栏目（表单不按栏目区分）
	 * @return ReportUserFragment
	 */
	public static ReportUserFragment newInstance(ColumnEntity column) {
		return new ReportUserFragment();
	}

	@Override
	protected View inflaterView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
		return inflater.inflate(R.layout.report_user_layout, null);
	}

	@Override
	protected void initWidget(View parentView) {
		super.initWidget(parentView);
		aty = getActivity();
	}

	@Override
	protected void widgetClick(View v) {
		super.widgetClick(v);
		switch (v.getId()) {
		case R.id.report_picture_btn:
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("image/*");
			startActivityForResult(intent, Constant.FILECHOOSER_RESULTCODE);
			break;
		case R.id.report_send_btn:
			mUploadInfo.setName(nameEdit.getText().toString().trim());
			mUploadInfo.setTelephone(telephoneEdit.getText().toString().trim());
			mUploadInfo.setTitle(titleEdit.getText().toString().trim());
			mUploadInfo.setContent(contentEdit.getText().toString().trim());
			if (StringUtils.isEmpty(mUploadInfo.getName()) || StringUtils.isEmpty(mUploadInfo.getTelephone())
					|| StringUtils.isEmpty(mUploadInfo.getTitle()) || StringUtils.isEmpty(mUploadInfo.getContent())) {
				Toast.makeText(aty, R.string.report_msg_check_fail, Toast.LENGTH_SHORT).show();
				break;
			}
			UploadLogic logic = new UploadLogic(aty);
			logic.setmDataHandler(this);
			logic.uploadInfo(mUploadInfo);
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == Constant.FILECHOOSER_RESULTCODE && resultCode == Activity.RESULT_OK && data != null
				&& data.getData() != null) {
			Uri uri = data.getData();
			String path = uri.getPath();
			// 相册返回的content:地址换成文件路径
			if ("content".equals(uri.getScheme())) {
				Cursor cursor = aty.getContentResolver().query(uri,
						new String[] { MediaStore.Images.Media.DATA }, null, null, null);
				if (cursor != null && cursor.moveToFirst()) {
					path = cursor.getString(0);
				}
				if (cursor != null) {
					cursor.close();
				}
			}
			UploadFileEntity file = new UploadFileEntity();
			file.setFilePath(path);
			mUploadInfo.getUploadList().add(file);
			pictureText.setText(getString(R.string.report_picture_count, mUploadInfo.getUploadList().size()));
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void launchData(Object result, Object external) {
		Map<String, String> map = (Map<String, String>) result;
		if (map == null) {
			return;
		}
		// 提交成功后清空表单
		if (StringUtils.equals(map.get(Constant.KEY_CODE), "0")) {
			titleEdit.setText("");
			contentEdit.setText("");
			pictureText.setText("");
			mUploadInfo = new UploadInfoEntity();
		}
		Toast.makeText(aty, map.get(Constant.KEY_MSG), Toast.LENGTH_SHORT).show();
	}

	@Override
	public void launchDataError(ErrorInfo error) {
		Toast.makeText(aty, error.getErrorMsg(), Toast.LENGTH_SHORT).show();
	}
}
