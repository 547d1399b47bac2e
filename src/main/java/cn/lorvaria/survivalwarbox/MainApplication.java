/*
 * Holds process-wide state that onCreate sets up once: a static reference to the Application, one
 * Volley request queue shared by every page, and an in-memory image cache.
 * initAdvertisementStartPage requests the start-page advert endpoint and only tells its callback
 * whether a response or an error came back; the body is not read. ImageCache first looks the URL
 * up in an LRU cache. On a miss it queues an ImageRequest on the shared queue, stores the decoded
 * bitmap, and shows it only if the view still carries that URL in its tag.
 */
package cn.lorvaria.survivalwarbox;

import android.app.Application;
import android.graphics.Bitmap;
import android.util.LruCache;
import android.widget.ImageView;

import cn.lorvaria.survivalwarbox.util.WecInterface;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONObject;

public class MainApplication extends Application {
	/**
	 * Set in onCreate, so it is null until the Application has been created.
	 */
	public static MainApplication gApp;
	/** 全局请求队列 */
	public static RequestQueue queue;
	/** 图片内存缓存 */
	public static ImageCache IMAGE_CACHE;

	@Override
	public void onCreate() {
		super.onCreate();
		gApp = this;
		// HurlStack makes Volley use HttpURLConnection. queue and IMAGE_CACHE stay null until this
		// method runs, and every page reaches them through these statics.
		queue = Volley.newRequestQueue(this, new HurlStack());
		IMAGE_CACHE = new ImageCache();
	}

	/**
	 * 启动页广告：有回应时 success()，出错时 failed()
	 */
	public void initAdvertisementStartPage(final WecInterface wecInterface) {
		String url = "http://api.example/index.php?m=Advertisement&a=startpage";
		queue.add(new JsonObjectRequest(Request.Method.GET, url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						wecInterface.success();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						wecInterface.failed();
					}
				}));
	}

	/**
	 * Loads images through Volley and keeps them in memory by URL.
	 */
	public static class ImageCache {
		/**
		 * The limit is counted in bytes because sizeOf returns each bitmap's byte count. For
		 * example, a 200×200 RGB_565 bitmap takes 80,000 bytes, so about 52 of them fit in
		 * 4,194,304 before the least recently used are evicted.
		 */
		private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount();
			}
		};

		public void get(final String url, final ImageView imageView) {
			// The tag records the last URL this view asked for; the response callback compares
			// against it before drawing.
			imageView.setTag(url);
			Bitmap bitmap = cache.get(url);
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
				return;
			}
			// Max width and height of 0 decode at full size, and RGB_565 uses 2 bytes per pixel.
			// The error listener is null, so a failed load leaves the view showing what it had.
			queue.add(new ImageRequest(url, new Response.Listener<Bitmap>() {
				@Override
				public void onResponse(Bitmap response) {
					cache.put(url, response);
					// A recycled row may show another picture by now.
					if (url.equals(imageView.getTag())) {
						imageView.setImageBitmap(response);
					}
				}
			}, 0, 0, ImageView.ScaleType.CENTER_CROP, Bitmap.Config.RGB_565, null));
		}
	}
}
