/*
 * Checks the two result screens against one recorded session. The training screen's pass and fail
 * icons and its bars are read back as pixels. The evaluation screen's scores are read through its
 * title view. The save, previous-results and back buttons are driven end to end. Before each test,
 * recordSession puts the same DataSet in App.dataSet, and the test then starts its activity with
 * an intent that carries the typed readings. Naming and confirming run through DialogFileName and
 * DialogQuestion activities built by hand, and their results are fed back to the result screen.
 */
package product.com.bt.bt_ceab2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static product.com.bt.bt_ceab2.TestSupport.answerQuestion;
import static product.com.bt.bt_ceab2.TestSupport.latestToast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ResultTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * A session as the handlers record it: case 120/80/80 with a gap, cuff on at once, up to 140,
     * the switch at the peak, then down by 1 a sample (a rate of 2) to 0.
     */
    @Before
    public void recordSession() {
        // Each test gets a fresh DataSet, so samples from one test never carry into the next.
        DataSet data = new DataSet(context, new TimeInfo(context), false);
        data.refData.initialize(2, 5, 30, 120, 80, 80, 1, 2, 3);
        // Fourteen rising samples run from 10 to 140, and only the last of them has the switch
        // pressed.
        for (int p = 10; p <= 140; p += 10)
            record(data, 1, p == 140 ? 1 : 0, p);
        // 140 falling samples run from 139 down to 0, one unit each, for 154 samples in all.
        for (int p = 139; p >= 0; p--)
            record(data, 1, 1, p);
        App.dataSet = data;
    }

    private static void record(DataSet data, int cuff, int sw, int pressure) {
        data.timeInfo.setTimeLimit(data.refData.timeLimit);
        // Pressure is passed as hundreds and remainder, so 140 goes in as 1 and 40, and 85 as 0
        // and 85.
        data.update(cuff, sw, pressure / 100, pressure % 100);
    }

    /**
     * The gap value travels in the parcel beside the three readings. The training test passes 0
     * for the missed-gap icon, and the evaluation test passes 1 for the full gap score.
     */
    private Intent readings(Class<?> screen, String systolic, String diastolic, String pulse, int gap) {
        return new Intent(context, screen).putExtra("RESULT_DATA", new parcelClass(systolic, diastolic, pulse, gap));
    }

    /**
     * Draws the whole view into an offscreen bitmap at its laid-out size and reads one pixel. The
     * coordinates are truncated to whole pixels, and at mdpi 1 dp is 1 pixel.
     */
    private static int pixel(View view, float x, float y) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel((int) x, (int) y);
    }

    @Test
    public void trainingResultMarksEachCheckAndDrawsTheBars() {
        TrainingResult result = Robolectric.buildActivity(TrainingResult.class,
                readings(TrainingResult.class, "122", "80", "75", 0)).setup().get();
        View viewer = result.findViewById(android.R.id.content);
        viewer = ((android.view.ViewGroup) viewer).getChildAt(0);

        // These are the opaque ARGB colours of the pass and fail icons.
        int ok = 0xFF4CAF50, ng = 0xFFE53935;
        // Icons: cuff, switch, gap (missed), pressurized, decompression; rows 96 dp apart.
        int[] expected = {ok, ok, ng, ok, ok};
        for (int i = 0; i < expected.length; i++)
            assertEquals("row " + i, expected[i], pixel(viewer, 506, 190 + 96 * i));
        assertEquals("missed gap", ng, pixel(viewer, 418, 382));
        assertEquals("reference bar", App.colorBar[0], pixel(viewer, 891, 169));

        shadowOf(result).clickMenuItem(R.id.menuBack);
        assertTrue(result.isFinishing());
    }

    @Test
    public void evaluationResultScoresTheNineItemsWithTheSavedTable() throws Exception {
        // commit writes synchronously, so the evaluation screen built next already sees these two
        // table entries.
        context.getSharedPreferences("CEAB2_SCORE", Context.MODE_PRIVATE).edit().putInt("SCORE_2_36", 10)
                .putInt("SCORE_2_39", 0).commit();
        EvaluationResult result = Robolectric.buildActivity(EvaluationResult.class,
                readings(EvaluationResult.class, "122", "80", "75", 1)).setup().get();

        // setTitle is private in ResultViewer1, so it is read by reflection from the viewer in the
        // layout.
        Field field = ResultViewer1.class.getDeclaredField("setTitle");
        field.setAccessible(true);
        SetTitle title = (SetTitle) field.get(result.findViewById(R.id.resultViewer1));
        // 25 * 98% + 25 + 20 * 95% + cuff 5 + switch 5 + gap 10 + pressurized 5 + decompression 5 + time 0
        assertEquals(98.5f, title.getTotalScore(), 0.001f);
        // Item 0 is the first term of the sum above, 25 * 0.98 = 24.5. Item 5 is the gap's full
        // 10, given because the intent carried 1.
        assertEquals(24.5f, title.getScore()[0], 0.001f);
        assertEquals(10f, title.getScore()[5], 0.001f);

        // The tab strip: the right half shows the pressure trace.
        View tabs = result.findViewById(R.id.relativeMenu);
        // A tap three quarters of the way across the strip, 10 px from its top, selects the second
        // tab.
        TestSupport.tap(tabs, tabs.getWidth() * 0.75f, 10);
        assertEquals(View.VISIBLE, result.findViewById(R.id.resultViewer2).getVisibility());
        assertEquals(View.INVISIBLE, result.findViewById(R.id.resultViewer1).getVisibility());
    }

    /** Runs DialogFileName as a user would and hands its answer back. */
    private static void nameIt(EvaluationResult result, String name) {
        // The save button starts DialogFileName. Its intent is taken from the shadow's queue so
        // the dialog can be built with it.
        result.findViewById(R.id.btnResultSave).performClick();
        Intent ask = shadowOf(result).getNextStartedActivity();
        DialogFileName dialog = Robolectric.buildActivity(DialogFileName.class, ask).setup().get();
        ((EditText) dialog.findViewById(R.id.editText)).setText(name);
        // An empty name is answered with Cancel instead of OK.
        dialog.findViewById(name.isEmpty() ? R.id.btnCancel : R.id.btnOk).performClick();
        // The dialog's result code and intent are delivered to the result screen as if the dialog
        // had returned.
        shadowOf(result).receiveResult(ask, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
    }

    @Test
    public void saveWritesBothPagesAndAsksBeforeOverwriting() throws Exception {
        EvaluationResult result = Robolectric.buildActivity(EvaluationResult.class,
                readings(EvaluationResult.class, "122", "80", "75", 1)).setup().get();
        // Files are named with today's date in yyyy-MM-dd form, an underscore and the typed name.
        // Each save goes to a folder of that name under CEAB2_Results.
        String head = String.format("%tF_", java.util.Calendar.getInstance()) + "alice";
        File folder = new File(Environment.getExternalStorageDirectory(), "CEAB2_Results/" + head);
        File scores = new File(folder, head + "_Scores.png"), graph = new File(folder, head + "_Graph.png");

        nameIt(result, "alice");
        assertEquals("The saved images were added to the gallery.", latestToast());
        for (File png : new File[] {scores, graph}) {
            byte[] bytes = java.nio.file.Files.readAllBytes(png.toPath());
            Bitmap image = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            assertNotNull(png.getName(), image);
            // Each image is decoded to prove it is a real PNG, 1280 px wide to match the 1280 dp
            // screen at mdpi.
            assertEquals(1280, image.getWidth());
        }

        // With the graph gone but its folder kept, a second save under the same name must ask
        // before writing.
        assertTrue(graph.delete());
        nameIt(result, "alice");
        assertEquals("A result with this name already exists. Overwrite it?", answerQuestion(result, false));
        assertEquals("The result was not saved.", latestToast());
        // After the answer no, the deleted graph is still absent, so nothing was written.
        assertFalse(graph.exists());

        nameIt(result, "alice");
        answerQuestion(result, true);
        assertTrue(graph.exists());

        // An empty name cancels the name dialog, and that still ends in the not-saved toast.
        nameIt(result, "");
        assertEquals("The result was not saved.", latestToast());
    }

    @Test
    public void previousResultsOpenAnImageViewerAndBackReturns() {
        EvaluationResult result = Robolectric.buildActivity(EvaluationResult.class,
                readings(EvaluationResult.class, "", "", "", 0)).setup().get();
        // Empty readings are enough for this test, because the button starts a generic
        // image-viewer intent.
        result.findViewById(R.id.btnPreviousResult).performClick();
        Intent viewer = shadowOf(result).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("image/*", viewer.getType());

        // Back finishes the screen and reports RESULT_OK to the activity that started it.
        result.findViewById(R.id.btnResultBack).performClick();
        assertTrue(result.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(result).getResultCode());
    }
}
