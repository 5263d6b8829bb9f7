// Stand-in for the Google Mobile Ads SDK, which is not served here. A load completes a second later
// on the main looper; show() opens a plain dialog standing for the video: its button earns the
// reward and closes it, any other dismissal closes it without one.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

public class RewardedAd {
    /** The SDK's code for a show attempted while the app is not in the foreground. */
    private static final int ERROR_CODE_APP_NOT_FOREGROUND = 3;

    private boolean loaded;

    public RewardedAd(Context context, String adUnitId) {
    }

    public void loadAd(AdRequest request, final RewardedAdLoadCallback callback) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                callback.onRewardedAdLoaded();
            }
        }, 1000);
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Neither loading nor an earlier show is checked here; the SDK reports such a show as failed.
     */
    public void show(Activity activity, final RewardedAdCallback callback) {
        if (activity.isFinishing()) {
            callback.onRewardedAdFailedToShow(ERROR_CODE_APP_NOT_FOREGROUND);
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage("Rewarded video (stand-in)")
                .setPositiveButton("Watch to the end", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onUserEarnedReward(new RewardItem() {
                        });
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        callback.onRewardedAdClosed();
                    }
                })
                .show();
        callback.onRewardedAdOpened();
    }
}
