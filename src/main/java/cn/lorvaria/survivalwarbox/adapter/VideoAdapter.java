/*
 * Lists video entries, each row showing the title, a relative publish time, the item's picture and
 * a video marker. The constructor also handles the list's item taps, opening NewsDetailActivity
 * with the tapped item's aid, title and litpic in a Bundle, while getView only draws rows.
 */
package cn.lorvaria.survivalwarbox.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lorvaria.survivalwarbox.MainApplication;
import cn.lorvaria.survivalwarbox.NewsDetailActivity;
import cn.lorvaria.survivalwarbox.R;
import cn.lorvaria.survivalwarbox.data.NewsRaiders;
import cn.lorvaria.survivalwarbox.util.StringUtils;
import cn.lorvaria.survivalwarbox.view.DropDownListView;

import java.util.List;

/**
 * 视频Adapter
 *
 */
public class VideoAdapter extends BaseAdapter {
	/**列表的数据*/
	private List<NewsRaiders> list;
	private Context context;
	private int type;

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public VideoAdapter(Activity context, List<NewsRaiders> list,
                        final DropDownListView listView, int type) {
		this.context = context;
		this.list = list;
		this.type = type;
		// The click handling is set up here, so the adapter must be built with the same list view
		// it fills.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
				// ListView reports id -1 for header and footer rows, so taps on those are ignored.
				if (id!=-1) {
					NewsRaiders newsraiders;
					// Tap positions count header rows; with one header, position 3 maps to list
					// item 2, and the subtraction allows for at most one header.
					if (listView.getHeaderViewsCount() == 0) {
						newsraiders = list.get(position);
					} else {
						newsraiders = list.get(position - 1);
					}
					Intent intent = new Intent(VideoAdapter.this.context,
							NewsDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("aid", newsraiders.getAid());
					bundle.putString("title", newsraiders.getTitle());
					bundle.putString("litpic", newsraiders.getLitpic());
					intent.putExtras(bundle);
					VideoAdapter.this.context.startActivity(intent);
				}
			}
		});
	}



	public int getCount() {
		if(list!=null){
			return list.size();
		}else{
			return 0;
		}
	}


	public Object getItem(int position) {
		if(list!=null){
			return list.get(position);
		}else{
			return null;
		}
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Inflates a new row on every call without reusing convertView, so each row is built from
	 * scratch.
	 */
	public View getView(int position, View convertView,
                        ViewGroup parent) {
        NewsRaiders item = list.get(position);
		// Let the View Holder hold the item View
		View view = View.inflate(context,R.layout.news_list_item, null);
		TextView title = ViewHolder.get(view, R.id.tv_newsraiders_title);
		TextView date = ViewHolder.get(view, R.id.tv_newsraiders_date);
		ImageView icon = ViewHolder.get(view, R.id.iv_icon);
		ImageView videopic = ViewHolder.get(view, R.id.iv_newsraiders_video_pic);
		// The video marker is made visible on every row of this list.
		videopic.setVisibility(View.VISIBLE);
		// set view data with the item information
		title.setText(item.getTitle());
		date.setText(StringUtils.friendly_time(item.getPubdate()));
		// Without a picture address the icon stays as the freshly inflated layout defines it.
		if (item.getLitpic()!=null) {
			MainApplication.IMAGE_CACHE.get(item.getLitpic(), icon);
		}
		return view;
	}
}
