/*
 * Lets the user pick three overlay settings, each a group of tappable views of which one is
 * highlighted: insect count (1, 3, 5, 7 or 9), insect type (1 to 5) and start delay in seconds (0,
 * 3, 15, 25 or 40). Each pick goes through a select method that resets its group's backgrounds,
 * highlights the chosen view and writes the value to the "insect_phone" preferences under an
 * AppConstant key. MainService reads those keys when it spawns insects. onCreate looks up every
 * view, restores the stored values through the same select methods and then binds this activity as
 * the single click listener.
 */
package insect.cockroach.prank.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import insect.cockroach.prank.R;
import insect.cockroach.prank.util.AppConstant;
import insect.cockroach.prank.util.SPUtils;

public class SettingActivity extends Activity implements View.OnClickListener {
    ImageView backButton;
    TextView numberOneText;
    TextView numberThreeText;
    TextView numberFiveText;
    TextView numberSevenText;
    TextView numberNineText;
    TextView delay0Text;
    TextView delay3Text;
    TextView delay15Text;
    TextView delay25Text;
    TextView delay40Text;

    /**
     * One layout per insect type, in selectInsect's order: mmc is 1, zz 2, my 3, zl 4 and cy 5.
     * MainService uses the same numbering to pick each animation.
     */
    RelativeLayout mmcLayout;
    RelativeLayout zzLayout;
    RelativeLayout myLayout;
    RelativeLayout zlLayout;
    RelativeLayout cyLayout;

    AdView adView;

    /**
     * Every view shares this activity as its listener, and onClick tells them apart by view id.
     * The ad view is not bound, so its clicks never reach onClick.
     */
    private void bindClickListeners(){
        backButton.setOnClickListener(this);
        numberOneText.setOnClickListener(this);
        numberThreeText.setOnClickListener(this);
        numberFiveText.setOnClickListener(this);
        numberSevenText.setOnClickListener(this);
        numberNineText.setOnClickListener(this);
        mmcLayout.setOnClickListener(this);
        zzLayout.setOnClickListener(this);
        myLayout.setOnClickListener(this);
        zlLayout.setOnClickListener(this);
        cyLayout.setOnClickListener(this);
        delay0Text.setOnClickListener(this);
        delay3Text.setOnClickListener(this);
        delay15Text.setOnClickListener(this);
        delay25Text.setOnClickListener(this);
        delay40Text.setOnClickListener(this);
    }
    /**
     * Resets all five count views to the common background, then highlights the one matching
     * number. A value outside 1, 3, 5, 7 and 9 leaves none highlighted but is still stored; for
     * example, 4 writes 4 and shows no selection.
     */
    private void selectNumber(int number){
        numberOneText.setBackgroundResource(R.drawable.shape_setting_center_layout_bg_selected);
        numberThreeText.setBackgroundResource(R.drawable.shape_setting_center_layout_bg_selected);
        numberFiveText.setBackgroundResource(R.drawable.shape_setting_center_layout_bg_selected);
        numberSevenText.setBackgroundResource(R.drawable.shape_setting_center_layout_bg_selected);
        numberNineText.setBackgroundResource(R.drawable.shape_setting_center_layout_bg_selected);
        if (number==1){
            numberOneText.setBackgroundResource(R.drawable.shape_setting_number_bg_selected);
        }else if (number==3){
            numberThreeText.setBackgroundResource(R.drawable.shape_setting_number_bg_selected);
        }else if (number ==5){
            numberFiveText.setBackgroundResource(R.drawable.shape_setting_number_bg_selected);
        }else if (number==7){
            numberSevenText.setBackgroundResource(R.drawable.shape_setting_number_bg_selected);
        }else if (number==9){
            numberNineText.setBackgroundResource(R.drawable.shape_setting_number_bg_selected);
        }
        // Written on every call, including the restore in onCreate, so opening this screen once
        // stores the defaults even if nothing is tapped.
        SPUtils.putInt(this,"insect_phone",AppConstant.numberKey,number);
    }
    /**
     * Works like selectNumber for the type group. MainService reads the stored type again for each
     * insect it adds, so a change also reaches replacements spawned while the service runs.
     */
    private void selectInsect(int type){
        mmcLayout.setBackgroundResource(R.drawable.shape_setting_insect_bg_default);
        zzLayout.setBackgroundResource(R.drawable.shape_setting_insect_bg_default);
        myLayout.setBackgroundResource(R.drawable.shape_setting_insect_bg_default);
        zlLayout.setBackgroundResource(R.drawable.shape_setting_insect_bg_default);
        cyLayout.setBackgroundResource(R.drawable.shape_setting_insect_bg_default);
        if (type == 1){
            mmcLayout.setBackgroundResource(R.drawable.shape_setting_insect_bg_selected);
        }else if (type == 2){
            zzLayout.setBackgroundResource(R.drawable.shape_setting_insect_bg_selected);
        }else if (type == 3){
            myLayout.setBackgroundResource(R.drawable.shape_setting_insect_bg_selected);
        }else if (type == 4){
            zlLayout.setBackgroundResource(R.drawable.shape_setting_insect_bg_selected);
        }else if (type == 5){
            cyLayout.setBackgroundResource(R.drawable.shape_setting_insect_bg_selected);
        }
        SPUtils.putInt(this,"insect_phone",AppConstant.typeKey,type);
    }

