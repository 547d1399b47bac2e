/*
 * Checks the game-recommendation page that home tile layout_8 opens, which differs by the channel
 * that LaunchTest.channel sets before start. One channel gets a native list, with a helper app
 * followed by store apps, and a download button on each row that opens its address with
 * ACTION_VIEW. The other gets a web page with a fixed title and address.
 */
package cn.lorvaria.survivalwarbox;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

/** Tile 8's 游戏推荐 pages in the lenovo and jifeng builds. */
public class ChannelPagesTest extends AppTestBase {

	@Test
	public void lenovoCollectionListsHelperThenStoreAppsWithDownloads() {
		LaunchTest.channel("lenovo");
		tap(home(), "layout_8");
		PhoneassistCollection page = next(PhoneassistCollection.class);
		ListView list = page.findViewById(R.id.list);
		// Waits for four laid-out rows, so getChildAt can reach each of them.
		waitFor(() -> list.getChildCount() == 4);
		String[][] rows = {{"手游助手", "海量游戏尽在其中，热门礼包想拿就拿，就是这么任性"},
				{"方块建造大师", "自由搭建你的方块小镇"}, {"荒岛求生记", "在荒岛上收集资源活下去"},
				{"像素矿工", "挖矿、合成、打造装备"}};
		for (int i = 0; i < 4; i++) {
			View row = list.getChildAt(i);
			assertEquals(rows[i][0], text(row, R.id.app_list_item_name_text1));
			assertEquals(rows[i][1], text(row, R.id.remark));
		}
		ImageView icon = list.getChildAt(0).findViewById(R.id.app_list_item_ico_img);
		// The helper row's icon comes from a bundled drawable, which the shadow can match by
		// resource id.
		assertEquals(R.drawable.icon_zhushou, shadowOf(icon.getDrawable()).getCreatedFromResId());
		assertDownload(list.getChildAt(1), "http://store.example/index.php?m=android&a=download&aid=101&token=a1b2c3");
		// The helper row's button opens the helper's own site rather than a store download.
		assertDownload(list.getChildAt(0), "http://helper.example/");
	}

	@Test
	public void jifengWebPageShowsTitleAndLoadsAddress() {
		LaunchTest.channel("jifeng");
		tap(home(), "layout_8");
		GGWebActivity page = next(GGWebActivity.class);
		assertEquals("游戏推荐", ((TextView) page.findViewById(R.id.title)).getText().toString());
		// The shadow records the address the WebView last loaded.
		assertEquals("http://h5game.gfan.com/html.php?gid=7",
				shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private void assertDownload(View row, String url) {
		row.findViewById(R.id.download_btn_xiazai).performClick();
		Intent intent = nextIntent();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(url, intent.getDataString());
	}
}
