/*
 * Drives the article screens end to end through the app's own UI, while the backend started in
 * AppTestBase answers the requests and records them for checking. Most tests start from home(),
 * tap a tile by its view id name, and build whatever activity the app starts with next(). They
 * then poll the list with waitFor until its row count reaches the expected value. Rows are checked
 * by their NewsRaiders aid, which is expected to begin with the category id that was requested.
 * Paging is driven by clicking the list footer and refreshing by pullDown, and the header and
 * footer texts are read to check the load state.
 */
package cn.lorvaria.survivalwarbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.lorvaria.survivalwarbox.adapter.PagerSlidingTabZladapter;
import cn.lorvaria.survivalwarbox.data.NewsRaiders;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.BackendStandIn;
import start.StartApp;

/** Article lists, creature guide, crafting table, search and article detail. */
public class ArticlesTest extends AppTestBase {

	@Test
	public void eachListTileShowsItsOwnArticles() {
		// Each pair is a home tile's id name and the query parameter its list must send; two tiles
		// filter by typeid and the rest by arcenumid.
		String[][] tiles = { { "layout_9", "typeid=30485" }, { "layout_3", "typeid=30491" },
				{ "layout_4", "arcenumid=5927" }, { "layout_7", "arcenumid=4957" },
				{ "layout_10", "arcenumid=6323" } };
		StartPage home = home();
		for (String[] tile : tiles) {
			tap(home, tile[0]);
			ListView list = next(VideoListPage.class).findViewById(R.id.listview);
			waitFor(() -> rows(list) > 0);
			// The ampersands on both sides make the match exact, so typeid=30485 cannot match a
			// longer id such as typeid=304851.
			assertTrue(requested("api.example", "m=Article&a=lists", "&" + tile[1] + "&"));
			// The id is the part after '=', for example 30485 from typeid=30485, and every row's
			// aid must start with it.
			String id = tile[1].substring(tile[1].indexOf('=') + 1);
			for (String aid : aids(list)) {
				assertTrue(aid.startsWith(id));
			}
		}
	}

	@Test
	public void dailyUpdatesPageOnUntilTheLastAndPullDownShowsPageOneOnce() {
		StartPage home = home();
		tap(home, "layout_9");
		ListView list = next(VideoListPage.class).findViewById(R.id.listview);
		// This category yields pages of 20 and 45 rows in all, so the loads go 20, then 40, then
		// 45.
		waitFor(() -> rows(list) == 20);
		footer(list).performClick();
		waitFor(() -> rows(list) == 40);
		// A refresh must replace the list with page one rather than add to it: back to 20 rows,
		// with page one's first article on top.
		pullDown(list);
		waitFor(() -> rows(list) == 20);
		assertEquals("3048501", aids(list).get(0));
		footer(list).performClick();
		waitFor(() -> rows(list) == 40);
		// After the refresh, paging starts again from page 2, so this third footer click must
		// request page 3 and end the list.
		footer(list).performClick();
		waitFor(() -> rows(list) == 45);
		assertTrue(requested("page=3&typeid=30485"));
		assertEquals("已全部加载", footer(list).getText().toString());
	}

	@Test
	public void pullDownOnAShortLastPageKeepsOneCopy() {
		StartPage home = home();
		tap(home, "layout_3");
		ListView list = next(VideoListPage.class).findViewById(R.id.listview);
		// This category has 12 articles, fewer than a page, so a refresh must end with 12 rows,
		// not 24.
		waitFor(() -> rows(list) == 12);
		ListAdapter before = list.getAdapter();
		pullDown(list);
		// The row count stays at 12 either way, so the switch to a new adapter object is what
		// shows the refresh has finished.
		waitFor(() -> list.getAdapter() != before);
		assertEquals(12, rows(list));
		assertEquals("下拉刷新", header(list));
	}

