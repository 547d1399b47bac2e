package cn.lorvaria.survivalwarbox.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Rows of video URLs; each row shows its URL and getItem returns it.
 */
public class VideoListAdapter extends ArrayAdapter<String> {

	public VideoListAdapter(Context context, List<String> list) {
		super(context, android.R.layout.simple_list_item_1, list);
	}
}
