/*
 * Holds the app ID and ad placement IDs used when creating ads.
 */
package com.tellafen.piratecards;

public class Consts {
    public static final String AppId = "YOUR_APP_ID";
    public static final String RewardPos = "YOUR_REWARD_POS_ID";
    public static final String InAdvPos = "YOUR_INTERSTITIAL_POS_ID";
}
