/*
 * Binds each comment map to a comment row. It reuses a recycled row when given one and looks up
 * the row's child views on every call. The user icon loads through the shared image cache.
 */
package cn.lorvaria.survivalwarbox.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.lorvaria.survivalwarbox.MainApplication;
import cn.lorvaria.survivalwarbox.R;

import java.util.HashMap;
import java.util.List;

/**
 * 评论列表适配器. Rows come from ResCommentFragment's maps: "nickname", "time", "content",
 * "count" (support count) and "usericon" (image URL).
 */
public class AppCommentAdapter extends ArrayAdapter<HashMap<String, Object>> {

	public AppCommentAdapter(Activity context, List<HashMap<String, Object>> list,
			ListView listView, String aid, long topicId) {
		super(context, R.layout.comment_list_item, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HashMap<String, Object> item = getItem(position);
		if (convertView == null) {
			convertView = View.inflate(getContext(), R.layout.comment_list_item, null);
		}
		ImageView icon = (ImageView) convertView.findViewById(R.id.iv_comment_usericon);
		TextView nickname = (TextView) convertView.findViewById(R.id.tv_comment_nickname);
		TextView time = (TextView) convertView.findViewById(R.id.tv_comment_time);
		TextView content = (TextView) convertView.findViewById(R.id.tv_comment_content);
		TextView count = (TextView) convertView.findViewById(R.id.tv_comment_count);

		// These casts require String or null values; any other type throws ClassCastException.
		nickname.setText((String) item.get("nickname"));
		time.setText((String) item.get("time"));
		content.setText((String) item.get("content"));
		// String.valueOf accepts a numeric count and prints "null" when the key is absent.
		count.setText(String.valueOf(item.get("count")));
		// A row without an icon URL skips the loader entirely.
		if (item.get("usericon") != null) {
			MainApplication.IMAGE_CACHE.get((String) item.get("usericon"), icon);
		}
		return convertView;
	}
}
