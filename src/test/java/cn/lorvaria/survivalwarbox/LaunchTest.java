/*
 * Launches the app through home() and checks it against BackendStandIn: the splash's ad request,
 * the nine home tile labels, reaching home with no backend, and how tile 8 and tile 9's label
 * follow the UMENG_CHANNEL value that channel() writes before launch.
 */
package cn.lorvaria.survivalwarbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import standin.BackendStandIn;

/** The splash hands over to the home screen; MainFragment's channel branches. */
public class LaunchTest extends AppTestBase {

	@Test
	public void adAnswerLeadsToHomeWithNineTiles() {
		StartPage home = home();
		assertTrue(requested("api.example", "m=Advertisement&a=startpage"));
		assertTrue(texts(home).containsAll(Arrays.asList("生物图鉴", "合成表", "攻略讲解", "房屋制作",
				"资源大全", "新手攻略", "视频讲解", "视频解说", "电路玩法")));
	}

	@Test
	public void noBackendStillLeadsToHome() {
		// setReachable(false) points http.proxyPort at a closed loopback port, so no request
		// reaches BackendStandIn and none is recorded.
		BackendStandIn.setReachable(false);
		home();
		assertTrue(BackendStandIn.requests().isEmpty());
	}

	@Test
	public void defaultChannelTileEightOpensVideos() {
		StartPage home = home();
		tap(home, "layout_8");
		next(VideoActivity.class);
	}

	@Test
	public void lenovoChannelRecommendsGamesInTileNine() {
		channel("lenovo");
		StartPage home = home();
		assertEquals("游戏推荐", ((TextView) home.findViewById(R.id.tv_9)).getText().toString());
		tap(home, "layout_8");
		next(PhoneassistCollection.class);
	}

	@Test
	public void jifengChannelOpensTheWebPage() {
		channel("jifeng");
		StartPage home = home();
		assertEquals("游戏推荐", ((TextView) home.findViewById(R.id.tv_9)).getText().toString());
		tap(home, "layout_8");
		Intent intent = nextIntent();
		assertEquals(GGWebActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("游戏推荐", intent.getStringExtra("webtitle"));
		assertEquals("http://h5game.gfan.com/html.php?gid=7", intent.getStringExtra("weburl"));
	}

	/** The manifest's UMENG_CHANNEL as a -Dchannel build would set it. */
	static void channel(String name) {
		// Edits the installed package's metadata in place through Robolectric's shadow package
		// manager; the tests call this before home() so the screens they launch see the channel.
		PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
		info.applicationInfo.metaData.putString("UMENG_CHANNEL", name);
	}
}
