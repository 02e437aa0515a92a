/*
 * Checks a server for a newer release of the running app and, when its version code beats the
 * installed one, shows a dialog that downloads the package and hands it to the system installer.
 * onResume starts a background lookup whose result comes back to mHandler as MSG_CHECKED, and the
 * handler opens the dialog. The dialog's start button runs startDownload on another thread, which
 * reports progress, completion or failure through the same handler, so the download thread itself
 * never touches a view. The view fields and mPackage are set only by showDialog, and the download
 * messages are sent only after it has run.
 */
package com.telvavo.update;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valtedor.weather.R;

/**
 * Asks the update server for the newest release of this app and, when it is newer than the
 * installed one, offers it in a dialog that downloads and installs it.
 */
public class UpdateSystem {
	/**
	 * Values of Message.what for mHandler: the lookup result in obj, a download percentage in
	 * arg1, the finished .apk File in obj, and a failed download.
	 */
	private static final int MSG_CHECKED = 0;
	private static final int MSG_PROGRESS = 1;
	private static final int MSG_COMPLETE = 2;
	private static final int MSG_FAILED = 3;

	/** Labels for PackageInformationEn.mType: 0 app, 1 game, 2 msapp. */
	private static final String[] TYPE_NAMES = { "应用", "游戏", "msapp" };

	private Activity mActivity;
	private boolean mChecking = false;
	/**
	 * Set by the stop button and polled by the download thread after each buffer, hence volatile;
	 * startDownload clears it before a new download.
	 */
	private volatile boolean mCancel = false;
	private PackageInformationEn mPackage = null;
	private Dialog mDialog = null;
	private ProgressBar mProgressBar;
	private TextView mProgressText;
	private TextView mToastText;
	private TextView mInstallText;
	private View mStartButton;
	private View mConnectingBar;

	/**
	 * Made with the no-argument Handler constructor, so it is bound to the looper of the thread
	 * that builds this UpdateSystem, and every case below runs there.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_CHECKED:
				// Cleared even when no dialog follows, so a later onResume can check again; a null
				// result comes from a failed lookup and shows nothing.
				mChecking = false;
				PackageInformationEn info = (PackageInformationEn) msg.obj;
				if (info != null && info.mVersionCode > getInstalledVersionCode()) {
					showDialog(info);
				}
				break;
			case MSG_PROGRESS:
				mConnectingBar.setVisibility(View.GONE);
				mProgressBar.setProgress(msg.arg1);
				mProgressText.setText(msg.arg1 + "%");
				break;
			case MSG_COMPLETE:
				mInstallText.setText("下载完成，正在安装...");
				mInstallText.setVisibility(View.VISIBLE);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile((File) msg.obj), "application/vnd.android.package-archive");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mActivity.startActivity(intent);
				break;
			case MSG_FAILED:
				mConnectingBar.setVisibility(View.GONE);
				mStartButton.setVisibility(View.VISIBLE);
				mToastText.setText("下载失败，请稍后重试。");
				break;
			default:
				break;
			}
		}
	};

	public UpdateSystem(Activity activity) {
		mActivity = activity;
		// The SD path the download is saved under.
		Utilities.setExternalPath();
	}

	/**
	 * Starts one check in the background; does nothing while a check runs or the dialog is open.
	 */
	public void onResume() {
		// One lookup at a time: mChecking stays true until MSG_CHECKED is handled, and no lookup
		// starts while the offer dialog is showing.
		if (mChecking || (mDialog != null && mDialog.isShowing())) {
			return;
		}
		mChecking = true;
		final String packageName = mActivity.getPackageName();
		new Thread() {
			public void run() {
				// The result, possibly null, is posted back rather than used here, because
				// showDialog must run on the handler's thread.
				mHandler.obtainMessage(MSG_CHECKED, getNewestRelease(packageName)).sendToTarget();
			}
		}.start();
	}

