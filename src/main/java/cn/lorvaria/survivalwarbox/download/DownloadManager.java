package cn.lorvaria.survivalwarbox.download;

import android.content.Context;

import cn.lorvaria.survivalwarbox.data.DownloadInfo;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 下载管理. Keeps the list of downloads, each saved as a DownloadInfo in the DbUtils database, and
 * looks them up by file name (the callers pass the resource title).
 */
public class DownloadManager {

	private List<DownloadInfo> downloadInfoList;
	private Context mContext;
	private DbUtils db;

	public DownloadManager(Context appContext) {
		mContext = appContext;
		db = DbUtils.create(mContext);
		try {
			downloadInfoList = db.findAll(DownloadInfo.class);
		} catch (DbException e) {
			LogUtils.e(e.getMessage(), e);
		}
		if (downloadInfoList == null) {
			downloadInfoList = new ArrayList<DownloadInfo>();
		}
	}

	/**
	 * The first record with this file name, or null.
	 */
	public DownloadInfo getDownloadInfo(String fileName) {
		for (DownloadInfo info : downloadInfoList) {
			if (info.getFileName() != null && info.getFileName().equals(fileName)) {
				return info;
			}
		}
		return null;
	}

	/**
	 * Starts a download. A record with the same file name is replaced: it is removed from the list
	 * and the database (and its download cancelled if it still runs).
	 */
	public void addNewDownload(String url, String fileName, String target, boolean autoResume,
			boolean autoRename, final RequestCallBack<File> callback) throws DbException {
		DownloadInfo old = getDownloadInfo(fileName);
		if (old != null) {
			removeDownload(old);
		}
		final DownloadInfo downloadInfo = new DownloadInfo();
		downloadInfo.setDownloadUrl(url);
		downloadInfo.setAutoRename(autoRename);
		downloadInfo.setAutoResume(autoResume);
		downloadInfo.setFileName(fileName);
		downloadInfo.setFileSavePath(target);
		HttpUtils http = new HttpUtils();
		HttpHandler<File> handler = http.download(url, target, autoResume, autoRename,
				new ManagerCallBack(downloadInfo, callback));
		downloadInfo.setHandler(handler);
		downloadInfo.setState(handler.getState());
		downloadInfoList.add(downloadInfo);
		db.saveOrUpdate(downloadInfo);
	}

	/**
	 * Cancels the download if it still runs and drops its record from the list and the database.
	 */
	public void removeDownload(DownloadInfo downloadInfo) throws DbException {
		HttpHandler<File> handler = downloadInfo.getHandler();
		if (handler != null && !handler.isCancelled()) {
			handler.cancel();
		}
		downloadInfoList.remove(downloadInfo);
		db.delete(downloadInfo);
	}

	/**
	 * Saves every record, taking the state from its handler where there is one.
	 */
	public void backupDownloadInfoList() throws DbException {
		for (DownloadInfo downloadInfo : downloadInfoList) {
			HttpHandler<File> handler = downloadInfo.getHandler();
			if (handler != null) {
				downloadInfo.setState(handler.getState());
			}
			db.saveOrUpdate(downloadInfo);
		}
	}

	/**
	 * Keeps the DownloadInfo up to date with each event of its download, saves it, then passes the
	 * event on to the base callback (the screen's), if one is set. The user tag lives on the base
	 * callback, so a tag set here reaches the callback that reads it.
	 */
	public class ManagerCallBack extends RequestCallBack<File> {
		private DownloadInfo downloadInfo;
		private RequestCallBack<File> baseCallBack;

		private ManagerCallBack(DownloadInfo downloadInfo, RequestCallBack<File> baseCallBack) {
			this.downloadInfo = downloadInfo;
			this.baseCallBack = baseCallBack;
		}

		public RequestCallBack<File> getBaseCallBack() {
			return baseCallBack;
		}

		public void setBaseCallBack(RequestCallBack<File> baseCallBack) {
			this.baseCallBack = baseCallBack;
			if (baseCallBack != null && userTag != null) {
				baseCallBack.setUserTag(userTag);
			}
		}

		@Override
		public Object getUserTag() {
			if (baseCallBack == null) {
				return userTag;
			}
			return baseCallBack.getUserTag();
		}

		@Override
		public void setUserTag(Object userTag) {
			this.userTag = userTag;
			if (baseCallBack != null) {
				baseCallBack.setUserTag(userTag);
			}
		}

		private void updateState() {
			HttpHandler<File> handler = downloadInfo.getHandler();
			if (handler != null) {
				downloadInfo.setState(handler.getState());
			}
		}

		/**
		 * A removed download may still report (onCancelled comes after removeDownload); its record
		 * is not written back then.
		 */
		private void save() {
			if (!downloadInfoList.contains(downloadInfo)) {
				return;
			}
			try {
				db.saveOrUpdate(downloadInfo);
			} catch (DbException e) {
				LogUtils.e(e.getMessage(), e);
			}
		}

		@Override
		public void onStart() {
			updateState();
			save();
			if (baseCallBack != null) {
				baseCallBack.onStart();
			}
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			updateState();
			downloadInfo.setFileLength(total);
			downloadInfo.setProgress(current);
			save();
			if (baseCallBack != null) {
				baseCallBack.onLoading(total, current, isUploading);
			}
		}

		@Override
		public void onSuccess(ResponseInfo<File> responseInfo) {
			downloadInfo.setState(HttpHandler.State.SUCCESS);
			save();
			if (baseCallBack != null) {
				baseCallBack.onSuccess(responseInfo);
			}
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			downloadInfo.setState(HttpHandler.State.FAILURE);
			save();
			if (baseCallBack != null) {
				baseCallBack.onFailure(error, msg);
			}
		}

		@Override
		public void onCancelled() {
			downloadInfo.setState(HttpHandler.State.CANCELLED);
			save();
			if (baseCallBack != null) {
				baseCallBack.onCancelled();
			}
		}
	}
}
