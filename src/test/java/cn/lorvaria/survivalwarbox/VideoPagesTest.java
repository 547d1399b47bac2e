/*
 * Exercises VideoActivity, reached through home tile 8, and VideoSlidePage, built directly with
 * Robolectric, against BackendStandIn. assertRows waits for a row count and checks each row's aid
 * against BackendStandIn's numbering, typeid * 100 + position. A matching list therefore proves
 * both its category and its order. The tests cover category highlighting, loading the next page by
 * scroll or footer, reloading by pull-down, a failed first load and the search entries.
 */
package cn.lorvaria.survivalwarbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import cn.lorvaria.survivalwarbox.data.NewsRaiders;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import standin.BackendStandIn;

/** VideoActivity (tile 8) and VideoSlidePage: categories, paged video lists, rows and search. */
public class VideoPagesTest extends AppTestBase {

	@Test
	public void categoriesSwitchTheListWithHighlight() {
		VideoActivity page = videos();
		ListView cats = page.findViewById(R.id.list);
		ListView data = page.findViewById(R.id.data_list);
		assertTrue(texts(page).containsAll(Arrays.asList("玩家解说", "生存实况", "制作教学", "热门视频")));
		assertHighlight(cats, 0);
		// Clicks category 1 (position 1, id 1), whose list 36178 has 7 rows.
		cats.performItemClick(cats.getChildAt(1), 1, 1);
		assertRows(data, 36178, 7);
		assertHighlight(cats, 1);
	}

	@Test
	public void scrollToEndAppendsAndRowOpensVideo() {
		VideoActivity page = videos();
		ListView data = page.findViewById(R.id.data_list);
		tap(page, "id:2");
		Intent intent = nextIntent();
		assertEquals(NewsDetailActivity.class.getName(), intent.getComponent().getClassName());
		// 3617603 is 36176 * 100 + 3, the third row of the first category.
		assertEquals("3617603", intent.getStringExtra("aid"));
		// Row 19 is the last of page 1's 20 rows.
		data.setSelection(19);
		waitFor(() -> data.getLastVisiblePosition() == 19);
		// The list's scroll listener is read from AbsListView's private mOnScrollListener field
		// and called directly with two idle states.
		AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(data, "mOnScrollListener");
		scroll.onScrollStateChanged(data, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		scroll.onScrollStateChanged(data, AbsListView.OnScrollListener.SCROLL_STATE_IDLE); // page 2 still on its way
		// 25 rows is page 1's 20 plus 5 from page 2. The second idle, fired while page 2 was
		// loading, must not have asked for page 3.
		assertRows(data, 36176, 25);
		assertFalse(requested("typeid=36176&page=3"));
	}

	@Test
	public void failedFirstLoadHidesTheSpinner() {
		StartPage home = home();
		// Made unreachable only after home(), so just the video page's load fails.
		BackendStandIn.setReachable(false);
		tap(home, "layout_8");
		VideoActivity page = next(VideoActivity.class);
		waitForToast("请检查网络是否连接正常");
		assertEquals(View.GONE, page.findViewById(R.id.loading_tishi).getVisibility());
	}

	@Test
	public void searchEntriesOpenSearchPage() {
		VideoActivity page = videos();
		assertSearch(page, "btn_search");
		assertSearch(page, "searched");
		Activity slide = Robolectric.buildActivity(VideoSlidePage.class).setup().get();
		assertSearch(slide, "btn_search");
		assertSearch(slide, "searched");
	}

	@Test
	public void slidePageTabsListTheirVideos() {
		VideoSlidePage page = Robolectric.buildActivity(VideoSlidePage.class).setup().get();
		ViewGroup strip = (ViewGroup) ((ViewGroup) page.findViewById(R.id.tabs)).getChildAt(0);
		strip.getChildAt(3).performClick();
		// The typeids and counts pair by index with the tab titles checked in the loop.
		int[] typeids = {36176, 36178, 39146, 30493};
		int[] counts = {20, 7, 6, 8};
		for (int i = 0; i < 4; i++) {
			assertEquals(new String[] {"玩家解说", "生存实况", "房屋制作", "热门视频"}[i],
					((TextView) strip.getChildAt(i)).getText().toString());
			assertRows(tabList(page, i), typeids[i], counts[i]);
		}
	}

	@Test
	public void slidePageLoadsMoreAndPullDownReloads() {
		VideoSlidePage page = Robolectric.buildActivity(VideoSlidePage.class).setup().get();
		ListView list = tabList(page, 0);
		assertRows(list, 36176, 20);
		footer(list).performClick();
		assertRows(list, 36176, 25);
		// Requests are cleared so the count below covers only the pull-down.
		BackendStandIn.clearRequests();
		pullDown(list);
		assertRows(list, 36176, 20);
		assertEquals(1, BackendStandIn.requests().size());
		// The trailing & keeps page=1 from matching a longer number such as page=10.
		assertTrue(requested("typeid=36176", "page=1&"));
	}

	private VideoActivity videos() {
		tap(home(), "layout_8");
		VideoActivity page = next(VideoActivity.class);
		assertRows(page.findViewById(R.id.data_list), 36176, 20);
		return page;
	}

	private ListView tabList(VideoSlidePage page, int tab) {
		ViewPager pager = page.findViewById(R.id.pager);
		// The pager creates a tab's fragment view only later, so this waits until it exists.
		waitFor(() -> ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab).getView() != null);
		return ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab).getView()
				.findViewById(R.id.listview_raiders);
	}

	private void assertRows(ListView list, int typeid, int count) {
		waitFor(() -> rows(list) == count);
		for (int i = 0; i < count; i++) {
			// Positions include the list's header views, so data row i sits at i plus the header
			// count.
			NewsRaiders row = (NewsRaiders) list.getItemAtPosition(i + list.getHeaderViewsCount());
			// For typeid 36178, row 0 must be 3617801.
			assertEquals(String.valueOf(typeid * 100 + i + 1), row.getAid());
		}
	}

	private void assertHighlight(ListView cats, int selected) {
		waitFor(() -> cats.getChildCount() == 4);
		for (int i = 0; i < 4; i++) {
			// Text colours are ARGB ints: 0xff555453 for the chosen category and opaque white for
			// the rest.
			assertEquals(i == selected ? 0xff555453 : 0xffffffff,
					((TextView) cats.getChildAt(i)).getCurrentTextColor());
		}
	}

	private void assertSearch(Activity page, String button) {
		tap(page, button);
		Intent intent = nextIntent();
		assertEquals(SearchPage.class.getName(), intent.getComponent().getClassName());
		// Every search entry passes typeid 30493 with type "typeid", whichever page it is on.
		assertEquals(30493, intent.getIntExtra("typeid", 0));
		assertEquals("typeid", intent.getStringExtra("type"));
	}
}
