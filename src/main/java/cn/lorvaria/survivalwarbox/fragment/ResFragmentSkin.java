/*
 * Lists the entries of the category given by the "typeid" argument as pages of twelve fetched from
 * a JSON endpoint, drawing rows with ResManagerSkinAdapter. onCreateView sets up the views and
 * fires the first GetDataTask. That task queues a Volley GET whose reply is parsed in setData, and
 * setData hands the view update to a handler on the main Looper. pageNo, next, newsList,
 * isFromSearch and searchKey are shared by the pull-down listener, the footer listener and
 * setParams. Refreshes and searches start again at page 1, and footer clicks append the next page.
 */
package cn.lorvaria.survivalwarbox.fragment;

import android.content.Intent;
import android.net.Uri;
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
import cn.lorvaria.survivalwarbox.adapter.ResManagerSkinAdapter;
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

public class ResFragmentSkin extends Fragment {

	// 布局
	private View raidersView;
	private DropDownListView listView;
	private ProgressBar pbLoading;

	// 其他
	public int pageNo = 1;
	private boolean next = false;
	private RequestQueue mQueue;
	private Handler messageHandler;
	private ResManagerSkinAdapter newsRaidersAdapter;
	private List<NewsRaiders> newsList;
	private DownloadManager downloadManager;
	private boolean isFromSearch = false;// 判断是否来源于搜索
	private String searchKey = "";// 搜索关键字
	private int typeid;

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ResManageFragment");
		StatService.onPause(getActivity());
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ResManageFragment");
		// The adapter exists only after a non-empty refresh; notifying it on resume redraws rows
		// that may have changed while the user was away.
		if (newsRaidersAdapter != null) {
			newsRaidersAdapter.notifyDataSetChanged();
		}
		StatService.onResume(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// 加载布局
		raidersView = inflater.inflate(R.layout.resmanage_list_png, container,
				false);
		// 使用xUtils初始化View
		ViewUtils.inject(getActivity());
		downloadManager = DownloadService.getDownloadManager(getActivity());
		messageHandler = new MessageHandler(Looper.getMainLooper());
		mQueue = MainApplication.queue;
		newsList = new ArrayList<NewsRaiders>();
		// getArguments must be non-null and carry the int "typeid", which every request URL for
		// this list uses.
		typeid = getArguments().getInt("typeid");
		initView();
		initClick();
		// The initial load counts as a refresh without a search, so it fills newsList from scratch
		// and builds the adapter.
		new GetDataTask(true, false, "").execute();

		return raidersView;
	}

	private void initView() {
		listView = (DropDownListView) raidersView
				.findViewById(R.id.listview_raiders);
		pbLoading = (ProgressBar) raidersView
				.findViewById(R.id.progress_list_raiders);
	}

	// 设置点击事件
	private void initClick() {
		// 设置下拉样式
		listView.setDropDownStyle(false);
		// 设置下来监听事件
		listView.setOnDropDownListener(new DropDownListView.OnDropDownListener() {

			@Override
			public void onDropDown() {
				// Search mode survives a pull-down: after setParams, refreshing reloads page 1 of
				// the same search.
				pageNo = 1;
				if (isFromSearch) {
					new GetDataTask(true, true, searchKey).execute();
				} else {
					new GetDataTask(true, false, "").execute();
				}
			}
		});

		// 列表项点击事件
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				NewsRaiders newRaiders = (NewsRaiders) listView
						.getItemAtPosition(position);
				// The detail screen receives the whole entry through a static field, plus id,
				// title, picture and writer as Bundle extras.
				ResManagerDetailPagePng.newRaiders = newRaiders;
				Intent intent = new Intent(getActivity(),
						ResManagerDetailPagePng.class);
				Bundle bundle = new Bundle();
				bundle.putString("aid", newRaiders.getAid());
				bundle.putString("title", newRaiders.getShortTitle());
				bundle.putString("litpic", newRaiders.getLitpic());
				bundle.putString("writer", newRaiders.getWriter());
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

	}

