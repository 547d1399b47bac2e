/*
 * Drives 资源大全 (home tile layout_5) against BackendStandIn. open() sets the page field that every
 * helper reads, tab() switches tabs by clicking the TextView that carries the title, and the row
 * helpers find views in the list of the pager's current fragment. The tests cover paging and
 * search through the list footer, a stalled server, skin and texture downloads through
 * DownloadManager, cancelling while holdDownloads keeps the connection open, and a ResFragment
 * hosted in a bare FragmentActivity.
 */
package cn.lorvaria.survivalwarbox;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.lorvaria.survivalwarbox.adapter.ResManagerSkinAdapter;
import cn.lorvaria.survivalwarbox.data.DownloadInfo;
import cn.lorvaria.survivalwarbox.download.DownloadManager;
import cn.lorvaria.survivalwarbox.download.DownloadService;
import cn.lorvaria.survivalwarbox.fragment.ResFragment;
import cn.lorvaria.survivalwarbox.fragment.ResFragmentPng;
import cn.lorvaria.survivalwarbox.fragment.ResFragmentSkin;
import cn.lorvaria.survivalwarbox.view.NumberProgressBar;
import com.lidroid.xutils.http.HttpHandler;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.BackendStandIn;
import start.StartApp;

/** 资源大全: the texture and skin tabs, their downloads, and ResFragment. */
public class ResourcesTest extends AppTestBase {
	/**
	 * Package of the game that 打开 starts; the skin test registers a launcher activity under this
	 * name.
	 */
	static final String GAME = "com.candyrufusgames.survivalcraft";
	/**
	 * Set by open(); list(), row(), button() and manager() all go through it, so open() must run
	 * first.
	 */
	ResManagePage page;

	/** 资源大全 on the tab with that title, its first page loaded. */
	void open(String tab) {
		tap(home(), "layout_5");
		page = next(ResManagePage.class);
		tab(tab);
	}

	void tab(String tab) {
		for (View v : StartApp.views(page.getWindow().getDecorView())) {
			if (v instanceof TextView && tab.contentEquals(((TextView) v).getText())) {
				v.performClick();
			}
		}
		// Twelve rows means the first page arrived: the tab lists ask for pageSize=12, and
		// BackendStandIn returns at most that many items per page.
		waitFor(() -> rows(list()) == 12);
	}

	/** The resource list of the tab on screen. */
	ListView list() {
		return (ListView) fragment().getView().findViewById(R.id.listview_raiders);
	}

	Fragment fragment() {
		ViewPager p = (ViewPager) page.findViewById(R.id.pager);
		// The fragment comes from the app's FragmentPagerAdapter at the pager's current position;
		// list() needs it to already have a view.
		return ((FragmentPagerAdapter) p.getAdapter()).getItem(p.getCurrentItem());
	}

	View row(int n) {
		ListView l = list();
		// ListView children cover only what is on screen, so data row n is at adapter position n
		// plus the header count, minus the first visible position. For example, with one header
		// and no scrolling, row 0 is child 1. A row off screen gives null, hence the wait after
		// setSelection.
		return l.getChildAt(n + l.getHeaderViewsCount() - l.getFirstVisiblePosition());
	}

	String title(int n) {
		return ((TextView) row(n).findViewById(R.id.app_list_item_name_text1)).getText().toString();
	}

	Button button(int n) {
		return (Button) row(n).findViewById(R.id.download_btn_xiazai);
	}

	void waitForButton(int n, String text) {
		// The button is looked up again on each poll, as the row's views may be rebound while the
		// download runs.
		waitFor(() -> text.contentEquals(button(n).getText()));
	}

	DownloadManager manager() {
		return DownloadService.getDownloadManager(page);
	}

	@Test
	public void tabsListTheirResourcesAndPageOn() {
		open("材质");
		// The texture tab is typeid 35250 and the skin tab 35252, both requested with pageSize=12
		// from page 1.
		assertTrue(requested("m=Wodeshijie", "typeid=35250", "pageSize=12", "page=1"));
		assertTrue(texts(page).containsAll(Arrays.asList("材质", "皮肤")));
		assertEquals("像素复古", title(0));
		assertEquals("作者：红石小匠", ((TextView) row(0).findViewById(R.id.writer)).getText().toString());
		// Each litpic is an img.example URL that BackendStandIn answers with a 64x64 one-colour
		// PNG, so a non-null drawable shows the image request completed.
		waitFor(() -> ((ImageView) row(0).findViewById(R.id.app_list_item_ico_img)).getDrawable() != null);
		footer(list()).performClick();
		// 15 rows is page 1 plus page 2. BackendStandIn serves items from (page-1)*pageSize, so
		// page 2 starts at 12 and gives the last 3 of 15, with next false because 12+12 is not
		// below 15.
		waitFor(() -> rows(list()) == 15);
		assertTrue(requested("typeid=35250", "page=2"));
		tab("皮肤");
		assertEquals("骑士", title(0));
		assertTrue(requested("typeid=35252", "pageSize=12"));
	}

