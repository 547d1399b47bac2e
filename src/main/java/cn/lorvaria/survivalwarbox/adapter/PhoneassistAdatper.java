/*
 * Binds a list of AppListItemData to rows that show an icon, a name, a remark and a download
 * button. The list is held as given and read directly by getCount, getItem and getView. A row
 * whose name is "手游助手" gets a fixed remark, a bundled icon and a fixed link. Every other row shows
 * its own remark and remote image, and its button opens the URL built by getDownloadUrl from the
 * item's id and token.
 */
package cn.lorvaria.survivalwarbox.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lorvaria.survivalwarbox.MainApplication;
import cn.lorvaria.survivalwarbox.R;
import cn.lorvaria.survivalwarbox.data.AppListItemData;

import java.util.List;

/**
 * 手游助手适配器
 *
 *
 */
public class PhoneassistAdatper extends BaseAdapter {
	private Context context;
	private List<AppListItemData> list;

	public PhoneassistAdatper(Context context, List<AppListItemData> list) {
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		// A null list is treated as empty, so the list view shows no rows instead of failing.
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
		final AppListItemData data = list.get(position);
		// Recycled rows are reused as is, so every field below is reset on each bind to avoid
		// showing a previous item's data.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.app_list_item_view,
					null);
		}
		ImageView app_list_item_ico_img = ViewHolder.get(convertView,
				R.id.app_list_item_ico_img);
		TextView app_list_item_name_text1 = ViewHolder.get(convertView,
				R.id.app_list_item_name_text1);
		app_list_item_name_text1.setText(data.getName());
		TextView app_list_item_name_text2 = ViewHolder.get(convertView,
				R.id.remark);
		Button download_btn = ViewHolder.get(convertView,
				R.id.download_btn_xiazai);
		// Only an exact name match takes this branch; any other name, including one differing only
		// by spaces, takes the generic branch.
		if (data.getName().equals("手游助手")) {
			app_list_item_name_text2.setText("海量游戏尽在其中，热门礼包想拿就拿，就是这么任性");
			app_list_item_ico_img
					.setImageResource(R.drawable.icon_zhushou);
			download_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Uri uri = Uri.parse("http://helper.example/");
					context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
				}
			});
		} else {
			// A missing remark sets empty text rather than leaving the view alone, because a
			// recycled row would otherwise keep the last item's remark.
			if (data.getRemark() != null) {
				app_list_item_name_text2.setText(data.getRemark());
			} else {
				app_list_item_name_text2.setText("");
			}
			if (data.getImageUrl() != null) {
				MainApplication.IMAGE_CACHE.get(data.getImageUrl(),
						app_list_item_ico_img);
			} else {
				// With no image URL, both the tag and the drawable are cleared so a recycled row
				// does not keep another item's icon.
				app_list_item_ico_img.setTag(null);
				app_list_item_ico_img.setImageDrawable(null);
			}
			// The listener is replaced on every bind and captures this row's final data, so a tap
			// always acts on the item currently shown.
			download_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Uri uri = Uri.parse(getDownloadUrl(data.getId(),
							data.getToken()));
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					context.startActivity(intent);

				}
			});
		}

		return convertView;
	}

	/**
	 * 获得下载地址
	 */
	public static String getDownloadUrl(int aid, String token) {

		// Concatenates the id and token into the query. For example, aid 12 and token t1 produce a
		// URL ending in "aid=12&token=t1".
		return "http://store.example/index.php?m=android&a=download&aid="
				+ aid + "&token=" + token;
	}

}
