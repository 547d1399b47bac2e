/*
 * Builds the home menu screen. onCreateView inflates the layout, initView looks up the menu tiles
 * and adjusts them for the build's UMENG_CHANNEL meta value, and initClick gives each tile a
 * listener that logs an analytics event and opens a page. Most video tiles open VideoListPage with
 * three extras: a numeric typeid, a type key ("typeid" or "arcenumid") and a title. The only state
 * shared between setup and the click handlers is the from field, which initView writes and
 * layout8's listener reads. onResume and onPause bracket the screen for two analytics services.
 */
package cn.lorvaria.survivalwarbox.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lorvaria.survivalwarbox.GGWebActivity;
import cn.lorvaria.survivalwarbox.VideoListPage;
import cn.lorvaria.survivalwarbox.PhoneassistCollection;
import cn.lorvaria.survivalwarbox.R;
import cn.lorvaria.survivalwarbox.ResManagePage;
import cn.lorvaria.survivalwarbox.SWMapPage;
import cn.lorvaria.survivalwarbox.SyntheticTableActivity;
import cn.lorvaria.survivalwarbox.VideoActivity;
import cn.lorvaria.survivalwarbox.util.StringUtils;

import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;

public class MainFragment extends Fragment{
	private View contain; // 根View
	private LinearLayout layout1; // 生物图鉴 
	private LinearLayout layout2; // 合成表
	private LinearLayout layout3; // 攻略讲解
	private LinearLayout layout4; // 房屋制作
	private LinearLayout layout5; // 资源大全  
	private LinearLayout layout7; // 新手攻略
	private LinearLayout layout8; // 视频讲解
	private LinearLayout layout9; // 每日更新
	/**
	 * Icon and label whose image and text initView sets according to the build channel.
	 */
	private ImageView iv9;
	private TextView tv9;
	private LinearLayout layout10;
	/**
	 * Stays 0 unless initView() matches one of the two channel values (1 or 2). layout8's click
	 * handler reads it to choose the page to open.
	 */
	int from;

	
	@Override
	public void onPause() {
		super.onPause();
		// Uses the same page name as onResume so the end call pairs with the start call.
		MobclickAgent.onPageEnd("MainFragment"); 
		StatService.onPause(getActivity());
	}


	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MainFragment");
		StatService.onResume(getActivity());
	}
