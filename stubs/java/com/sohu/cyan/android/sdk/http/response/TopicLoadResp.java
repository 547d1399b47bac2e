// Stand-in for the Changyan (Sohu Cyan) comment SDK: a topic and its comments, as loadTopic
// returns them. Written for this project.
package com.sohu.cyan.android.sdk.http.response;

import com.sohu.cyan.android.sdk.entity.Comment;

import java.util.List;

public class TopicLoadResp {

    public long topic_id;
    public List<Comment> comments;
}
