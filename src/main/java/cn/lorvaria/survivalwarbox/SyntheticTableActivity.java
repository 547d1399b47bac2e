/*
 * Shows a paged, category-filtered list loaded as JSON, with a side list of ten fixed categories
 * and a search field that only opens SearchPage. onCreate wires the views, adapters and listeners,
 * then starts a first load. Every load creates a GetDataTask, which queues a Volley GET whose URL
 * reads the shared pageNo when it is built. The response and error listeners wrap their view
 * changes in a HandlerMission sent through a handler on the main looper. The fields arcenumid,
 * typeflag, pageNo and next are shared by the category click, pull-to-refresh, the bottom "more"
 * listener and these callbacks.
 */
package cn.lorvaria.survivalwarbox;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import cn.lorvaria.survivalwarbox.adapter.ZhuBobtnAdapter;
import cn.lorvaria.survivalwarbox.adapter.VideoAdapter;
import cn.lorvaria.survivalwarbox.data.NewsRaiders;
import cn.lorvaria.survivalwarbox.data.ZhuBoData;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * 合成表
 *
 */

public class SyntheticTableActivity extends BaseActivity {

    /**
     * Built on the main looper in onCreate; every network callback hands its view changes to it as
     * a HandlerMission instead of touching views directly.
     */
    private Handler messageHandler;
    private RequestQueue mQueue;


    private DropDownListView listView;
    private VideoAdapter newsRaidersAdapter;
    private List<NewsRaiders> newsList;
    private ProgressBar proLoading;//刷新数据的动画
    private RelativeLayout layoutNoresult;// 无结果
    /**
     * Page that getUrl puts in the next request; reset to 1 on refresh or category change, and
     * raised by one only after a page arrives with next true and at least one item.
     */
    private int pageNo = 1;
    private ImageView ivBack;
    private EditText searched;
    private Button btn_search;
    private ImageView cancle;


