/*
 * Shows videos of one category at a time. A side list of four fixed categories sets typeid, a
 * Volley request fetches that category's first page of 20 entries, and scrolling to the bottom
 * fetches the following pages into the same list. The category click, the scroll listener and the
 * response callbacks all share typeid, pageNo, next and isStatus. Each callback compares the
 * category id it captured with the current typeid and drops results for a category the user has
 * left. Tapping an entry opens NewsDetailActivity, and the search controls open SearchPage.
 */
package cn.lorvaria.survivalwarbox;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import cn.lorvaria.survivalwarbox.adapter.FamousVideoAdapter;
import cn.lorvaria.survivalwarbox.adapter.NameDataAdapter;
import cn.lorvaria.survivalwarbox.data.NameDatas;
import cn.lorvaria.survivalwarbox.data.NewsRaiders;
import cn.lorvaria.survivalwarbox.util.NetAddress;
import cn.lorvaria.survivalwarbox.util.ToastUtils;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoActivity extends Activity {
	private EditText searched;//搜索框
	private Button btn_search;//搜索
	private ImageView cancle;//清除内容
	private ListView list;//类型列表
	private ListView datalist;//数据列表
	private FamousVideoAdapter tongyongAdapter;// 数据item   
	private NameDataAdapter adapter;//  类型列表 
	private List<NewsRaiders> tongyongList;//数据加载
	private List<NameDatas> namelist=new ArrayList<NameDatas>();// 类型列表
	/**
	 * Index of the highlighted category row. It picks typeid in initListeners and is updated on
	 * each category click.
	 */
	private int positionformove=0;
	/**
	 * The server's "next" flag from the last page parsed. Further pages are requested only while
	 * it is true.
	 */
	private boolean next=true; //加载更多
	private ProgressBar bar;// 进度条
	private int pageNo=1;// 页数
	/**
	 * True when no next-page request is in flight. The scroll listener clears it before sending
	 * and the callbacks set it back, so one bottom scroll sends at most one request.
	 */
	private boolean isStatus=true;// 状态
	private ImageView ivBack;
	/**
	 * Category id sent to the server. It starts as the first category's id and is replaced by the
	 * id of each clicked NameDatas.
	 */
	private int typeid=36176;//类型id
	private RequestQueue mQueue;
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ZhuBoVideoPage");
		MobclickAgent.onPause(this);
	 }
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ZhuBoVideoPage");
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.famouscommentary);
		// Requests go through the Volley queue held by MainApplication, not one owned by this
		// screen.
		mQueue=MainApplication.queue;
		tongyongList=new ArrayList<NewsRaiders>();
		// initView must run before initListeners and loadData, which use the views it looks up.
		initView();
		initListeners();// 监听事件
		loadData();//加载数据
	}
	// 绑定id
	private void initView() {
		searched=(EditText) findViewById(R.id.searched);
		btn_search=(Button) findViewById(R.id.btn_search);
		cancle=(ImageView) findViewById(R.id.cancle);
		list=(ListView) findViewById(R.id.list);
		datalist=(ListView) findViewById(R.id.data_list);
		bar=(ProgressBar) findViewById(R.id.loading_tishi);
		ivBack=(ImageView) findViewById(R.id.btn_back);
	}
	// 监听事件 
	private void initListeners() {
		namelist.add(new NameDatas("玩家解说", 36176));
		namelist.add(new NameDatas("生存实况", 36178));
		namelist.add(new NameDatas("制作教学", 39146));
		namelist.add(new NameDatas("热门视频", 30493));
		adapter=new NameDataAdapter(VideoActivity.this,namelist);
		list.setAdapter(adapter);
		// Maps the row index to the same id as the namelist entry at that index. On creation
		// positionformove is 0, so typeid keeps the first category's id and matches the
		// highlighted row.
		switch (positionformove) {
		case 0:
			typeid=36176;
			break;
		case 1:
			typeid=36178;
			break;
		case 2:
			typeid=39146;
			break;
		case 3:
			typeid=30493;
			break;
		}
		list.setSelection(positionformove);
		adapter.setPosition(positionformove);
		adapter.notifyDataSetChanged();
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				list.setSelection(position);
				adapter.setPosition(position);
				adapter.notifyDataSetChanged();
				positionformove=position;
				// The clicked row's NameDatas carries the new category id. The list is cleared so
				// the new category's first page is not appended after the old entries.
				NameDatas data=(NameDatas) list.getItemAtPosition(position);
				typeid=data.getType();
				tongyongList.clear();
				// A next page still asked for in the old category is dropped when it comes.
				isStatus = true;
				loadData();
				// loadData always requests page=1 in its URL, so resetting after the call still
				// makes the next scroll load page 2.
				pageNo=1;
			}
		});
		datalist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// ListView reports an id of -1 for header and footer rows, so taps on them are
				// ignored. With a header present, positions shift by one: position 3 maps to
				// tongyongList index 2.
				if(id!=-1){
					NewsRaiders mRaid;
					if(datalist.getHeaderViewsCount()==0){
						mRaid=tongyongList.get(position);
					}else{
						mRaid=tongyongList.get(position-1);
					}
					Intent inzixun=new Intent(VideoActivity.this,NewsDetailActivity.class);
					Bundle bundle=new Bundle();
					bundle.putString("aid", mRaid.getAid());
					bundle.putString("title", mRaid.getTitle());
					bundle.putString("litpic", mRaid.getLitpic());
					inzixun.putExtras(bundle);
					startActivity(inzixun);
				}
			}
		});
		datalist.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 判断是不是问到了最后一条，并且没有加载更多
				if (view.getLastVisiblePosition() == view.getCount() - 1&& isStatus == true&& next==true) {
					isStatus = false;
					// pageNo is advanced before the response arrives, so after page 1 this request
					// asks for page 2.
					pageNo++;
					// Captured so that the callbacks can tell whether the user switched category
					// while this page was loading.
					final int pageTypeid = typeid;
					String newsurl = "http://api.example/index.php?m=Article&a=lists&pageSize=20&typeid="+ typeid + "&page=" + pageNo;
					JsonObjectRequest newsrequest = new JsonObjectRequest(newsurl, null,
							new Response.Listener<JSONObject>() {

								@Override
								public void onResponse(JSONObject response) {
									// A stale page is dropped without touching isStatus, because
									// the category click has already reset it for the new
									// category.
									if (pageTypeid != typeid) {
										return;
									}
									isStatus = true;
									try {
										next=response.getBoolean("next");
									} catch (JSONException e) {
										e.printStackTrace();
									}
									// getFamousData returns an array whose element 0 is the parsed
									// entry list. It is appended after the pages already shown.
									Object [] data=NetAddress.getFamousData(response);
									tongyongList.addAll((List<NewsRaiders>) data[0]);
										tongyongAdapter.notifyDataSetChanged();
								}

							}, new Response.ErrorListener() {

								@Override
								public void onErrorResponse(VolleyError error) {
									// The failed page is asked for again at the next scroll.
									if (pageTypeid == typeid) {
										pageNo--;
										isStatus = true;
									}
								}
							}) {
						// Each attempt times out after 2000 ms. With a backoff multiplier of 0 the
						// timeout stays at 2000 ms for up to 10 retries, so a dead connection can
						// take about 22 seconds to reach the error callback.
						private final RetryPolicy retryPolicy = new DefaultRetryPolicy(2000, 10, 0f);

						@Override
						public RetryPolicy getRetryPolicy() {
							return retryPolicy;
						}
					};
					// Marks the response as eligible for Volley's cache.
					newsrequest.setShouldCache(true);
					mQueue.add(newsrequest);
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}
		}) ;
		
		cancle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				searched.setText("");
			}
		});
		btn_search.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent in=new Intent(VideoActivity.this,SearchPage.class);
				// Every search entry point on this screen passes SearchPage the same id and the
				// parameter name "typeid".
				in.putExtra("typeid", 30493);
				in.putExtra("type", "typeid");
				startActivity(in);
			}
		});
		searched.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Gaining focus opens SearchPage instead of letting the user type in this box. A
				// click on the box does the same.
				if(hasFocus){
					searched.setFocusable(false);
					searched.setFocusableInTouchMode(true); 
					Intent in=new Intent(VideoActivity.this,SearchPage.class);
					in.putExtra("typeid", 30493);
					in.putExtra("type", "typeid");
					startActivity(in);
				}
			}
		});
		searched.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent in=new Intent(VideoActivity.this,SearchPage.class);
				in.putExtra("typeid", 30493);
				in.putExtra("type", "typeid");
				startActivity(in);
			}
		});
		ivBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();				
			}
		});
		
	}

	private void loadData(){
		// The progress bar stays visible until setAdapter attaches a non-empty list or the error
		// callback hides it.
		bar.setVisibility(View.VISIBLE);
		// Always asks for page 1 of the current category. Later pages come only from the scroll
		// listener.
		String url="http://api.example/index.php?m=Article&a=lists&page=1&pageSize=20&typeid="+typeid+"&fv";
		final int loadTypeid = typeid;
		JsonObjectRequest request=new JsonObjectRequest(url, null,
				new Response.Listener<JSONObject>() {					
					@Override
					public void onResponse(JSONObject response) {						
						// The list of a category left meanwhile is dropped.
						if (loadTypeid == typeid) {
							setAdapter(response);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// On failure the bar is hidden and a network-check toast is shown, but
						// only if the user is still on this category.
						if (loadTypeid == typeid) {
							bar.setVisibility(View.GONE);
							ToastUtils.show(VideoActivity.this, "请检查网络是否连接正常");
						}
					}
				}) {
			private final RetryPolicy retryPolicy = new DefaultRetryPolicy(2000, 10, 0f);

			@Override
			public RetryPolicy getRetryPolicy() {
				return retryPolicy;
			}
		};
		request.setShouldCache(true);
		mQueue.add(request);
	}
	private void setAdapter(JSONObject response){
		try {
			// If the response has no boolean "next", the previous value is kept and the stack
			// trace is printed.
			next=response.getBoolean("next");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Object [] data=NetAddress.getFamousData(response);
		tongyongList.addAll((List<NewsRaiders>) data[0]);
		// A new adapter is built over tongyongList on every first-page load. The scroll listener
		// later notifies this adapter after it appends a page.
		tongyongAdapter=new FamousVideoAdapter(VideoActivity.this, tongyongList);	
		// On an empty first page nothing is attached and the progress bar stays visible.
		if (!tongyongAdapter.isEmpty()) {
			datalist.setAdapter(tongyongAdapter);
			datalist.setVisibility(View.VISIBLE);
			bar.setVisibility(View.GONE);			
		}


	}
}
