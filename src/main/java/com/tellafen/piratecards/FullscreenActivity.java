/*
 * Hosts a JavaScript game loaded from bundled assets in a WebView and connects it to
 * rewarded-video and interstitial ads. onCreate builds the WebView, wires the ad callbacks and
 * starts the first rewarded-ad load. Page script then calls showInAd or showVideoAd through the
 * "java" bridge, and results go back to the page through onVideoShowed as "succ", "fail" or "0".
 * The loading and rewarded flags are shared between the ad callbacks and the bridge methods, while
 * lifecycle callbacks pause and resume the game's audio.
 */
package com.tellafen.piratecards;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.zenbevio.mg.Shutdown;
import com.wolf.snow.seatreasure.R;

public class FullscreenActivity extends AppCompatActivity {
    /**
     * Zero means no back press is pending; otherwise it holds the wall-clock time, in
     * milliseconds, of the last press that showed the exit hint.
     */
    private long lastBackPressTime = 0;

    private WebView webView;
    private InAdv inAd;

    private RewardedAd rewardedAd;
    private RewardedAdLoadCallback adLoadCallback;
    private RewardedAdCallback adCallback;
    /**
     * Cleared when an ad opens and set by onUserEarnedReward, so onRewardedAdClosed can tell a
     * completed view from an early close.
     */
    private boolean rewarded = false;
    /**
     * Guards loadAd so a second load is not started while one is in flight; both load callbacks
     * clear it.
     */
    private boolean loading = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Shutdown.shutdown(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fullscreen);

        webView = findViewById(R.id.gameView);
        initWebView();
        // initADS must run before loadAd, because loadAd passes adLoadCallback, which stays null
        // until initADS assigns it.
        initADS();
        loadAd();
    }


    private void initADS() {
        adLoadCallback = new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdLoaded() {
                super.onRewardedAdLoaded();
                Log.d("GoogleAds", "load succ");
                loading = false;
            }

            @Override
            public void onRewardedAdFailedToLoad(int errorCode) {
                super.onRewardedAdFailedToLoad(errorCode);
                Log.d("GoogleAds", "load fail: " + errorCode);
                loading = false;
            }
        };

        adCallback = new RewardedAdCallback() {
            @Override
            public void onRewardedAdOpened() {
                super.onRewardedAdOpened();
                rewarded = false;
            }

            @Override
            public void onRewardedAdClosed() {
                super.onRewardedAdClosed();
                if (rewarded) {
                    onVideoShowed("succ");
                } else {
                    onVideoShowed("fail");
                    Toast.makeText(FullscreenActivity.this, "中途关闭视频，无法获得奖励", Toast.LENGTH_LONG).show();
                }
                // Starts loading the next ad right after each close, so a later showVideoAd call
                // can find one ready.
                loadAd();
            }

            @Override
            public void onUserEarnedReward(RewardItem rewardItem) {
                rewarded = true;
            }

            @Override
            public void onRewardedAdFailedToShow(int errorCode) {
                super.onRewardedAdFailedToShow(errorCode);
                onVideoShowed("0");
                // Dropping the reference makes the next showVideoAd call take its reload-and-fail
                // branch.
                rewardedAd = null;
            }
        };

        inAd = new InAdv(this, "ca-app-pub-0000000000000000/0000000000");
    }

    private void loadAd() {
        if (!loading) {
            loading = true;
            // A new RewardedAd is built for every load, replacing the previous reference.
            rewardedAd = new RewardedAd(this, "ca-app-pub-0000000000000000/1111111111");
            rewardedAd.loadAd(new AdRequest.Builder().build(), adLoadCallback);

            Log.d("GoogleAds", "try to laod");
        }
    }

    public void requestFullScreen() {
        // Hides the status and navigation bars in sticky immersive mode, so a swipe shows them
        // only briefly. onResume calls this each time, so the flags are applied again whenever the
        // activity returns to the front.
        webView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LOW_PROFILE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);

        // Display cutout mode exists only from API 28; older versions keep the window's default
        // cutout handling.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(params);
        }
    }


    private void initWebView() {
        WebSettings webSettings = webView.getSettings();
        webView.getSettings().setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setDomStorageEnabled(true);
        webView.getSettings().setAllowFileAccessFromFileURLs(true);

        // Exposes this activity's @JavascriptInterface methods to page script as window.java;
        // showInAd and showVideoAd are the two methods marked that way.
        webView.addJavascriptInterface(this, "java");
        webView.loadUrl("file:///android_asset/www/index.html");
    }


    @JavascriptInterface
    public void showInAd() {
        Log.d("Piratecards", "showInAd");
        // Bridge calls arrive on a WebView background thread, so the ad is shown from the UI
        // thread through post.
        webView.post(new Runnable() {
            @Override
            public void run() {
                inAd.show();
            }
        });
    }

    @JavascriptInterface
    public void showVideoAd() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Shows only an ad that has finished loading. Otherwise it asks for a load, which
                // loadAd skips if one is already running, then reports "fail" to the page right
                // away and shows a toast.
                if (rewardedAd != null && rewardedAd.isLoaded()) {
                    rewardedAd.show(FullscreenActivity.this, adCallback);
                } else {
                    loadAd();

                    onVideoShowed("fail");
                    Toast.makeText(FullscreenActivity.this, "当前无视频，请稍后再试", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    public void onVideoShowed(final String result) {
        webView.post(new Runnable() {
            @Override
            public void run() {
                // result is placed inside a single-quoted JavaScript string literal, and the
                // callers pass only the fixed values succ, fail and 0. The null callback discards
                // the script's return value.
                webView.evaluateJavascript("window.famobi.onVideoCallBack('" + result + "');", null);
            }
        });
    }


    @Override
    protected void onPause() {
        super.onPause();

        webView.post(new Runnable() {
            @Override
            public void run() {
                // Calls the game's own audio pause so sound stops while the activity is in the
                // background; the resumeAudio call in onResume reverses it.
                webView.evaluateJavascript("CardsMatch.SoundController.instance.pauseAudio();", null);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        requestFullScreen();

        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.evaluateJavascript("CardsMatch.SoundController.instance.resumeAudio();", null);

            }
        });
    }

    // Exits only when back is pressed a second time within two seconds
    @Override
    public void onBackPressed() {
        if (lastBackPressTime == 0) {
            Toast.makeText(this, "再按一次将退出游戏", Toast.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis();
        } else {
            // A gap under 2000 ms since the previous back press ends the process, anything longer
            // re-arms the timer and shows the hint again.
            if (System.currentTimeMillis() - lastBackPressTime < 2000) {
                System.exit(0);
            } else {
                Toast.makeText(this, "再按一次将退出游戏", Toast.LENGTH_SHORT).show();
                lastBackPressTime = System.currentTimeMillis();
            }
        }
    }
}
