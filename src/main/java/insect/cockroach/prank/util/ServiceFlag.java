/*
 * Process-wide on/off flag that MoveThread polls after every step, ending its walk once the flag
 * is false.
 */
package insect.cockroach.prank.util;

/**
 * 服务标识(是否正在运行)
 */
public class ServiceFlag {
    private static boolean running = false;

    public static void setRunning(boolean run) {
        running = run;
    }

    public static boolean isRunning() {
        return running;
    }

}
