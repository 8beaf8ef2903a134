/*
 * Runs MoveThread on the calling thread over a 100 by 1500 screen and records what it posts: a
 * "x,y tag" line for each position message (what 1) and "remove tag" for anything else. One case
 * per direction shows the thread moving 10 px a step along its angle and posting a removal once it
 * leaves the screen; a second case runs with the running flag cleared.
 */
package insect.cockroach.prank.thread;

import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import insect.cockroach.prank.util.ServiceFlag;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MoveThreadTest {
    // A 100 x 1500 screen gives a speed of 10 px a step.
    private final List<String> messages = new ArrayList<>();
    /**
     * Bound to the main looper, so messages are only recorded when run drains it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            messages.add(msg.what == 1 ? msg.arg1 + "," + msg.arg2 + " " + msg.obj : "remove " + msg.obj);
        }
    };

    private String[] run(int x, int y, int direction, int angle) {
        messages.clear();
        // Calling run directly rather than start makes the loop finish on this thread before the
        // messages are read.
        new MoveThread(100, 1500, 0, 0, handler, x, y, direction, "bug", angle).run();
        shadowOf(Looper.getMainLooper()).idle();
        return messages.toArray(new String[0]);
    }

    @After
    public void clearFlag() {
        ServiceFlag.setRunning(false);
    }

    @Test
    public void movesAlongItsAngleAndIsRemovedOnceOffTheScreen() {
        ServiceFlag.setRunning(true);
        // Angle 180 moves down: 1485, 1495, then 1505, which passes the 1500 height and brings the
        // removal; angle 0 moves up past 0, 90 right past 100 and -90 left past 0.
        assertArrayEquals(new String[] {"50,1485 bug", "50,1495 bug", "50,1505 bug", "remove bug"}, run(50, 1485, 1, 180));
        assertArrayEquals(new String[] {"50,15 bug", "50,5 bug", "50,-5 bug", "remove bug"}, run(50, 15, 2, 0));
        assertArrayEquals(new String[] {"85,750 bug", "95,750 bug", "105,750 bug", "remove bug"}, run(85, 750, 3, 90));
        assertArrayEquals(new String[] {"15,750 bug", "5,750 bug", "-5,750 bug", "remove bug"}, run(15, 750, 4, -90));
    }

    @Test
    public void isRemovedAtOnceWhenTheRunningFlagIsCleared() {
        // With the flag cleared, the thread posts its start and one step, then the removal.
        assertArrayEquals(new String[] {"50,750 bug", "50,760 bug", "remove bug"}, run(50, 750, 1, 180));
    }
}
