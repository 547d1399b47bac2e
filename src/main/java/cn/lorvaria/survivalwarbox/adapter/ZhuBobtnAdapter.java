/*
 * Draws the host names as a list of single text rows in which only the row at selectedPosition
 * gets the highlighted colour and background. Callers move the highlight with setPosition and must
 * refresh the list themselves.
 */
package cn.lorvaria.survivalwarbox.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.lorvaria.survivalwarbox.R;
import cn.lorvaria.survivalwarbox.data.ZhuBoData;

import java.util.List;

/**
 * 主播列表Adapter
 */ 
public class ZhuBobtnAdapter extends BaseAdapter{
	private List<ZhuBoData> list;
	private Context mContext;
	 /**
	  * This is the highlighted position. It starts at 0, so the first row is highlighted until
	  * setPosition is called.
	  */
	 private int selectedPosition ;
	 
	public ZhuBobtnAdapter(Activity context,List<ZhuBoData> list) {
		this.mContext = context;
		this.list = list;
	}
	
	@Override
	public int getCount() {
		if(list!=null){
			return list.size();
		}else{
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		if(list!=null){
			return list.get(position);
		}else{
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class ViewHolder {
		TextView tv_title;
	}
	/**
	 * Only stores the index; nothing is redrawn until the list is notified, for example with
	 * notifyDataSetChanged.
	 */
	public void setPosition(int position) {
		selectedPosition = position;
	}

	@Override
	public View getView(int position, View convertView,
                        ViewGroup parent) {
		ViewHolder viewHolder;
		View view;
		// Rows are recycled: a new view keeps its ViewHolder in its tag, so findViewById runs once
		// per view.
		if(convertView==null) {
			viewHolder = new ViewHolder();
			view = View.inflate(mContext, R.layout.mainzhubobtn_list,null);
			viewHolder.tv_title = (TextView)view.findViewById(R.id.names);
			view.setTag(viewHolder);
		} else {
			view = convertView;
			viewHolder = (ViewHolder)convertView.getTag();
		}
		ZhuBoData item = list.get(position);
		
		  viewHolder.tv_title.setText(item.getName()); 
		  // Both branches set the colour and the background, so a recycled view never keeps
		  // another row's highlight.
		  if (selectedPosition==position){ 
			  viewHolder.tv_title.setTextColor(Color.parseColor("#ff555453"));
			  viewHolder.tv_title.setBackgroundResource(R.drawable.zhubobtn_tite_true);
		  }else{ 
			  viewHolder.tv_title.setTextColor(Color.parseColor("#ffffffff"));
			  viewHolder.tv_title.setBackgroundResource(R.drawable.zhubobtn_tite_false);
		  }
		 
		return view;
	}
}
