/*
 * Shows a paged list of resources for one typeid, with pull-down refresh and a tap-to-load-more
 * footer. Each load runs a GetDataTask, whose background step only queues a Volley GET for the
 * current pageNo and returns. The response goes to setData, which parses it and posts a mission to
 * a main-looper handler that updates the list. A pull-down resets pageNo to 1 and replaces the
 * rows, while a footer click appends the next page. pageNo advances only when a non-empty page
 * arrives and the response reports more pages. Tapping a row passes the item to the detail page
 * through a static field plus extras.
 */
package cn.lorvaria.survivalwarbox.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import cn.lorvaria.survivalwarbox.MainApplication;
import cn.lorvaria.survivalwarbox.R;
import cn.lorvaria.survivalwarbox.ResManagerDetailPagePng;
import cn.lorvaria.survivalwarbox.adapter.ResManagerPngAdapter;
import cn.lorvaria.survivalwarbox.data.NewsRaiders;
import cn.lorvaria.survivalwarbox.download.DownloadManager;
import cn.lorvaria.survivalwarbox.download.DownloadService;
import cn.lorvaria.survivalwarbox.util.MessageHandler;
import cn.lorvaria.survivalwarbox.util.NetAddress;
import cn.lorvaria.survivalwarbox.util.ToastUtils;
import cn.lorvaria.survivalwarbox.view.DropDownListView;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class ResFragment extends Fragment {

    private View raidersView;
    private DropDownListView listView;
    private ProgressBar pbLoading;
    private List<NewsRaiders> newsList;
    private ResManagerPngAdapter newsRaidersAdapter;
    /**
     * The page number the next request asks for. It starts at 1 and is reset to 1 on pull-down.
     */
    public int pageNo = 1;
    /**
     * Whether the last parsed response reported another page. setData sets it before posting the
     * mission that reads it.
     */
    private boolean next = false;
    /**
     * 下载信息管理类
     */
    private DownloadManager downloadManager;
    /**
     * 请求队列
     */
    private RequestQueue mQueue;
    /**
     * 消息处理器
     */
    private Handler messageHandler;
    private int typeid;

    /**
     * onCreateView()中{@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        raidersView = inflater.inflate(R.layout.res_list, container, false);
        ViewUtils.inject(getActivity());
        downloadManager = DownloadService.getDownloadManager(getActivity());
        messageHandler = new MessageHandler(Looper.getMainLooper());
        mQueue = MainApplication.queue;
        newsList = new ArrayList<NewsRaiders>();
        // The arguments must hold a Bundle with "typeid"; if the key is missing, getInt gives 0,
        // which then goes into the request URL.
        typeid = getArguments().getInt("typeid");

        initView();
        initClick();
        // true makes the first load act like a pull-down, so setData replaces the list and creates
        // the adapter.
        new GetDataTask(true).execute();
        return raidersView;
    }

    /**
     * 初始化界面
     */
    private void initView() {
        listView = (DropDownListView) raidersView.findViewById(R.id.listview_raiders);
        pbLoading = (ProgressBar) raidersView.findViewById(R.id.progress_list_raiders);
    }

    /**
     * 点击事件
     */
    private void initClick() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The whole item is handed over through the static
                // ResManagerDetailPagePng.newRaiders, set before the activity starts, while the
                // extras copy four of its string fields.
                NewsRaiders item = (NewsRaiders) listView.getItemAtPosition(position);
                ResManagerDetailPagePng.newRaiders = item;
                Intent intent = new Intent(getActivity(), ResManagerDetailPagePng.class);
                Bundle bundle = new Bundle();
                bundle.putString("aid", item.getAid());
                bundle.putString("title", item.getShortTitle());
                bundle.putString("litpic", item.getLitpic());
                bundle.putString("writer", item.getWriter());
                intent.putExtras(bundle);
                startActivity(intent);

            }
        });

        // Any exception while configuring the list is printed and swallowed, which leaves refresh
        // and load-more without listeners.
        try {
            listView.setDropDownStyle(true);
            listView.setOnBottomStyle(true);
            listView.setOnDropDownListener(new DropDownListView.OnDropDownListener() {

                @Override
                public void onDropDown() {
                    // The reset happens before execute, and the URL reads pageNo when the
                    // background step runs, so a refresh always asks for page 1.
                    pageNo = 1;
                    new GetDataTask(true).execute();
                }
            });

            listView.setOnBottomListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Uses pageNo as setData left it. For example, after page 1 came back with
                    // more pages, this asks for page 2.
                    new GetDataTask(false).execute();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class GetDataTask extends AsyncTask<Void, Void, String[]> {

        private boolean isDropDown;

        public GetDataTask(boolean isDropDown) {
            this.isDropDown = isDropDown;
        }

        @Override
        protected String[] doInBackground(Void... params) {

            // The page size of 10 here matches the size < 10 test in setData.
            String url = "http://api.example/index.php?m=Wodeshijie&a=lists&typeid=" + typeid + "&pageSize=10&page="
                    + pageNo;
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    setData(isDropDown, response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Message msg = Message.obtain();
                    // Error handling is wrapped in a HandlerMission and sent to the main-looper
                    // handler, so the views are changed on the main thread.
                    msg.obj = new MessageHandler.HandlerMission() {

                        @Override
                        public void exec() {
                            pbLoading.setVisibility(View.GONE);
                            if (isDropDown) {
                                listView.onDropDownComplete();
                            }
                            listView.onBottomComplete();
                            ToastUtils.show(getActivity(), "没有攻略");
                        }
                    };
                    messageHandler.sendMessage(msg);
                }
            }) {
                // With a multiplier of 0, the timeout stays at 2000 ms on every try. A request
                // that never answers gets 11 attempts, about 22 s in total, before the error
                // listener runs.
                private final RetryPolicy retryPolicy = new DefaultRetryPolicy(2000, 10, 0f);

                @Override
                public RetryPolicy getRetryPolicy() {
                    // 2000 ms timeout on each try, up to 10 retries, backoff multiplier 0.
                    return retryPolicy;
                }
            };
            // With caching off, every load goes to the network instead of using a stored reply.
            jsonObjectRequest.setShouldCache(false);
            mQueue.add(jsonObjectRequest);
            // Returns at once. The request finishes later through the listeners above, and the
            // task's result is never read.
            return null;

        }

    }

    /**
     * 设置界面
     *
     * @param isDropDown 是否下拉刷新
     * @param response   响应内容
     */
    private void setData(final boolean isDropDown, JSONObject response) {
        // Index 0 holds a Boolean saying whether another page exists. Index 1 holds the parsed
        // List of NewsRaiders, which the check below allows to be null.
        final Object[] data = NetAddress.getNewsRaidersData(response);
        next = (Boolean) data[0];
        Message msg = Message.obtain();
        msg.obj = new MessageHandler.HandlerMission() {
            @Override
            public void exec() {
                // A null or empty list goes to the else branch, which turns off load-more,
                // finishes any pull-down and shows a toast.
                if (data[1] != null && ((List<NewsRaiders>) data[1]).size() > 0) {
                    pbLoading.setVisibility(View.GONE);
                    listView.setOnBottomStyle(true);
                    // pageNo only moves forward here. For example, page 1 returns 10 items with
                    // next true, so pageNo becomes 2. Page 2 then returns 4 items with next false,
                    // so pageNo stays 2 and the footer reports no more.
                    if (next) {
                        pageNo++;
                        listView.setHasMore(true);
                    } else {
                        listView.setHasMore(false);
                    }
                    if (isDropDown) {
                        newsList.clear();
                        newsList.addAll((List<NewsRaiders>) data[1]);
                        // If the first page is short (fewer than the 10 requested) and the list
                        // has header views, pull-down style is turned off.
                        if (((List<NewsRaiders>) data[1]).size() < 10 && listView.getHeaderViewsCount() != 0) {
                            listView.setDropDownStyle(false);
                        }
                        // If the fragment is no longer attached, the mission stops before building
                        // the adapter, though newsList has already been replaced.
                        if (getActivity() == null) {
                            return;
                        }

                        newsRaidersAdapter = new ResManagerPngAdapter(getActivity(), newsList);
                        listView.setAdapter(newsRaidersAdapter);
                        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm:ss");
                        listView.onDropDownComplete("更新于" + format.format(new Date()));
                        if (!next) {
                            listView.setHasMore(false);
                            listView.onBottomComplete();
                        }
                    } else {
                        // Appending relies on the adapter created by an earlier pull-down load.
                        // That adapter holds newsList, so notifying it shows the new rows.
                        newsList.addAll((List<NewsRaiders>) data[1]);
                        newsRaidersAdapter.notifyDataSetChanged();
                        listView.onBottomComplete();
                    }

                } else {
                    listView.setHasMore(false);
                    listView.onBottomComplete();
                    if (isDropDown) {
                        listView.onDropDownComplete();
                    }
                    ToastUtils.show(getActivity(), "没有资源");
                }
            }
        };
        messageHandler.sendMessage(msg);

    }


    @Override
    public void onPause() {
        MobclickAgent.onPageEnd("ResFragment");
        super.onPause();
        StatService.onPause(getActivity());
    }


    @Override
    public void onResume() {
        MobclickAgent.onPageStart("ResFragment");
        // Once a list has been loaded, its rows are redrawn each time the screen resumes.
        if (newsRaidersAdapter != null) {
            newsRaidersAdapter.notifyDataSetChanged();
        }
        super.onResume();
        StatService.onResume(getActivity());
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Saves the download manager's info list only after a list adapter has been created. A
            // DbException is logged and not rethrown.
            if (newsRaidersAdapter != null && downloadManager != null) {
                downloadManager.backupDownloadInfoList();
            }
        } catch (DbException e) {
            LogUtils.e(e.getMessage(), e);
        }

    }

}
