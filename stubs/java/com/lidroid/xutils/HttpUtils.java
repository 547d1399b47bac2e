// Stand-in for the xUtils library: file downloads over HttpURLConnection. Written for this project.
package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

public class HttpUtils {

    public HttpUtils() {
    }

    /** Starts the download on its own thread; the handler is WAITING until the thread runs. */
    public HttpHandler<File> download(String url, String target, boolean autoResume,
            boolean autoRename, RequestCallBack<File> callBack) {
        return new HttpHandler<File>(url, target, autoResume, autoRename, callBack);
    }
}
