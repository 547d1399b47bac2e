// Stand-in for the Changyan (Sohu Cyan) comment SDK: the answer of a request, on the main thread.
// Written for this project.
package com.sohu.cyan.android.sdk.http;

import com.sohu.cyan.android.sdk.exception.CyanException;

public interface CyanRequestListener<T> {

    void onRequestSucceeded(T response);

    void onRequestFailed(CyanException e);
}
