/*
 * A video category: a name and a type id, with the id parameter name fixed as "typeid".
 */
package cn.lorvaria.survivalwarbox.data;

/**
 * 视频分类：名称和typeid
 */
public class NameDatas extends ZhuBoData {

	public NameDatas(String name, int type) {
		super(name, type, "typeid");
	}
}