    /**
     * The value is in seconds: MainService multiplies it by 1000 for postDelayed, so 15 waits
     * 15000 ms, while 0 spawns at once. MainService reads it only in startSpawning, so a change
     * takes effect on the next start.
     */
    private void selectDelay(int delay){
        delay0Text.setBackgroundResource(R.drawable.shape_setting_center_layout_bg_selected);
        delay3Text.setBackgroundResource(R.drawable.shape_setting_center_layout_bg_selected);
        delay15Text.setBackgroundResource(R.drawable.shape_setting_center_layout_bg_selected);
        delay25Text.setBackgroundResource(R.drawable.shape_setting_center_layout_bg_selected);
        delay40Text.setBackgroundResource(R.drawable.shape_setting_center_layout_bg_selected);
        if (delay ==0){
            delay0Text.setBackgroundResource(R.drawable.shape_setting_number_bg_selected);
        }else if (delay==3){
            delay3Text.setBackgroundResource(R.drawable.shape_setting_number_bg_selected);
        }else if (delay==15){
            delay15Text.setBackgroundResource(R.drawable.shape_setting_number_bg_selected);
        }else if (delay==25){
            delay25Text.setBackgroundResource(R.drawable.shape_setting_number_bg_selected);
        }else if (delay==40){
            delay40Text.setBackgroundResource(R.drawable.shape_setting_number_bg_selected);
        }
        SPUtils.putInt(this,"insect_phone",AppConstant.delayTimeKey,delay);
    }
    @Override
    public void onClick(View v) {
        // Each case maps a view id to the fixed value for its group, so these are the only values
        // the screen itself can store. An id with no case does nothing.
        switch (v.getId()){
            case R.id.number_one:
                selectNumber(1);
                break;
            case R.id.number_three:
                selectNumber(3);
                break;
            case R.id.number_five:
                selectNumber(5);
                break;
            case R.id.number_seven:
                selectNumber(7);
                break;
            case R.id.number_nine:
                selectNumber(9);
                break;
            case R.id.mmc_layout:
                selectInsect(1);
                break;
            case R.id.zz_layout:
                selectInsect(2);
                break;
            case R.id.my_layout:
                selectInsect(3);
                break;
            case R.id.zl_layout:
                selectInsect(4);
                break;
            case R.id.cy_layout:
                selectInsect(5);
                break;
            case R.id.delay_0:
                selectDelay(0);
                break;
            case R.id.delay_3:
                selectDelay(3);
                break;
            case R.id.delay_15:
                selectDelay(15);
                break;
            case R.id.delay_25:
                selectDelay(25);
                break;
            case R.id.delay_40:
                selectDelay(40);
                break;
            // Closing returns to MainActivity, whose onResume refreshes its label. Every choice
            // here is saved the moment it is tapped, so there is nothing left to commit.
            case R.id.back_btn:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        backButton = findViewById(R.id.back_btn);
        numberOneText = findViewById(R.id.number_one);
        numberThreeText = findViewById(R.id.number_three);
        numberFiveText = findViewById(R.id.number_five);
        numberSevenText = findViewById(R.id.number_seven);
        numberNineText = findViewById(R.id.number_nine);
        mmcLayout = findViewById(R.id.mmc_layout);
        zzLayout = findViewById(R.id.zz_layout);
        myLayout = findViewById(R.id.my_layout);
        zlLayout = findViewById(R.id.zl_layout);
        cyLayout = findViewById(R.id.cy_layout);
        delay0Text = findViewById(R.id.delay_0);
        delay3Text = findViewById(R.id.delay_3);
        delay15Text = findViewById(R.id.delay_15);
        delay25Text = findViewById(R.id.delay_25);
        delay40Text = findViewById(R.id.delay_40);
        adView = findViewById(R.id.adView);
        // The banner loads each time the screen is created.
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // Defaults 5, 1 and 0 match the defaults MainService uses when reading the same keys, so a
        // fresh install shows what the service would do.
        int insectNumber = SPUtils.getInt(this,"insect_phone",AppConstant.numberKey,5);
        int insectType = SPUtils.getInt(this,"insect_phone",AppConstant.typeKey,1);
        int delayTime = SPUtils.getInt(this,"insect_phone",AppConstant.delayTimeKey,0);
        // The select methods both draw the highlight and write the value back, so the shown state
        // and the stored state agree from the start.
        selectNumber(insectNumber);
        selectInsect(insectType);
        selectDelay(delayTime);
        // Bound last; the select calls above change only backgrounds and preferences and do not
        // depend on listeners.
        bindClickListeners();

    }
}
