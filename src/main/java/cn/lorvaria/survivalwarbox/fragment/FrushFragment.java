/*
 * Builds one page request at a time from the current page number, category, id parameter name and
 * keyword, and sends it through the application's shared Volley queue. It then merges the answer
 * into the list the adapter shows. pageNo is the shared state: a pull-down resets it to 1 before
 * loading, and each answer that reports another page advances it. So the bottom button asks for
 * the page after the last one loaded.
 */
package cn.lorvaria.survivalwarbox.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import cn.lorvaria.survivalwarbox.MainApplication;
import cn.lorvaria.survivalwarbox.R;
import cn.lorvaria.survivalwarbox.adapter.VideoAdapter;
import cn.lorvaria.survivalwarbox.data.NewsRaiders;
import cn.lorvaria.survivalwarbox.util.NetAddress;
import cn.lorvaria.survivalwarbox.util.ToastUtils;
import cn.lorvaria.survivalwarbox.view.DropDownListView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * Paged article list of one category, 20 a page: pull-down reloads page 1, the bottom button
 * appends the next page, a row opens the article. Arguments: the category in "type" (guide
 * pagers) or "typeid"; optional "idname" (the id's parameter name, default "typeid") and
 * "keyword".
 */
public class FrushFragment extends Fragment {
	private DropDownListView listView;
	private ProgressBar pbLoading;
	private final List<NewsRaiders> newsList = new ArrayList<NewsRaiders>();
	private VideoAdapter adapter;
	/**
	 * The page the next request asks for; it only moves forward when an answer says more pages
	 * exist.
	 */
	private int pageNo = 1;
	private int typeid;
	private String idName;
	private String keyword;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.res_list, container, false);
		listView = (DropDownListView) view.findViewById(R.id.listview_raiders);
		pbLoading = (ProgressBar) view.findViewById(R.id.progress_list_raiders);
		Bundle args = getArguments();
		// When both keys are present, "typeid" wins; with neither key, getInt returns 0.
		typeid = args.containsKey("typeid") ? args.getInt("typeid") : args.getInt("type");
		idName = args.getString("idname", "typeid");
		keyword = args.getString("keyword", "");
		listView.setDropDownStyle(true);
		listView.setOnBottomStyle(true);
		adapter = new VideoAdapter(getActivity(), newsList, listView, 0);
		listView.setAdapter(adapter);
		listView.setOnDropDownListener(new DropDownListView.OnDropDownListener() {
			@Override
			public void onDropDown() {
				pageNo = 1;
				load(true);
			}
		});
		listView.setOnBottomListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				load(false);
			}
		});
		load(true);
		return view;
	}

	private void load(final boolean isDropDown) {
		// Only the keyword is URL-encoded; idName goes in as given. For example, page 1, idname
		// "typeid", id 5 and an empty keyword end the query with "&page=1&typeid=5&keyword=".
		String url = "http://api.example/index.php?m=Article&a=lists&pageSize=20&page=" + pageNo
				+ "&" + idName + "=" + typeid + "&keyword=" + encode(keyword);
		MainApplication.queue.add(new JsonObjectRequest(Request.Method.GET, url, null,
				new Response.Listener<JSONObject>() {
					@SuppressWarnings("unchecked")
					@Override
					public void onResponse(JSONObject response) {
						// An answer can arrive after the fragment is detached; getActivity() is
						// then null and the views are left untouched.
						if (getActivity() == null) {
							return;
						}
						Object[] data = NetAddress.getNewsRaidersData(response);
						boolean next = (Boolean) data[0];
						List<NewsRaiders> list = (List<NewsRaiders>) data[1];
						pbLoading.setVisibility(View.GONE);
						// A reload clears the old rows only once its answer is in, so the list
						// stays filled while it loads.
						if (isDropDown) {
							newsList.clear();
							listView.onDropDownComplete("更新于"
									+ new SimpleDateFormat("MM-dd HH:mm:ss").format(new Date()));
						}
						if (list != null) {
							newsList.addAll(list);
						}
						if (newsList.isEmpty()) {
							ToastUtils.show(getActivity(), "没有结果");
						}
						// When next is false, pageNo stays as it is and setHasMore switches the
						// footer to its disabled, all-loaded state.
						if (next) {
							pageNo++;
						}
						adapter.notifyDataSetChanged();
						listView.setHasMore(next);
						// Runs on every answer, reloads included, so a footer left in its loading
						// state is always released.
						listView.onBottomComplete();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (getActivity() == null) {
							return;
						}
						pbLoading.setVisibility(View.GONE);
						// On failure the rows and pageNo are kept, so the next tap retries the
						// same page.
						if (isDropDown) {
							listView.onDropDownComplete();
						}
						listView.onBottomComplete();
						ToastUtils.show(getActivity(), "请检查网络是否连接正常");
					}
				}));
	}

	private static String encode(String text) {
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}
}
