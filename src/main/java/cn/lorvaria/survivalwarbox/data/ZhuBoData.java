/*
 * Read-only holder of one category button's label, its category id, and the name of the query
 * parameter that carries that id.
 */
package cn.lorvaria.survivalwarbox.data;

/**
 * 合成表的分类按钮：名称、分类id和id的参数名
 */
public class ZhuBoData {
	private String name;
	private int type;
	private String typeflag;

	public ZhuBoData(String name, int type, String typeflag) {
		this.name = name;
		this.type = type;
		this.typeflag = typeflag;
	}

	public String getName() {
		return name;
	}

	public int getType() {
		return type;
	}

	public String getTypeflag() {
		return typeflag;
	}
}
