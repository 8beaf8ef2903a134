/*
 * Tests MainService: how many insect windows it spawns, of which type and where, the spawn delay
 * and cancelling during it, restart without an intent, and the replacing of removed insects.
 * insectWindows and endThreads are shared with other test classes. Each test starts with the
 * overlay permission granted and ends by clearing the running flag, so insect threads stop before
 * the next test. start sends width and height extras of 400, runs one start command and drains the
 * looper so that any spawn without a delay has already happened.
 */
package insect.cockroach.prank.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;

import insect.cockroach.prank.R;
import insect.cockroach.prank.util.AppConstant;
import insect.cockroach.prank.util.SPUtils;
import insect.cockroach.prank.util.ServiceFlag;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

// Instrumented, so the service reads Robolectric's clock: it stands still between looper steps,
// as a fast device's does while one loop spawns the insects.
@Config(instrumentedPackages = "insect.cockroach.prank.service")
@RunWith(RobolectricTestRunner.class)
public class MainServiceTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** The insects' overlay windows that are on the screen now. */
    public static List<View> insectWindows() {
        // Only TYPE_APPLICATION_OVERLAY windows count, so activity windows are left out.
        List<View> insects = new ArrayList<>();
        for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (((WindowManager.LayoutParams) window.getLayoutParams()).type
                    == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) {
                insects.add(window);
            }
        }
        return insects;
    }

    private ServiceController<MainService> start() {
        Intent intent = new Intent(context, MainService.class).putExtra("width", 400).putExtra("height", 400);
        ServiceController<MainService> service = Robolectric.buildService(MainService.class, intent).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }

    /** Clears the running flag and lets the insects' threads see it and end, so none outlives a test. */
    public static void endThreads() throws InterruptedException {
        // The 200 ms real sleep gives the threads time to see the cleared flag; the idle then
        // handles the messages they post.
        ServiceFlag.setRunning(false);
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void stop(ServiceController<MainService> service) throws InterruptedException {
        service.destroy();
        endThreads();
    }

    private void store(String key, int value) {
        // Writes to the same "insect_phone" preferences that SettingActivity fills in.
        SPUtils.putInt(context, "insect_phone", key, value);
    }

    @Before
    public void grant() {
        ShadowSettings.setCanDrawOverlays(true);
    }

    @After
    public void stopThreads() throws InterruptedException {
        endThreads();
    }

    @Test
    public void spawnsTheStoredCountAndTypeJustOutsideTheScreen() throws InterruptedException {
        // Two types are checked so the drawable can be seen to follow the stored type: 3 maps to
        // my_anim_list and 5 to cy_anim_list.
        for (int type : new int[] {3, 5}) {
            store(AppConstant.numberKey, 3);
            store(AppConstant.typeKey, type);
            ServiceController<MainService> service = start();
            List<View> insects = insectWindows();
            assertEquals(3, insects.size());
            Set<Object> tags = new HashSet<>();
            for (View insect : insects) {
                tags.add(insect.getTag());
            }
            // Each insect has its own tag, so each MoveThread's positions reach its own window.
            assertEquals(3, tags.size());
            int width = context.getResources().getDisplayMetrics().widthPixels;
            int height = context.getResources().getDisplayMetrics().heightPixels;
            for (View insect : insects) {
                View image = insect.findViewById(R.id.insect_image);
                // Each insect's image is laid out at 300 by 300 px.
                assertEquals(300, image.getWidth());
                assertEquals(300, image.getHeight());
                assertEquals(type == 3 ? R.drawable.my_anim_list : R.drawable.cy_anim_list,
                        shadowOf(image.getBackground()).getCreatedFromResId());
                WindowManager.LayoutParams at = insect.getViewRootImpl().mWindowAttributes;
                // Each window starts outside the display on at least one axis.
                assertTrue(at.x < 0 || at.x > width || at.y < 0 || at.y > height);
            }
            // Stopped inside the loop so the second pass starts with no windows left from the
            // first.
            stop(service);
        }
    }

    @Test
    public void systemRestartWithoutAnIntentSpawnsAgain() {
        // A null intent, as after a system restart, still leads to five windows.
        MainService service = Robolectric.buildService(MainService.class).create().get();
        service.onStartCommand(null, 0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, insectWindows().size());
    }

    @Test
    public void spawnsAfterTheDelayUnlessStoppedDuringIt() throws InterruptedException {
        store(AppConstant.delayTimeKey, 3);
        ServiceController<MainService> service = start();
        // With a delay of 3 stored, nothing appears at 2.9 s of looper time and five windows
        // appear by 3.1 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertEquals(0, insectWindows().size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(5, insectWindows().size());
        stop(service);

        // Stopped straight after starting, so even 4 s later the pending spawn produces no window.
        stop(start());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(0, insectWindows().size());
    }

    @Test
    public void removedInsectIsReplacedUnlessThePermissionIsWithdrawn() {
        MainService service = start().get();
        // Message what 2 carrying a window's tag is the removal request that the moving threads
        // send.
        Handler moveHandler = ReflectionHelpers.getField(service, "moveHandler");
        View gone = insectWindows().get(0);
        Message.obtain(moveHandler, 2, gone.getTag()).sendToTarget();
        shadowOf(Looper.getMainLooper()).idle();
        // With the permission granted, a removed window is replaced by a new one, so the count
        // stays at five.
        assertEquals(5, insectWindows().size());
        assertFalse(insectWindows().contains(gone));
        assertTrue(ServiceFlag.isRunning());

        ShadowSettings.setCanDrawOverlays(false);
        Message.obtain(moveHandler, 2, insectWindows().get(0).getTag()).sendToTarget();
        shadowOf(Looper.getMainLooper()).idle();
        // Once the permission is withdrawn, the removed window is not replaced, four remain and
        // the running flag is cleared.
        assertEquals(4, insectWindows().size());
        assertFalse(ServiceFlag.isRunning());
    }
}
