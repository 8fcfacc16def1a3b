/*
 * Robolectric tests of the reading boxes opened with ACTIVATION_MODE set to EVALUATION_MODE or
 * TRAINING_MODE. They check that out-of-range entries are cleared, when OK is enabled, and that OK
 * passes a parcelClass under RESULT_DATA to EvaluationResult or TrainingResult, while Cancel
 * leaves with no next activity.
 */
package product.com.bt.bt_ceab2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class InputBoxTest {

    private static <T extends Activity> T open(Class<T> type, String mode) {
        // ACTIVATION_MODE is the extra the boxes read to choose between evaluation and training
        // rules.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("ACTIVATION_MODE", mode);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static EditText field(Activity activity, int id) {
        return (EditText) activity.findViewById(id);
    }

    @Test
    public void evaluationAuscultationClearsBadValuesAndWantsEveryField() {
        InputBoxAuscultation box = open(InputBoxAuscultation.class, "EVALUATION_MODE");
        // In evaluation mode OK stays disabled until systolic, diastolic and pulse are all filled.
        assertFalse(box.findViewById(R.id.btnOk).isEnabled());

        // Out-of-range entries are cleared at once: 0 and 251 for systolic and 236 for diastolic,
        // while 250 is accepted.
        field(box, R.id.editSystolic).setText("0");
        assertEquals("", field(box, R.id.editSystolic).getText().toString());
        field(box, R.id.editSystolic).setText("251");
        assertEquals("", field(box, R.id.editSystolic).getText().toString());
        field(box, R.id.editDiastolic).setText("236");
        assertEquals("", field(box, R.id.editDiastolic).getText().toString());

        field(box, R.id.editSystolic).setText("250");
        field(box, R.id.editDiastolic).setText("80");
        assertFalse(box.findViewById(R.id.btnOk).isEnabled());
        field(box, R.id.editPulse).setText("72");
        // Only the pulse entry completes the three fields and enables OK.
        assertTrue(box.findViewById(R.id.btnOk).isEnabled());
        ((CheckBox) box.findViewById(R.id.chkAuscultatoryGap)).setChecked(true);

        box.findViewById(R.id.btnOk).performClick();
        Intent result = shadowOf(box).getNextStartedActivity();
        assertEquals(EvaluationResult.class.getName(), result.getComponent().getClassName());
        parcelClass readings = result.getParcelableExtra("RESULT_DATA");
        assertEquals("250", readings.systolic);
        assertEquals("80", readings.diastolic);
        assertEquals("72", readings.pulse);
        // The ticked gap box travels as 1 in auscultatoryGap, while the readings stay strings.
        assertEquals(1, readings.auscultatoryGap);
        assertTrue(box.isFinishing());
    }

    @Test
    public void trainingPalpationLetsEmptyFieldsThrough() {
        InputBoxPalpation box = open(InputBoxPalpation.class, "TRAINING_MODE");
        // Training mode enables OK with every field empty.
        assertTrue(box.findViewById(R.id.btnOk).isEnabled());
        field(box, R.id.editPulse).setText("141");
        assertEquals("", field(box, R.id.editPulse).getText().toString());
        // A leading zero makes the entry invalid, so "012" is cleared like the out-of-range pulse
        // of 141.
        field(box, R.id.editSystolic).setText("012");
        assertEquals("", field(box, R.id.editSystolic).getText().toString());

        box.findViewById(R.id.btnOk).performClick();
        Intent result = shadowOf(box).getNextStartedActivity();
        assertEquals(TrainingResult.class.getName(), result.getComponent().getClassName());
        parcelClass readings = result.getParcelableExtra("RESULT_DATA");
        // Empty fields are passed on as empty strings to TrainingResult.
        assertEquals("", readings.systolic);
        assertEquals("", readings.pulse);
    }

    @Test
    public void cancelLeavesWithoutAResult() {
        InputBoxPalpation box = open(InputBoxPalpation.class, "EVALUATION_MODE");
        // OK starts disabled here because palpation in evaluation mode also requires its fields.
        assertFalse(box.findViewById(R.id.btnOk).isEnabled());
        box.findViewById(R.id.btnCancel).performClick();
        assertTrue(box.isFinishing());
        assertEquals(null, shadowOf(box).getNextStartedActivity());
    }
}
