// Stand-in for the Changyan (Sohu Cyan) comment SDK: the author of a comment.
// Written for this project.
package com.sohu.cyan.android.sdk.entity;

public class Passport {

    public String nickname;
    public String img_url;
}
