/*
 * Manages a single rewarded video ad for FullscreenActivity. loadAd builds a fresh RewardVideoAD
 * and resets the state flags. The SDK callbacks then set adLoaded and rewarded. Before showing,
 * showAd checks that the ad is loaded, not yet shown and not near expiry. Each show attempt ends
 * in an onVideoShowed call with "succ" or "fail". Closing the ad reports the result and starts the
 * next load, while errors trigger a limited number of reload retries.
 */
package com.tellafen.piratecards;

import android.os.SystemClock;
import android.util.Log;
import android.widget.Toast;

import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;

import java.util.Locale;

public class RewardVideo implements RewardVideoADListener {

  private String TAG = "RewardVideo";
  private FullscreenActivity main;
  private RewardVideoAD rewardVideoAD;
  private boolean adLoaded;
  private boolean videoCached;
  private boolean rewarded;
  /**
   * Set when showAD is called, so an onError during that show is reported to the activity as fail.
   */
  private boolean showing;
  /**
   * Retry budget for onError. Starting at 2, the first error drops it to 1 and reloads, and the
   * second drops it to 0, skips the reload and resets it to 2.
   */
  private int errorTimes = 2;

  public RewardVideo(FullscreenActivity _main)
  {
    main = _main;
  }

  public void loadAd() {
    // A new ad object is made on every load, so hasShown and the expiry timestamp always refer to
    // the latest request.
    this.rewardVideoAD = new RewardVideoAD(main, Consts.AppId, Consts.RewardPos, this, true);
    adLoaded = false;
    videoCached = false;
    rewarded = false;
    showing = false;
    this.rewardVideoAD.loadAD();
    Log.d(TAG, "loadAd");
  }

  public void showAd() {
    if (!this.adLoaded || null == this.rewardVideoAD) {
      main.onVideoShowed("fail");
      Toast.makeText(main, "当前无视频，请稍后再试", Toast.LENGTH_LONG).show();
      Log.d(TAG,"成功加载广告后再进行广告展示！");
      return;
    }
    if (this.rewardVideoAD.hasShown()) {
      main.onVideoShowed("fail");
      Toast.makeText(main, "当前无视频，请稍后再试", Toast.LENGTH_LONG).show();
      Log.d(TAG, "此条广告已经展示过，请再次请求广告后进行广告展示！");
      return;
    }
    long delta = 1000;//过期前预留的缓冲时间，单位ms
    // Shows only if more than delta ms remain before expiry on the elapsedRealtime clock. For
    // example, an expiry of 50000 gives a cutoff of 49000.
    if (SystemClock.elapsedRealtime() < (this.rewardVideoAD.getExpireTimestamp() - delta)) {
      showing = true;
      this.rewardVideoAD.showAD();
    } else {
      main.onVideoShowed("fail");
      Toast.makeText(main, "当前无视频，请稍后再试", Toast.LENGTH_LONG).show();
      Log.d(TAG, "激励视频广告已过期，请再次请求广告后进行广告展示！");
    }
  }

  @Override
  public void onADLoad() {
    adLoaded = true;

    Log.i(TAG, "onADLoad");
  }

  @Override
  public void onVideoCached() {
    videoCached = true;
    Log.i(TAG, "onVideoCached");
  }

  @Override
  public void onADShow() {
    Log.i(TAG, "onADShow");
  }

  @Override
  public void onADExpose() {
    Log.i(TAG, "onADExpose");
  }

  @Override
  public void onReward() {
    Log.i(TAG, "onReward");
    // This flag alone decides whether onADClose reports success.
    rewarded = true;
  }

  @Override
  public void onVideoComplete() {
    Log.i(TAG, "onVideoComplete");
  }

  @Override
  public void onADClick() {

  }

  @Override
  public void onADClose() {
    // 关闭后通知结果，并重新拉取下一条广告
    Log.i(TAG, "onADClose");
    if (rewarded) {
      main.onVideoShowed("succ");
    } else {
      main.onVideoShowed("fail");
      Toast.makeText(main, "提前关闭视频，无法获得奖励", Toast.LENGTH_SHORT).show();
    }
    // Reloading here means the next showAd call has a fresh ad to play.
    this.loadAd();
  }

  @Override
  public void onError(AdError error) {
    String log = String.format(Locale.getDefault(), "onError, error code: %d, error msg: %s",
      error.getErrorCode(), error.getErrorMsg());
    Log.i(TAG, log);
    // Clearing the flag makes sure any later load error does not report a second fail for the same
    // show.
    if (showing) {
      showing = false;
      main.onVideoShowed("fail");
    }
    // 出错时重试加载，次数用完后重置计数
    errorTimes--;
    if (errorTimes > 0) {
      loadAd();
    } else {
      errorTimes=2;
    }
  }
}