/**
 * onCreateView()中{@inheritDoc}
 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is inflated with a null parent, so the container argument is ignored and the
		// root's layout attributes have no parent to apply to.
		contain = View.inflate(getActivity(), R.layout.mainfragment, null);
		// initView must run first, because initClick sets listeners on the fields that initView
		// fills in.
		initView();
		initClick();
		return contain;
	}
	/**
	 * 初始化界面
	 */
	private void initView() {
		layout9 = (LinearLayout) contain.findViewById(R.id.layout_9);
		layout1 = (LinearLayout) contain.findViewById(R.id.layout_1);
		layout2 = (LinearLayout) contain.findViewById(R.id.layout_2);
		layout3 = (LinearLayout) contain.findViewById(R.id.layout_3);
		layout4 = (LinearLayout) contain.findViewById(R.id.layout_4);
		layout5 = (LinearLayout) contain.findViewById(R.id.layout_5);
		layout7 = (LinearLayout) contain.findViewById(R.id.layout_7);
		layout8 = (LinearLayout) contain.findViewById(R.id.layout_8);
		layout10 = (LinearLayout) contain.findViewById(R.id.layout_10);
		iv9 = (ImageView) contain.findViewById(R.id.iv_9);
		tv9 = (TextView) contain.findViewById(R.id.tv_9);
		// The meta value is read up to four times, and a null value falls through to the else
		// branch. Only the two matched channels relabel item 9, set from to 1 or 2, and make
		// layout8 visible. Other builds leave from at 0 and layout8 at whatever visibility the
		// layout gives it.
		if (StringUtils.getMetaValue(getActivity(), "UMENG_CHANNEL")!=null&&StringUtils.getMetaValue(getActivity(), "UMENG_CHANNEL").equals("lenovo")) {
			iv9.setImageResource(R.drawable.ic_10);
			tv9.setText("游戏推荐");
			from=1;
			layout8.setVisibility(View.VISIBLE);
		} else if (StringUtils.getMetaValue(getActivity(), "UMENG_CHANNEL")!=null&&StringUtils.getMetaValue(getActivity(), "UMENG_CHANNEL").equals("jifeng")) {
			iv9.setImageResource(R.drawable.ic_10);
			tv9.setText("游戏推荐");
			from=2;
			layout8.setVisibility(View.VISIBLE);
		} else {
			iv9.setImageResource(R.drawable.tlry_4);
			tv9.setText("视频解说");
		}
		
	}
	/**
	 * 设置点击事件
	 */
	private void initClick() {
		
		// Each listener below follows the same order: log an event id, build an explicit Intent,
		// add the extras the target page reads, then start it.
		layout9.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(getActivity(), "islandsurvivalbox012"); 
				Intent intent = new Intent(getActivity(), VideoListPage.class);
				// This id is sent with type "typeid", while layout4, layout7 and layout10 send
				// theirs with type "arcenumid". The receiving page gets the key name along with
				// the number.
				intent.putExtra("typeid",30485);
				intent.putExtra("type","typeid");
				intent.putExtra("title", "每日更新");
				startActivity(intent);
			}
		});
		layout1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(getActivity(), "survivalwarbox003");
				Intent intent = new Intent(getActivity(), SWMapPage.class);
				// Unlike the VideoListPage tiles, this one sends only typeid and title, with no
				// type extra.
				intent.putExtra("typeid",30606);
				intent.putExtra("title","生物图鉴");
				startActivity(intent);
				
			}
		});
		layout2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(getActivity(), "survivalwarbox004");
				Intent intent = new Intent(getActivity(), SyntheticTableActivity.class);
				startActivity(intent);
			}
		});
		layout3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(getActivity(), "survivalwarbox005");
				Intent intent = new Intent(getActivity(), VideoListPage.class);
				intent.putExtra("typeid",30491);
				intent.putExtra("title", "攻略讲解");
				intent.putExtra("type","typeid");
				startActivity(intent);
			}
		});
		layout4.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(getActivity(), "survivalwarbox006");
				Intent intent = new Intent(getActivity(), VideoListPage.class);
				intent.putExtra("typeid",5927);
				intent.putExtra("type","arcenumid");
				intent.putExtra("title","房屋制作");
				startActivity(intent);				
			}
		});
		layout5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(getActivity(), "survivalwarbox007");
				Intent intent = new Intent(getActivity(), ResManagePage.class);
				startActivity(intent);
			}
		});
		
		layout7.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(getActivity(), "survivalwarbox010");
				Intent intent = new Intent(getActivity(), VideoListPage.class);
				intent.putExtra("typeid",4957);
				intent.putExtra("type","arcenumid");
				intent.putExtra("title","新手攻略");
				startActivity(intent);
			}
		});
		layout8.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(getActivity(), "survivalwarbox011");
				// from 1 and 2 map to the two channel branches of initView(). Any other value,
				// including the default 0, opens VideoActivity.
				if (from==1) {
					Intent intent=new Intent(getActivity(), PhoneassistCollection.class);
					startActivity(intent);	
				} else if (from==2) {
					Intent intent=new Intent(getActivity(), GGWebActivity.class);
					// webtitle and weburl carry the title and the page address that GGWebActivity
					// is given.
					intent.putExtra("webtitle", "游戏推荐");
					intent.putExtra("weburl", "http://h5game.gfan.com/html.php?gid=7");
					startActivity(intent);
				}else {
					// This fallback logs a second event id after survivalwarbox011, the same id
					// that layout4's listener logs.
					MobclickAgent.onEvent(getActivity(), "survivalwarbox006");
					Intent intent = new Intent(getActivity(), VideoActivity.class);
					startActivity(intent);
					}
			}
		});
		layout10.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(getActivity(), "survivalwarbox009");
				Intent intent = new Intent(getActivity(), VideoListPage.class);
				intent.putExtra("typeid",6323);
				intent.putExtra("type","arcenumid");
				intent.putExtra("title","电路玩法");
				startActivity(intent);
			}
		});
	}
	
	
	


}