	@Test
	public void searchSendsTheKeywordWholeAndAWiderOnePagesOn() {
		open("材质");
		for (String[] tab : new String[][] { { "材质", "中国风", "材质包" }, { "皮肤", "宇航员", "皮肤" } }) {
			tab(tab[0]);
			search(tab[1]);
			// BackendStandIn keeps items whose title contains the keyword. A single match leaves
			// next false (0+12 is not below 1), which the footer shows as 已全部加载. The wider keyword
			// matches more than 12 and keeps 更多.
			waitFor(() -> rows(list()) == 1);
			assertEquals(tab[1], title(0));
			assertEquals("已全部加载", footer(list()).getText().toString());
			search(tab[2]);
			waitFor(() -> rows(list()) == 12);
			assertEquals("更多", footer(list()).getText().toString());
		}
	}

	void search(String keyword) {
		// The two tabs use different fragment classes, each with its own setParams for the
		// keyword.
		if (fragment() instanceof ResFragmentPng) {
			((ResFragmentPng) fragment()).setParams(keyword);
		} else {
			((ResFragmentSkin) fragment()).setParams(keyword);
		}
	}

	@Test
	public void aStalledServerEndsTheLoadAfterItsRetries() throws Exception {
		open("材质");
		stall();
		footer(list()).performClick();
		// The 40-second limit leaves room for the load's retries against the stalled server to run
		// out before 没有攻略 is toasted; afterwards the footer must offer 更多 again.
		StartApp.waitFor(() -> "没有攻略".equals(ShadowToast.getTextOfLatestToast()), 40000);
		assertEquals("更多", footer(list()).getText().toString());
	}

