/*
 * Lists downloadable texture resources with one button per row. actionOf recomputes the button's
 * meaning from the download record on every bind and again on every click. Records are looked up
 * by resource title in the shared DownloadManager. Files go to ResManagerSkinAdapter.downPath
 * under the last segment of the download URL. Every download started here reports to one callback
 * that only redraws rows and shows toasts, and a running download found on bind is moved onto that
 * callback. Opening a finished file launches the game package, or offers its installer when the
 * game cannot be launched.
 */
package cn.lorvaria.survivalwarbox.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lorvaria.survivalwarbox.MainApplication;
import cn.lorvaria.survivalwarbox.R;
import cn.lorvaria.survivalwarbox.data.DownloadInfo;
import cn.lorvaria.survivalwarbox.data.NewsRaiders;
import cn.lorvaria.survivalwarbox.download.DownloadManager;
import cn.lorvaria.survivalwarbox.download.DownloadService;
import cn.lorvaria.survivalwarbox.util.GameDownloadManager;
import cn.lorvaria.survivalwarbox.util.ToastUtils;
import cn.lorvaria.survivalwarbox.view.NumberProgressBar;

import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.util.List;

/**
 * 材质管理适配器. Download rows like ResManagerSkinAdapter's, but the file keeps its own name from
 * the URL, and each row has one button whose click acts on the download's state at that moment.
 */
public class ResManagerPngAdapter extends ArrayAdapter<NewsRaiders> {

	/**
	 * Button meanings returned by actionOf; they are only compared, never stored.
	 */
	private static final int ACTION_DOWNLOAD = 0;
	private static final int ACTION_CANCEL = 1;
	private static final int ACTION_OPEN = 2;

	private Context context;
	/**
	 * Comes from DownloadService, so records and handlers outlive this adapter and are shared with
	 * other lists.
	 */
	private DownloadManager downloadManager;

	/**
	 * Every download started here reports to this callback; rows are redrawn from the records.
	 */
	private final RequestCallBack<File> callBack = new RequestCallBack<File>() {
		@Override
		public void onStart() {
			// Every event only triggers a redraw; getView reads state and progress from the record
			// itself.
			notifyDataSetChanged();
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			notifyDataSetChanged();
		}

		@Override
		public void onSuccess(ResponseInfo<File> responseInfo) {
			notifyDataSetChanged();
			// The toast names the download folder, not the individual file.
			ToastUtils.show(context, "文件下载到：" + ResManagerSkinAdapter.downPath + "目录下");
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			notifyDataSetChanged();
			ToastUtils.show(context, msg);
		}

		@Override
		public void onCancelled() {
			notifyDataSetChanged();
		}
	};

	public ResManagerPngAdapter(Context context, List<NewsRaiders> list) {
		super(context, R.layout.map_list_item_view, list);
		this.context = context;
		this.downloadManager = DownloadService.getDownloadManager(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final NewsRaiders news = getItem(position);
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.map_list_item_view, null);
		}
		ImageView icon = (ImageView) convertView.findViewById(R.id.app_list_item_ico_img);
		TextView txttitle = (TextView) convertView.findViewById(R.id.app_list_item_name_text1);
		TextView writer = (TextView) convertView.findViewById(R.id.writer);
		NumberProgressBar progressBar = (NumberProgressBar) convertView.findViewById(R.id.progress_bar);
		Button btn = (Button) convertView.findViewById(R.id.download_btn_xiazai);

		if (news.getLitpic() != null) {
			MainApplication.IMAGE_CACHE.get(news.getLitpic(), icon);
		}
		txttitle.setText(news.getShortTitle());
		writer.setText("作者：" + news.getWriter());

