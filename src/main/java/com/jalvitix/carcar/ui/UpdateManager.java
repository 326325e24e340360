/*
 * Sends an update request through WebServiceManager and reads the reply as a VersionInfo. It
 * compares that reply's version code with the installed one, then shows either a toast or a
 * dialog. The download button hands the reply's url to an ACTION_VIEW intent. checkUpdate returns
 * at once, and the result arrives later in the listener.
 */
package com.jalvitix.carcar.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.jalvitix.carcar.util.ToastUtil;
import com.jalvitix.carcar.webservice.KError;
import com.jalvitix.carcar.webservice.Request.UpdateRequest;
import com.jalvitix.carcar.webservice.WebServiceManager;

/**
 * Asks the web service for the latest Android version and tells the user whether it is newer
 * than the installed one; a newer one can be downloaded from its url in the browser.
 */
public class UpdateManager {
	/**
	 * Used for toasts, the dialog and starting the viewer, so it must be able to show a dialog.
	 */
	private Context mContext;

	/**
	 * The reply of update_android: {"version_code":2,"version_name":"1.1","url":"http://..."}.
	 */
	public static class VersionInfo {
		/**
		 * Field names match the reply's keys as they are.
		 */
		private int version_code;
		private String version_name;
		private String url;

		public int getVersion_code() {
			return version_code;
		}

		public void setVersion_code(int version_code) {
			this.version_code = version_code;
		}

		public String getVersion_name() {
			return version_name;
		}

		public void setVersion_name(String version_name) {
			this.version_name = version_name;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}
	}

	public UpdateManager(Context context) {
		this.mContext = context;
	}

	public void checkUpdate() {
		WebServiceManager.getInstance().requestAsyncHttpClient(new UpdateRequest(), VersionInfo.class,
				new WebServiceManager.HttpClientListener() {
					@Override
					public void onHttpResponse(Object response, int statusCode, KError error) {
						// Any other status, or a missing body, shows the failure toast; the KError
						// is not read.
						if (statusCode == 200 && response != null) {
							VersionInfo info = (VersionInfo) response;
							// Only codes are compared: a server code of 2 against an installed 2
							// counts as up to date, while 3 shows the dialog.
							if (info.getVersion_code() > getVersionCode()) {
								showNoticeDialog(info);
							} else {
								ToastUtil.show(mContext, "当前已是最新版本");
							}
						} else {
							ToastUtil.show(mContext, "检查更新失败");
						}
					}
				});
	}

	private int getVersionCode() {
		try {
			return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// A missing package reads as 0, so any positive server code counts as newer.
			return 0;
		}
	}

	private void showNoticeDialog(final VersionInfo info) {
		new AlertDialog.Builder(mContext).setTitle("发现新版本")
				.setMessage("最新版本：" + info.getVersion_name())
				.setPositiveButton("下载", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The url is passed unchanged to whatever app handles ACTION_VIEW for it;
						// the other button only dismisses the dialog.
						mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(info.getUrl())));
					}
				}).setNegativeButton("以后再说", null).show();
	}
}
