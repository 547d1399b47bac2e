/*
 * Tests a skin's detail page and the comment list under it. detail() reuses ResourcesTest to open
 * the skin list, sets the backend's reachability after that list has loaded, then clicks row n and
 * builds the detail activity the app starts. The tests check the resource's fields and its
 * comments, the empty view for a topic that has none, and that the list still shows, without its
 * spinner, when the device reports no network or the backend cannot be reached.
 */
package cn.lorvaria.survivalwarbox;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.BackendStandIn;

/** A resource row opens its detail page with its comments. */
public class CommentsTest extends AppTestBase {

	/** 资源大全 → 皮肤 → skin row n, the comment host reachable or not, → its detail page. */
	ResManagerDetailPagePng detail(int n, boolean reachable) {
		ResourcesTest resources = new ResourcesTest();
		resources.open("皮肤");
		// Switched only after the skin list has loaded, so only the detail page's requests are
		// affected.
		BackendStandIn.setReachable(reachable);
		ListView list = resources.list();
		// The laid-out child n is passed as the clicked view, so n must be a visible row.
		list.performItemClick(list.getChildAt(n), n, n);
		return next(ResManagerDetailPagePng.class);
	}

	@Test
	public void detailShowsTheResourceAndItsComments() {
		ResManagerDetailPagePng page = detail(0, true);
		assertEquals("骑士", ((TextView) page.findViewById(R.id.detail_title)).getText().toString());
		assertEquals("作者：矿洞阿飞", ((TextView) page.findViewById(R.id.detail_writer)).getText().toString());
		waitFor(() -> ((ImageView) page.findViewById(R.id.detail_pic)).getDrawable() != null);
		ListView comments = (ListView) page.findViewById(R.id.app_comment_list);
		// Waits until both comments are both in the adapter and laid out before the on-screen
		// texts are read.
		waitFor(() -> rows(comments) == 2 && comments.getChildCount() == 2);
		// Formats 1714550400000 ms in the default time zone as yyyy-MM-dd HH:mm, the form expected
		// on screen.
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(1714550400000L));
		assertTrue(texts(page).containsAll(Arrays.asList("挖矿小能手", time, "这个骑士皮肤太帅了，已经换上了！", "12", "荒野旅人")));
		assertFalse(texts(page).contains("红石新人"));
	}

	@Test
	public void topicWithoutCommentsShowsTheEmptyView() {
		ResManagerDetailPagePng page = detail(1, true);
		// With no comments, the empty view shows and the loading hint must be gone.
		waitFor(() -> page.findViewById(R.id.emety).isShown());
		assertFalse(page.findViewById(R.id.loading_tishi).isShown());
	}

	@Test
	public void noNetworkOrNoCommentHostStillShowsTheList() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so the real network state can be restored for the second case.
		NetworkInfo on = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		listWithoutSpinner(detail(0, true));
		// With no active network, no request may go to the comment host.
		assertFalse(requested("cyan.example"));
		shadowOf(cm).setActiveNetworkInfo(on);
		// Second case: the network is on, but the backend is unreachable after the skin list has
		// loaded.
		listWithoutSpinner(detail(0, false));
	}

	/**
	 * Whether or not any comments loaded, the spinner must go away and the comment list must stay
	 * shown.
	 */
	void listWithoutSpinner(ResManagerDetailPagePng page) {
		waitFor(() -> !page.findViewById(R.id.loading_tishi).isShown());
		assertTrue(page.findViewById(R.id.app_comment_list).isShown());
	}
}