	/** Returns the newest release from the server, or null on an error or an unreadable reply. */
	private PackageInformationEn getNewestRelease(String packageName) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("tbl", UrlConfig.DbTbl);
		params.put("packageName", packageName);
		String result = HttpClientUtil.postRequest(UrlConfig.ACTION_GET_SINGLEAPP, params);
		if (result == null || HttpClientUtil.HTTP_ERROR.equals(result)
				|| HttpClientUtil.CLIENT_ERROR.equals(result) || HttpClientUtil.SERVER_ERROR.equals(result)) {
			return null;
		}
		// appName, packageName, versionCode, versionName and url are required, so an absent or
		// mistyped one throws and the method returns null; type alone defaults to 0.
		try {
			JSONObject json = new JSONObject(result);
			PackageInformationEn info = new PackageInformationEn();
			info.mAppName = json.getString("appName");
			info.mPackageName = json.getString("packageName");
			info.mVersionCode = json.getInt("versionCode");
			info.mVersionName = json.getString("versionName");
			info.mType = json.optInt("type", 0);
			info.mUrl = json.getString("url");
			return info;
		} catch (Exception e) {
			return null;
		}
	}

	private int getInstalledVersionCode() {
		try {
			return mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			// An unreadable installed version counts as 0, so the handler then offers any release
			// with a positive version code.
			return 0;
		}
	}

	/**
	 * Keeps info in mPackage for startDownload and the dialog's views in fields for the handler;
	 * the type label index is clamped, so a type of 5 or -1 shows the label at index 0.
	 */
	private void showDialog(PackageInformationEn info) {
		mPackage = info;
		mDialog = new Dialog(mActivity);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(R.layout.download_list);

		((ImageView) mDialog.findViewById(R.id.fileTypeIconImageView)).setImageResource(R.drawable.ic_nopic);
		((TextView) mDialog.findViewById(R.id.fileNameTextView)).setText(info.mAppName + "  V" + info.mVersionName);
		((TextView) mDialog.findViewById(R.id.appTypeTextView))
				.setText(TYPE_NAMES[info.mType >= 0 && info.mType < TYPE_NAMES.length ? info.mType : 0]);
		mProgressBar = mDialog.findViewById(R.id.downloadFileProgressBar);
		mProgressText = mDialog.findViewById(R.id.progressTextView);
		mToastText = mDialog.findViewById(R.id.downloadToastTextView);
		mInstallText = mDialog.findViewById(R.id.installAppTextView);
		mStartButton = mDialog.findViewById(R.id.DownloadImageButtonStart);
		mConnectingBar = mDialog.findViewById(R.id.DownloadImageButtonProgressBar);
		mProgressBar.setProgress(0);
		mProgressText.setText("0%");
		mToastText.setText("发现新版本，是否下载更新？");

		mStartButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mStartButton.setVisibility(View.GONE);
				mConnectingBar.setVisibility(View.VISIBLE);
				mToastText.setText("正在下载...");
				startDownload();
			}
		});
		// Stop sets the cancel flag and closes the dialog; the download thread sees the flag at
		// its next loop check and deletes the partial file without sending any message.
		mDialog.findViewById(R.id.DownloadImageButtonStop).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mCancel = true;
				mDialog.dismiss();
			}
		});
		mDialog.show();
	}

	/**
	 * Downloads mUrl into the SD path under a temporary name and renames it to .apk when complete;
	 * a cancelled or failed download leaves no file behind.
	 */
	private void startDownload() {
		mCancel = false;
		final PackageInformationEn info = mPackage;
		info.mSdPath = Utilities.mExternalSDPath;
		// For package com.valtedor.weather the file is the SD path plus /com.valtedor.weather.tmp,
		// later renamed to com.valtedor.weather.apk.
		info.mDownloadPath = info.mSdPath + "/" + info.mPackageName + ".tmp";
		new Thread() {
			public void run() {
				File file = new File(info.mDownloadPath);
				HttpClient client = new DefaultHttpClient();
				try {
					HttpResponse response = client.execute(new HttpGet(info.mUrl));
					if (response.getStatusLine().getStatusCode() != 200) {
						throw new Exception("status " + response.getStatusLine().getStatusCode());
					}
					HttpEntity entity = response.getEntity();
					long total = entity.getContentLength();
					InputStream is = entity.getContent();
					FileOutputStream os = new FileOutputStream(file);
					byte[] buffer = new byte[4096];
					long done = 0;
					int count;
					while (!mCancel && (count = is.read(buffer)) != -1) {
						os.write(buffer, 0, count);
						done += count;
						// A negative content length means the length is unknown, and then no
						// progress is posted; otherwise 2048 of 8192 bytes gives 25, computed in
						// long arithmetic.
						if (total > 0) {
							mHandler.obtainMessage(MSG_PROGRESS, (int) (done * 100 / total), 0).sendToTarget();
						}
					}
					os.close();
					is.close();
					if (mCancel) {
						file.delete();
						return;
					}
					File apk = new File(Utilities.replaceExtensions(file.getPath(), ".apk"));
					// An .apk left from an earlier run is deleted first, so the rename has a free
					// target.
					apk.delete();
					file.renameTo(apk);
					mHandler.obtainMessage(MSG_COMPLETE, apk).sendToTarget();
				} catch (Exception e) {
					// Any error, including a non-200 status, deletes the partial file; an error
					// while cancelled reports nothing because the dialog is already gone.
					file.delete();
					if (!mCancel) {
						mHandler.obtainMessage(MSG_FAILED).sendToTarget();
					}
				} finally {
					client.getConnectionManager().shutdown();
				}
			}
		}.start();
	}
}
