/*
 * One row of the app list, with every value fixed in the constructor. remark, imageUrl and token
 * may be null, as in the list's fixed first row.
 */
package cn.lorvaria.survivalwarbox.data;

/**
 * 手游助手列表的一项
 */
public class AppListItemData {
	private int id;
	private String name;
	private String remark;
	private String imageUrl;
	private String token;

	public AppListItemData(int id, String name, String remark, String imageUrl, String token) {
		this.id = id;
		this.name = name;
		this.remark = remark;
		this.imageUrl = imageUrl;
		this.token = token;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getRemark() {
		return remark;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getToken() {
		return token;
	}
}