	@Test
	public void skinDownloadIsKeptAndOpensTheGame() throws Exception {
		open("皮肤");
		// Deleted first so the length check proves a download in this run; BackendStandIn's file
		// bodies are 20 to 60 KB, never empty.
		File file = new File(ResManagerSkinAdapter.downPath + "skin_01.SCSKIN");
		file.delete();
		button(0).performClick();
		waitForButton(0, "打开");
		assertTrue(file.length() > 0);
		assertEquals(100, ((NumberProgressBar) row(0).findViewById(R.id.progress_bar)).getProgress());
		// The record is read through a newly built DownloadManager rather than the service's, and
		// must hold SUCCESS and the saved path.
		DownloadInfo saved = new DownloadManager(page).getDownloadInfo("骑士皮肤");
		assertEquals(HttpHandler.State.SUCCESS, saved.getState());
		assertEquals(file.getPath(), saved.getFileSavePath());

		// With no launcher activity for GAME yet, 打开 shows a dialog. Once a MAIN/LAUNCHER filter
		// is registered for GAME's Main activity, the next tap must start it.
		button(0).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ComponentName game = new ComponentName(GAME, GAME + ".Main");
		shadowOf(page.getPackageManager()).addActivityIfNotPresent(game);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(page.getPackageManager()).addIntentFilterForActivity(game, launcher);
		button(0).performClick();
		assertEquals(game, nextIntent().getComponent());

		// After the file is deleted and the adapter redrawn, the row must go back to 下载 and the
		// stored record be dropped.
		file.delete();
		((BaseAdapter) ((HeaderViewListAdapter) list().getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
		waitForButton(0, "下载");
		assertNull(manager().getDownloadInfo("骑士皮肤"));
	}

	@Test
	public void cancelDuringADownloadRemovesIt() throws Exception {
		open("皮肤");
		// Downloads now go to holdDownloads' socket, which never finishes the body, so the row
		// stays at 取消 until it is cancelled.
		List<String> asked = holdDownloads();
		button(0).performClick();
		waitForButton(0, "取消");
		DownloadInfo info = manager().getDownloadInfo("骑士皮肤");
		DownloadManager.ManagerCallBack callBack = (DownloadManager.ManagerCallBack) info.getHandler().getRequestCallBack();
		// The handler's callback must carry, through a WeakReference user tag, the same object the
		// row holds as its tag.
		assertSame(row(0).getTag(), ((WeakReference<?>) callBack.getBaseCallBack().getUserTag()).get());
		assertTrue(row(0).findViewById(R.id.progress_bar).isShown());
		// 取消 must not wait on the stalled connection: if it does, this lets it go after 5 s and fails.
		Thread release = new Thread(() -> {
			try {
				Thread.sleep(5000);
				reachable();
			} catch (Exception interrupted) {
			}
		});
		release.start();
		button(0).performClick();
		// The release thread still being alive means the click returned within its 5-second sleep.
		assertTrue("取消 waited for the stalled connection", release.isAlive());
		// Interrupting ends the sleep early and the catch swallows it, so reachable() is not
		// called.
		release.interrupt();
		waitForButton(0, "下载");
		assertNull(manager().getDownloadInfo("骑士皮肤"));
		assertEquals(HttpHandler.State.CANCELLED, info.getHandler().getState());
		// The proxy receives the absolute URL in the request line, and a single entry shows the
		// download was not tried again.
		assertEquals("[GET http://files.example/skins/skin_01.png HTTP/1.1]", asked.toString());
	}

	/** From here on every request gets headers and 1 KB of a 1 MB body, then waits; downloads are listed. */
	List<String> holdDownloads() throws Exception {
		// Listens with a backlog of 5 on a free loopback port; hold and held are fields of
		// AppTestBase.
		hold = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		List<String> asked = new CopyOnWriteArrayList<String>();
		new Thread(() -> {
			try {
				while (true) {
					Socket s = hold.accept();
					// Keeping each socket in held leaves its connection open, so the client keeps
					// waiting for the rest of the body.
					held.add(s);
					// Only the request line is read; for a proxied request it carries the full
					// URL.
					String line = new BufferedReader(new InputStreamReader(s.getInputStream())).readLine();
					if (line != null && line.contains("files.example")) {
						asked.add(line);
					}
					OutputStream out = s.getOutputStream();
					// Content-Length claims 1,000,000 bytes while only 1,024 follow, so a download
					// gets a small fraction and then blocks.
					out.write("HTTP/1.1 200 OK\r\nContent-Length: 1000000\r\n\r\n".getBytes());
					out.write(new byte[1024]);
					out.flush();
				}
			} catch (Exception closed) {
			}
		}).start();
		System.setProperty("http.proxyPort", String.valueOf(hold.getLocalPort()));
		return asked;
	}

	@Test
	public void textureKeepsItsNameAndFailureToastsItsMessage() {
		open("材质");
		button(0).performClick();
		waitForButton(0, "打开");
		// A texture is saved as texture_01.zip, unlike a skin, which is saved with .SCSKIN.
		assertTrue(new File(ResManagerSkinAdapter.downPath + "texture_01.zip").length() > 0);

		tab("皮肤");
		list().setSelection(4);
		// setSelection scrolls row 4 toward view, but its child exists only after layout.
		waitFor(() -> row(4) != null);
		button(4).performClick();
		// Row 4's file is one that BackendStandIn answers with a 404 and the body Not Found. That
		// text must be toasted, the row must go back to 下载, and the record must stay with state
		// FAILURE.
		waitForToast("Not Found");
		waitForButton(4, "下载");
		assertEquals(HttpHandler.State.FAILURE, manager().getDownloadInfo("海盗皮肤").getState());
	}

	/** A ResFragment for typeid 35252 in a plain host, as nothing in the app opens one. */
	ResFragment hostResFragment(FragmentActivity host) {
		FrameLayout container = new FrameLayout(host);
		// The id 1 is what add(1, fragment) targets.
		container.setId(1);
		host.setContentView(container);
		ResFragment fragment = new ResFragment();
		Bundle args = new Bundle();
		args.putInt("typeid", 35252);
		fragment.setArguments(args);
		host.getSupportFragmentManager().beginTransaction().add(1, fragment).commit();
		waitFor(() -> fragment.getView() != null);
		return fragment;
	}

	@Test
	public void resFragmentListsItsTypeidAndOpensTheDetail() {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		ResFragment fragment = hostResFragment(host);
		// ResFragment pages by 10, against 12 for the tab fragments.
		waitFor(() -> rows((ListView) fragment.getView().findViewById(R.id.listview_raiders)) == 10);
		assertTrue(requested("api.example", "m=Wodeshijie", "typeid=35252", "pageSize=10"));
		tap(host, "id:1"); // row 0, after the pull-down header
		Intent detail = nextIntent();
		assertEquals(ResManagerDetailPagePng.class.getName(), detail.getComponent().getClassName());
		// 3525201 is 35252 * 100 + 1, BackendStandIn's aid for the first item of list 35252.
		assertEquals("3525201", detail.getStringExtra("aid"));
	}

	@Test
	public void resFragmentEndsEachLoadThatFails() {
		BackendStandIn.setReachable(false);
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		ListView list = hostResFragment(host).getView().findViewById(R.id.listview_raiders);
		// With the backend unreachable, the first load must toast 没有攻略 and hide the list's
		// spinner.
		waitForToast("没有攻略");
		assertEquals(View.GONE, host.findViewById(R.id.progress_list_raiders).getVisibility());
		BackendStandIn.setReachable(true);
		pullDown(list);
		waitFor(() -> rows(list) == 10);
		BackendStandIn.setReachable(false);
		// A failed load-more must give the footer back its 更多 text.
		footer(list).performClick();
		waitFor(() -> "更多".contentEquals(footer(list).getText()));
		pullDown(list);
		// A pull-down that fails shows 加载中... at first and must return to 下拉刷新.
		assertEquals("加载中...", header(list));
		waitFor(() -> "下拉刷新".equals(header(list)));
	}
}