	@Test
	public void emptyCategoryAndNoNetwork() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoListPage.class)
				.putExtra("typeid", 1).putExtra("type", "typeid");
		VideoListPage empty = Robolectric.buildActivity(VideoListPage.class, intent).setup().get();
		// Category id 1 yields no articles, so the empty-result layout must appear.
		waitFor(() -> empty.findViewById(R.id.news_none_result_layout).getVisibility() == View.VISIBLE);

		BackendStandIn.setReachable(false);
		// putExtra changes the same intent, so typeid becomes 30491 while type stays typeid.
		VideoListPage offline = Robolectric.buildActivity(VideoListPage.class, intent.putExtra("typeid", 30491))
				.setup().get();
		waitForToast("请检查网络是否连接正常");
		assertEquals(View.GONE, offline.findViewById(R.id.progress_list).getVisibility());
		BackendStandIn.setReachable(true);
		ListView list = offline.findViewById(R.id.listview);
		// Once the backend is reachable again, a pull-down alone must load the rows and hide the
		// empty layout.
		pullDown(list);
		waitFor(() -> rows(list) == 12);
		assertEquals(View.GONE, offline.findViewById(R.id.news_none_result_layout).getVisibility());
	}

	@Test
	public void rowOpensTheArticleAndItsVideosPlay() {
		StartPage home = home();
		tap(home, "layout_3");
		VideoListPage page = next(VideoListPage.class);
		waitFor(() -> rows(page.findViewById(R.id.listview)) > 0);
		// Adapter position 0 holds the pull-down header, so id:1 is the first article row.
		tap(page, "id:1");
		NewsDetailActivity detail = next(NewsDetailActivity.class);
		// The video button becoming visible is taken as the sign that the article has loaded.
		waitFor(() -> detail.findViewById(R.id.btn_video).getVisibility() == View.VISIBLE);
		String title = ((TextView) detail.findViewById(R.id.news_title)).getText().toString();
		assertEquals("开局第一天怎么活下去", title);
		assertTrue(((TextView) detail.findViewById(R.id.news_body)).getText().length() > 0);
		tap(detail, "btn_video");
		VidoListActivity videos = next(VidoListActivity.class);
		assertTrue(texts(videos).contains("http://files.example/video/guide_first_day.mp4"));
		// The single video row must open full screen with the same address in its url extra.
		tap(videos, "id:0");
		assertEquals("http://files.example/video/guide_first_day.mp4", next(FullScreenVideo.class)
				.getIntent().getStringExtra("url"));
	}

	@Test
	public void creatureGuideHasThreeTabsEachWithItsOwnCreatures() {
		StartPage home = home();
		tap(home, "layout_1");
		SWMapPage page = next(SWMapPage.class);
		assertTrue(texts(page).containsAll(Arrays.asList("生物图鉴", "友好生物", "敌对生物", "中立生物")));
		ViewPager pager = page.findViewById(R.id.pager);
		// The three pages are checked against their own category ids in tab order.
		checkTabs(pager, "30146", "30148", "30150");
		// The tabs have no ids, so every view under the strip is scanned for the one with the
		// wanted text.
		for (View tab : StartApp.views(page.findViewById(R.id.tabs))) {
			if (tab instanceof TextView && ((TextView) tab).getText().toString().equals("敌对生物")) {
				tab.performClick();
			}
		}
		assertEquals(1, pager.getCurrentItem());
	}

	@Test
	public void guidePagerListsFourKindsOfGuides() {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		ViewPager pager = new ViewPager(activity);
		// FragmentPagerAdapter needs the pager to have an id; an offscreen limit of 3 lets all
		// four pages be created so that their lists load.
		pager.setId(R.id.pager);
		activity.setContentView(pager);
		pager.setOffscreenPageLimit(3);
		pager.setAdapter(new PagerSlidingTabZladapter(activity.getSupportFragmentManager()));
		checkTabs(pager, "3825", "3821", "3823", "3827");
	}

	@Test
	public void craftingTableCategoriesPagingAndPullDown() {
		StartPage home = home();
		tap(home, "layout_2");
		SyntheticTableActivity page = next(SyntheticTableActivity.class);
		ListView buttons = page.findViewById(R.id.lift_btn);
		ListView list = page.findViewById(R.id.listview_zhubo);
		// The category list has ten entries, and the first category is highlighted and loaded on
		// entry.
		assertEquals(10, buttons.getCount());
		waitFor(() -> rows(list) == 20);
		assertEquals("资源", highlighted(buttons));
		footer(list).performClick();
		waitFor(() -> rows(list) == 25);
		pullDown(list);
		waitFor(() -> rows(list) == 20);
		// Selects the tenth category by position alone; it has 6 articles, all in the 31704 range.
		buttons.performItemClick(null, 9, 9);
		waitFor(() -> rows(list) == 6);
		assertEquals("武器", highlighted(buttons));
		for (String aid : aids(list)) {
			assertTrue(aid.startsWith("31704"));
		}
	}

	@Test
	public void craftingTableShowsOnlyTheLastCategoryAndEndsEachLoad() throws Exception {
		StartPage home = home();
		BackendStandIn.setReachable(false);
		tap(home, "layout_2");
		SyntheticTableActivity page = next(SyntheticTableActivity.class);
		ListView buttons = page.findViewById(R.id.lift_btn);
		ListView list = page.findViewById(R.id.listview_zhubo);
		View none = page.findViewById(R.id.news_none_result_layout_zhubo);
		// With no backend, the first load must end in the network toast and the empty layout.
		waitForToast("请检查网络是否连接正常");
		assertEquals(View.VISIBLE, none.getVisibility());
		// From here, requests go to a socket that accepts them and never answers.
		stall();
		buttons.performItemClick(null, 1, 1); // 衣物, whose page comes after the next one's
		// Waits until the held socket has taken that category's request, so the request is still
		// in flight when the category changes.
		waitFor(() -> !held.isEmpty());
		// Requests go to the backend again, while the earlier one stays unanswered.
		BackendStandIn.setReachable(true);
		buttons.performItemClick(null, 9, 9);
		waitFor(() -> requested("typeid=31698"));
		// A fixed half-second lets any late result arrive before the check that only the last
		// chosen category's six rows are shown.
		long settled = System.currentTimeMillis() + 500;
		waitFor(() -> System.currentTimeMillis() > settled);
		assertEquals(6, rows(list));
		assertEquals(View.GONE, none.getVisibility());

		buttons.performItemClick(null, 0, 0);
		waitFor(() -> rows(list) == 20);
		// A full first page leaves the footer offering more.
		assertEquals("更多", footer(list).getText().toString());

		buttons.performItemClick(null, 9, 9);
		waitFor(() -> rows(list) == 6);
		list.scrollListBy(-list.getHeight()); // up to the pull-down header
		waitFor(() -> list.getFirstVisiblePosition() == 0);
		pullDown(list);
		// Right after release the header shows the loading text; it must return to the idle
		// pull-down text once that load ends.
		assertEquals("加载中...", header(list));
		waitFor(() -> "下拉刷新".equals(header(list)));
	}

	@Test
	public void craftingSearchFindsByKeywordAndRefusesAnEmptyOne() {
		StartPage home = home();
		tap(home, "layout_2");
		SyntheticTableActivity table = next(SyntheticTableActivity.class);
		((ListView) table.findViewById(R.id.lift_btn)).performItemClick(null, 9, 9);
		tap(table, "searched");
		Intent intent = nextIntent();
		// The search page receives the selected category's typeid and the filter key from the
		// table page.
		assertEquals(31704, intent.getIntExtra("typeid", 0));
		assertEquals("typeid", intent.getStringExtra("type"));
		SearchPage search = Robolectric.buildActivity(SearchPage.class, intent).setup().get();
		tap(search, "btn_search");
		// An empty keyword is refused with a toast and no search.
		assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
		((EditText) search.findViewById(R.id.searched)).setText("剑");
		tap(search, "btn_search");
		// The results list may not exist until results arrive, so it is checked for null first.
		waitFor(() -> search.findViewById(R.id.listview_raiders) != null
				&& rows(search.findViewById(R.id.listview_raiders)) == 3);
		// The keyword must be sent URL-encoded as UTF-8 along with the category.
		assertTrue(requested("typeid=31704", "keyword=%E5%89%91"));
	}

	/**
	 * Returns the text of the last laid-out row drawn in the highlight colour, or null; rows that
	 * are not laid out are not checked.
	 */
	private static String highlighted(ListView buttons) {
		String name = null;
		for (int i = 0; i < buttons.getChildCount(); i++) {
			TextView row = (TextView) buttons.getChildAt(i);
			if (row.getCurrentTextColor() == Color.parseColor("#ff555453")) {
				name = row.getText().toString();
			}
		}
		return name;
	}

	/** Each page of the pager lists only the articles of its own category. */
	private void checkTabs(ViewPager pager, String... typeids) {
		// Fragment i is checked against typeids[i], after waiting until its view exists and its
		// list has rows.
		for (int i = 0; i < typeids.length; i++) {
			Fragment tab = ((FragmentPagerAdapter) pager.getAdapter()).getItem(i);
			waitFor(() -> tab.getView() != null && rows(tab.getView().findViewById(R.id.listview_raiders)) > 0);
			for (String aid : aids(tab.getView().findViewById(R.id.listview_raiders))) {
				assertTrue(aid + " in " + typeids[i], aid.startsWith(typeids[i]));
			}
		}
	}

	/**
	 * Walks every adapter position, header and footer included, and keeps only NewsRaiders items,
	 * so rows that are not articles drop out.
	 */
	private static List<String> aids(ListView list) {
		List<String> aids = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			Object item = list.getItemAtPosition(i);
			if (item instanceof NewsRaiders) {
				aids.add(((NewsRaiders) item).getAid());
			}
		}
		return aids;
	}
}
