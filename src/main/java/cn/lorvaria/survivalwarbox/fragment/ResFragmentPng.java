/*
 * Shows one category of entries, picked by the "typeid" argument, as a paged list that loads from
 * a JSON endpoint twelve entries at a time. onCreateView wires the views and starts the first
 * load. Each GetDataTask builds a URL from typeid, pageNo and a keyword, then queues a Volley
 * request whose response goes to setData. setData parses the reply and posts the list update to a
 * main-Looper handler. Pull-down, the bottom footer and setParams share pageNo, next, newsList and
 * the search fields, so a pull-down or search resets pageNo to 1 while footer loads append the
 * following page.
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

public class ResFragmentPng extends Fragment {

	// 布局
	private View raidersView;
	private DropDownListView listView;
	private ProgressBar pbLoading;

	// 其他
	public int pageNo = 1;
	private boolean next = false;
	private RequestQueue mQueue;
	private Handler messageHandler;
	private ResManagerPngAdapter newsRaidersAdapter;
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
		// Refreshing rows on resume lets them redraw when the user comes back, for example from
		// the detail page. The adapter stays null until the first non-empty refresh load.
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
		// The fragment must be created with an arguments Bundle; the int typeid chooses which
		// category every request for this list asks for.
		typeid = getArguments().getInt("typeid");
		initView();
		initClick();
		// The first load is a refresh (isDropDown true) outside search mode, so its result
		// replaces newsList and creates the adapter.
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
				// Restarting at page 1 while keeping search mode means a pull-down after setParams
				// reloads the search results rather than the plain list.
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
				// The tapped entry is handed over through a static field on the detail class,
				// alongside Bundle extras with its id, title, picture and writer.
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
		// result[0] carries the more-pages flag and result[1] the parsed entries, as the casts
		// below read them.
		final Object result[] = NetAddress.getNewsRaidersData(json);

		next = (Boolean) result[0];
		Message message = Message.obtain();
		// List and view changes run inside a HandlerMission sent to messageHandler, which is built
		// on the main Looper, so they reach the views through the UI thread's queue.
		message.obj = new MessageHandler.HandlerMission() {
			@Override
			public void exec() {
				if (result[1] != null
						&& ((List<NewsRaiders>) result[1]).size() > 0) {

					pbLoading.setVisibility(View.GONE);
					listView.setOnBottomStyle(true);
					// pageNo advances only after a non-empty page that reports more. For example,
					// page 1 returns 12 entries with next true, pageNo becomes 2, and the next
					// footer click asks for page=2.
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
						// The footer listener is re-created on every refresh so it captures the
						// current search mode and keyword for the follow-up pages.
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

						// If the fragment is no longer attached, newsList is still updated, but no
						// adapter is built and the refresh-complete step is skipped.
						if (getActivity() == null) {
							return;
						}
						newsRaidersAdapter = new ResManagerPngAdapter(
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
						// Appending relies on the adapter made by an earlier refresh load; that
						// adapter shares this list object, so notifyDataSetChanged is enough.
						newsList.addAll((List<NewsRaiders>) result[1]);
						newsRaidersAdapter.notifyDataSetChanged();

						listView.onBottomComplete();
					}
				} else {
					// A null or empty page ends paging in the footer and shows the "no entries"
					// toast, whatever page was asked for.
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
			// pageNo is read when the URL is built, so it must already hold the wanted page. The
			// keyword is percent-encoded so spaces or non-ASCII search text stay within one query
			// value.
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
							// On failure after the retries, the loading bar is hidden, the active
							// loading indicator is closed and the same toast is shown.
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
					// Under Volley's policy rules: 2000 ms timeout, up to 10 retries, and a 0
					// multiplier, so every attempt keeps 2000 ms. That is about 22 s in total
					// before the error toast.
					return retryPolicy;
				}
			};
			// Cached responses are allowed, so a repeated URL may be answered from Volley's cache.
			jsonObjReq.setShouldCache(true);

			// The task only enqueues the request and always returns null; the result arrives later
			// through the listeners above.
			mQueue.add(jsonObjReq);
			return null;
		}
	}

	// 根据参数加载数据
	public void setParams(String keyWord) {
		// Turns on search mode for later pull-downs and footer loads, and starts a fresh
		// first-page search.
		pageNo = 1;
		searchKey = keyWord;
		isFromSearch = true;
		new GetDataTask(true, true, keyWord).execute();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			// The download list is backed up only once an adapter exists, that is, after at least
			// one successful refresh. A DbException is logged rather than thrown.
			if (newsRaidersAdapter != null && downloadManager != null) {
				downloadManager.backupDownloadInfoList();
			}
		} catch (DbException e) {
			LogUtils.e(e.getMessage(), e);
		}
	}

}
