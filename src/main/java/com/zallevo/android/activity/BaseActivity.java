/*
 * Base activity that tracks network connectivity and shows guarded dialogs for its subclasses.
 * onCreate registers a NetworkUtil listener that keeps mIsConnected current and pops a
 * non-cancelable dialog when the connection drops, and onDestroy removes that listener. Two flags
 * stop each dialog from stacking, and only its OK button clears them. The fatal-error dialog
 * closes the app when OK is pressed. Subclasses must call super.onCreate first, because mContext
 * and the listener are set up there.
 */
package com.zallevo.android.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import com.zallevo.android.R;
import com.zallevo.android.util.NELog;
import com.zallevo.android.util.NetworkUtil;

public class BaseActivity extends AppCompatActivity {

    /**
     * 인터넷 연결 실패시 보여주는 Dialog 표시 여부
     */
    private boolean mDisconnectDialogShown;
    /**
     * 치명적인 오류 발생시 보여주는 Dialog 표시 여부
     */
    protected boolean mAlertDialogShown;

    /**
     * Holds the activity itself, assigned in onCreate; both dialog builders use it, so they cannot
     * be called before onCreate runs.
     */
    protected Context mContext;
    /**
     * 인터넷 연결 여부
     */
    protected boolean mIsConnected;
    /**
     * Network 상태를 체크한다.
     */
    private NetworkUtil mNetworkUtil;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mNetworkUtil = new NetworkUtil();
        mNetworkUtil.registerNetworkStateListener(this, new NetworkUtil.NetworkListener() {
            @Override
            public void onConnected() {
                // mIsConnected starts false and becomes true only in this callback, so subclasses
                // read false until the first connected report.
                BaseActivity.this.mIsConnected = true;
            }

            @Override
            public void onDisconnected() {
                BaseActivity.this.mIsConnected = false;
                //인터넷이 연결되지 않으면 Dialog 표시
                BaseActivity.this.showDisconnectDialog();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate and passes mContext, which is the same activity
        // registered there.
        mNetworkUtil.unregisterNetworkStateListener(mContext);
    }

    /**
     * 네트워크에 연결되지 않을때 Dialog를 표시한다.
     */
    protected void showDisconnectDialog() {
        try {
            // The dialog is not cancelable, so only OK clears this flag; repeated disconnect
            // callbacks while it is open show nothing new.
            if (!mDisconnectDialogShown) {
                new AlertDialog.Builder(mContext)
                        .setTitle(R.string.dialog_internet_title)
                        .setMessage(R.string.dialog_internet_lost_message)
                        .setCancelable(false)
                        .setPositiveButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                BaseActivity.this.mDisconnectDialogShown = false;
                            }
                        }).show();
                // Set after show(); if building or showing throws, the flag stays false and the
                // catch only logs, so the next call tries again.
                mDisconnectDialogShown = true;
            }
        } catch (Exception ex) {
            NELog.e("Error", "showDisconnectDialog", ex);
        }
    }

    /**
     * 치명적인 오류가 발생했을 경우 Dialog 출력
     */
    protected void showWebViewAlert() {
        try {
            if (!mAlertDialogShown) {
                new AlertDialog.Builder(mContext)
                        .setTitle(R.string.dialog_web_view_alert_title)
                        .setMessage(R.string.dialog_web_view_alert_message)
                        .setCancelable(false)
                        .setPositiveButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The flag is cleared before closing, although the activity is
                                // finishing anyway.
                                BaseActivity.this.mAlertDialogShown = false;
                                BaseActivity.this.closeApp();
                            }
                        }).show();
                mAlertDialogShown = true;
            }
        } catch (Exception ex) {
            NELog.e("Error", "showWebViewAlert", ex);
        }
    }

    /**
     * 앱을 닫는다.
     */
    private void closeApp(){
        // Uses the widest finish the platform offers: from API 21 the task is also removed from
        // recents, on API 16 to 20 all activities of this affinity finish, and older devices
        // finish only this activity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            finishAndRemoveTask();
        } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            finishAffinity();
        } else {
            finish();
        }
    }
}
