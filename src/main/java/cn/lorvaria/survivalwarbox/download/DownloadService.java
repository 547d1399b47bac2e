package cn.lorvaria.survivalwarbox.download;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;

/**
 * Holds the process's one DownloadManager and backs its list up when the service ends.
 */
public class DownloadService extends Service {

	private static DownloadManager DOWNLOAD_MANAGER;
	private static Context APP_CONTEXT;

	/**
	 * The manager is built with the application context; the first call also starts this service.
	 */
	public static DownloadManager getDownloadManager(Context context) {
		Context appContext = context.getApplicationContext();
		// A process has one application, so this builds once. (Under Robolectric each test brings
		// a new application, and then a new manager is built on it.)
		if (DOWNLOAD_MANAGER == null || APP_CONTEXT != appContext) {
			APP_CONTEXT = appContext;
			DOWNLOAD_MANAGER = new DownloadManager(appContext);
			context.startService(new Intent(context, DownloadService.class));
		}
		return DOWNLOAD_MANAGER;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		if (DOWNLOAD_MANAGER != null) {
			try {
				DOWNLOAD_MANAGER.backupDownloadInfoList();
			} catch (DbException e) {
				LogUtils.e(e.getMessage(), e);
			}
		}
		super.onDestroy();
	}
}
