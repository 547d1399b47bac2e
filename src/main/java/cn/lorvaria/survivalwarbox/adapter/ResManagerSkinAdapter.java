/*
 * Shows a list of downloadable skins, each row with icon, title, author, a progress bar and one
 * button whose label and click action follow the row's download state. getView looks up the
 * DownloadInfo for the item's title in the shared DownloadManager, binds or rebinds a
 * DownloadItemViewHolder, and gives the running request's callback a weak reference to that
 * holder. DownloadRequestCallBack then redraws whichever holder that reference still reaches on
 * start, progress, success, failure and cancel. Downloads are queued through addNewDownload into a
 * .SCSKIN file under downPath, and notifyDataSetChanged after each button action makes getView
 * bind the rows again.
 */
package cn.lorvaria.survivalwarbox.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
import cn.lorvaria.survivalwarbox.util.MessageHandler;
import cn.lorvaria.survivalwarbox.util.ToastUtils;
import cn.lorvaria.survivalwarbox.view.NumberProgressBar;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 皮肤管理适配器
 */
public class ResManagerSkinAdapter extends BaseAdapter {
	/**列表的数据*/
	private List<NewsRaiders> list;
	private Context context;
	public static Map<String, HttpHandler<File>> map = new HashMap<String, HttpHandler<File>>();
	/**
	 * Database helper made from the context in the constructor; the 打开 action writes the row's
	 * DownloadInfo back through it.
	 */
	private DbUtils db;
	/**
	 * Folder for every skin file, fixed once from the external storage root when the class loads;
	 * it ends in a slash so file names are appended directly.
	 */
	public static String downPath= Environment.getExternalStorageDirectory()+"/Survivalcraft/";
    private Handler messageHandler;
    /**
     * Shared manager from DownloadService; its DownloadInfo records, looked up by item title,
     * decide each row's state.
     */
    private DownloadManager downloadManager;
	public ResManagerSkinAdapter(Context context, List<NewsRaiders> list) {
		this.list = list;
		this.context = context;
		db = DbUtils.create(context);
       this. messageHandler=new MessageHandler(Looper.getMainLooper());
        this.downloadManager=DownloadService.getDownloadManager(context);
	}

