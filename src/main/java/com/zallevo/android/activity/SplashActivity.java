/*
 * Shows a splash page, then waits 2.5 s and opens MainActivity once BaseActivity reports a
 * connection. While offline it checks again every second. Polling stops in onStop and resumes one
 * second after onRestart.
 */
package com.zallevo.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.WebView;

import com.zallevo.android.R;
import com.zallevo.android.util.Constant;

public class SplashActivity extends BaseActivity {

    /**
     * 지연 실행 Handler.
     */
    private Handler mHandler;
    /**
     * 연결되면 MainActivity로 이동하고, 아니면 다시 대기한다.
     */
    private Runnable mRunnable;
    /**
     * WebView
     */
    private WebView wvContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        wvContent = findViewById(R.id.wvContent);
        wvContent.loadUrl(Constant.SPLASH_URL);

        mHandler = new Handler();
        mRunnable = new Runnable() {
            @Override
            public void run() {
                // mIsConnected is kept current by the listener that BaseActivity registers.
                if (SplashActivity.this.mIsConnected) {
                    Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    SplashActivity.this.startActivity(intent);
                    // Finishing removes the splash from the back stack, so back from MainActivity
                    // does not return here.
                    SplashActivity.this.finish();
                } else {
                    // While offline, the runnable reschedules itself every second until it is
                    // connected or onStop removes it.
                    mHandler.postDelayed(mRunnable, 1000);
                }
            }
        };
        mHandler.postDelayed(mRunnable, 2500);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        mHandler.postDelayed(mRunnable, 1000);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Removes any pending run, so MainActivity is not started while this activity is in the
        // background.
        mHandler.removeCallbacks(mRunnable);
    }
}
