/*
 * Splash screen that shows the app version, then leads to the main screen. Members go there at
 * once. Others see a splash ad in the ad layout when CommonHelper.showAd() allows, and move on
 * when the ad is dismissed or none can be loaded; without an ad the layout is hidden and
 * navigation is immediate. onCreate makes the window fullscreen with no title, and the back key is
 * swallowed so the splash cannot be left by it.
 */
package com.example.lupingshenqi.activities;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.lupingshenqi.R;
import com.example.lupingshenqi.activities.base.BaseActivity;
import com.example.lupingshenqi.ad.AdUtils;
import com.example.lupingshenqi.jpush.MemberUtils;
import com.example.lupingshenqi.utils.ActivityNavigator;
import com.example.lupingshenqi.utils.CommonHelper;
import com.qq.e.ads.splash.SplashADListener;

public class WelcomeActivity extends BaseActivity {
    private TextView versionText;

    @Override
    protected void initViews() {

        LinearLayout adLayout = (LinearLayout) findViewById(R.id.activity_welcome_ad);
        versionText = (TextView) findViewById(R.id.activity_welcome_version);
        // 设置版本
        versionText.setText("录屏神器" + "   " + CommonHelper.getVersionName(this));

        // Membership is checked first, so members never reach the ad code.
        if (MemberUtils.getIsMember()) {
            ActivityNavigator.returnToMain(this);
        } else {
            if (CommonHelper.showAd()) {
                adLayout.setVisibility(View.VISIBLE);
                // Only the dismissed and no-ad callbacks navigate; present, click and tick leave
                // the screen in place.
                AdUtils.addSplashAd(WelcomeActivity.this, adLayout, "YOUR_SPLASH_AD_POS_ID", new SplashADListener() {
                    @Override
                    public void onADDismissed() {
                        ActivityNavigator.returnToMain(WelcomeActivity.this);
                        Log.e("TAG", "onADDismissed : ");
                    }

                    @Override
                    public void onNoAD(int errorCode) {
                        Log.e("TAG", "onNoAD : " + errorCode);
                        ActivityNavigator.returnToMain(WelcomeActivity.this);
                    }

                    @Override
                    public void onADPresent() {
                        Log.e("TAG", "onADPresent : ");
                    }

                    @Override
                    public void onADClicked() {

                    }

                    @Override
                    public void onADTick(long millisUntilFinished) {
                    }


                });
            } else {
                adLayout.setVisibility(View.GONE);
                ActivityNavigator.returnToMain(this);
            }
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_welcome;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before any content is set, so both window calls come
        // before super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
    }

    // 屏蔽返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false without calling super keeps back from closing the splash; other keys get
        // the default handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public String setPagerName() {
        return "欢迎界面";
    }

}
