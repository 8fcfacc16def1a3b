/*
 * Robolectric tests of the Intro splash. They check the density toast and version text, that the
 * buttons enable only after the fade, and that permissions are asked for one at a time, location
 * before storage, each answer reported in a toast. They also check that Training opens
 * TrainingMode and that Training and Exit both finish the splash.
 */
package product.com.bt.bt_ceab2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static product.com.bt.bt_ceab2.TestSupport.idleFor;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class IntroTest {

    /** Answers the permission request that the splash has open. */
    private static String answer(Intro intro, String permission, int grant) {
        // The pending request is the activity Robolectric recorded as started; its first
        // permission name must match before the grant is returned as its result.
        Intent request = shadowOf(intro).getNextStartedActivity();
        assertEquals(permission, request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)[0]);
        Intent result = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[] {permission})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[] {grant});
        shadowOf(intro).receiveResult(request, Activity.RESULT_OK, result);
        return ShadowToast.getTextOfLatestToast().toString();
    }

    @Test
    public void splashFadesInEnablesItsButtonsAsksForPermissionsAndOpensTraining() {
        Intro intro = Robolectric.buildActivity(Intro.class).setup().get();
        // The mdpi qualifier in @Config gives a density of 1, which the splash reports in a toast.
        assertEquals("This density is 1.000000", ShadowToast.getTextOfLatestToast());
        assertEquals("Version : 1.0", ((TextView) intro.findViewById(R.id.txtVersion)).getText().toString());
        assertFalse(intro.findViewById(R.id.btnTrainingMode).isEnabled());

        // 5500 ms of idling lets the fade finish, after which all three buttons are enabled.
        idleFor(5500);
        assertTrue(intro.findViewById(R.id.btnTrainingMode).isEnabled());
        assertTrue(intro.findViewById(R.id.btnEvaluationMode).isEnabled());
        assertTrue(intro.findViewById(R.id.btnExit).isEnabled());

        // One request at a time: location, then storage once location is answered.
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION + " is granted.",
                answer(intro, Manifest.permission.ACCESS_COARSE_LOCATION, PackageManager.PERMISSION_GRANTED));
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE + " is denied.",
                answer(intro, Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_DENIED));

        intro.findViewById(R.id.btnTrainingMode).performClick();
        assertEquals(TrainingMode.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        assertTrue(intro.isFinishing());
    }

    @Test
    public void anInterruptedRequestCountsAsDeniedAndTheNextIsAsked() {
        Intro intro = Robolectric.buildActivity(Intro.class).setup().get();
        idleFor(5500);
        // An interrupted request answers with empty arrays.
        shadowOf(intro).receiveResult(shadowOf(intro).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION + " is denied.", ShadowToast.getTextOfLatestToast());
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE + " is granted.",
                answer(intro, Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED));
    }

    @Test
    public void exitClosesTheSplash() {
        Intro intro = Robolectric.buildActivity(Intro.class).setup().get();
        idleFor(5500);
        // Exit closes the splash without starting another screen.
        intro.findViewById(R.id.btnExit).performClick();
        assertTrue(intro.isFinishing());
    }
}
