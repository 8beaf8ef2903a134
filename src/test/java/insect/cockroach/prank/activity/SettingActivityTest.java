/*
 * Tests SettingActivity's three choice groups: insect count, insect type and delay. state reports
 * which choices show a selected background and what the "insect_phone" preferences hold, so each
 * check compares what is shown with what is stored. A first visit stores and highlights defaults,
 * a click on any choice moves the highlight within its group, and the back button finishes the
 * screen.
 */
package insect.cockroach.prank.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import insect.cockroach.prank.R;
import insect.cockroach.prank.util.AppConstant;
import insect.cockroach.prank.util.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    /**
     * Ordered count, type, delay, which is the order of the highlighted names in state's first
     * element.
     */
    private static final int[] CHOICES = {R.id.number_one, R.id.number_three, R.id.number_five, R.id.number_seven,
            R.id.number_nine, R.id.mmc_layout, R.id.zz_layout, R.id.my_layout, R.id.zl_layout, R.id.cy_layout,
            R.id.delay_0, R.id.delay_3, R.id.delay_15, R.id.delay_25, R.id.delay_40};

    private final SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();

    /** Which choices are highlighted, then the stored number, type and delay. */
    private String[] state() {
        StringBuilder highlighted = new StringBuilder();
        for (int id : CHOICES) {
            // A choice counts as highlighted when its background was inflated from either of the
            // two selected shapes.
            int background = shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
            if (background == R.drawable.shape_setting_number_bg_selected
                    || background == R.drawable.shape_setting_insect_bg_selected) {
                highlighted.append(activity.getResources().getResourceEntryName(id)).append(' ');
            }
        }
        // The second element reads like "5 1 0"; a key that was never stored shows as -1.
        return new String[] {highlighted.toString().trim(),
                SPUtils.getInt(activity, "insect_phone", AppConstant.numberKey, -1) + " "
                        + SPUtils.getInt(activity, "insect_phone", AppConstant.typeKey, -1) + " "
                        + SPUtils.getInt(activity, "insect_phone", AppConstant.delayTimeKey, -1)};
    }

    @Test
    public void firstVisitHighlightsAndStoresTheDefaults() {
        // On a first visit the count defaults to 5, the type to 1 (mmc_layout) and the delay to 0.
        assertArrayEquals(new String[] {"number_five mmc_layout delay_0", "5 1 0"}, state());
    }

    @Test
    public void eachChoiceIsStoredAndTheOnlyOneHighlighted() {
        activity.findViewById(R.id.number_three).performClick();
        activity.findViewById(R.id.zl_layout).performClick();
        activity.findViewById(R.id.delay_3).performClick();
        // zl_layout stores type 4, and delay_3 stores a delay of 3.
        assertArrayEquals(new String[] {"number_three zl_layout delay_3", "3 4 3"}, state());
    }

    @Test
    public void backButtonClosesTheScreen() {
        activity.findViewById(R.id.back_btn).performClick();
        assertTrue(activity.isFinishing());
    }
}
