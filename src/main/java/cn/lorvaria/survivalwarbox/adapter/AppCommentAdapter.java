package cn.lorvaria.survivalwarbox.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
public class AppCommentAdapter extends BaseAdapter {

	private Activity context;
	private List<HashMap<String, Object>> list;
	private ListView listView;
	private String aid;
	private long topicId;

	public AppCommentAdapter(Activity context, List<HashMap<String, Object>> list,
			ListView listView, String aid, long topicId) {
		this.context = context;
		this.list = list;
		this.listView = listView;
		this.aid = aid;
		this.topicId = topicId;
	}

	@Override
	public int getCount() {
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HashMap<String, Object> item = list.get(position);
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.comment_list_item, null);
		}
		ImageView icon = (ImageView) convertView.findViewById(R.id.iv_comment_usericon);
		TextView nickname = (TextView) convertView.findViewById(R.id.tv_comment_nickname);
		TextView time = (TextView) convertView.findViewById(R.id.tv_comment_time);
		TextView content = (TextView) convertView.findViewById(R.id.tv_comment_content);
		TextView count = (TextView) convertView.findViewById(R.id.tv_comment_count);

		nickname.setText((String) item.get("nickname"));
		time.setText((String) item.get("time"));
		content.setText((String) item.get("content"));
		count.setText(String.valueOf(item.get("count")));
		if (item.get("usericon") != null) {
			MainApplication.IMAGE_CACHE.get((String) item.get("usericon"), icon);
		}
		return convertView;
	}
}
