// Stand-in for the xUtils library: the result handed to RequestCallBack.onSuccess.
// Written for this project.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