	// 设置数据
	private void setData(final boolean isDropDown, final boolean isSearch,
			JSONObject json, final String keyWord) {
		// The parsed array is read as result[0] = whether more pages exist, and result[1] = the
		// entries of this page.
		final Object result[] = NetAddress.getNewsRaidersData(json);

		next = (Boolean) result[0];
		Message message = Message.obtain();
		// All list and view changes are wrapped in a HandlerMission and sent to messageHandler,
		// which runs on the main Looper.
		message.obj = new MessageHandler.HandlerMission() {
			@Override
			public void exec() {
				if (result[1] != null
						&& ((List<NewsRaiders>) result[1]).size() > 0) {

					pbLoading.setVisibility(View.GONE);
					listView.setOnBottomStyle(true);
					// Only a non-empty page with next true moves pageNo on. For example, after
					// page 2 arrives with more to come, pageNo is 3 and the footer requests
					// page=3.
					if (next) {
						pageNo++;
						listView.setHasMore(true);
					} else {
						listView.setHasMore(false);
					}
					if (isDropDown) {
						newsList.clear();
						newsList.addAll((List<NewsRaiders>) result[1]);

						// 设置上拉监听事件
						if (((List<NewsRaiders>) result[1]).size() < 10
								&& listView.getHeaderViewsCount() != 0) {
							listView.setDropDownStyle(false);
						}
						// Each refresh installs a new footer listener that captures this load's
						// search flag and keyword.
						listView.setOnBottomListener(new View.OnClickListener() {

							@Override
							public void onClick(View view) {
								if (isSearch) {
									new GetDataTask(false, true, keyWord)
											.execute();
								} else {
									new GetDataTask(false, false, "").execute();
								}
							}
						});

						// A detached fragment stops here: newsList already holds the new entries,
						// but no adapter or completion label is set.
						if (getActivity() == null) {
							return;
						}
						newsRaidersAdapter = new ResManagerSkinAdapter(
								getActivity(), newsList);
						listView.setAdapter(newsRaidersAdapter);

						// 刷新完成

						SimpleDateFormat format = new SimpleDateFormat(
								"MM-dd HH:mm:ss");
						listView.onDropDownComplete("更新于"
								+ format.format(new Date()));

						if (!next) {
							listView.setHasMore(false);
							listView.onBottomComplete();
						}
					} else {
						// The append path needs the adapter from an earlier refresh, which holds
						// this same newsList.
						newsList.addAll((List<NewsRaiders>) result[1]);
						newsRaidersAdapter.notifyDataSetChanged();

						listView.onBottomComplete();
					}
				} else {
					// An empty or missing page stops further footer loads and shows the "no
					// entries" toast.
					listView.setHasMore(false);
					listView.onBottomComplete();
					ToastUtils.show(getActivity(), "没有攻略");
				}
			}
		};
		messageHandler.sendMessage(message);
	}

	// 加载数据类
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {
		private boolean isDropDown;
		private boolean isSearch = false;
		private String keyWord;

		public GetDataTask(boolean isDropDown, boolean isSearch, String keyWord) {
			this.isDropDown = isDropDown;
			this.isSearch = isSearch;
			this.keyWord = keyWord;
		}

		@Override
		protected String[] doInBackground(Void... params) {
			// The URL takes the current pageNo, a fixed pageSize of 12 and the percent-encoded
			// keyword, so pageNo must be set before execute.
			String url = "http://assistant-api.example/index.php?"
					+ "m=Wodeshijie&a=lists&typeid=" + typeid
					+ "&pageSize=12&page=" + pageNo + "&keyword=" + Uri.encode(keyWord);

			JsonObjectRequest jsonObjReq = new JsonObjectRequest(
					Request.Method.GET,

					url, null,

					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							setData(isDropDown, isSearch, response, keyWord);
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							// When the request finally fails, the loading bar is hidden, both
							// loading indicators as applicable are closed, and a toast is shown.
							Message message = Message.obtain();
							message.obj = new MessageHandler.HandlerMission() {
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
							messageHandler.sendMessage(message);
						}
					}) {
				private final RetryPolicy retryPolicy = new DefaultRetryPolicy(2000, 10, 0F);

				@Override
				public RetryPolicy getRetryPolicy() {
					// Per Volley's policy rules: a 2000 ms timeout on each of up to 11 attempts
					// (multiplier 0), about 22 s before the error toast.
					return retryPolicy;
				}
			};
			// Volley may answer a repeated URL from its cache.
			jsonObjReq.setShouldCache(true);

			mQueue.add(jsonObjReq);
			// Only the enqueue happens here and the method always returns null; results come back
			// through the listeners.
			return null;
		}
	}

	// 根据参数加载数据
	public void setParams(String keyWord) {
		// Switches to search mode for all later loads and requests page 1 of the search.
		pageNo = 1;
		searchKey = keyWord;
		isFromSearch = true;
		new GetDataTask(true, true, keyWord).execute();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			// Backup of the download list runs only if a refresh has built the adapter; a
			// DbException is only logged.
			if (newsRaidersAdapter != null && downloadManager != null) {
				downloadManager.backupDownloadInfoList();
			}
		} catch (DbException e) {
			LogUtils.e(e.getMessage(), e);
		}
	}

}
