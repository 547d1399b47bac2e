/*
 * Shows a pull-to-refresh list of articles for one id passed in the intent, sent under the query
 * parameter name given in the "type" extra. A GetDataTask queues a Volley request for the page in
 * pageNo. Its callbacks wrap the view updates in a HandlerMission and send them to a handler built
 * on the main looper. The first load or a pull-down resets to page 1 and replaces the list. The
 * bottom button is enabled while the server reports more pages, and it appends the next page.
 */
package cn.lorvaria.survivalwarbox;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import cn.lorvaria.survivalwarbox.adapter.VideoAdapter;
import cn.lorvaria.survivalwarbox.data.NewsRaiders;
import cn.lorvaria.survivalwarbox.util.AppManager;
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

import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class VideoListPage extends Activity {

	private RelativeLayout layoutNoresult;
	// 列表
	private DropDownListView listView;
	//进度条
	private ProgressBar proLoading;
	//返回按钮
	private ImageView btn_back;
	//页码
	private int pageNo = 1;
	
	//数据列表
	private List<NewsRaiders> newsList;
	private VideoAdapter newsRaidersAdapter;
	
	//下一页
	private boolean next = true;
	//标题
	private String title;
	
	private String keywordEncode = "";
	
	//HandlerMission：用于处理线程完成后，进行的事务操作。
	private Handler messageHandler;
	
	private RequestQueue mQueue;
	
	private int typeid ;
	// Name of the id parameter: "typeid" or "arcenumid".
	private String type;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_list_zb);
		
		// Built on the main looper, so the messages sent from the request callbacks are handled on
		// the UI thread.
		messageHandler = new MessageHandler(Looper.getMainLooper());
		
		mQueue = MainApplication.queue;
		
		newsList = new ArrayList<NewsRaiders>();
		//拿到bundle的数据
		Bundle bundle = getIntent().getExtras();
		// The launching intent must carry extras. typeid and type are both used to build every
		// request URL.
		typeid = bundle.getInt("typeid");
		type = bundle.getString("type");
		
		title = bundle.getString("title");
				
		initView();
		initListeners();
		// The first load counts as a drop-down, so it builds the adapter and the bottom listener.
		new GetDataTask(true).execute();
		// Registered here and removed again in onDestroy.
		AppManager.getAppManager().addActivity(this);

	}
	// 绑定id
	private void initView() {
		
		listView = (DropDownListView) findViewById(R.id.listview);
		// Pull-down refresh is on from the start. It is switched off later when a last page has
		// fewer than 8 items.
		listView.setDropDownStyle(true);
		
		btn_back = (ImageView) findViewById(R.id.btn_back);
				
		proLoading = (ProgressBar) findViewById(R.id.progress_list);
		layoutNoresult = (RelativeLayout) findViewById(R.id.news_none_result_layout);
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				VideoListPage.this.finish();
			}
		});
		
	}

	// 监听事件
	private void initListeners() {

		listView.setOnDropDownListener(new DropDownListView.OnDropDownListener() {

			@Override
			public void onDropDown() {
				
				// Reset before the task so the refresh asks for page 1.
				pageNo = 1;
				new GetDataTask(true).execute();

			}
		});

	}
	
	private String initEncode(String str){
		String encodeWord = "";

		try {
			encodeWord = URLEncoder.encode(str, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			Log.e("", "");
			
		}
		
		return encodeWord;
	}

	
	
	
	private String getUrl(int typeid) {
		
		// For example, with type "typeid", id 30493 and pageNo 2, the query ends in
		// page=2&typeid=30493&keyword= followed by keywordEncode.
		return "http://api.example/index.php?m=Article&a=lists&pageSize=20&page="
				+ pageNo + "&" + type + "=" + typeid + "&keyword=" +keywordEncode ;
	}
	
	private class GetDataTask extends AsyncTask<Void, Void, List<NewsRaiders>> {

		/**
		 * True for the first load or a pull-down, which replace the list. False for the bottom
		 * button, which appends.
		 */
		private boolean isDropDown;

		public GetDataTask(boolean isDropDown) {
			super();
			this.isDropDown = isDropDown;
		}

		@Override
		protected List<NewsRaiders> doInBackground(Void... params) {
			
			// The request is only queued here. All list and view changes happen in the callbacks
			// below.
			String url = getUrl(typeid);
			
			JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, 
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(final JSONObject response) {
							
							
							// getNewsRaidersData returns an array: element 0 is the more-pages
							// flag as a Boolean, and element 1 is the entry list or null.
							final Object[] object = NetAddress.getNewsRaidersData(response);
							
							
							next = (Boolean) object[0];
							
							Message msg = Message.obtain();
							msg.obj = new MessageHandler.HandlerMission() {

								@Override
								public void exec() {
									layoutNoresult.setVisibility(View.GONE);
									
								// A null or empty list goes to the else branch, which shows the
								// no-result layout.
								if(object[1]!= null && ((List<NewsRaiders>) object[1]).size() > 0){	
									if (next) {
											// Advanced only when more pages exist, so after page 1
											// with next true the bottom button asks for page 2.
											pageNo++;
										
										if (isDropDown) {
											
											listView.setDropDownStyle(true);
											listView.setOnBottomStyle(true);
											listView.setHasMore(true);
											// The bottom button loads the next page as a
											// non-drop-down task, which appends.
											listView.setOnBottomListener(new View.OnClickListener() {

												@SuppressWarnings("deprecation")
												@Override
												public void onClick(View v) {
													
													new GetDataTask(false).execute();
												}
											});
											
											// The parsed list itself becomes newsList, replacing
											// any earlier pages.
											newsList = (List<NewsRaiders>) object[1];
											newsRaidersAdapter = new VideoAdapter(VideoListPage.this, newsList,
													listView, 0);
											listView.setAdapter(newsRaidersAdapter);
											
											
											

											// The refresh label shows the local time as month-day
											// hour:minute:second.
											SimpleDateFormat format = new SimpleDateFormat(
													"MM-dd HH:mm:ss");
											
											
											listView.onDropDownComplete("更新于"+ format.format(new Date()));
										} else {
											
											newsList.addAll((List<NewsRaiders>) object[1]);
											newsRaidersAdapter.notifyDataSetChanged();
											listView.onBottomComplete();
										}
										
										
									}else{
										
										// A last page of fewer than 8 items turns off pull-down: 5
										// items does, 20 does not.
										if(((List<NewsRaiders>) object[1]).size() < 8){
											listView.setDropDownStyle(false);
										}
										
										// On the last page, items are appended and the adapter is
										// rebuilt with no more-loading footer; a pull-down starts over.
										if (isDropDown) {
											newsList.clear();
											listView.onDropDownComplete("更新于"
													+ new SimpleDateFormat("MM-dd HH:mm:ss").format(new Date()));
										}
										newsList.addAll((List<NewsRaiders>) object[1]);
										newsRaidersAdapter = new VideoAdapter(VideoListPage.this, newsList,
												listView, 0);
										listView.setAdapter(newsRaidersAdapter);
										listView.setHasMore(false);
										listView.onBottomComplete();
										
									}
									
								}else{
									
									// An empty result also stops bottom loading and completes a
									// pending pull-down.
									listView.setHasMore(false);
									listView.onBottomComplete();
									layoutNoresult.setVisibility(View.VISIBLE);							
									if (isDropDown) {
										listView.onDropDownComplete();
									}
								}
									// The progress bar is hidden after every successful response,
									// whichever branch ran.
									proLoading.setVisibility(View.GONE);							
								}
							};
							messageHandler.sendMessage(msg);
						}
						
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							
							Message msg = Message.obtain();
							msg.obj = new MessageHandler.HandlerMission() {

								@Override
								public void exec() {
									// On failure the pending loading gestures are finished so the
									// list does not stay in a loading state. The no-result layout
									// and a network-check toast are also shown.
									proLoading.setVisibility(View.GONE);
									if (isDropDown) {
										listView.onDropDownComplete();
									}
									listView.onBottomComplete();
									layoutNoresult.setVisibility(View.VISIBLE);
									ToastUtils.show(VideoListPage.this, "请检查网络是否连接正常");
								}
							};
							messageHandler.sendMessage(msg);
							
						}
					}){
			
						// 2000 ms per attempt, no backoff, up to 10 retries, the same policy
						// VideoActivity uses.
						private final RetryPolicy retryPolicy = new DefaultRetryPolicy(2000, 10, 0f);

						@Override
						public RetryPolicy getRetryPolicy() {
							return retryPolicy;
						}
			};
			
			request.setShouldCache(true);
			
			mQueue.add(request);
			
			
			
			
			return newsList;
		}
		
		

	}

	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the addActivity call in onCreate.
		AppManager.getAppManager().finishActivity(this);
		
	}	
	
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("NewsListPage");
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("NewsListPage");
		MobclickAgent.onPause(this);
	}	
	
}