		// e.g. ".../textures/stone.zip" is saved as downPath + "stone.zip"
		final String target = ResManagerSkinAdapter.downPath
				+ news.getDownios().substring(news.getDownios().lastIndexOf('/') + 1);
		// The title is the record key, so two resources with the same title share one record and
		// one button state.
		DownloadInfo info = downloadManager.getDownloadInfo(news.getTitle());
		int action = actionOf(info, target);
		if (action == ACTION_CANCEL) {
			// A download started by an earlier adapter of this list now reports to this one.
			RequestCallBack<File> running = info.getHandler().getRequestCallBack();
			// Only a ManagerCallBack wrapper can be re-pointed; the comparison skips the set when
			// it already reports here.
			if (running instanceof DownloadManager.ManagerCallBack
					&& ((DownloadManager.ManagerCallBack) running).getBaseCallBack() != callBack) {
				((DownloadManager.ManagerCallBack) running).setBaseCallBack(callBack);
			}
			btn.setText("取消");
			progressBar.setVisibility(View.VISIBLE);
			// Progress is a whole percent. For example, 3,000,000 of 12,000,000 gives 3,000,000 ×
			// 100 / 12,000,000 = 25. The multiply runs in long before the int cast, and a length
			// of 0 or less shows 0 instead of dividing.
			if (info.getFileLength() > 0) {
				progressBar.setProgress((int) (info.getProgress() * 100 / info.getFileLength()));
			} else {
				progressBar.setProgress(0);
			}
		} else if (action == ACTION_OPEN) {
			btn.setText("打开");
			progressBar.setVisibility(View.GONE);
		} else {
			btn.setText("下载");
			progressBar.setVisibility(View.GONE);
		}

		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The record is read again at click time, since its state may have changed after
				// the row was drawn.
				DownloadInfo current = downloadManager.getDownloadInfo(news.getTitle());
				switch (actionOf(current, target)) {
				case ACTION_CANCEL:
					try {
						// A database failure is only logged; the redraw below then shows whatever
						// state the manager still holds.
						downloadManager.removeDownload(current);
					} catch (DbException e) {
						LogUtils.e(e.getMessage(), e);
					}
					break;
				case ACTION_OPEN:
					//跳到生存战争游戏
					Intent i = context.getPackageManager().getLaunchIntentForPackage(
							"com.candyrufusgames.survivalcraft");
					if (i == null) {
						// When the game cannot be launched, a dialog offers the installer at this
						// URL.
						GameDownloadManager.getDownloadManager().showNoticegameDialog(context,
								"http://files.appstore.example/among/game/maoxian/86839/shengcunzhanzheng_an.apk");
					} else {
						context.startActivity(i);
					}
					break;
				default:
					// The folder is created on first use.
					File dir = new File(ResManagerSkinAdapter.downPath);
					if (!dir.exists()) {
						dir.mkdirs();
					}
					try {
						// The title is passed as the record name, matching the getDownloadInfo
						// lookups by title above.
						downloadManager.addNewDownload(news.getDownios(), news.getTitle(), target,
								false, true, callBack);
					} catch (DbException e) {
						LogUtils.e(e.getMessage(), e);
					}
					break;
				}
				// Redraws at once, so the button text changes without waiting for a callback.
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	/**
	 * What the row's button does for this record: a running download (with a handler in this
	 * process) can be cancelled, a finished one whose file is there can be opened, anything else
	 * is downloaded. A finished record whose file is gone is removed.
	 */
	private int actionOf(DownloadInfo info, String target) {
		if (info == null) {
			return ACTION_DOWNLOAD;
		}
		HttpHandler.State state = info.getState();
		// SUCCESS alone is not enough: the file is checked on disk, since it may have been deleted
		// after the download finished.
		if (state == HttpHandler.State.SUCCESS) {
			if (new File(target).exists()) {
				return ACTION_OPEN;
			}
			try {
				// Dropping the stale record lets the row offer a fresh download; this gives the
				// method a side effect even when it is only called to draw a row.
				downloadManager.removeDownload(info);
			} catch (DbException e) {
				LogUtils.e(e.getMessage(), e);
			}
			return ACTION_DOWNLOAD;
		}
		// A WAITING, STARTED or LOADING record with no handler, such as one read back after the
		// process restarted, falls through to Download, as do the failed and cancelled states.
		if (info.getHandler() != null && (state == HttpHandler.State.WAITING
				|| state == HttpHandler.State.STARTED || state == HttpHandler.State.LOADING)) {
			return ACTION_CANCEL;
		}
		return ACTION_DOWNLOAD;
	}
}