    /**
     * Has-more flag from the latest response (data[0]), read by that response's UI mission to
     * choose a branch.
     */
    private boolean next = false;
    private ListView listbtn;
    private String key = "";
    /**
     * Id of the selected category, sent as the value of the typeflag parameter; the response and
     * error listeners compare their own id against it to drop pages of a category no longer shown.
     */
    private int arcenumid = 31682;
    private List<ZhuBoData> buttonlist = new ArrayList<ZhuBoData>();
    private ZhuBobtnAdapter zbadapter;
    /**
     * Query parameter name paired with arcenumid; every category added in initCategories uses
     * "typeid".
     */
    private String typeflag = "typeid";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mainzhubo_list);
        messageHandler = new MessageHandler(
                Looper.getMainLooper());
        mQueue = MainApplication.queue;

        // 创建列表，为列表设置数据源，给列表设置适配器
        newsList = new ArrayList<NewsRaiders>();
        // initView must run before the adapter is created and before initCategories and
        // initListeners, because those use listView, listbtn and the other views it assigns.
        initView();


        newsRaidersAdapter = new VideoAdapter(SyntheticTableActivity.this, newsList, listView, 1);
        listView.setAdapter(newsRaidersAdapter);
        initCategories();
        initListeners();
        // The first load uses the default category, which matches the first entry added to
        // buttonlist in initCategories, so the list and the highlighted button start out in agreement.
        new GetDataTask(true, arcenumid, typeflag).execute();


    }

    private void initView() {


        listbtn = (ListView) findViewById(R.id.lift_btn);

        listView = (DropDownListView) findViewById(R.id.listview_zhubo);
        proLoading = (ProgressBar) findViewById(R.id.progress_list_zhubo);
        layoutNoresult = (RelativeLayout) findViewById(R.id.news_none_result_layout_zhubo);
        ivBack = (ImageView) findViewById(R.id.btn_back);
        searched = (EditText) findViewById(R.id.searched);
        btn_search = (Button) findViewById(R.id.btn_search);
        cancle = (ImageView) findViewById(R.id.cancle);
    }


    /**
     * The search button, a click on the field and the field gaining focus all open SearchPage with
     * the current category id and flag, so a search starts within the selected category.
     */
    private void initListeners() {

        ivBack.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                // Hides the keyboard opened for the search field before the screen closes.
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searched.getWindowToken(), 0);
                finish();
            }
        });
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searched.setText("");
            }
        });
        btn_search.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               Intent intent = new Intent(SyntheticTableActivity.this, SearchPage.class);
               intent.putExtra("typeid", arcenumid);
               intent.putExtra("type", typeflag);
               startActivity(intent);
            }
        });

        searched.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    searched.setFocusable(false);
                    searched.setFocusableInTouchMode(true);
                    Intent intent = new Intent(SyntheticTableActivity.this, SearchPage.class);
                    intent.putExtra("typeid", arcenumid);
                    intent.putExtra("type", typeflag);
                    startActivity(intent);
                }
            }
        });

        searched.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SyntheticTableActivity.this, SearchPage.class);
                intent.putExtra("typeid", arcenumid);
                intent.putExtra("type", typeflag);
                startActivity(intent);
            }
        });


        listView.setOnDropDownListener(new DropDownListView.OnDropDownListener() {

            @Override
            public void onDropDown() {
                // A refresh restarts at page 1 of the current category; the task's drop-down mode
                // makes the response replace the list rather than append to it.
                pageNo = 1;
                new GetDataTask(true, arcenumid, typeflag).execute();
            }

        });


    }

    /**
     * Fills the side list with ten fixed label and id pairs, all under the "typeid" parameter; the
     * first pair's id equals the default arcenumid.
     */
    private void initCategories() {
        buttonlist.add(new ZhuBoData("资源", 31682, "typeid"));
        buttonlist.add(new ZhuBoData("衣物", 31698, "typeid"));
        buttonlist.add(new ZhuBoData("电子", 31696, "typeid"));
        buttonlist.add(new ZhuBoData("生物蛋", 31694, "typeid"));
        buttonlist.add(new ZhuBoData("食物", 31692, "typeid"));
        buttonlist.add(new ZhuBoData("工具", 31690, "typeid"));
        buttonlist.add(new ZhuBoData("物料", 31688, "typeid"));
        buttonlist.add(new ZhuBoData("植物", 31686, "typeid"));
        buttonlist.add(new ZhuBoData("岩层", 31684, "typeid"));

        buttonlist.add(new ZhuBoData("武器", 31704, "typeid"));

        zbadapter = new ZhuBobtnAdapter(this, buttonlist);
        listbtn.setAdapter(zbadapter);
        listbtn.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Switching category empties the shown list, restarts at page 1 and updates
                // arcenumid before the request, so a response still in flight for the old id fails
                // the check in its listener and is dropped.
                if (newsList != null) {
                    newsList.clear();
                }
                pageNo = 1;
                arcenumid = buttonlist.get(position).getType();
                typeflag = buttonlist.get(position).getTypeflag();
                new GetDataTask(true, arcenumid, typeflag).execute();
                // Marks the tapped row so the adapter can highlight it; notifyDataSetChanged
                // redraws the rows.
                zbadapter.setPosition(position);
                zbadapter.notifyDataSetChanged();
            }
        });

    }

    /**
     * Holds the mode and category of one load. doInBackground only builds and queues the Volley
     * request and returns at once; the page arrives later in the listeners, and no onPostExecute
     * uses the returned list.
     */
    private class GetDataTask extends AsyncTask<Void, Void, List<NewsRaiders>> {

        /**
         * True for a first load, refresh or category switch (list replaced), false for a bottom
         * "more" load (list appended).
         */
        private boolean isDropDown;
        private int typeids;
        private String typeflag;

        public GetDataTask(boolean isDropDown, int typeids, String typeflag) {
            this.isDropDown = isDropDown;
            this.typeids = typeids;
            this.typeflag = typeflag;
        }


        protected List<NewsRaiders> doInBackground(Void... params) {
            // The URL is built now, so it carries pageNo as it is at this moment: page 1 on a
            // first load, page 2 after one full page has arrived.
            String url = getUrl(typeids, typeflag);
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                    Request.Method.GET, url, null,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            // A page of a category left meanwhile is dropped.
                            if (typeids != arcenumid) {
                                return;
                            }
                            final Object[] data = NetAddress
                                    .getNewsRaidersData(jsonObject);
                            // data[0] is the has-more flag and data[1] the page's items, as the
                            // casts here and below read them.
                            next = (Boolean) data[0];
                            Message msg = Message.obtain();
                            msg.obj = new MessageHandler.HandlerMission() {

                                @SuppressWarnings("unchecked")
                                @Override
                                public void exec() {
                                    layoutNoresult.setVisibility(View.GONE);
                                    // Three outcomes: more pages and a non-empty page; more pages
                                    // but an empty or null page, handled as no result; or no more
                                    // pages, where the returned items are added and paging stops.
                                    if (next) {
                                        if (data[1] != null
                                                && ((List<NewsRaiders>) data[1]).size() > 0) {
                                            // Example: page 1 arrives with items and next true, so
                                            // pageNo becomes 2 and the next bottom tap requests
                                            // page=2.
                                            pageNo++;
                                            listView.setHasMore(true);
                                            if (isDropDown) {
                                                listView.setDropDownStyle(true);// 设置是否允许下拉
                                                listView.setOnBottomStyle(true);// 设置是否允许底部下拉
                                                // The bottom listener is set only by a replacing
                                                // load and keeps that load's category, so later
                                                // "more" taps stay in it while pageNo advances.
                                                listView.setOnBottomListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        new GetDataTask(false, typeids,
                                                                typeflag).execute();
                                                    }
                                                });
                                                // For a refresh the old rows stay on screen until
                                                // here, then the new first page replaces them.
                                                newsList.clear();
                                                newsList.addAll((List<NewsRaiders>) data[1]);
                                                newsRaidersAdapter.notifyDataSetChanged();
                                                listView.onBottomComplete(); // 完毕刷新
                                                // The header shows the refresh time as month-day
                                                // hour:minute:second.
                                                SimpleDateFormat format = new SimpleDateFormat(
                                                        "MM-dd HH:mm:ss");
                                                listView.onDropDownComplete("更新于"
                                                        + format.format(new Date()));
                                            } else {
                                                newsList.addAll((List<NewsRaiders>) data[1]);
                                                newsRaidersAdapter.notifyDataSetChanged();// 刷新ListView
                                                listView.onBottomComplete(); // 完毕刷新
                                            }
                                        } else {
                                            // An empty page ends paging and shows the no-result
                                            // layout even though the server reported more pages.
                                            listView.setHasMore(false);
                                            listView.onBottomComplete(); // 完毕刷新
                                            layoutNoresult.setVisibility(View.VISIBLE);
                                            if (isDropDown) {
                                                listView.onDropDownComplete();
                                            }
                                        }
                                    } else {
                                        // On the last page a replacing load clears first, while a
                                        // "more" load appends the final items to what is shown.
                                        if (isDropDown) {
                                            newsList.clear();
                                            listView.onDropDownComplete("更新于"
                                                    + new SimpleDateFormat("MM-dd HH:mm:ss").format(new Date()));
                                        }
                                        newsList.addAll((List<NewsRaiders>) data[1]);
                                        newsRaidersAdapter.notifyDataSetChanged();// 刷新ListView
                                        listView.setHasMore(false);
                                        listView.onBottomComplete(); // 完毕刷新
                                    }
                                    // Hides the loading spinner in every outcome of a successful
                                    // response.
                                    proLoading.setVisibility(View.GONE);// 进度条不可见
                                }

                            };

                            messageHandler.sendMessage(msg);

                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // Errors for a category that has been left are ignored, matching the check in
                    // the response listener.
                    if (typeids != arcenumid) {
                        return;
                    }
                    Message msg = Message.obtain();
                    msg.obj = new MessageHandler.HandlerMission() {

                        @Override
                        public void exec() {
                            // Ends any refresh or bottom-loading state so the list does not keep
                            // spinning, shows the no-result layout and a toast asking the user to
                            // check the network connection.
                            proLoading.setVisibility(View.GONE);// 进度条不可见
                            if (isDropDown) {
                                listView.onDropDownComplete();
                            }
                            listView.onBottomComplete();
                            layoutNoresult.setVisibility(View.VISIBLE);
                            ToastUtils
                                    .show(SyntheticTableActivity.this,
                                            "请检查网络是否连接正常");
                        }

                    };
                    messageHandler.sendMessage(msg);
                }

            }) {
                // One policy for the request's life, so that each retry counts.
                private final RetryPolicy retryPolicy = new DefaultRetryPolicy(2000, 10, 0f);

                @Override
                public RetryPolicy getRetryPolicy() {
                    // In Volley's terms this is a 2000 ms timeout, up to 10 retries and a backoff
                    // multiplier of 0, so each try keeps the 2 s timeout. That is about 11
                    // tries, roughly 22 s, before the error listener runs.
                    return retryPolicy;
                }

            };
            // Lets Volley store the response and reuse it for the same URL according to its cache
            // rules.
            jsonObjectRequest.setShouldCache(true);
            mQueue.add(jsonObjectRequest);
            return newsList;
        }


    }

    /**
     * Asks for 20 items per page; for example pageNo 1, type 31682 and flag "typeid" end the query
     * with page=1&typeid=31682.
     */
    private String getUrl(int type, String typeflag) {
        return "http://api.example/index.php?" +
                "m=Article&a=lists&pageSize=20&page="
                + pageNo + "&" + typeflag + "=" + type;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppManager.getAppManager().finishActivity(this);
    }


    /**
     * onPageEnd here and onPageStart in onResume use the same page name, so each visit is recorded
     * as a matched pair.
     */
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("JCSPACtivity");
    }

    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("JCSPACtivity");
    }
}
