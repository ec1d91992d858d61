/*
 * Checks how a light reading becomes the percentage text and its spoken description. Also checks
 * that the text is an assertive live region only while it has accessibility focus, and that the
 * switch choices persist across a restart.
 */
package es.valrelor.detectorluz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;

import org.junit.Test;

public class DetectorLuzFragmentTest extends AppHost {

    @Test
    public void aReadingBecomesThePercentageText() throws Exception {
        addLightSensor();
        start();
        // 3 lux shows 2, and the description adds " sin luz"; at 500 lux (50) the description is
        // the bare number.
        sendLux(3);
        assertEquals("2", percentage().getText().toString());
        assertEquals("2 sin luz", percentage().getContentDescription().toString());
        sendLux(500);
        assertEquals("50", percentage().getText().toString());
        assertEquals("50", percentage().getContentDescription().toString());
    }

    @Test
    public void luxBandsGiveTheirPercentages() throws Exception {
        addLightSensor();
        start();
        // Pairs of lux and expected percentage on each side of the band edges: below 10 gives 2,
        // 10 to under 30 gives 5, 30 gives 8, 999 to 2999 give 95, 3000 to 6999 give 98, 7000 to
        // 8999 give 99, and 9000 gives 100. The final 0 shows that a drop back down is applied
        // too.
        float[][] luxToPercentage = {{9.9f, 2}, {10, 5}, {29.9f, 5}, {30, 8}, {999, 95}, {1000, 95},
                {2999, 95}, {3000, 98}, {6999, 98}, {7000, 99}, {8999, 99}, {9000, 100}, {0, 2}};
        for (float[] pair : luxToPercentage) {
            sendLux(pair[0]);
            assertEquals(pair[0] + " lux", String.valueOf((int) pair[1]), percentage().getText().toString());
        }
    }

    @Test
    public void thePercentageIsAnAssertiveLiveRegionWhileItHasAccessibilityFocus() throws Exception {
        addLightSensor();
        start();
        AccessibilityManager manager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        // Accessibility and touch exploration are both switched on so that the focus actions take
        // effect.
        shadowOf(manager).setEnabled(true);
        shadowOf(manager).setTouchExplorationEnabled(true);

        percentage().performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null);
        assertEquals(View.ACCESSIBILITY_LIVE_REGION_ASSERTIVE, percentage().getAccessibilityLiveRegion());
        percentage().performAccessibilityAction(AccessibilityNodeInfo.ACTION_CLEAR_ACCESSIBILITY_FOCUS, null);
        assertEquals(View.ACCESSIBILITY_LIVE_REGION_NONE, percentage().getAccessibilityLiveRegion());
    }

    @Test
    public void switchedChoicesAreReadBackAtTheNextStart() throws Exception {
        addLightSensor();
        start();
        view(R.id.switchSonidos).performClick();
        view(R.id.switchVibraciones).performClick();
        // The activity is destroyed and the singletons are cleared before restarting, so the
        // checked states can only come from stored preferences.
        controller.pause().stop().destroy();

        newProcess();
        start();
        assertFalse(view(R.id.switchSonidos).isChecked());
        assertTrue(view(R.id.switchVibraciones).isChecked());
    }
}
