/*
 * Plain bean for one list item, filled through setters. aid identifies the item for detail and
 * comment requests. litpic is the picture URL that adapters load only when it is non-null. pubdate
 * is formatted for display by the video list. downios is the download URL, and its last path
 * segment becomes the saved file name.
 */
package cn.lorvaria.survivalwarbox.data;

/**
 * 文章、视频或资源列表的一项
 */
public class NewsRaiders {
	private String aid;
	private String title;
	private String shorttitle;
	private String litpic;
	private String writer;
	private String pubdate;
	private String downios;

	public String getAid() {
		return aid;
	}

	public void setAid(String aid) {
		this.aid = aid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getShortTitle() {
		return shorttitle;
	}

	public void setShortTitle(String shorttitle) {
		this.shorttitle = shorttitle;
	}

	public String getLitpic() {
		return litpic;
	}

	public void setLitpic(String litpic) {
		this.litpic = litpic;
	}

	public String getWriter() {
		return writer;
	}

	public void setWriter(String writer) {
		this.writer = writer;
	}

	public String getPubdate() {
		return pubdate;
	}

	public void setPubdate(String pubdate) {
		this.pubdate = pubdate;
	}

	public String getDownios() {
		return downios;
	}

	public void setDownios(String downios) {
		this.downios = downios;
	}
}
