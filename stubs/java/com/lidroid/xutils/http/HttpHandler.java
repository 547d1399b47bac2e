// Stand-in for the xUtils library: one running download (made by HttpUtils.download), its state
// and its callback. Written for this project.
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpHandler<T> {

    public enum State {
        WAITING, STARTED, LOADING, FAILURE, CANCELLED, SUCCESS
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final RequestCallBack<T> callBack;
    private State state = State.WAITING;
    private boolean cancelled;

    /** Made by HttpUtils.download: downloads url into target on a new thread. */
    public HttpHandler(final String url, final String target, final boolean autoResume,
            final boolean autoRename, RequestCallBack<T> callBack) {
        this.callBack = callBack;
        // Each download gets a new thread of its own, with no limit on how many run at once;
        // xUtils runs them on a shared, bounded thread pool.
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(url, target, autoResume, autoRename);
            }
        }, "xUtils-download").start();
    }

    public synchronized State getState() {
        return state;
    }

    public RequestCallBack<T> getRequestCallBack() {
        return callBack;
    }

    public synchronized boolean isCancelled() {
        return cancelled;
    }

    /**
     * Stops a download that has not ended: state CANCELLED at once, onCancelled on the main thread.
     * The connection is closed on the download's own thread: disconnect() here would wait for a
     * read in progress, and so hang the caller on a stalled download.
     */
    public void cancel() {
        synchronized (this) {
            if (cancelled || state == State.SUCCESS || state == State.FAILURE) {
                return;
            }
            cancelled = true;
            state = State.CANCELLED;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callBack.onCancelled();
                }
            });
        }
    }

    /** Changes the state and posts the callback, unless the download was cancelled. */
    private synchronized boolean move(State next, Runnable event) {
        if (cancelled) {
            return false;
        }
        state = next;
        mainHandler.post(event);
        return true;
    }

    private void loading(final long total, final long current) {
        move(State.LOADING, new Runnable() {
            @Override
            public void run() {
                callBack.onLoading(total, current, false);
            }
        });
    }

    private void fail(int code, final String msg) {
        final HttpException error = new HttpException(code, msg);
        move(State.FAILURE, new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(error, msg);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void download(String url, String target, boolean autoResume, boolean autoRename) {
        boolean started = move(State.STARTED, new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
        if (!started) {
            return;
        }
        File file = new File(target);
        int code = 0;
        HttpURLConnection conn = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            if (isCancelled()) {
                return;
            }
            long existing = autoResume && file.exists() ? file.length() : 0;
            if (existing > 0) {
                conn.setRequestProperty("Range", "bytes=" + existing + "-");
            }
            code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                String reason = conn.getResponseMessage();
                fail(code, reason != null ? reason : "HTTP " + code);
                return;
            }
            boolean append = existing > 0 && code == HttpURLConnection.HTTP_PARTIAL;
            long current = append ? existing : 0;
            long length = conn.getContentLengthLong();
            long total = length < 0 ? -1 : current + length;
            File parent = file.getAbsoluteFile().getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            in = conn.getInputStream();
            out = new FileOutputStream(file, append);
            byte[] buffer = new byte[8192];
            long lastPost = Long.MIN_VALUE / 2;
            int n;
            while ((n = in.read(buffer)) != -1) {
                if (isCancelled()) {
                    return;
                }
                out.write(buffer, 0, n);
                current += n;
                long now = System.currentTimeMillis();
                // Progress is posted at most once every 100 ms, a fixed interval, while xUtils
                // uses the rate set on the callback.
                if (now - lastPost >= 100) {
                    lastPost = now;
                    loading(total, current);
                }
            }
            out.close();
            out = null;
            loading(total, current);
            File result = file;
            String name = autoRename ? fileName(conn.getHeaderField("Content-Disposition")) : null;
            if (name != null) {
                File renamed = new File(file.getAbsoluteFile().getParentFile(), name);
                if (!renamed.equals(file.getAbsoluteFile()) && file.renameTo(renamed)) {
                    result = renamed;
                }
            }
            final ResponseInfo<T> info = new ResponseInfo<T>((T) result);
            move(State.SUCCESS, new Runnable() {
                @Override
                public void run() {
                    callBack.onSuccess(info);
                }
            });
        } catch (IOException e) {
            fail(code, e.getMessage() != null ? e.getMessage() : e.toString());
        } finally {
            close(in);
            close(out);
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** The file name of a Content-Disposition header (filename=...), or null. */
    private static String fileName(String disposition) {
        if (disposition == null) {
            return null;
        }
        int start = disposition.toLowerCase().indexOf("filename=");
        if (start < 0) {
            return null;
        }
        String name = disposition.substring(start + "filename=".length());
        int end = name.indexOf(';');
        if (end >= 0) {
            name = name.substring(0, end);
        }
        name = new File(name.trim().replace("\"", "")).getName();
        return name.length() > 0 ? name : null;
    }

    private static void close(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
