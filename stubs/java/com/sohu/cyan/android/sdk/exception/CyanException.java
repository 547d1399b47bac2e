// Stand-in for the Changyan (Sohu Cyan) comment SDK: a failed comment request.
// Written for this project.
package com.sohu.cyan.android.sdk.exception;

public class CyanException extends Exception {

    public CyanException(String message) {
        super(message);
    }
}
