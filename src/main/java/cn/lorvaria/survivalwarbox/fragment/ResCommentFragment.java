/*
 * Shows the comment list for one article. onCreateView reads the article id aid from the
 * arguments, finds the list, progress bar and empty view, and asks the comment SDK to load the
 * topic for that id. loadSDk runs again on every onResume, so the first display triggers two
 * loads. Each successful load clears listData and rebuilds the adapter from the response. Only
 * top-level comments with no nested replies become rows, each a map of named fields passed to
 * AppCommentAdapter.
 */
package cn.lorvaria.survivalwarbox.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import cn.lorvaria.survivalwarbox.MainApplication;
import cn.lorvaria.survivalwarbox.R;
import cn.lorvaria.survivalwarbox.adapter.AppCommentAdapter;
import cn.lorvaria.survivalwarbox.util.MessageHandler;
import cn.lorvaria.survivalwarbox.util.NetAddress;
import cn.lorvaria.survivalwarbox.util.NetTool;
import com.android.volley.RequestQueue;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.ViewUtils;
import com.sohu.cyan.android.sdk.api.CyanSdk;
import com.sohu.cyan.android.sdk.entity.Comment;
import com.sohu.cyan.android.sdk.exception.CyanException;
import com.sohu.cyan.android.sdk.http.CyanRequestListener;
import com.sohu.cyan.android.sdk.http.response.TopicLoadResp;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * @ClassName: ResCommentFragment
 * @Description: 评论
 */
public class ResCommentFragment extends Fragment {
    private ListView listComment;
    private ProgressBar barComment;
    private View raidersView;
    private boolean next = false;
    private String aid;

    // 请求队列
    private RequestQueue mQueue;
    // 消息处理器
    private Handler messageHandler;
    // 畅言评论SDK
    private CyanSdk sdk;
    // 列表数据
    private final List<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();
    /**
     * create_time is passed straight to Date, so it is treated as milliseconds since the epoch and
     * formatted in the device's default locale and time zone.
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
    /**
     * Static, so every instance shares one value. It is 0 until a load succeeds and is overwritten
     * by the latest successful load.
     */
    public static long topicId;
    private View emptyView;

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ResManageFragmentPng");
        StatService.onPause(getActivity());
    }


    @Override
    public void onResume() {
        super.onResume();
        // Every resume fetches the topic again. On first display this load follows the one already
        // started in onCreateView.
        loadSDk();
        MobclickAgent.onPageStart("ResManageFragmentPng");
        StatService.onResume(getActivity());
    }


    /**
     * onCreateView()中{@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        raidersView = inflater.inflate(R.layout.comment_fragment_list, container, false);
        ViewUtils.inject(getActivity());
        messageHandler = new MessageHandler(Looper.getMainLooper());
        mQueue = MainApplication.queue;
        sdk = CyanSdk.getInstance(getActivity());
        // 获取aid 标示 在获取评论的时候是根据aid来获取评论的
        aid = getArguments().getString("aid");
        initView();
        loadSDk();

        return raidersView;
    }

    private void initView() {
        // 评论控件
        listComment = (ListView) raidersView.findViewById(R.id.app_comment_list);
        // 评论加载框
        barComment = (ProgressBar) raidersView.findViewById(R.id.loading_tishi);

        emptyView = raidersView.findViewById(R.id.emety);
    }

    /**
     * 主要的加载方法
     */
    public void loadSDk() {
        // 先判断网是否可用
        if (NetTool.isConnecting(getActivity().getApplicationContext())) {
            // The topic is requested by aid, with a source address built from the same aid. When
            // offline, no request is made and the list is simply shown as it is.
            sdk.loadTopic(aid, NetAddress.getComment(new String[][]{{"aid", aid}}), "", null, 50, 1, null, "", 1, 5,
                    new CyanRequestListener<TopicLoadResp>() {

                        @Override
                        public void onRequestSucceeded(TopicLoadResp response) {
                            // topicId is stored before the rows are built, so the adapter created
                            // below receives the new id.
                            topicId = response.topic_id;
                            barComment.setVisibility(View.GONE);
                            List<Comment> cs = response.comments;
                            // 没有评论也要有更好的显示

                            listData.clear();
                            // Clearing first means a repeat load replaces the rows instead of
                            // appending to them. A null comment list leaves listData empty, which
                            // the check below turns into the empty view.
                            if (cs != null) {
                                for (Comment comment : cs) {
                                    // getListItemData is called twice for each kept comment, and
                                    // the map from the second call is the one added. A null result
                                    // means the comment has nested replies, and it is skipped.
                                    if (getListItemData(comment) != null)
                                        listData.add(getListItemData(comment));
                                }
                            }

                            // listData is a final field and never null, so only the size check
                            // matters. With no rows, an adapter set by an earlier load is dropped.
                            if (listData == null || listData.size() == 0) {
                                listComment.setAdapter(null);
                                listComment.setEmptyView(emptyView);
                            } else {
                                // A new adapter is built on every non-empty load and receives the
                                // list, the ListView, aid and topicId.
                                AppCommentAdapter adapter = new AppCommentAdapter(getActivity(), listData, listComment, aid,
                                        topicId);
                                listComment.setAdapter(adapter);
                                listComment.setVisibility(View.VISIBLE);
                                barComment.setVisibility(View.GONE);
                            }

                        }

                        @Override
                        public void onRequestFailed(CyanException err) {
                            // On failure, rows from an earlier load stay in place and no empty
                            // view is set.
                            listComment.setVisibility(View.VISIBLE);
                            barComment.setVisibility(View.GONE);
                        }

                    });
        } else {
            listComment.setVisibility(View.VISIBLE);
            barComment.setVisibility(View.GONE);
        }

    }

    /**
     * 封装评论父项的数据 adapter可以设置数据
     *
     * @param comment
     * @return
     */
    private HashMap<String, Object> getListItemData(Comment comment) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        // A row is built only when the nested comments list is empty. For example, a comment with
        // one nested reply returns null and is left out.
        if (comment.comments.size() == 0) {
            map.put("usericon", comment.passport.img_url);
            // comment_id is stored under two keys, "id" and "commendid".
            map.put("id", comment.comment_id);
            map.put("nickname", comment.passport.nickname);
            map.put("score", comment.score);
            map.put("commendid", comment.comment_id);
            map.put("count", comment.support_count);
            map.put("time", sdf.format(new Date(comment.create_time)));
            map.put("content", comment.content);
            map.put("from", comment.ip_location);
            map.put("reply_count", comment.reply_count);
            return map;
        } else {
            return null;
        }

    }

}
