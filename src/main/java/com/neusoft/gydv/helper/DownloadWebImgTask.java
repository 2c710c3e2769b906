package com.neusoft.gydv.helper;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.webkit.WebView;

import com.neusoft.gydv.utils.LocalCacheUtil;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * 下载网页（或闪屏）图片到应用的图片目录；给了WebView时，下载完的图片替换页面中同地址的图片
 */
public class DownloadWebImgTask extends AsyncTask<String, String, Void> {

	private static final String TAG = DownloadWebImgTask.class.getName();

	private Context mContext;
	private WebView mWebView;

	public DownloadWebImgTask(Context context, WebView webView) {
		this.mContext = context;
		this.mWebView = webView;
	}

	/** 图片地址对应的本地文件（文件名为地址的MD5，与图片加载器的磁盘缓存相同） */
	public static File getLocalFile(Context context, String url) {
		return new File(LocalCacheUtil.getCacheImgPath(context), new Md5FileNameGenerator().generate(url));
	}

	@Override
	protected Void doInBackground(String... urls) {
		for (String url : urls) {
			if (isCancelled()) {
				break;
			}
			File file = getLocalFile(mContext, url);
			if (file.exists() || download(url, file)) {
				publishProgress(url, Uri.fromFile(file).toString());
			}
		}
		return null;
	}

	/** 每张图片下载完后显示到页面中 */
	@Override
	protected void onProgressUpdate(String... values) {
		if (mWebView == null) {
			return;
		}
		mWebView.loadUrl("javascript:(function(){var imgs=document.getElementsByTagName('img');"
				+ "for(var i=0;i<imgs.length;i++){if(imgs[i].getAttribute('src')==" + JSONObject.quote(values[0])
				+ "){imgs[i].src=" + JSONObject.quote(values[1]) + ";}}})()");
	}

	private boolean download(String url, File file) {
		File tmp = new File(file.getPath() + ".tmp");
		HttpURLConnection conn = null;
		try {
			file.getParentFile().mkdirs();
			conn = (HttpURLConnection) new URL(url).openConnection();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.w(TAG, "图片下载失败 " + conn.getResponseCode() + ": " + url);
				return false;
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(tmp);
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
			} finally {
				out.close();
				in.close();
			}
			return tmp.renameTo(file);
		} catch (Exception e) {
			Log.w(TAG, "图片下载失败: " + url, e);
			tmp.delete();
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
