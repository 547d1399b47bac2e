// Stand-in for the Changyan (Sohu Cyan) comment SDK: one comment and its replies (comments is
// never null). Written for this project.
package com.sohu.cyan.android.sdk.entity;

import java.util.ArrayList;
import java.util.List;

public class Comment {

    public long comment_id;
    public String content;
    /** Milliseconds since the epoch. */
    public long create_time;
    public int support_count;
    public int score;
    public String ip_location;
    public int reply_count;
    public Passport passport;
    public List<Comment> comments = new ArrayList<Comment>();
}
