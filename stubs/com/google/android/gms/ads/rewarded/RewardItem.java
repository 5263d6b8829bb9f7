// Stand-in for the Google Mobile Ads SDK, which is not served here: the reward a video earns.
package com.google.android.gms.ads.rewarded;

/**
 * No getAmount or getType here, unlike the SDK.
 */
public interface RewardItem {
}
