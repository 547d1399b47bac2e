package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.lorvaria.survivalwarbox.TransitionActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import standin.BackendStandIn;

/**
 * Starts the app as a user would: the backend stand-in, then TransitionActivity under Robolectric,
 * followed to each screen it opens. Prints each screen's texts and writes it to target/screen-N.png.
 * -Dtaps="layout_5 id:0 download_btn_xiazai" walks on: a view id name is clicked, id:N clicks row N
 * of the list on screen. -Dbackend=down starts with no backend reachable.
 * The static helpers also serve the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	private static Activity current;

	@Test
	public void run() throws Exception {
		BackendStandIn.start();
		BackendStandIn.setReachable(!"down".equals(System.getProperty("backend")));
		current = Robolectric.buildActivity(TransitionActivity.class).setup().get();
		settle();
		int n = 0;
		show(n);
		String taps = System.getProperty("taps", "");
		for (String tap : taps.trim().split("\\s+")) {
			if (tap.isEmpty()) {
				continue;
			}
			System.out.println("== tap " + tap);
			tap(current, tap);
			settle();
			show(++n);
		}
	}

	/** Clicks a view by id name, or row N of the list on screen for "id:N". */
	public static void tap(Activity activity, String tap) {
		View root = activity.getWindow().getDecorView();
		if (tap.startsWith("id:")) {
			int row = Integer.parseInt(tap.substring(3));
			AdapterView<?> list = null;
			for (View v : views(root)) {
				if (v instanceof AdapterView && v.isShown() && ((AdapterView<?>) v).getCount() > row) {
					list = (AdapterView<?>) v;
				}
			}
			list.performItemClick(list.getChildAt(row - list.getFirstVisiblePosition()), row,
					list.getItemIdAtPosition(row));
		} else {
			int id = activity.getResources().getIdentifier(tap, "id", activity.getPackageName());
			View target = null;
			for (View v : views(root)) {
				if (v.getId() == id && v.isShown()) {
					target = v;
					break;
				}
			}
			target.performClick();
		}
	}

	/** Runs the main looper, following started activities, until the screen stays the same. */
	public static void settle() throws InterruptedException {
		String last = "";
		long stableSince = System.currentTimeMillis();
		long end = stableSince + 8000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Activity next = followStarted();
			if (next != null) {
				current = next;
			}
			String now = String.join("|", texts(current));
			if (!now.equals(last)) {
				last = now;
				stableSince = System.currentTimeMillis();
			} else if (System.currentTimeMillis() - stableSince > 700) {
				return;
			}
			Thread.sleep(25);
		}
	}

	/** Builds the activity that the app last started, if any; an intent with no class is printed. */
	public static Activity followStarted() {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (intent == null) {
			return null;
		}
		ComponentName component = intent.getComponent();
		if (component == null) {
			System.out.println("== started " + intent);
			return null;
		}
		try {
			Class<? extends Activity> cls = Class.forName(component.getClassName()).asSubclass(Activity.class);
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Waits, running the main looper, until the condition holds (at most 10 s). */
	public static void waitFor(BooleanSupplier done) {
		waitFor(done, 10000);
	}

	public static void waitFor(BooleanSupplier done, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The texts of the shown TextViews (buttons and fields too), in layout order. */
	public static List<String> texts(Activity activity) {
		List<String> texts = new ArrayList<String>();
		for (View v : views(activity.getWindow().getDecorView())) {
			if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0) {
				texts.add(((TextView) v).getText().toString());
			}
		}
		return texts;
	}

	public static List<View> views(View root) {
		List<View> all = new ArrayList<View>();
		all.add(root);
		for (int i = 0; i < all.size(); i++) {
			if (all.get(i) instanceof ViewGroup) {
				ViewGroup group = (ViewGroup) all.get(i);
				for (int j = 0; j < group.getChildCount(); j++) {
					all.add(group.getChildAt(j));
				}
			}
		}
		return all;
	}

	private static void show(int n) throws Exception {
		System.out.println("== screen " + n + ": " + current.getClass().getSimpleName());
		for (String text : texts(current)) {
			System.out.println("   " + text);
		}
		View root = current.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screen-" + n + ".png");
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("   picture: " + file.getAbsolutePath());
	}
}