	@Override
	public int getCount() {
		// A null list gives an empty adapter instead of an exception; getItem follows the same
		// rule and returns null.
		if (list != null) {
			return list.size();
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		if (list != null) {
			return list.get(position);
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, since items carry no stable key here.
		return position;
	}

	/**
	 * Downloads are found by title, so two items with the same title share one DownloadInfo and
	 * show the same state.
	 */
	@Override
	public View getView(int position , View convertView, ViewGroup parent) {

        // 得到NewsRaiders
        NewsRaiders news = list.get(position);
        // 得到NewsRaiders的下载信息
        DownloadInfo downloadInfo = downloadManager.getDownloadInfo(news
                .getTitle());

        // 加载已经设计好的布局
        DownloadItemViewHolder viewHolder;
        // A new row builds its holder with the current data; ViewUtils.inject must run before
        // refresh, because refresh writes to the injected views, which are null until then.
        if (convertView == null) {
            convertView = View
                    .inflate(context, R.layout.map_list_item_view, null);
            viewHolder = new DownloadItemViewHolder(downloadInfo, news);
            ViewUtils.inject(viewHolder, convertView);
            convertView.setTag(viewHolder);
            viewHolder.refresh();
        } else {
            // A recycled row keeps its holder, and update swaps in this position's item and
            // download record and redraws.
            viewHolder = (DownloadItemViewHolder) convertView.getTag();
            viewHolder.update(downloadInfo, news);
        }
        // When a request is running, its callback is pointed at this holder so progress reaches
        // the row now showing the item; with no handler or no record the row is only redrawn from
        // stored data.
        if (downloadInfo != null) {
            HttpHandler<File> handler = downloadInfo.getHandler();
            if (handler != null) {
                RequestCallBack<File> calBack = handler.getRequestCallBack();
                // A ManagerCallBack without a UI callback gets one DownloadRequestCallBack
                // attached; an existing one is kept, so repeated getView calls do not stack
                // callbacks.
                if (calBack instanceof DownloadManager.ManagerCallBack) {
                    DownloadManager.ManagerCallBack managerCallBack = (DownloadManager.ManagerCallBack) calBack;
                    if (managerCallBack.getBaseCallBack() == null) {
                        managerCallBack
                                .setBaseCallBack(new DownloadRequestCallBack());
                    }
                }
                // The holder is held weakly, so a callback that lives longer than the list does
                // not keep the row's views from being collected.
                calBack.setUserTag(new WeakReference<DownloadItemViewHolder>(
                        viewHolder));
            } else {
                viewHolder.refresh();
            }
        } else {
            viewHolder.refresh();
        }
		return convertView;
	}

	/**
     * 通过依赖关联DownloadRequestCallBack实现下载回调
     */
    private class DownloadRequestCallBack extends RequestCallBack<File> {

        private NewsRaiders news;
        private DownloadInfo downloadInfo;

        /**
         * Reaches the holder through the WeakReference that getView put in userTag, and does
         * nothing before a tag is set or after the holder is collected. The holder redraws from
         * its own DownloadInfo, so the numbers passed to onLoading are not read here.
         */
        private void refreshListItem() {
            if (userTag == null) {
                return;
            }
            // Within this adapter userTag is only set in getView, always to a WeakReference of a
            // holder, which is what this unchecked cast expects.
            WeakReference<DownloadItemViewHolder> tag = (WeakReference<DownloadItemViewHolder>) userTag;
            DownloadItemViewHolder holder = tag.get();
            if (holder != null) {
                holder.refresh();
            }
        }

        @Override
        public void onStart() {

            refreshListItem();
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
            LogUtils.i("下载中..............");
            // Runs on every progress tick and rebinds the whole row each time.
            refreshListItem();
        }

        @Override
        public void onSuccess(ResponseInfo<File> responseInfo) {
            refreshListItem();
            // The toast names downPath, the folder the skin was saved into.
            ToastUtils.show(context, "文件下载到：" + downPath + "目录下");
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            // Shows the failure message as given, then redraws so the row leaves its running
            // state.
            ToastUtils.show(context, msg);
            refreshListItem();
        }

        @Override
        public void onCancelled() {
            refreshListItem();
        }
    }
	
	/**
     * 下载子项的ViewHolder
     */
    public class DownloadItemViewHolder {

        /**
         * These views are filled by ViewUtils.inject in getView from the map_list_item_view
         * layout.
         */
        @ViewInject(R.id.app_list_item_ico_img)
        ImageView icon;

        @ViewInject(R.id.app_list_item_name_text1)
        TextView txttitle;
        @ViewInject(R.id.writer)
        TextView writer;

        @ViewInject(R.id.progress_bar)
        NumberProgressBar progressBar;

        /**
         * The row's only action button; depending on state it starts, cancels, retries or opens.
         */
        @ViewInject(R.id.download_btn_xiazai)
        Button stopBtn;

        /**
         * Download record for this row, null while the item has never been queued; update replaces
         * both fields when the row is recycled.
         */
        private DownloadInfo downloadInfo;
        private NewsRaiders news;

        public DownloadItemViewHolder(DownloadInfo downloadInfo,NewsRaiders news) {
            this.downloadInfo = downloadInfo;
            this.news = news;
        }

        @OnClick(R.id.download_btn_xiazai)
        public void stop(View view) {
            if (downloadInfo != null) {
                // 获取到状态码
                HttpHandler.State state = downloadInfo.getState();
                switch (state) {
                    // 等待、开始和下载中的任务点击后被移除
                    case WAITING:
                        progressBar.setVisibility(View.VISIBLE);
                    case STARTED:
                        progressBar.setVisibility(View.VISIBLE);
                        // Each notifyDataSetChanged asks the list to run getView again, which
                        // rebinds this row from the manager's current record.
                        notifyDataSetChanged();
                    case LOADING:
                        try {
                            downloadManager.removeDownload(downloadInfo);
                            notifyDataSetChanged();
                        } catch (DbException e) {
                            LogUtils.e(e.getMessage(), e);
                        }
                        notifyDataSetChanged();
						break;
                    // A cancelled download is started again as a new download into the same
                    // .SCSKIN path.
                    case CANCELLED: {
                        // For a getDownios value ending in /skins/red.png, idx marks the last
                        // slash and fileidx the last dot, so the name is red and the target is
                        // downPath + red.SCSKIN; the value needs a dot after its last slash or
                        // substring throws.
                        int idx=news.getDownios().lastIndexOf("/");
                        int fileidx = news.getDownios().lastIndexOf(".");
                        File file = new File(downPath+news.getDownios().substring(idx+1,fileidx)+".SCSKIN");

                        // An empty file is created at the target path first when none exists.
                        if (!file.exists()){
                            try {
                                file.createNewFile();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                        try {

                            File f=new File(downPath);
                            // mkdirs creates downPath together with any missing parent folders.
                            if(!f.exists()){
                                f.mkdirs();
                            }
                            downloadManager.addNewDownload(news.getDownios(), news.getTitle(),
                                    downPath  + news.getDownios().substring(idx + 1, fileidx) + ".SCSKIN", false, true, new DownloadRequestCallBack());
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        progressBar.setVisibility(View.VISIBLE);
                        notifyDataSetChanged();
                        break;
                    }
                    // A failed download is queued again; refresh here still reads the old
                    // downloadInfo, so the new state shows only once getView rebinds the row.
                    case FAILURE:
                        try {
                            int idx=news.getDownios().lastIndexOf("/");
                            int fileidx= news.getDownios().lastIndexOf(".");
                            downloadManager.addNewDownload(news.getDownios(), news.getTitle(),
                                    downPath + news.getDownios().substring(idx+1,fileidx)+".SCSKIN", false, true, new DownloadRequestCallBack());
                        }catch(DbException e){
                            e.printStackTrace();
                        }
                        refresh();
						notifyDataSetChanged();
                    case SUCCESS:

                        break;
                    default:
                        break;
                }

            } else {
                // With no record yet, the empty target file is created and the first download
                // queued, then the progress bar is shown.
                try {
                    int idx=news.getDownios().lastIndexOf("/");
                    int fileidx = news.getDownios().lastIndexOf(".");
                    File file = new File(downPath+news.getDownios().substring(idx+1,fileidx)+".SCSKIN");

                    if (!file.exists()){
                        try {
                            file.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    downloadManager.addNewDownload(news.getDownios(), news.getTitle(),
                            downPath  + news.getDownios().substring(idx + 1, fileidx) + ".SCSKIN", false, true, new DownloadRequestCallBack());
                    progressBar.setVisibility(View.VISIBLE);
                } catch (DbException e) {
                    e.printStackTrace();
                }
                notifyDataSetChanged();
            }
        }

        /**
         * Both fields must be set before refresh, which reads them to redraw.
         */
        public void update(DownloadInfo downloadInfo, NewsRaiders news) {
            this.downloadInfo = downloadInfo;
            this.news = news;
            this.refresh();
        }

        /**
         * Redraws the row from news and downloadInfo: text and icon first, then progress, then the
         * button label and click action for the state. Each call installs a new click listener, so
         * the latest refresh decides what a tap does.
         */
        public void refresh() {
           // The icon is only requested when the item has a picture address; otherwise a recycled
           // view keeps the icon it showed before.
           if (news.getLitpic() != null){
              MainApplication.IMAGE_CACHE.get(news.getLitpic(), icon);
           }
           txttitle.setText(news.getShortTitle());
           writer.setText("作者："+news.getWriter());

            if (downloadInfo != null) {
                // 计算下载进度
                if (downloadInfo.getFileLength() > 0) {
                    progressBar
                            .setProgress((int) (downloadInfo.getProgress() * 100 / downloadInfo
                                    .getFileLength()));
                    LogUtils.i("下载中"+(int) (downloadInfo.getProgress() * 100 / downloadInfo
                            .getFileLength()));
                } else {
                    progressBar.setProgress(0);
                }
                stopBtn.setVisibility(View.VISIBLE);
                stopBtn.setText("下载");
                // The listener a 下载 click set earlier is replaced, so 取消 reaches stop().
                stopBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        stop(v);
                    }
                });
                // 更据下载的状态设置下载按钮的状态文本
                HttpHandler.State state = downloadInfo.getState();
                switch (state) {
                    // Without an HttpHandler no request exists yet, so the row offers 下载 with the
                    // bar hidden; with one it shows 准备 and the bar. STARTED is handled the same
                    // way.
                    case WAITING:
                        if (downloadInfo.getHandler() == null) {// 没有创建过httphandler

                            stopBtn.setText("下载");
                            progressBar.setVisibility(View.GONE);
                        } else {
                            stopBtn.setText("准备");
                            progressBar.setVisibility(View.VISIBLE);
                        }
						break;
                    case STARTED:
                        if (downloadInfo.getHandler() == null) {

                            stopBtn.setText("下载");
                            progressBar.setVisibility(View.GONE);
                        } else {
                            stopBtn.setText("准备");
                            progressBar.setVisibility(View.VISIBLE);
                        }
						break;
                    case LOADING:
                        if (downloadInfo.getHandler() == null) {// 没有httphandler任务时给用户重新下载而不是取消下载

                            stopBtn.setText("下载");
                            progressBar.setVisibility(View.GONE);
                        } else {
                            stopBtn.setText("取消");
                            progressBar.setVisibility(View.VISIBLE);
                        }
						break;
                    case CANCELLED:
                        // 暂停下载
                        stopBtn.setText("下载");
                        progressBar.setVisibility(View.GONE);
                        break;

                    // A failed row replaces the stop() listener with one that creates the folder
                    // and empty target file and queues the download again.
                    case FAILURE:
                        stopBtn.setText("下载");
                        progressBar.setVisibility(View.GONE);

                        stopBtn.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                int idx=news.getDownios().lastIndexOf("/");
                                int fileidx = news.getDownios().lastIndexOf(".");
                                File file = new File(downPath+news.getDownios().substring(idx+1,fileidx)+".SCSKIN");

                                if (!file.exists()){
                                    try {
                                        file.createNewFile();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }

                                try {

                                    File f=new File(downPath);
                                    if(!f.exists()){
                                        f.mkdirs();
                                    }
                                    downloadManager.addNewDownload(news.getDownios(), news.getTitle(),
                                            downPath  + news.getDownios().substring(idx + 1, fileidx) + ".SCSKIN", false, true, new DownloadRequestCallBack());
                                } catch (DbException e) {
                                    e.printStackTrace();
                                }
                                progressBar.setVisibility(View.VISIBLE);
								notifyDataSetChanged();
							}
                        });
                        break;
                    // A finished download counts only while its .SCSKIN file is on disk; if the
                    // file is gone, the record is removed and the row returns to 下载 with a restart
                    // listener.
                    case SUCCESS:
                        int idx=news.getDownios().lastIndexOf("/");
                        int fileidx = news.getDownios().lastIndexOf(".");
                        File file = new File(downPath+news.getDownios().substring(idx+1,fileidx)+".SCSKIN");

                        if (!file.exists()){
                            try {
                                downloadManager.removeDownload(downloadInfo);
                            } catch (DbException e) {
                                e.printStackTrace();
                            }

                            stopBtn.setText("下载");
                            progressBar.setVisibility(View.GONE);

                            stopBtn.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    int idx=news.getDownios().lastIndexOf("/");
                                    int fileidx = news.getDownios().lastIndexOf(".");
                                    File file = new File(downPath+news.getDownios().substring(idx+1,fileidx)+".SCSKIN");

                                    if (!file.exists()){
                                        try {
                                            file.createNewFile();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    try {

                                        File f=new File(downPath);
                                        if(!f.exists()){
                                            f.mkdirs();
                                        }
                                        downloadManager.addNewDownload(news.getDownios(), news.getTitle(),
                                                downPath  + news.getDownios().substring(idx + 1, fileidx) + ".SCSKIN", false, true, new DownloadRequestCallBack());
                                    } catch (DbException e) {
                                        e.printStackTrace();
                                    }

                                    progressBar.setVisibility(View.VISIBLE);
									notifyDataSetChanged();
								}
                            });


                        }else{
                            // The file is present, so the button becomes 打开.
                            stopBtn.setText("打开");
                            progressBar.setVisibility(View.GONE);


                            stopBtn.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // Before launching, the record is saved again with state
                                    // SUCCESS through db.
                                    try {
                                        if (downloadInfo != null) {
                                            downloadInfo.setState(HttpHandler.State.SUCCESS);
                                            db.saveOrUpdate(downloadInfo);
                                        }
                                    } catch (DbException e) {
                                        e.printStackTrace();
                                    }
                                    //跳到生存战争游戏
                                    String packageName="com.candyrufusgames.survivalcraft";
                                    // getLaunchIntentForPackage returns null when the package is
                                    // not installed; then a dialog from GameDownloadManager is
                                    // shown instead of starting an activity.
                                    Intent i= context.getPackageManager().getLaunchIntentForPackage(packageName);
                                    if (i == null) {
                                        GameDownloadManager.getDownloadManager().showNoticegameDialog(context, "http://files.appstore.example/among/game/maoxian/86839/shengcunzhanzheng_an.apk");
                                    } else {
                                        context.startActivity(i);
                                    }
                                }
                            });
                        }
						break;
                    default:
						break;
				}
            } else {
                // A row with no record offers 下载; its listener creates the folder and empty target
                // file, queues the download, shows the bar and asks the list to rebind.
                stopBtn.setText("下载");
                progressBar.setVisibility(View.GONE);
                stopBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int idx=news.getDownios().lastIndexOf("/");
                        int fileidx = news.getDownios().lastIndexOf(".");
                        File file = new File(downPath+news.getDownios().substring(idx+1,fileidx)+".SCSKIN");

                        if (!file.exists()){
                            try {
                                file.createNewFile();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                        try {

                            File f=new File(downPath);
                            if(!f.exists()){
                                f.mkdirs();
                            }
                            downloadManager.addNewDownload(news.getDownios(), news.getTitle(),
                                    downPath  + news.getDownios().substring(idx + 1, fileidx) + ".SCSKIN", false, true, new DownloadRequestCallBack());
                        } catch (DbException e) {
                            e.printStackTrace();
                        }


                        progressBar.setVisibility(View.VISIBLE);
						notifyDataSetChanged();
					}
                });
            }
		}
	}


	/**
	 * 下载地址
	 */
	public static String getDownloadUrl(int aid, String apkname) {
		// Builds a market download address by appending aid and apkname as the aid and token query
		// values.
		return "http://market.appstore.example/index.php?m=android&a=download&aid=" + aid + "&token=" + apkname;
	}

}
