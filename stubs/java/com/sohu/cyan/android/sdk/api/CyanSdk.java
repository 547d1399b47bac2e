// Stand-in for the Changyan (Sohu Cyan) comment SDK: loads a topic's comments from the comment
// host over HTTP. Written for this project.
package com.sohu.cyan.android.sdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sohu.cyan.android.sdk.entity.Comment;
import com.sohu.cyan.android.sdk.entity.Passport;
import com.sohu.cyan.android.sdk.exception.CyanException;
import com.sohu.cyan.android.sdk.http.CyanRequestListener;
import com.sohu.cyan.android.sdk.http.response.TopicLoadResp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * The Changyan SDK needs a register call with app credentials before its requests work; this stub
 * needs none, and the context passed to getInstance is never used.
 */
public class CyanSdk {

    private static final String TOPIC_LOAD = "http://cyan.example/api/topic/load";

    private static CyanSdk instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private CyanSdk() {
    }

    public static synchronized CyanSdk getInstance(Context context) {
        if (instance == null) {
            instance = new CyanSdk();
        }
        return instance;
    }

    /**
     * Fetches the topic on a worker thread and answers on the main thread. Only topicSourceId,
     * topicUrl and pageSize are sent; the other arguments are accepted and ignored.
     */
    public void loadTopic(final String topicSourceId, final String topicUrl, String topicTitle,
            String topicCategoryId, final int pageSize, int topSize, String orderBy, String style,
            int depth, int subSize, final CyanRequestListener<TopicLoadResp> listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final TopicLoadResp resp = parse(get(TOPIC_LOAD + "?topic_source_id=" + encode(topicSourceId)
                            + "&topic_url=" + encode(topicUrl) + "&page_size=" + pageSize));
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onRequestSucceeded(resp);
                        }
                    });
                } catch (IOException e) {
                    fail(listener, e.getMessage() != null ? e.getMessage() : e.toString());
                } catch (JSONException e) {
                    fail(listener, e.getMessage());
                }
            }
        }, "cyan-loadTopic").start();
    }

    private void fail(final CyanRequestListener<TopicLoadResp> listener, String msg) {
        final CyanException error = new CyanException(msg);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onRequestFailed(error);
            }
        });
    }

    private static String encode(String value) throws IOException {
        return URLEncoder.encode(value != null ? value : "", "UTF-8");
    }

    private static String get(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code);
            }
            InputStream in = conn.getInputStream();
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                return new String(out.toByteArray(), "UTF-8");
            } finally {
                in.close();
            }
        } finally {
            conn.disconnect();
        }
    }

    private static TopicLoadResp parse(String body) throws JSONException {
        JSONObject json = new JSONObject(body);
        TopicLoadResp resp = new TopicLoadResp();
        resp.topic_id = json.getLong("topic_id");
        resp.comments = comments(json.optJSONArray("comments"));
        return resp;
    }

    private static List<Comment> comments(JSONArray array) throws JSONException {
        List<Comment> result = new ArrayList<Comment>();
        if (array == null) {
            return result;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            Comment c = new Comment();
            c.comment_id = o.optLong("comment_id");
            c.content = string(o, "content");
            c.create_time = o.optLong("create_time");
            c.support_count = o.optInt("support_count");
            c.score = o.optInt("score");
            c.ip_location = string(o, "ip_location");
            c.reply_count = o.optInt("reply_count");
            c.passport = new Passport();
            JSONObject p = o.optJSONObject("passport");
            if (p != null) {
                c.passport.nickname = string(p, "nickname");
                c.passport.img_url = string(p, "img_url");
            }
            c.comments = comments(o.optJSONArray("comments"));
            result.add(c);
        }
        return result;
    }

    private static String string(JSONObject o, String key) {
        return o.isNull(key) ? null : o.optString(key);
    }
}
