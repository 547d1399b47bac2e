/*
 * Video category rows are ZhuBobtnAdapter's own rows; the raw cast lets a List<NameDatas> through,
 * since generic lists are invariant.
 */
package cn.lorvaria.survivalwarbox.adapter;

import android.app.Activity;

import cn.lorvaria.survivalwarbox.data.NameDatas;

import java.util.List;

/**
 * 视频分类列表：与合成表的分类按钮相同的行和高亮
 */
public class NameDataAdapter extends ZhuBobtnAdapter {

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public NameDataAdapter(Activity context, List<NameDatas> list) {
		super(context, (List) list);
	}
}
