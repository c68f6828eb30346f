package com.wy.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvofen.xybus.CommAppContext;
import com.pelvofen.xybus.R;
import com.pelvofen.xybus.bean.VersionItem;
import com.pelvofen.xybus.common.JsonParser;
import com.wy.utils.AppUIHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.net.URL;

/**
 * 版本检查与apk下载安装
 */
public class UpdateManager {

	/** apk保存目录（外部存储下） */
	private static final String SAVE_PATH = "/xybus/Update/";

	private static UpdateManager updateManager;

	private Context mContext;
	private boolean isShowMsg;
	private Dialog downloadDialog;
	private ProgressBar mProgress;
	private TextView mProgressText;
	/** 取消下载 */
	private boolean interceptFlag;

	public static UpdateManager getUpdateManager() {
		if (updateManager == null) {
			updateManager = new UpdateManager();
		}
		return updateManager;
	}

	/**
	 * 检查更新
	 * @param showMessage 已是最新版本时是否提示
	 */
	public void checkAppUpdateXY(Context context, boolean showMessage) {
		mContext = context;
		isShowMsg = showMessage;
		new CheckTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private class CheckTask extends AsyncTask<Void, Void, VersionItem> {
		private PackageInfo info;
		private boolean newer;

		@Override
		protected VersionItem doInBackground(Void... params) {
			try {
				info = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
				VersionItem version = JsonParser.getVersionSuccess(AppClient.getVersion()).getVersionItem();
				newer = Integer.parseInt(version.getVersionCode()) > info.versionCode;
				return version;
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(VersionItem version) {
			if (version == null) {
				if (isShowMsg) {
					AppUIHelper.ToastMessageMiddle(mContext, "网络连接失败，请检查网络设置");
				}
				return;
			}
			CommAppContext.setVersionCode(info.versionName);
			CommAppContext.setNeedUpdateApk(newer);
			if (newer) {
				showNoticeDialog(version);
			} else if (isShowMsg) {
				AppUIHelper.ToastMessageMiddle(mContext, "您当前已经是最新版本");
			}
		}
	}

	private void showNoticeDialog(final VersionItem version) {
		new AlertDialog.Builder(mContext)
				.setTitle("软件版本更新")
				.setMessage(version.getVersionDesc())
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						showDownloadDialog(version.getDownloadURL());
					}
				})
				.setNegativeButton("以后再说", null)
				.show();
	}

	private void showDownloadDialog(String url) {
		View v = LayoutInflater.from(mContext).inflate(R.layout.update_progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
		mProgressText = (TextView) v.findViewById(R.id.update_progress_text);
		interceptFlag = false;
		downloadDialog = new AlertDialog.Builder(mContext)
				.setTitle("正在下载新版本")
				.setView(v)
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						interceptFlag = true;
					}
				})
				.setCancelable(false)
				.show();
		new DownloadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
	}

	/** 下载apk到外部存储，完成后返回文件，失败或取消时返回null */
	private class DownloadTask extends AsyncTask<String, Integer, File> {

		@Override
		protected File doInBackground(String... params) {
			File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + SAVE_PATH);
			dir.mkdirs();
			File apk = new File(dir, "xybus.apk");
			try {
				URLConnection conn = new URL(params[0]).openConnection();
				long length = conn.getContentLength();
				try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(apk)) {
					byte[] buf = new byte[8192];
					long count = 0;
					int n;
					while ((n = in.read(buf)) > 0) {
						if (interceptFlag) {
							break;
						}
						out.write(buf, 0, n);
						count += n;
						if (length > 0) {
							publishProgress((int) (count * 100 / length));
						}
					}
				}
				if (!interceptFlag) {
					return apk;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			apk.delete();
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			mProgress.setProgress(values[0]);
			mProgressText.setText(values[0] + "%");
		}

		@Override
		protected void onPostExecute(File apk) {
			downloadDialog.dismiss();
			if (apk != null) {
				installApk(apk);
			} else if (!interceptFlag) {
				AppUIHelper.ToastMessageMiddle(mContext, "下载失败");
			}
		}
	}

	/** 打开安装界面 */
	private void installApk(File apk) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}
}
