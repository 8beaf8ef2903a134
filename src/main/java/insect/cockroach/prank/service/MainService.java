/*
 * Draws animated insects as overlay windows above other apps and moves them about. onStartCommand
 * reads the insect size, sets ServiceFlag and calls startSpawning, which configures one shared
 * WindowManager.LayoutParams and adds the stored count of insects at once or after the stored
 * delay. Each addInsect inflates a view, takes a start point off one screen edge and a rotation
 * from generateTrajectory, adds the view, tags it and starts a MoveThread with the same tag and
 * moveHandler. The handler moves the tagged view on what 1 and swaps it for a new insect on what
 * 2, and it ignores every message once ServiceFlag is cleared, as onDestroy does before removing
 * the views.
 */
package insect.cockroach.prank.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import insect.cockroach.prank.R;
import insect.cockroach.prank.thread.MoveThread;
import insect.cockroach.prank.util.AppConstant;
import insect.cockroach.prank.util.PermisionUtils;
import insect.cockroach.prank.util.SPUtils;
import insect.cockroach.prank.util.ServiceFlag;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class MainService extends Service {
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private int screenWidth;
    private int screenHeight;

    /**
     * Views added and not yet removed, each tagged like its MoveThread. The handler searches this
     * list linearly by tag, and onDestroy removes every entry from the window manager.
     */
    List<View> insectViews = new ArrayList<View>();

    /**
     * angle, trajectory, direction and insectTag hold only the most recent spawn and are
     * overwritten by each addInsect; each MoveThread receives these values as constructor
     * arguments.
     */
    int angle;
    int[] trajectory;
    int insectWidth;
    int insectHeight;
    int direction;
    String insectTag;
    /**
     * Never reset while the service lives, so tags stay distinct across every spawn and
     * replacement.
     */
    int spawnCount;

    // what == 1: move the tagged view to (arg1, arg2); what == 2: remove it and spawn a new one
    private Handler moveHandler = new Handler(){
        // The no-argument Handler binds to the looper of the thread that constructs the service,
        // which is the main thread, so the WindowManager calls below run there. isAttachedToWindow
        // needs API 19, which the annotation records.
        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        public void handleMessage(Message msg) {
            Log.d("xy : ","x = "+msg.arg1+" y= "+msg.arg2);
            Log.d("views : ",insectViews.size()+"");

            if (msg.what == 1 && ServiceFlag.isRunning()){
                // All views share this one params object, so x and y are simply overwritten for
                // each update, and addInsect sets them again for the next spawn.
                layoutParams.y = msg.arg2;
                layoutParams.x = msg.arg1;
                for (int i = 0;i < insectViews.size();i++){
                    if (insectViews.get(i).getTag().equals(msg.obj)){
                        // A view that is not yet attached is added here at the new position
                        // instead, because updateViewLayout works only on attached views.
                        if (insectViews.get(i).isAttachedToWindow()){
                            windowManager.updateViewLayout(insectViews.get(i),layoutParams);
                        }else {
                            windowManager.addView(insectViews.get(i),layoutParams);
                        }

                        break;
                    }
                }

                Log.d("fuck xy: ",layoutParams.x+" --"+layoutParams.y);
            }else if (msg.what == 2 && ServiceFlag.isRunning()){
                // Removes the first view with the matching tag from both the window and the list,
                // then adds a fresh insect from a new random edge.
                for (int j=0;j<insectViews.size();j++){
                    if (insectViews.get(j).getTag().equals(msg.obj)){
                        windowManager.removeView(insectViews.get(j));
                        insectViews.remove(j);
                        break;
                    }
                }
                addInsect();
                Log.d("fuck : ","what's the fuck");
            }
        }
    };

    private void addInsect(){
        // Read on every spawn, so a type changed in settings applies to replacements while the
        // service runs.
        int type = SPUtils.getInt(this,"insect_phone",AppConstant.typeKey,1);
        View view = View.inflate(MainService.this,R.layout.item_insect_view,null);
        ImageView imageView = view.findViewById(R.id.insect_image);
        if (type == 1){
            imageView.setBackground(getResources().getDrawable(R.drawable.mmc_anim_list));
        }else if (type == 2){
            imageView.setBackground(getResources().getDrawable(R.drawable.zz_anim_list));
        }else if (type == 3){
            // Types 3 and 5 get a fixed 300 by 300 pixel image; the other types keep the size from
            // the inflated layout.
            ViewGroup.LayoutParams params = imageView.getLayoutParams();
            params.height = 300;
            params.width = 300;
            imageView.setLayoutParams(params);
            imageView.setBackground(getResources().getDrawable(R.drawable.my_anim_list));
        }else if (type == 4){
            imageView.setBackground(getResources().getDrawable(R.drawable.zl_anim_list));
        }else if (type == 5){
            ViewGroup.LayoutParams params = imageView.getLayoutParams();
            params.height = 300;
            params.width = 300;
            imageView.setLayoutParams(params);
            imageView.setBackground(getResources().getDrawable(R.drawable.cy_anim_list));
        }
        ((AnimationDrawable)imageView.getBackground()).start();
        // nextInt(4) + 1 gives an edge from 1 to 4 with equal odds.
        direction = new Random().nextInt(4) + 1;
        trajectory = generateTrajectory(direction,screenWidth,screenHeight);
        angle = trajectory[0];
        // The rotation goes on the view itself, while the start position goes into the shared
        // params that addView reads below.
        view.setRotation(angle);
        layoutParams.x = trajectory[1];
        layoutParams.y = trajectory[2];
        // Without the permission nothing is added and the flag is cleared. The handler then
        // ignores further messages, and the delayed spawn skips its loop.
        if (PermisionUtils.hasPermission(MainService.this)){
            windowManager.addView(view,layoutParams);
            // The same tag goes to the view and its MoveThread; the handler matches messages by
            // it. A running count, so insects spawned in the same millisecond still differ.
            insectTag = String.valueOf(spawnCount++);
            view.setTag(insectTag);
            insectViews.add(view);
            new MoveThread(screenWidth,screenHeight,insectWidth,insectHeight,moveHandler,trajectory[1],trajectory[2],direction,insectTag,angle).start();
        }else {
            ServiceFlag.setRunning(false);
        }

    }

    // Picks a start point just outside one screen edge (1 top, 2 bottom, 3 left, 4 right)
    // and a heading angle; returns {angle, x, y}
    private int[] generateTrajectory(int direction,int screenWidth,int screenHeight){
        int angle = 0;
        int x = 0;
        int y = 0;
        // Top edge: x is uniform across the width and y sits one insect width above the top;
        // nextInt needs the positive sizes read in onCreate. With width 1080 the thirds split at
        // 360 and 720, so x = 200 gives an angle from 135 to 179, x = 800 from 180 to 224 and x =
        // 500 from 135 to 224.
        if (direction == 1){
            x = new Random().nextInt(screenWidth);
            y = 0-insectWidth;
            if (x<=screenWidth/3){
                angle = new Random().nextInt(45)+135;
            }else if (x>=screenWidth/3*2){
                angle = new Random().nextInt(45)+180;
            }else{
                angle = new Random().nextInt(90)+135;
            }
        }else if (direction == 2){
            // Bottom edge, one insect width below the screen: angles run 10 to 60 in the left
            // third, -45 to -11 in the right third and -35 to 34 in between.
            x = new Random().nextInt(screenWidth);
            y = insectWidth+screenHeight;
            if (x<=screenWidth/3){
                angle = new Random().nextInt(51)+10;
            }else if (x>=screenWidth/3*2){
                angle = new Random().nextInt(35)-45;
                if (angle>0){
                    Log.d("fuck","fuck");
                }
            }else{
                angle = new Random().nextInt(70)-35;
            }
        }else if (direction == 3){
             // Left edge, split by quarters of the height: 90 to 179 near the top, 45 to 89 near
             // the bottom and 45 to 174 in between. With height 1920 the quarters split at 480 and
             // 1440.
             x = 0-insectWidth;
             y = new Random().nextInt(screenHeight);
            if (y<=screenHeight/4){
                angle = new Random().nextInt(90)+90;
            }else if (y>=screenHeight/4*3){
                angle = new Random().nextInt(45)+45;
            }else{
                angle = new Random().nextInt(130)+45;
            }
        }else if (direction == 4){
            // Right edge: -175 to -135 near the top, -45 to -21 near the bottom and -135 to -40 in
            // between.
            x = screenWidth+insectWidth;
            y = new Random().nextInt(screenHeight);
            if (y<=screenHeight/4){
                angle = new Random().nextInt(41)-175;
            }else if (y>=(screenHeight/4)*3){
                angle = new Random().nextInt(25)-45;
            }else{
                angle = new Random().nextInt(96)-135;
            }
        }
        Log.d("angle", "angle = "+angle+"--x:"+x+"--y:"+y);
        int[] result = {angle,x,y};
        return result;
    }

    private void startSpawning(){
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        // LEFT|TOP makes x and y offsets from the top-left corner, as the handler and
        // generateTrajectory assume. NO_LIMITS below lets a window sit at the off-screen positions
        // where spawns start.
        layoutParams.gravity = Gravity.LEFT|Gravity.TOP;
        // Not focusable and not touchable, so touches and keys pass to whatever lies beneath;
        // KEEP_SCREEN_ON keeps the display awake while insects are shown.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE|
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON|
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        // Android 8.0 and later accept only TYPE_APPLICATION_OVERLAY for app overlay windows.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }

        // Default is 5 when no count is stored, as SettingActivity shows.
        int insectCount = SPUtils.getInt(this,"insect_phone",AppConstant.numberKey,5);
        int delayTime = SPUtils.getInt(this,"insect_phone",AppConstant.delayTimeKey,0);
        if (delayTime == 0){
            for (int i = 0;i < insectCount;i++){
                addInsect();
            }
        }else {
            // Posted on the main thread's looper, where onStartCommand runs; a stored delay of 25
            // becomes 25000 ms.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Rechecked when the delay ends, since the service may have been stopped in
                    // the meantime.
                    if (ServiceFlag.isRunning()){
                        for (int i = 0;i < insectCount;i++){
                            addInsect();
                        }

                    }
                }
            },delayTime*1000);
        }

    }
    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }

    @Override
    public void onCreate() {
        // Screen size is read once here; generateTrajectory and every MoveThread use these values.
        windowManager = (WindowManager)getSystemService(WINDOW_SERVICE);
        screenWidth = windowManager.getDefaultDisplay().getWidth();
        screenHeight = windowManager.getDefaultDisplay().getHeight();
        layoutParams = new WindowManager.LayoutParams();
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Cleared first so any message still queued for the handler is ignored once the views are
        // gone.
        ServiceFlag.setRunning(false);
        if (insectViews != null && insectViews.size() > 0){
            for (int i = 0;i < insectViews.size();i++){
                windowManager.removeView(insectViews.get(i));
            }

        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Both default to 0 when the extras are absent, or when the system restarts the service
        // without an intent.
        insectWidth = intent == null ? 0 : intent.getIntExtra("width",0);
        insectHeight = intent == null ? 0 : intent.getIntExtra("height",0);
        // Set here as well, so a start from any caller marks the service as running.
        ServiceFlag.setRunning(true);

        startSpawning();

        return super.onStartCommand(intent, flags, startId);
    }
}
