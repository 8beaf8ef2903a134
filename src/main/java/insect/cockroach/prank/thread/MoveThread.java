/*
 * Moves one labelled sprite in a straight line on a background thread and reports each position to
 * a Handler as a what=1 message (arg1=x, arg2=y, obj=label). The constructor posts the starting
 * position at once. run then steps the position every 50 ms along the given angle until the sprite
 * passes an edge chosen by its direction, or ServiceFlag reports stopped. At that point it sends a
 * what=2 message carrying the label.
 */
package insect.cockroach.prank.thread;

import android.os.Handler;
import android.os.Message;

import insect.cockroach.prank.util.ServiceFlag;

/**
 * 昆虫移动线程
 */
public class MoveThread extends Thread {
    int screenWidth;
    int screenHeight;
    int insectWidth;
    int insectHeight;
    Handler handler;
    int angle;
    int posX;
    int posY;
    int direction;
    /**
     * Cleared by run once the sprite leaves the screen; run returns at once if it is already
     * false.
     */
    boolean running = true;
    String label;


    public MoveThread(int screenWidth, int screenHeight, int insectWidth, int insectHeight, Handler handler, int posX, int posY, int direction, String label, int angle) {
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.insectWidth = insectWidth;
        this.insectHeight = insectHeight;
        this.handler = handler;
        this.angle = angle;
        this.direction = direction;
        this.posX = posX;
        this.posY = posY;
        this.label = label;


        Message msg = new Message();
        msg.what = 1;
        msg.arg1 = this.posX;
        msg.arg2 = this.posY;
        msg.obj = this.label;
        this.handler.sendMessage(msg);
    }

    @Override
    public void run() {
        if (!running) return;
        // Pixels per step are one 150th of the screen height, so a 1920-pixel-tall screen gives 12
        // pixels every 50 ms; below 150 pixels integer division gives 0 and the sprite stays put.
        int speed = screenHeight / 150;// 移动速度
        int factor = 0; // 循环因子 - 无穷大
        int posXResult = 0;
        int posYResult = 0;

        // Angle is in degrees with 0 pointing up the screen; subtracting 90 maps it to radians
        // where 0 is +x and y grows downward. Angle 0 gives a=-π/2, step (0, -speed); angle 90
        // gives a=0, step (+speed, 0).
        double a = (angle - 90) * (Math.PI / 180.0);
        // factor only counts steps; the walk ends through the return below.
        while (factor >= 0) {
            if (direction == 1) {// 左边-右
                posXResult = posX + (int) (speed * Math.cos(a));
                posYResult = posY + (int) (speed * Math.sin(a));
                // Each direction checks three edges and leaves out the one the sprite enters from,
                // so a sprite starting just outside that edge is not stopped.
                if (posXResult > screenWidth + insectHeight / 2 || posYResult > screenHeight + insectHeight / 2 || posXResult < 0 - insectHeight / 2) {
                    running = false;
                }
            } else if (direction == 2) {// 下 上
                posXResult = posX + (int) (speed * Math.cos(a));
                posYResult = posY + (int) (speed * Math.sin(a));
                if (posYResult < 0 - insectHeight / 2 || posXResult < 0 - insectWidth / 2 || posXResult > screenWidth + insectWidth / 2) {
                    running = false;
                }
            } else if (direction == 3) {
                posXResult = posX + (int) (speed * Math.cos(a));
                posYResult = posY + (int) (speed * Math.sin(a));
                if (posXResult > screenWidth + insectWidth || posYResult > screenHeight + insectHeight || posYResult < 0 - insectHeight) {
                    running = false;
                }
            } else if (direction == 4) {
                posXResult = posX + (int) (speed * Math.cos(a));
                posYResult = posY + (int) (speed * Math.sin(a));
                if (posXResult < 0 - insectWidth || posYResult < 0 - insectHeight || posYResult > screenHeight + insectHeight) {
                    running = false;
                }
            }

            Message msg = new Message();
            msg.what = 1;
            msg.arg1 = posXResult;
            msg.arg2 = posYResult;
            msg.obj = label;
            // The last, out-of-bounds position is still sent before the removal message.
            posX = posXResult;
            posY = posYResult;
            handler.sendMessage(msg);
            if (!running || !ServiceFlag.isRunning()) {// 直线结束, 消失
                Message msg1 = new Message();
                msg1.what = 2;
                msg1.obj = label;
                handler.sendMessage(msg1);
                return;
            }
            try {
                // An interrupt is only logged, so interrupting the thread does not end the walk.
                Thread.sleep(50);// 控制移动速度
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            factor++;
        }
    }

}
