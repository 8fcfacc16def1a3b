/*
 * Robolectric tests of EvaluationSetting that work its controls and read the results back from the
 * CEAB2_EVALUATION_DATA and CEAB2_SCORE preferences. They cover saving behind a yes/no question,
 * the rule that scores total 100, resetting either tab, palpation mode, keeping a stored low case,
 * and stopping a repeating long press on ACTION_CANCEL.
 */
package product.com.bt.bt_ceab2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static product.com.bt.bt_ceab2.TestSupport.answerQuestion;
import static product.com.bt.bt_ceab2.TestSupport.idleFor;
import static product.com.bt.bt_ceab2.TestSupport.latestToast;
import static product.com.bt.bt_ceab2.TestSupport.tap;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class EvaluationSettingTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private SharedPreferences prefs(String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void saveAskedAndAnsweredYesStoresTheSettingsAndReturnsOk() {
        EvaluationSetting setting = Robolectric.buildActivity(EvaluationSetting.class).setup().get();
        ((CheckBox) setting.findViewById(R.id.chkAuscultatoryGap)).setChecked(true);
        LinearLayout timeLimit = (LinearLayout) setting.findViewById(R.id.numberPickerTimeLimit);
        // Child 2 of the picker is its plus button, so the time limit goes from its default of 5
        // to the saved 6.
        timeLimit.getChildAt(2).performClick();

        setting.findViewById(R.id.btnMenuSave).performClick();
        assertEquals("Save the settings and scores?", answerQuestion(setting, true));

        assertTrue(setting.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(setting).getResultCode());
        // EVALUATION_DATA7 holds the ticked gap box as 1, EVALUATION_DATA4 the untouched default
        // systolic of 120, and SCORE_2_31 the default systolic score of 25.
        assertEquals(1, prefs("CEAB2_EVALUATION_DATA").getInt("EVALUATION_DATA7", -1));
        assertEquals(6, prefs("CEAB2_EVALUATION_DATA").getInt("EVALUATION_DATA2", -1));
        assertEquals(120, prefs("CEAB2_EVALUATION_DATA").getInt("EVALUATION_DATA4", -1));
        assertEquals(25, prefs("CEAB2_SCORE").getInt("SCORE_2_31", -1));
    }

    @Test
    public void theScoreTableMustTotal100AndItsResetRestoresTheDefaults() {
        EvaluationSetting setting = Robolectric.buildActivity(EvaluationSetting.class).setup().get();
        View tabs = setting.findViewById(R.id.relativeMenu);
        // A tap at three quarters of the tab strip's width selects the second tab, which shows
        // settingViewer2 and relabels the reset button for scores.
        tap(tabs, tabs.getWidth() * 0.75f, 10);
        assertEquals(View.VISIBLE, setting.findViewById(R.id.settingViewer2).getVisibility());
        assertEquals("Reset scores", text(setting, R.id.btnMenuReset));

        // Item 1 (systolic, 25) is chosen on start; Zero takes it out of the total.
        assertEquals("Systolic", text(setting, R.id.txtTitle));
        setting.findViewById(R.id.btnZero).performClick();
        assertEquals("-", text(setting, R.id.txtEvaluationScore1));
        // Zeroing item 1 takes its 25 out, so the total is 100 − 25 = 75, and Save is refused with
        // a toast and starts nothing.
        assertEquals("Total  75", text(setting, R.id.txtTotalScore));
        setting.findViewById(R.id.btnMenuSave).performClick();
        assertEquals("The total score must be 100.", latestToast());
        assertEquals(null, shadowOf(setting).getNextStartedActivity());

        // The picker gives points back to the chosen item, but never past a total of 100.
        setting.findViewById(R.id.btnEvaluationList3).performClick();
        assertEquals("Pulse", text(setting, R.id.txtTitle));
        LinearLayout picker = (LinearLayout) setting.findViewById(R.id.numberPickerScore);
        for (int i = 0; i < 30; i++)
            picker.getChildAt(2).performClick();
        // Pulse starts at 20 with a total of 75, so only 25 of the 30 presses count: 20 + 25 = 45
        // and the total stops at 100.
        assertEquals("45", text(setting, R.id.txtEvaluationScore3));
        assertEquals("Total  100", text(setting, R.id.txtTotalScore));

        setting.findViewById(R.id.btnMenuReset).performClick();
        assertEquals("Reset the score table to its defaults?", answerQuestion(setting, true));
        assertEquals("25", text(setting, R.id.txtEvaluationScore1));
        assertEquals("20", text(setting, R.id.txtEvaluationScore3));
        // The reset is written straight to preferences, with pulse back at its default of 20.
        assertEquals(20, prefs("CEAB2_SCORE").getInt("SCORE_2_33", -1));
        assertEquals("The score table was reset.", latestToast());
    }

    @Test
    public void resetOfTheGeneralTabAnsweredNoKeepsTheSettings() {
        prefs("CEAB2_EVALUATION_DATA").edit().putInt("EVALUATION_DATA4", 150).commit();
        EvaluationSetting setting = Robolectric.buildActivity(EvaluationSetting.class).setup().get();
        setting.findViewById(R.id.btnMenuReset).performClick();
        // Answering no leaves the stored systolic of 150; answering yes restores 120 and keeps the
        // screen open.
        assertEquals("Reset the general settings to their defaults?", answerQuestion(setting, false));
        assertEquals(150, prefs("CEAB2_EVALUATION_DATA").getInt("EVALUATION_DATA4", -1));

        setting.findViewById(R.id.btnMenuReset).performClick();
        answerQuestion(setting, true);
        assertEquals(120, prefs("CEAB2_EVALUATION_DATA").getInt("EVALUATION_DATA4", -1));
        assertEquals("The general settings were reset.", latestToast());
        assertFalse(setting.isFinishing());
    }

    @Test
    public void palpationModeTakesItsOwnScoresAndTurnsOffItems2_6And8() {
        // EVALUATION_DATA1 set to 1 selects palpation, where item 1 scores 60 and items 2, 6 and 8
        // are disabled and show "-".
        prefs("CEAB2_EVALUATION_DATA").edit().putInt("EVALUATION_DATA1", 1).commit();
        EvaluationSetting setting = Robolectric.buildActivity(EvaluationSetting.class).setup().get();
        assertEquals("60", text(setting, R.id.txtEvaluationScore1));
        assertEquals("-", text(setting, R.id.txtEvaluationScore2));
        assertFalse(setting.findViewById(R.id.btnEvaluationList2).isEnabled());
        assertFalse(setting.findViewById(R.id.btnEvaluationList6).isEnabled());
        assertFalse(setting.findViewById(R.id.btnEvaluationList8).isEnabled());
        assertTrue(setting.findViewById(R.id.btnEvaluationList7).isEnabled());
    }

    @Test
    public void aStoredLowCaseKeepsItsDiastolic() {
        // Low case 8 of CaseData: 65 over 50.
        prefs("CEAB2_EVALUATION_DATA").edit().putInt("EVALUATION_DATA4", 65).putInt("EVALUATION_DATA5", 50).commit();
        EvaluationSetting setting = Robolectric.buildActivity(EvaluationSetting.class).setup().get();
        // Both seek bars must show the stored pair rather than adjust the diastolic of 50.
        assertEquals(65, ((CustomSeekBar) setting.findViewById(R.id.seekBarSystolic)).getValue());
        assertEquals(50, ((CustomSeekBar) setting.findViewById(R.id.seekBarDiastolic)).getValue());
    }

    @Test
    public void aLongPressThatIsCancelledStopsRepeating() {
        EvaluationSetting setting = Robolectric.buildActivity(EvaluationSetting.class).setup().get();
        LinearLayout timeLimit = (LinearLayout) setting.findViewById(R.id.numberPickerTimeLimit);
        CustomSeekBar systolic = (CustomSeekBar) setting.findViewById(R.id.seekBarSystolic);
        // The plus buttons are child 2 of the time limit picker and child 2 of the systolic bar's
        // first child group.
        View[] plus = {timeLimit.getChildAt(2), ((ViewGroup) systolic.getChildAt(0)).getChildAt(2)};
        for (View button : plus) {
            button.performLongClick();
            long now = SystemClock.uptimeMillis();
            // ACTION_CANCEL ends each long press as the system would when a touch is taken away.
            button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0, 0, 0));
        }
        idleFor(1000);
        // After a further second of idling both values remain at their defaults of 5 and 120, so
        // neither press repeated after its cancel.
        assertEquals(5, ((CustomNumberPicker) timeLimit).getValue());
        assertEquals(120, systolic.getValue());
    }
}
