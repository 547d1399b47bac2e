// Stand-in for the Baidu Mobile Stat analytics SDK: every call does nothing. Written for this project.
package com.baidu.mobstat;

import android.content.Context;

public class StatService {

    private StatService() {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
