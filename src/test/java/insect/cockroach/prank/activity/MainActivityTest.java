/*
 * Tests MainActivity under Robolectric: its start button label follows ActivityManager's running
 * services, and tapping start starts or stops MainService depending on the overlay permission.
 * Further cases cover the permission screen, the store link and its no-store toast, interstitials
 * on later launches, the back key and a withdrawn permission. Each launch builds a fresh activity,
 * tap clicks a view, drains the looper and returns the start label, and after each test endThreads
 * halts any moving insect threads.
 */
package insect.cockroach.prank.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Button;

import insect.cockroach.prank.R;
import insect.cockroach.prank.service.MainService;
import insect.cockroach.prank.service.MainServiceTest;
import insect.cockroach.prank.util.AppConstant;
import insect.cockroach.prank.util.SPUtils;
import insect.cockroach.prank.util.ServiceFlag;

import java.time.Duration;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowApplication android = shadowOf(app);

    /**
     * Every call creates another activity, which the interstitial test counts as another launch.
     */
    private MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private String startText(MainActivity activity) {
        return ((Button) activity.findViewById(R.id.start_btn)).getText().toString();
    }

    /**
     * The looper is drained before the label is read, so work posted by the click has already
     * changed it.
     */
    private String tap(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return startText(activity);
    }

    /**
     * Replaces the whole running list with a single entry of the given class in this package.
     */
    private void running(String className) {
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app.getPackageName(), className);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(info));
    }

    private void assertOverlayPermissionScreenOpened() {
        // Consumes the next queued activity start, so a second call would look at the one after
        // it.
        Intent intent = android.getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, intent.getAction());
        assertEquals(Uri.parse("package:insect.cockroach.prank"), intent.getData());
    }

    @After
    public void stopThreads() throws InterruptedException {
        MainServiceTest.endThreads();
    }

    @Test
    public void opensWithTheButtonAfterTheRealServiceState() {
        // The first launch logs the banner load first; the label then reads "close" only when the
        // running entry is MainService itself, not merely a class in the same package.
        assertEquals("start", startText(launch()));
        assertTrue(ShadowLog.getLogsForTag("Ads").get(0).msg.contains("banner loaded"));
        running("insect.cockroach.prank.service.OtherService");
        assertEquals("start", startText(launch()));
        running(MainService.class.getName());
        assertEquals("close", startText(launch()));
    }

    @Test
    public void startButtonStartsAndStopsThePrank() {
        // Granted first, so the start tap goes on to start the service.
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity activity = launch();
        assertEquals("close", tap(activity, R.id.start_btn));
        Intent intent = android.getNextStartedService();
        assertEquals(400, intent.getIntExtra("width", 0));
        assertEquals(400, intent.getIntExtra("height", 0));
        // Robolectric only queues started services, so the service is built and started here by
        // hand from the queued intent.
        ServiceController<MainService> service = Robolectric.buildService(MainService.class, intent).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        // With no count stored, the service spawns five windows.
        assertEquals(5, MainServiceTest.insectWindows().size());
        int flags = ((WindowManager.LayoutParams) MainServiceTest.insectWindows().get(0).getLayoutParams()).flags;
        // The insect windows let touches pass through to whatever lies beneath.
        assertTrue((flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0);

        assertEquals("start", tap(activity, R.id.start_btn));
        // The second tap requests a stop; destroying the service then removes every insect window.
        assertEquals(MainService.class.getName(), android.getNextStoppedService().getComponent().getClassName());
        service.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, MainServiceTest.insectWindows().size());
    }

    @Test
    public void startWithoutPermissionStopsAndAsksForIt() {
        // Without the permission the tap starts nothing, queues a stop for MainService, keeps the
        // "start" label and opens the permission screen.
        assertEquals("start", tap(launch(), R.id.start_btn));
        assertNull(android.getNextStartedService());
        assertEquals(MainService.class.getName(), android.getNextStoppedService().getComponent().getClassName());
        assertOverlayPermissionScreenOpened();
    }

    @Test
    public void permissionButtonOpensTheOverlayPermissionScreen() {
        tap(launch(), R.id.permisson_btn);
        assertOverlayPermissionScreenOpened();
    }

    @Test
    public void praiseOpensTheStorePageOrSaysThereIsNoStore() {
        MainActivity activity = launch();
        // A fresh package manager resolves no store intent, so the tap only shows a toast.
        tap(activity, R.id.praise_btn);
        assertEquals("no app store", ShadowToast.getTextOfLatestToast());
        assertNull(android.getNextStartedActivity());

        Intent store = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=insect.cockroach.prank"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "browser.Main";
        // Once a browser can handle the store URL, the tap opens that page and shows no second
        // toast.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(store, browser);
        tap(activity, R.id.praise_btn);
        assertEquals(store.getData(), android.getNextStartedActivity().getData());
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void laterLaunchesShowTheInterstitial() {
        launch();
        // The first launch logs only the banner; each later launch also logs an interstitial, so
        // three launches give two.
        assertEquals(1, ShadowLog.getLogsForTag("Ads").size());
        launch();
        launch();
        int shown = 0;
        for (ShadowLog.LogItem line : ShadowLog.getLogsForTag("Ads")) {
            shown += line.msg.contains("interstitial") ? 1 : 0;
        }
        assertEquals(2, shown);
    }

    @Test
    public void backKeySendsTheAppToTheBackground() {
        MainActivity activity = launch();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        // Back moves the task to the back instead of finishing the activity.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void withdrawnPermissionStopsThePrankAndTheButtonReadsStartOnResume() {
        ShadowSettings.setCanDrawOverlays(true);
        // A stored delay of 3 means the service waits 3 s; the permission is withdrawn before that
        // time passes.
        SPUtils.putInt(app, "insect_phone", AppConstant.delayTimeKey, 3);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("close", tap(controller.get(), R.id.start_btn));
        Robolectric.buildService(MainService.class, android.getNextStartedService()).create().startCommand(0, 1);
        ShadowSettings.setCanDrawOverlays(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(0, MainServiceTest.insectWindows().size());
        assertFalse(ServiceFlag.isRunning());
        // Going through pause and resume makes the activity read the cleared flag and relabel the
        // button.
        controller.pause().resume();
        assertEquals("start", startText(controller.get()));
    }
}
