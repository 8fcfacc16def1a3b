package product.com.bt.bt_ceab2;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Helpers shared by the tests. */
final class TestSupport {
    private TestSupport() {}

    /** Runs the main looper until the condition holds; the Bluetooth threads post to it. */
    static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A finger down and up at (x, y) in the view. */
    static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The text of the latest toast, a CustomToast's message included. */
    static String latestToast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null)
            return null;
        View view = toast.getView();
        if (view != null && view.findViewById(R.id.txtMessage) != null)
            return ((TextView) view.findViewById(R.id.txtMessage)).getText().toString();
        return ShadowToast.getTextOfLatestToast();
    }

    /** Opens the DialogQuestion that the activity started, answers it and hands the answer back. */
    static String answerQuestion(Activity activity, boolean yes) {
        Intent question = shadowOf(activity).getNextStartedActivity();
        DialogQuestion dialog = Robolectric.buildActivity(DialogQuestion.class, question).setup().get();
        String message = ((TextView) dialog.findViewById(R.id.txtMessage)).getText().toString();
        dialog.findViewById(yes ? R.id.btnYes : R.id.btnNo).performClick();
        shadowOf(activity).receiveResult(question, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        return message;
    }
}
