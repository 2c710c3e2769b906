/*
 * Keeps crash reports across restarts. Once init installs the singleton as the default handler, an
 * uncaught exception is written with the time, app version and device data to a crash-<millis>.log
 * file in the log directory, then passed on to the handler that was installed before. On a later
 * run, sendPreviousReportsToServer posts each .log file and deletes a file only after the server
 * answers with code 0, so reports that fail to upload stay and are sent again next time.
 */
package com.neusoft.gydv.commons.exception;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.neusoft.gydv.commons.Constant;
import com.neusoft.gydv.utils.CommonUtil;
import com.neusoft.gydv.utils.LocalCacheUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 未捕获异常的处理：把异常报告（含设备和应用版本）保存到日志目录，再交给系统原来的处理者；
 * 下次启动时把保存的报告上传到服务端，上传成功的删除
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = CrashHandler.class.getName();
	/** 报告文件的扩展名 */
	private static final String REPORT_SUFFIX = ".log";

	/**
	 * Created eagerly, so getInstance always returns the same handler and init only has to store
	 * the context and chain the handlers.
	 */
	private static CrashHandler instance = new CrashHandler();

	private Context mContext;
	/** 系统原来的未捕获异常处理者 */
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return instance;
	}

	/**
	 * 设为默认的未捕获异常处理者
	 */
	public void init(Context context) {
		mContext = context;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// Skipping the case where this handler is already the default keeps a second init call
		// from storing itself as the previous handler, which would make uncaughtException call
		// itself without end.
		if (current != this) {
			mDefaultHandler = current;
		}
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// The report is saved before the previous handler runs. When there was no previous
		// handler, only the report is written.
		saveCrashReport(ex);
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}

	/** 日志目录 */
	private File getLogDir() {
		return new File(LocalCacheUtil.getHomeDir(mContext) + Constant.LOG_DIR);
	}

	/**
	 * 保存异常报告
	 */
	private void saveCrashReport(Throwable ex) {
		StringWriter text = new StringWriter();
		PrintWriter writer = new PrintWriter(text);
		writer.println("time=" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
		try {
			PackageInfo pi = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
			writer.println("versionName=" + pi.versionName);
			writer.println("versionCode=" + pi.versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			Log.w(TAG, "取不到应用版本", e);
		}
		writer.println("device=" + Build.MANUFACTURER + " " + Build.MODEL);
		writer.println("android=" + Build.VERSION.RELEASE + " (sdk " + Build.VERSION.SDK_INT + ")");
		writer.println();
		ex.printStackTrace(writer);
		writer.close();

		File dir = getLogDir();
		// The result of mkdirs is not checked. If the directory cannot be made, opening the stream
		// throws, the failure is only logged, and the exception still goes on to the previous
		// handler.
		dir.mkdirs();
		File file = new File(dir, "crash-" + System.currentTimeMillis() + REPORT_SUFFIX);
		try {
			FileOutputStream out = new FileOutputStream(file);
			out.write(text.toString().getBytes(Constant.DEFAULT_CHARSET));
			out.close();
		} catch (Exception e) {
			Log.e(TAG, "保存异常报告失败", e);
		}
	}

	/**
	 * 把以前保存的异常报告逐个上传到服务端，服务端收下的删除
	 */
	public void sendPreviousReportsToServer() {
		File[] reports = getLogDir().listFiles();
		// listFiles gives null when the log directory does not exist, for example before any crash
		// has been saved.
		if (reports == null) {
			return;
		}
		for (final File report : reports) {
			if (!report.isFile() || !report.getName().endsWith(REPORT_SUFFIX)) {
				continue;
			}
			RequestParams params = new RequestParams();
			params.put(Constant.KEY_MAC, CommonUtil.getMachineId(mContext));
			params.put(Constant.KEY_LOG_NAME, report.getName());
			try {
				params.put(Constant.KEY_LOG, report);
			} catch (FileNotFoundException e) {
				// A file that cannot be opened, such as one removed since the listing, is skipped
				// and the other reports are still sent.
				continue;
			}
			CommonUtil.makeHttpClient().post(Constant.REQ_LOG_UPLOAD, params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
					Object json = CommonUtil.parseJsonResponse(bytes);
					// optInt falls back to -1, so a reply that is not a JSON object, or has no
					// code, leaves the file in place for the next attempt.
					if (json instanceof JSONObject && ((JSONObject) json).optInt(Constant.KEY_CODE, -1) == 0) {
						report.delete();
					} else {
						Log.w(TAG, "服务端未收下异常报告: " + report.getName());
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
					Log.w(TAG, "上传异常报告失败: " + report.getName(), throwable);
				}
			});
		}
	}
}
