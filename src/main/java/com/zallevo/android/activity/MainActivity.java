/*
 * Hosts the app's web content in one WebView while a second WebView shows a splash page on top of
 * it during each load. The page is chosen in onResume and onTokenReceived in this order: a push
 * path from the notification extras, then a deep link, then the base page, which is loaded only
 * until it has loaded once. The FCM token, when present, is appended as a query. Receivers for
 * local token-refresh and push broadcasts are registered in onStart and removed in onStop, so they
 * act only while the activity is visible. Once the fatal alert is showing, all of this is skipped.
 */
package com.zallevo.android.activity;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.iid.FirebaseInstanceId;
import com.zallevo.android.R;
import com.zallevo.android.service.ZalleVoFirebaseInstanceIDService;
import com.zallevo.android.service.ZalleVoFirebaseMessagingService;
import com.zallevo.android.util.Constant;
import com.zallevo.android.util.NELog;
import com.zallevo.android.util.NotificationUtil;

public class MainActivity extends BaseActivity {

    public static final String ACTIVITY_TAG = "NE.Activity";
    public static final String GCM_TAG = "NE.GCM";
    public static final String PUSH_PATH = "NE.DATA.PUSH.PATH";

    /**
     * Request code passed to the Play Services error dialog.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * FCM 토큰 갱신완료 Broadcast를 수신한다.
     */
    private BroadcastReceiver mTokenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Other actions are ignored; a missing token extra arrives as null, and loadUrl then
            // adds no query.
            if (ZalleVoFirebaseInstanceIDService.ON_TOKEN_REFRESHED.equals(intent.getAction())) {
                String token = intent.getStringExtra(ZalleVoFirebaseInstanceIDService.EXTRA_TOKEN);
                MainActivity.this.onTokenReceived(token);
            }
        }
    };

    /**
     * Push Message 수신 Broadcast를 수신한다.
     */
    private BroadcastReceiver mPushReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ZalleVoFirebaseMessagingService.ON_MESSAGE_RECEIVED.equals(intent.getAction())) {
                String title = intent.getStringExtra(ZalleVoFirebaseMessagingService.EXTRA_TITLE);
                String body = intent.getStringExtra(ZalleVoFirebaseMessagingService.EXTRA_MSG);
                String path = intent.getStringExtra(ZalleVoFirebaseMessagingService.EXTRA_PATH);
                // Any extra may be null; onMessageReceived falls back to the app name for an empty
                // title and shows OK only for an empty path.
                MainActivity.this.onMessageReceived(title, body, path);
            }
        }
    };

    /**
     * Push 수신시 표시하는 Dialog
     */
    private AlertDialog mPushDialog;

    /**
     * Web view
     */
    private WebView wvContent;

    /**
     * DeepLink Url
     */
    private String mDeepLinkUrl;

    /**
     * Loading 화면 Web view
     */
    private WebView wvLoading;
    /**
     * Web view load 여부
     */
    private boolean mBaseUrlLoaded;
    /**
     * Notification 사용 여부
     */
    private boolean isNotificationOn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A failure anywhere in setup shows the fatal alert, and its flag then makes onResume,
        // onTokenReceived and onMessageReceived do nothing.
        try {
            setContentView(R.layout.activity_main);
            wvContent = findViewById(R.id.wvContent);
            wvLoading = findViewById(R.id.wvLoading);

            //스플래쉬 화면 표시
            wvLoading.loadUrl(Constant.SPLASH_URL);
            // Keeps navigation inside wvContent except for links that handleUri sends to an
            // external app.
            wvContent.setWebViewClient(new WebViewClient() {
                @SuppressWarnings("deprecation")
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // This string overload serves devices before API 24, and the request overload
                    // below serves API 24 and later; both go through handleUri.
                    return handleUri(url);
                }

                @TargetApi(Build.VERSION_CODES.N)
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    return handleUri(request.getUrl().toString());
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    // True only when the finished URL contains device=android while connected, so
                    // onTokenReceived keeps reloading the base page until such a load completes
                    // online.
                    MainActivity.this.mBaseUrlLoaded = url.contains("device=android") && MainActivity.this.mIsConnected;
                    MainActivity.this.setViewVisibility(wvLoading, View.GONE);
                    // INVISIBLE hides the content while offline but keeps its layout space.
                    MainActivity.this.setViewVisibility(wvContent, mIsConnected ? View.VISIBLE : View.INVISIBLE);
                    if (!mIsConnected) {
                        MainActivity.this.showDisconnectDialog();
                    } else {
                        //연결된 상태로 load 된 DeepLink, PushPath 페이지는 다시 load 하지 않는다.
                        MainActivity.this.mDeepLinkUrl = null;
                        // Clearing the extra makes getPushPath return null on later resumes, so
                        // the push page is not reloaded; a page that finished offline keeps both
                        // values so they are retried.
                        getIntent().removeExtra(ZalleVoFirebaseMessagingService.DATA_PATH);
                    }
                }
            });
            wvContent.getSettings().setJavaScriptEnabled(true);

            // Parsed in onCreate, before the first onResume, so onTokenReceived can already prefer
            // the deep link.
            parseDeepLink();
            checkPlayServices();
        } catch (Exception ex) {
            NELog.e(ACTIVITY_TAG, "onCreate", ex);
            showWebViewAlert();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered in onStart and removed in onStop, so broadcasts sent while the activity is
        // stopped are not received.
        LocalBroadcastManager.getInstance(this).registerReceiver(mTokenReceiver,
                new IntentFilter(ZalleVoFirebaseInstanceIDService.ON_TOKEN_REFRESHED));

        LocalBroadcastManager.getInstance(this).registerReceiver(mPushReceiver,
                new IntentFilter(ZalleVoFirebaseMessagingService.ON_MESSAGE_RECEIVED));
    }


    @Override
    public void onResume() {
        super.onResume();

        //In background mode is false
        NotificationUtil.setIsInBackground(false);

        // While the fatal alert is shown, nothing else is loaded or checked.
        if (!mAlertDialogShown) {
            NELog.i(GCM_TAG, getLocalClassName() + ": onResume");
            checkPlayServices();

            isNotificationOn = NotificationUtil.isNotificationEnabled();
            NELog.i(ACTIVITY_TAG, "isNotificationOn = " + isNotificationOn);

            // The token may still be null; in that case nothing is loaded here and mTokenReceiver
            // triggers the load when a token arrives.
            String token = FirebaseInstanceId.getInstance().getToken();
            NELog.i(GCM_TAG, "token = " + token);

            String pushPath = getPushPath();
            // The push path wins over the token: it loads with a null token, so no query is added
            // and the deep link is left for later.
            if (!TextUtils.isEmpty(pushPath)) {
                //pushPath 페이지로 이동한다.
                loadUrl("https://v1-app.appsite.example/"+pushPath, null);
            } else if (!TextUtils.isEmpty(token)) {
                onTokenReceived(token);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        //In background mode is true
        NotificationUtil.setIsInBackground(true);
    }

    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mTokenReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mPushReceiver);
    }

    /**
     * Notification 탭시 전달된 PushPath 를 반환한다.
     *
     * @return PushPath
     */
    private String getPushPath() {
        String path = null;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The extra must be a String, or this cast throws.
            path = (String) extras.get(ZalleVoFirebaseMessagingService.DATA_PATH);
        }
        return path;
    }

    /**
     * Google Play 서비스가 가능한 환경인지 체크하고 불가능 할 경우 사용자에게 알린다.
     *
     * @return Google Play 서비스 사용가능 여부
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this);
        boolean isAvailable = true;
        // Any result other than SUCCESS counts as unavailable: resolvable errors get the Play
        // Services dialog and the rest get a toast.
        if (result != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(result)) {
                googleAPI.getErrorDialog(this, result, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Toast.makeText(this, "This device is not supported push notification.", Toast.LENGTH_LONG).show();
                NELog.v(GCM_TAG, "This device is not supported GCM.");
            }
            isAvailable = false;
        }
        return isAvailable;
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the WebView history and finishes the activity only when there is none
        // left; returning true consumes the key.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    // Back button
                    if (wvContent.canGoBack()) {
                        wvContent.goBack();
                    } else {
                        finish();
                    }

                    return true;
            }

        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * url에 browser=true가 있으면 외부 Browser로 연다.
     *
     * @param url browser가 load 해야 할 url.
     * @return browser가 load 하면 true, webView가 load 하면 false.
     */
    private boolean handleUri(String url) {

        boolean handled = false;

        // indexOf > 0 matches only when the text appears after the first character, for example in
        // "page?browser=true". The URL then opens through ACTION_VIEW, and true tells the WebView
        // not to load it.
        if (url != null && url.indexOf("browser=true") > 0) {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(url));
            mContext.startActivity(intent);
            handled = true;
        } else if (url.startsWith(Constant.NATIVE_CALLBACK_SCHEME)) {
            NELog.i(GCM_TAG, "Auth Token received");
        }
        return handled;
    }

    /**
     * View의 visibility를 설정한다.
     *
     * @param view View.
     * @param visibility visibility.
     */
    private void setViewVisibility(View view, int visibility) {
        view.setVisibility(visibility);
    }

    /**
     * Scheme으로 시작하고 host주소를 갖는 url(deep link)을 parsing 한다.
     */
    private void parseDeepLink(){
        // Reset first, so an intent without a matching deep link leaves no earlier value behind.
        mDeepLinkUrl = null;
        Uri deepUri = getIntent().getData();
        if (deepUri != null && Constant.DEEP_LINK_SCHEME.equals(deepUri.getScheme())) {
            // Host and path are joined, and query and fragment are dropped; for example, host shop
            // with path /item/5 gives "shop/item/5", which is later appended to the base address.
            mDeepLinkUrl = deepUri.getHost() + deepUri.getPath();
        }
    }

    /**
     * FCM 토큰 갱신 받았을 경우 호출 된다.
     *
     * @param token 새롭게 갱신된 Firebase Cloud Message Token
     */
    private void onTokenReceived(String token) {
        // A deep link is loaded on every token delivery until a connected page load clears it; the
        // base page is loaded only while mBaseUrlLoaded is false.
        if (!mAlertDialogShown) {
            //DeepLink 주소를 수신 받았을 경우 DeepLink 주소로 이동한다.
            if(mDeepLinkUrl != null) {
                loadUrl("https://v1-app.appsite.example/"+mDeepLinkUrl, token);
            } else if (!mBaseUrlLoaded) {
                //홈페이지를 Loading 하지 않았을 경우, 홈페이지를 load 한다.
                loadUrl("https://v1-app.appsite.example/", token);
            }
        }
    }

    /**
     * Firebase Message를 수신 받았을 경우 호출 된다.
     *
     * @param title Title.
     * @param msg Message.
     * @param path Push시 이동해야 할 웹페이지 경로.
     */
    private void onMessageReceived(String title, String msg, final String path) {
        if (!mAlertDialogShown) {
            // Only one push dialog exists at a time; an older one is dismissed before the new one
            // is built.
            if (mPushDialog != null) {
                mPushDialog.dismiss();
                mPushDialog = null;
            }

            AlertDialog.Builder popup = new AlertDialog.Builder(this);
            popup.setIcon(R.mipmap.app_icon);
            popup.setTitle(TextUtils.isEmpty(title) ? getString(R.string.app_name) : title);
            popup.setMessage(msg);
            //Push시 이동경로가 없을 경우 확인 버튼만 표시
            if (TextUtils.isEmpty(path)) {
                popup.setCancelable(false);
                popup.setPositiveButton(R.string.dialog_button_ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                MainActivity.this.mPushDialog = null;
                            }
                        });
            } else {
                //Push시 이동경로가 있을 경우 취소, 확인 버튼 표시
                popup.setNegativeButton(R.string.dialog_button_close,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int which) {
                                MainActivity.this.mPushDialog = null;
                            }
                        });
                popup.setPositiveButton(R.string.dialog_button_ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int which) {
                                // A push page is loaded without a token, so its URL carries no
                                // query.
                                MainActivity.this.loadUrl("https://v1-app.appsite.example/"+path, null);
                                MainActivity.this.mPushDialog = null;
                            }
                        });
            }
            mPushDialog = popup.create();
            mPushDialog.show();
        }
    }

    /**
     * 주어진 주소로 웹페이지를 load 한다.
     * @param url Url
     * @param token FCM Token
     */
    private void loadUrl(String url, String token) {
        // Shows the splash view over the content; onPageFinished hides it again.
        setViewVisibility(wvLoading, View.VISIBLE);
        StringBuilder builder = new StringBuilder();
        builder.append(url);
        // With a token, the query is ?PARAM_DEVICE=PARAM_DEVICE_VALUE followed by ";enabled" or
        // ";disabled" and ";" plus the token; for example, notifications on and token abc end with
        // ";enabled;abc". isNotificationOn holds the value read at the last onResume.
        if (!TextUtils.isEmpty(token)) {
            builder.append("?");
            builder.append(Constant.PARAM_DEVICE).append("=").append(Constant.PARAM_DEVICE_VALUE);
            builder.append(";").append(isNotificationOn ? "enabled" : "disabled").append(";").append(token);
        }
        NELog.i(GCM_TAG, "Load url = "+builder.toString());
        wvContent.loadUrl(builder.toString());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
