/*
 * Draws a one-line title strip of five icon-and-text pairs, each centered within its own fixed
 * horizontal slot. A single shared instance is created once through createInstance and keeps the
 * Paint set up from the first Context it was given.
 */
package product.com.bt.bt_ceab2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

class ResultTitle {
    private static ResultTitle resultTitle;
    private final Paint paint = new Paint();

    private ResultTitle(Context context) {
        paint.setAntiAlias(true);
        paint.setTextSize(context.getResources().getDimension(R.dimen.TXT_SIZE_20));
        paint.setColor(App.colorGray);
        paint.setTextAlign(Paint.Align.LEFT);
    }

    /**
     * Only the first call builds the instance; later calls return it unchanged and ignore their
     * context.
     */
    public static ResultTitle createInstance(Context context) {
        if (resultTitle == null)
            resultTitle = new ResultTitle(context);
        return resultTitle;
    }

    /**
     * Centers the combined width of bitmap, gap and measured text within the startX..endX slot.
     * For example, a slot from 18 to 248, a 40 px icon, a 16 px gap and 60 px of text give 133 -
     * 58 = 75.
     */
    private float xPosition(float startX, float endX, float offset, String s, Bitmap bitmap, Paint paint) {
        Rect r = new Rect();
        paint.getTextBounds(s, 0, s.length(), r);
        return startX + ((endX - startX) / 2.0f) - ((bitmap.getWidth() + offset + r.width()) / 2.0f);
    }
    /**
     * s and bmp need at least five entries. Slots are fixed dp ranges across 18..1215. Icons share
     * one top, taken from bmp[0] centered in a 62 dp band, and text sits 16 dp right of each icon
     * on a 38 dp baseline.
     */
    public void draw(Canvas c, String[] s, Bitmap[] bmp) {
        String[] resultString = new String[5];
        for (int i = 0; i < resultString.length; i++)
            resultString[i] = String.format("%s", s[i]);
        float offset = 16 * App.DENSITY, textX[] = new float[5], textY = 38 * App.DENSITY;
        float[] iconX = new float[5];
        float iconY = (62 * App.DENSITY - bmp[0].getHeight()) / 2.0f;
        iconX[0] = xPosition(18 * App.DENSITY, 248 * App.DENSITY, offset, resultString[0], bmp[0], paint);
        iconX[1] = xPosition(248 * App.DENSITY, 478 * App.DENSITY, offset, resultString[1], bmp[1], paint);
        iconX[2] = xPosition(478 * App.DENSITY, 688 * App.DENSITY, offset, resultString[2], bmp[2], paint);
        iconX[3] = xPosition(688 * App.DENSITY, 1005 * App.DENSITY, offset, resultString[3], bmp[3], paint);
        iconX[4] = xPosition(1005 * App.DENSITY, 1215 * App.DENSITY, offset, resultString[4], bmp[4], paint);
        for (int i = 0; i < resultString.length; i++) {
            textX[i] = iconX[i] + bmp[i].getWidth() + offset;
            c.drawBitmap(bmp[i], iconX[i], iconY, paint);
            c.drawText(resultString[i], textX[i], textY, paint);
        }
    }
}
