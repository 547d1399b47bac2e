package cn.lorvaria.survivalwarbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.BackendStandIn;
import start.StartApp;

/** Starts the backend stand-in for each test and walks the app as a user does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected ServerSocket hold;
	protected final List<Socket> held = new CopyOnWriteArrayList<Socket>();

	@Before
	public void startBackend() {
		BackendStandIn.start();
		BackendStandIn.setReachable(true);
		BackendStandIn.clearRequests();
	}

	/** The proxy back on the stand-in; held connections let go. */
	@After
	public void reachable() throws IOException {
		BackendStandIn.setReachable(true);
		if (hold != null) {
			hold.close();
		}
		for (Socket s : held) {
			s.close();
		}
	}

	/** From here on the app's requests go to a socket that takes them and never answers. */
	protected void stall() throws IOException {
		hold = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		new Thread(() -> {
			try {
				while (true) {
					held.add(hold.accept());
				}
			} catch (IOException closed) {
			}
		}).start();
		System.setProperty("http.proxyPort", String.valueOf(hold.getLocalPort()));
	}

	/** The app from its launcher to the home screen. */
	protected StartPage home() {
		Robolectric.buildActivity(TransitionActivity.class).setup();
		return next(StartPage.class);
	}

	/** Waits for the app to start an activity, checks its class and builds it from that intent. */
	protected <T extends Activity> T next(Class<T> cls) {
		Intent intent = nextIntent();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Waits for the next intent the app starts an activity with. */
	protected Intent nextIntent() {
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Clicks the shown view with that id name, or row N of the shown list for "id:N". */
	protected void tap(Activity activity, String what) {
		StartApp.tap(activity, what);
	}

	protected void waitFor(BooleanSupplier condition) {
		StartApp.waitFor(condition);
	}

	protected List<String> texts(Activity activity) {
		return StartApp.texts(activity);
	}

	protected void waitForText(Activity activity, String text) {
		waitFor(() -> texts(activity).contains(text));
	}

	protected void waitForToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The rows of the list's own adapter, headers and footers left out. */
	protected int rows(ListView list) {
		return list.getAdapter() == null ? 0 : list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The "load more" footer of a DropDownListView. */
	protected TextView footer(ListView list) {
		HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
		View footer = adapter.getView(adapter.getCount() - 1, null, list);
		assertNotNull(footer);
		return (TextView) footer;
	}

	/** The first line of a DropDownListView's pull-down header. */
	protected String header(ListView list) {
		View header = ((HeaderViewListAdapter) list.getAdapter()).getView(0, null, list);
		return ((TextView) ((ViewGroup) header).getChildAt(0)).getText().toString();
	}

	/** Drags the list down by 300 px and lets go, as a finger pulling to refresh. */
	protected void pullDown(ListView list) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 150, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 50, 310, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 50, 310, 0));
	}

	/** Whether a request the app sent contains all the parts. */
	protected boolean requested(String... parts) {
		for (String url : BackendStandIn.requests()) {
			boolean all = true;
			for (String part : parts) {
				all &= url.contains(part);
			}
			if (all) {
				return true;
			}
		}
		return false;
	}
}
