/*
 * Binds NewsRaiders items to news-list rows for the video list, using ViewHolder to cache each
 * row's child lookups in its tag. Each row shows the title, the pubdate passed through
 * StringUtils.friendly_time, a visible play marker, and the cover loaded through the shared image
 * cache.
 */
package cn.lorvaria.survivalwarbox.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lorvaria.survivalwarbox.MainApplication;
import cn.lorvaria.survivalwarbox.R;
import cn.lorvaria.survivalwarbox.data.NewsRaiders;
import cn.lorvaria.survivalwarbox.util.StringUtils;

import java.util.List;

/**
 * 视频列表Adapter：标题、时间、封面和播放标记
 */
public class FamousVideoAdapter extends ArrayAdapter<NewsRaiders> {

	public FamousVideoAdapter(Activity context, List<NewsRaiders> list) {
		super(context, R.layout.news_list_item, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(getContext(), R.layout.news_list_item, null);
		}
		NewsRaiders item = getItem(position);
		// ViewHolder keeps its SparseArray in the row's own tag, so nothing else may set a tag on
		// convertView.
		TextView title = ViewHolder.get(convertView, R.id.tv_newsraiders_title);
		TextView date = ViewHolder.get(convertView, R.id.tv_newsraiders_date);
		ImageView icon = ViewHolder.get(convertView, R.id.iv_icon);
		// Set on every bind, because a recycled row keeps whatever visibility it had before.
		ViewHolder.get(convertView, R.id.iv_newsraiders_video_pic).setVisibility(View.VISIBLE);
		title.setText(item.getTitle());
		date.setText(StringUtils.friendly_time(item.getPubdate()));
		if (item.getLitpic() != null) {
			MainApplication.IMAGE_CACHE.get(item.getLitpic(), icon);
		}
		return convertView;
	}
}
