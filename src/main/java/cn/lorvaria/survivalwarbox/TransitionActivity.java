/*
 * Startup screen that asks MainApplication to load the start-page advertisement, then moves on to
 * StartPage whether the load succeeds or fails. jump is guarded by isgoing, so a StartPage launch
 * happens at most once, and onDestroy clears the flag so a callback arriving after destruction
 * starts nothing.
 */
package cn.lorvaria.survivalwarbox;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.lorvaria.survivalwarbox.util.WecInterface;

import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;

public class TransitionActivity extends Activity {
    /**
     * True until the first jump or until destruction.
     */
    private boolean isgoing = true;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transition);
        getImageAdForNet();
    }

    private void getImageAdForNet() {
        MainApplication.gApp.initAdvertisementStartPage(new WecInterface() {
            @Override
            public void success() {
                jump();
            }

            @Override
            public void failed() {
                jump();
            }
        });
    }

    private void jump() {
        if (isgoing) {
            isgoing = false;
            Intent intent = new Intent(TransitionActivity.this,
                    StartPage.class);
            // If StartPage is already in the task, CLEAR_TOP removes the activities above it;
            // finish then drops this screen from the back stack.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            overridePendingTransition(R.anim.show, R.anim.exit);
            finish();
        }
    }


    protected void onDestroy() {
        super.onDestroy();
        isgoing = false;
    }

    /**
     * Pauses and resumes analytics for this page in matching pairs with onResume.
     */
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("TransitionActivity");
        MobclickAgent.onPause(this);
        StatService.onPause(this);
    }

    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("TransitionActivity");
        MobclickAgent.onResume(this);
        StatService.onResume(this);
    }
}
