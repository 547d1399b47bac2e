package cn.lorvaria.survivalwarbox.util;

import cn.lorvaria.survivalwarbox.data.NewsRaiders;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 接口地址和返回数据的解析
 */
public class NetAddress {
	private static final String HOST = "http://api.example/index.php?";

	/**
	 * A list answer as {Boolean next, List<NewsRaiders>}; the list is null when the answer has no
	 * "data" array.
	 */
	public static Object[] getNewsRaidersData(JSONObject response) {
		return new Object[] { response.optBoolean("next", false),
				parseList(response.optJSONArray("data")) };
	}

	/**
	 * A list answer as {List<NewsRaiders>}, empty when the answer has no "data" array.
	 */
	public static Object[] getFamousData(JSONObject response) {
		List<NewsRaiders> list = parseList(response.optJSONArray("data"));
		return new Object[] { list == null ? new ArrayList<NewsRaiders>() : list };
	}

	/**
	 * The comment topic's address, its query built from the key/value pairs.
	 */
	public static String getComment(String[][] params) {
		StringBuilder url = new StringBuilder(HOST + "m=Comment&a=topic");
		for (String[] param : params) {
			url.append('&').append(param[0]).append('=').append(param[1]);
		}
		return url.toString();
	}

	private static List<NewsRaiders> parseList(JSONArray array) {
		if (array == null) {
			return null;
		}
		List<NewsRaiders> list = new ArrayList<NewsRaiders>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.optJSONObject(i);
			NewsRaiders news = new NewsRaiders();
			news.setAid(item.optString("aid"));
			news.setTitle(item.optString("title"));
			news.setShortTitle(item.optString("shorttitle", item.optString("title")));
			news.setLitpic(item.optString("litpic", null));
			news.setWriter(item.optString("writer"));
			news.setPubdate(item.optString("pubdate"));
			news.setDownios(item.optString("downios"));
			list.add(news);
		}
		return list;
	}
}
