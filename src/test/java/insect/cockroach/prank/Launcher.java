/*
 * Drives the app one step at a time from the whitespace-separated steps in the taps property,
 * which always begin with an implied launch. For each step, run waits briefly, applies the step,
 * drains the main looper, then plays the system's role: it pushes or pops activities, starts or
 * stops MainService, and updates the running-services list. It then prints the screen's own views,
 * the overlay windows, and any toasts and "Ads" log lines not yet printed. The activity stack, the
 * service controller, the background flag and the printed-so-far counters carry state from one
 * step to the next.
 */
package insect.cockroach.prank;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import insect.cockroach.prank.activity.MainActivity;
import insect.cockroach.prank.service.MainService;
import insect.cockroach.prank.service.MainServiceTest;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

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

/**
 * The app's start: runs it under Robolectric, which stands in for Android, and does Android's
 * part between the steps given in -Dtaps (see README). Not a test: surefire runs it only by name.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowApplication android = shadowOf(app);
    /**
     * Back stack, with the foreground activity last; top() needs it non-empty, which holds because
     * the first step is always launch.
     */
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    /**
     * Null whenever MainService is not running; doAndroidsPart creates it on the first start and
     * clears it on a stop.
     */
    private ServiceController<MainService> service;
    /**
     * Raised before each start command, so successive starts get ids 1, 2, 3 and so on.
     */
    private int startId;
    /**
     * Set once the task moves to the back; from then on only launch, grant, revoke and wait: steps
     * are accepted.
     */
    private boolean background;
    /**
     * These two counters let show print each toast and each "Ads" log line once only, however many
     * steps follow.
     */
    private int toastsSeen;
    private int adLinesSeen;

    @Test
    public void run() throws Exception {
        // An unset or empty property yields just "launch"; -Dtaps="start_btn  wait:3" yields
        // launch, start_btn, wait:3, since trim and \s+ absorb extra spaces.
        String taps = "launch " + System.getProperty("taps", "");
        for (String step : taps.trim().split("\\s+")) {
            System.out.println("[" + step + "]");
            pass(200); // a person's taps are apart in time
            take(step);
            // Runs the tasks the step posted, so any starts they request are queued before
            // doAndroidsPart reads them.
            shadowOf(Looper.getMainLooper()).idle();
            doAndroidsPart();
            show();
        }
    }

    private void take(String step) throws InterruptedException {
        // These branches come before the background check, so they work while the app is in the
        // background.
        if (step.equals("grant") || step.equals("revoke")) {
            ShadowSettings.setCanDrawOverlays(step.equals("grant"));
        } else if (step.equals("launch")) {
            launch();
        } else if (step.startsWith("wait:")) {
            // "wait:3" passes 3000 ms; a non-numeric suffix makes parseInt throw.
            pass(Integer.parseInt(step.substring(5)) * 1000);
        } else if (background) {
            throw new IllegalStateException(step + ": the app is in the background; use launch");
        } else if (step.equals("back")) {
            top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        } else {
            // Any other step names a view id resource; getIdentifier gives 0 for an unknown name,
            // which skips the lookup and ends in the exception below.
            int id = app.getResources().getIdentifier(step, "id", app.getPackageName());
            View view = id == 0 ? null : top().findViewById(id);
            if (view == null) {
                throw new IllegalArgumentException("no view " + step + " on " + top().getLocalClassName());
            }
            view.performClick();
        }
    }

    // Real time passes for the insects' threads while the main looper runs.
    private void pass(int millis) throws InterruptedException {
        // Integer division drops any remainder under 50 ms: both 200 and 230 give four slices,
        // each a real 50 ms sleep followed by 50 ms of looper time.
        for (int i = 0; i < millis / 50; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    private void launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, MainActivity.class);
        open(intent);
        // Cleared after open, because open only pauses the old top when the app is in the
        // foreground; a background top was already stopped. A new MainActivity is always pushed,
        // not the old one resumed.
        background = false;
    }

    private void open(Intent intent) {
        if (!activities.isEmpty() && !background) {
            topController().pause().stop();
        }
        Class<? extends Activity> type;
        try {
            // The intent must name a component; a class that is not an Activity makes asSubclass
            // throw ClassCastException.
            type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // setup takes the new activity through creation to resumed and visible before it becomes
        // the top.
        activities.add(Robolectric.buildActivity(type, intent).setup());
    }

    private ActivityController<? extends Activity> topController() {
        return activities.get(activities.size() - 1);
    }

    private Activity top() {
        return topController().get();
    }

    private void doAndroidsPart() {
        Intent intent;
        // Starts aimed at this package are pushed onto the stack; any other target, such as a
        // settings or store page, is only printed.
        while ((intent = android.getNextStartedActivity()) != null) {
            ComponentName component = intent.getComponent();
            if (component != null && component.getPackageName().equals(app.getPackageName())) {
                open(intent);
            } else {
                System.out.println("  another app opens: " + intent.getAction() + " " + intent.getData());
            }
        }
        // Finished activities are destroyed and the one beneath is restarted and resumed; the
        // bottom activity is never popped, even when it is finishing.
        while (top().isFinishing() && activities.size() > 1) {
            activities.remove(activities.size() - 1).pause().stop().destroy();
            topController().restart().resume();
        }
        // A moveTaskToBack call recorded on the top activity stops it and sends the app to the
        // background once.
        if (!background && shadowOf(top()).isTaskMovedToBack()) {
            topController().pause().stop();
            background = true;
        }
        while ((intent = android.getNextStartedService()) != null) {
            // The first start creates the service; every queued start, including that first one,
            // then delivers its own intent with the next id.
            if (service == null) {
                service = Robolectric.buildService(MainService.class, intent).create();
            }
            service.withIntent(intent).startCommand(0, ++startId);
        }
        while ((intent = android.getNextStoppedService()) != null) {
            // Only the first stop destroys the service; further stops find it null and do nothing.
            if (service != null) {
                service.destroy();
                service = null;
            }
        }
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, MainService.class);
        ActivityManager manager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // ActivityManager lists MainService as running exactly while a controller exists, so the
        // app's own check of running services matches this state.
        shadowOf(manager).setServices(service == null
                ? Collections.<ActivityManager.RunningServiceInfo>emptyList()
                : Collections.singletonList(running));
    }

    private void show() {
        System.out.println("  screen: "
                + (background ? "home (the app is in the background)" : top().getLocalClassName()));
        if (!background) {
            showViews(top().getWindow().getDecorView());
        }
        List<View> insects = MainServiceTest.insectWindows();
        System.out.println("  insect windows: " + insects.size());
        for (View window : insects) {
            View image = window.findViewById(R.id.insect_image);
            WindowManager.LayoutParams at = window.getViewRootImpl().mWindowAttributes;
            System.out.println("    " + drawableName(image.getBackground()) + " " + image.getWidth() + "x"
                    + image.getHeight() + " rotation " + window.getRotation() + " at " + at.x + "," + at.y);
        }
        // Prints one line for each toast shown since the previous step.
        for (; toastsSeen < ShadowToast.shownToastCount(); toastsSeen++) {
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
        List<ShadowLog.LogItem> adLines = ShadowLog.getLogsForTag("Ads");
        for (; adLinesSeen < adLines.size(); adLinesSeen++) {
            System.out.println("  ad: " + adLines.get(adLinesSeen).msg);
        }
    }

    private void showViews(View view) {
        // Only the app's own ids are printed: 0x7f0a0012 >>> 24 is 0x7f, while framework ids and
        // NO_ID give other values.
        if (view.getId() != View.NO_ID && view.getId() >>> 24 == 0x7f) {
            String line = "  " + app.getResources().getResourceEntryName(view.getId());
            if (view instanceof TextView) {
                line += " \"" + ((TextView) view).getText() + "\"";
            }
            if (view.getBackground() != null) {
                line += " [" + drawableName(view.getBackground()) + "]";
            }
            System.out.println(line);
        }
        // Walks children depth-first in child order, so lines follow the layout's nesting.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                showViews(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private String drawableName(Drawable drawable) {
        int id = shadowOf(drawable).getCreatedFromResId();
        // A drawable not inflated from a resource reports an id that is not positive and prints as
        // "?".
        return id <= 0 ? "?" : app.getResources().getResourceEntryName(id);
    }
}
