/*
 * Robolectric tests that launch FullscreenActivity the way the launcher would, then check what it
 * does through its WebView, toasts, dialogs and GoogleAds log lines. Ad loads post their
 * completion one second ahead on the main looper, so they finish only when a test advances the
 * shadow clock with waitForAds(); plain idle() runs what is due now. Page calls are read from the
 * last script the WebView evaluated. Back-press exits are caught by a SecurityManager that refuses
 * System.exit.
 */
package com.tellafen.piratecards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.security.Permission;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.internal.DoNotInstrument;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FullscreenActivityTest {
    /**
     * Expected toast texts, compared exactly with ShadowToast's latest toast.
     */
    private static final String NO_VIDEO = "当前无视频，请稍后再试";
    private static final String EXIT_HINT = "再按一次将退出游戏";

    /**
     * Kept so tests can drive pause and resume on the same activity.
     */
    private ActivityController<? extends Activity> controller;
    private FullscreenActivity activity;
    private WebView webView;

    /** Does the launcher's part: resolves the MAIN/LAUNCHER activity from the manifest and starts it. */
    private void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start and resume, so the page is loaded and
        // the first ad loads are posted before any test step runs.
        controller = Robolectric.buildActivity(launcher, intent).setup();
        // The cast fails if the manifest's launcher is some other activity.
        activity = (FullscreenActivity) controller.get();
        webView = activity.findViewById(com.wolf.snow.seatreasure.R.id.gameView);
    }

    /** Runs what was posted, then lets the stand-in ads that are loading finish. */
    private void waitForAds() {
        // Idling first runs anything posted during the last step, and then advancing one second
        // runs the ad-load completions, which are posted 1000 ms ahead.
        idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String pageGot() {
        // Only the most recent script is kept, so each check must read it right after the action
        // that sent it.
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    private long logged(String message) {
        // Counts exact matches over the whole test, so the expected counts are cumulative:
        // launch's load counts as 1.
        return ShadowLog.getLogsForTag("GoogleAds").stream().filter(l -> l.msg.equals(message)).count();
    }

    private AlertDialog openVideo() {
        activity.showVideoAd();
        idle();
        // The video is shown as an AlertDialog, and the cast lets a test reach its positive
        // button.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void launcherOpensGamePage() throws Exception {
        launch();
        WebSettings settings = webView.getSettings();
        assertTrue(settings.getJavaScriptEnabled());
        assertTrue(settings.getAllowFileAccess());
        assertTrue(settings.getDomStorageEnabled());
        assertSame(activity, shadowOf(webView).getJavascriptInterface("java"));
        String url = shadowOf(webView).getLastLoadedUrl();
        assertEquals("file:///android_asset/www/index.html", url);
        assertNotNull(activity.getAssets().open(url.substring("file:///android_asset/".length())));
        // The launch load is logged at once, but it has not succeeded yet because the clock has
        // not moved.
        assertEquals(1, logged("try to laod"));
        waitForAds();
        assertEquals(1, logged("load succ"));
        System.out.println("WebView loaded " + url);
    }

    @Test
    public void videosReportTheirOwnResultAndReloadAfterClose() throws Exception {
        launch();
        waitForAds();

        AlertDialog video = openVideo();
        assertTrue(video.isShowing());
        // The positive button earns the reward, and the dismissal that follows closes the video.
        // The page should get 'succ', and a second load should start.
        video.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(video.isShowing());
        assertEquals("window.famobi.onVideoCallBack('succ');", pageGot());
        assertEquals(2, logged("try to laod"));

        // Asked again before the next video has loaded: fail at once, and no second load stacked.
        activity.showVideoAd();
        idle();
        assertEquals("window.famobi.onVideoCallBack('fail');", pageGot());
        assertEquals(NO_VIDEO, ShadowToast.getTextOfLatestToast());
        assertEquals(2, logged("try to laod"));

        waitForAds();
        // Cancelling dismisses the video without a reward, so the page gets 'fail' with a toast,
        // and load number three starts.
        openVideo().cancel();
        idle();
        assertEquals("window.famobi.onVideoCallBack('fail');", pageGot());
        assertEquals("中途关闭视频，无法获得奖励", ShadowToast.getTextOfLatestToast());
        assertEquals(3, logged("try to laod"));
    }

    @Test
    public void videoThatFailsToShowReportsZeroThenReloads() throws Exception {
        launch();
        waitForAds();
        // isFinishing() is now true, so show() reports a failed show instead of opening a dialog;
        // the page should get '0' and no toast.
        activity.finish();

        activity.showVideoAd();
        idle();
        assertEquals("window.famobi.onVideoCallBack('0');", pageGot());
        assertNull(ShadowToast.getTextOfLatestToast());

        // 'fail' with NO_VIDEO and a load count of 2 mean that the failed show started one reload,
        // which has not finished yet.
        activity.showVideoAd();
        idle();
        assertEquals("window.famobi.onVideoCallBack('fail');", pageGot());
        assertEquals(NO_VIDEO, ShadowToast.getTextOfLatestToast());
        assertEquals(2, logged("try to laod"));
    }

    @Test
    public void interstitialShowsWhenLoadedAndLoadsTheNextAfterClose() throws Exception {
        launch();
        waitForAds();

        activity.showInAd();
        idle();
        Dialog first = ShadowDialog.getLatestDialog();
        assertTrue(first.isShowing());
        first.dismiss();
        // The dismissal fires onAdClosed, which starts the reload; waitForAds lets it finish, so
        // the next showInAd has an ad.
        waitForAds();

        activity.showInAd();
        idle();
        Dialog second = ShadowDialog.getLatestDialog();
        // A new dialog proves that a second ad was shown, not the first one reused.
        assertNotSame(first, second);
        assertTrue(second.isShowing());
        second.dismiss();
        // Only idle(), without advancing the clock, so the reload started by this close is still
        // pending.
        idle();

        // Closed a moment ago, the next one is still loading: nothing shows, a load starts.
        activity.showInAd();
        idle();
        assertSame(second, ShadowDialog.getLatestDialog());
        // The not-loaded branch ran exactly once in this test.
        assertEquals(1, logged("interstitial not loaded, try to load"));
    }

    @Test
    public void pauseAndResumeDriveThePageSoundAndFullScreen() throws Exception {
        launch();
        controller.pause();
        idle();
        assertEquals("CardsMatch.SoundController.instance.pauseAudio();", pageGot());

        // Clearing the flags makes the check below prove that resume sets them again.
        webView.setSystemUiVisibility(0);
        controller.resume();
        idle();
        assertEquals("CardsMatch.SoundController.instance.resumeAudio();", pageGot());
        int flags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        // All six immersive flags are expected together, not just some of them.
        assertEquals(flags, webView.getSystemUiVisibility());
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES,
                activity.getWindow().getAttributes().layoutInDisplayCutoutMode);
    }

    /** Refuses System.exit, keeping the status asked for; not instrumented, so it never calls back into Robolectric. */
    @DoNotInstrument
    private static class ExitGuard extends SecurityManager {
        /**
         * Stays null unless an exit was asked for during the guarded call.
         */
        Integer status;

        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkExit(int code) {
            status = code;
            // Throwing is what stops System.exit from halting the test JVM; the status is recorded
            // first.
            throw new SecurityException("exit");
        }
    }

    /** Presses back, and returns the exit status asked for, or null when the process would go on. */
    private Integer pressBack() {
        SecurityManager previous = System.getSecurityManager();
        ExitGuard guard = new ExitGuard();
        System.setSecurityManager(guard);
        try {
            activity.onBackPressed();
        } catch (SecurityException e) {
            // The exit was asked for and refused.
        } finally {
            // Restored in finally, so a failure inside onBackPressed never leaves the guard
            // installed for later tests.
            System.setSecurityManager(previous);
        }
        return guard.status;
    }

    @Test
    public void secondBackPressWithinTwoSecondsExits() throws Exception {
        launch();
        // The first press only arms the exit and shows the hint toast.
        assertNull(pressBack());
        assertEquals(EXIT_HINT, ShadowToast.getTextOfLatestToast());
        // An immediate second press falls inside the two-second window and asks to exit with
        // status 0.
        assertEquals(Integer.valueOf(0), pressBack());
    }

    // Instrumenting the app's package makes its System.currentTimeMillis follow the shadow clock.
    @Test
    @Config(instrumentedPackages = "com.tellafen.piratecards")
    public void backPressAfterTwoSecondsRearmsInsteadOfExiting() throws Exception {
        launch();
        assertNull(pressBack());
        // Cleared so that the hint check below can only pass if the later press shows the hint
        // again.
        ShadowToast.reset();
        // 2001 ms is just past the two-second window, measured on the shadow clock because of the
        // instrumented package.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2001));
        // Too late to count as a second press, so this press arms the exit again instead of
        // exiting.
        assertNull(pressBack());
        assertEquals(EXIT_HINT, ShadowToast.getTextOfLatestToast());
        assertEquals(Integer.valueOf(0), pressBack());
    }
}
