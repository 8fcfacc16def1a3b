/*
 * Holds constants and helpers shared across the process: file and extra keys, request and handler
 * message codes, numeric limits, default tables, drawable and color lists, and drawing and sizing
 * helpers. When the application is created it computes DENSITY, the pixels per dp of the device,
 * and fills clickableAreas. Drawing code such as BarGraph multiplies its dp coordinates by
 * DENSITY, so it relies on onCreate having run first; otherwise the 1.0 default leaves coordinates
 * unscaled. dataSet is a static slot shared across the process and has no setter here.
 */
package product.com.bt.bt_ceab2;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

/**
 * to access variables and methods with little duplication
 */
public class App extends Application {

    public static final String FILE_SCORE = "CEAB2_SCORE";
    public static final String FILE_TRAINING_DATA = "CEAB2_TRAINING_DATA";
    public static final String FILE_EVALUATION_DATA = "CEAB2_EVALUATION_DATA";
    public static final String FILE_ZERO_VALUE = "CEAB2_ZERO";
    public static final String FILE_BLUETOOTH_ID = "CEAB2_BLUETOOTH_ID";

    public static final int MAX_LENGTH_FILE_NAME = 26;
    public static final String RESULT_FILE_NAME = "/CEAB2_Results";
    public static final String KEY_CONNECTION_INFO = "CONNECTION_INFO";
    public static final String KEY_DEVICE_NAME = "DEVICE_NAME";
    public static final String ACTIVATION_MODE = "ACTIVATION_MODE";
    public static final String EVALUATION_MODE = "EVALUATION_MODE";
    public static final String TRAINING_MODE = "TRAINING_MODE";
    public static final String MESSAGE = "MESSAGE";
    public static final String FILE_NAME = "FILE_NAME";
    public static final String RESULT_DATA = "RESULT_DATA";
    public static final String CONTENT_SCORE_1 = "SCORE_1";
    public static final String CONTENT_SCORE_2_3 = "SCORE_2_3";
    public static final String CONTENT_TRAINING_DATA = "TRAINING_DATA";
    public static final String CONTENT_EVALUATION_DATA = "EVALUATION_DATA";
    public static final String CONTENT_ZERO_VALUE = "ZERO";
    public static final String CONTENT_BLUETOOTH_ID = "BLUETOOTH_ID";
    /**
     * The request codes 1 to 4 are distinct, so each returned result can be matched to the request
     * that produced it.
     */
    public static final int REQUEST_CONNECT_DEVICE_SECURE = 1;
    public static final int REQUEST_CONNECT_DEVICE_INSECURE = 2;
    public static final int REQUEST_ENABLE_BT = 3;
    public static final int REQUEST_SETTING = 4;
    public static final String DEBUG_BLUETOOTH = "DEBUG_BLUETOOTH";

    /**
     * Each limit is written as a factor times a scale, so MAX_PRESSURE is 250, MIN_PRESSURE 30,
     * MAX_PULSE 140, MIN_PULSE 40, MAX_VELOCITY 5 and MIN_VELOCITY 2.
     */
    public static final int MAX_VELOCITY = 5 * 1;
    public static final int MIN_VELOCITY = 2 * 1;
    public static final int MIN_PRESSURE = 30 * 1;
    public static final int MAX_PRESSURE = 25 * 10;
    public static final int MAX_PULSE = 14 * 10;
    public static final int MIN_PULSE = 4 * 10;
    public static final int PRESSURE_GAP = 15;
    public static final int STOP_BIT = 0x37;
    /**
     * The handler message codes run from 0x01 to 0x05 and are all distinct, so a receiver can
     * switch on them; a new code must not reuse any of these values.
     */
    public static final int MESSAGE_STATE_CHANGE = 0x01;
    public static final int MESSAGE_READ = 0x02;
    public static final int MESSAGE_WRITE = 0x03;
    public static final int MESSAGE_DEVICE_NAME = 0x04;
    public static final int MESSAGE_CONNECTION_INFO = 0x05;
    public static final int DATA_LENGTH = 5;
    public static final int GRAPH_WIDTH = 10 * 100;
    public static final int GRAPH_HEIGHT = 300;
    public static final int DEFAULT_ZERO = 12;
    /**
     * Each of these three tables holds nine entries. Both score tables sum to 100, for example
     * 60+0+20+5+5+0+5+0+5, so changing one weight needs an offsetting change elsewhere to keep
     * that total.
     */
    public static final int[] DEFAULT_VALUE = {2, 5, 30, 120, 80, 80, 0, 2, 3};
    public static final int[] DEFAULT_SCORE_1 = {60, 0, 20, 5, 5, 0, 5, 0, 5};
    public static final int[] DEFAULT_SCORE_2_3 = {25, 25, 20, 5, 5, 5, 5, 5, 5};
    public static final boolean INVISIBLE = false;
    public static final boolean VISIBLE = true;

    public static final int[] bgResourcesIntensity = {
            R.drawable.intensity_high,
            R.drawable.intensity_medium,
            R.drawable.intensity_low,
    };

    public static final int[] bgResourcesVolume = {
            R.drawable.volume_1,
            R.drawable.volume_2,
            R.drawable.volume_3,
            R.drawable.volume_4,
            R.drawable.volume_5,
    };

    public static final int[] bgResourcesScale = {
            R.drawable.scale_1,
            R.drawable.scale_2,
            R.drawable.scale_3,
            R.drawable.scale_4,
            R.drawable.scale_5,
    };

    public static final int colorWhite = Color.argb(0xff, 0xff, 0xff, 0xff);
    public static final int colorGray = Color.argb(0xff, 0x7b, 0x7b, 0x7b);	// 文字

    /**
     * BarGraph.draw picks a color from this list by row index for every entry except the last, so
     * a bar array longer than four entries would index past these three colors.
     */
    public static final int[] colorBar = {
            Color.argb(0xff, 0x33, 0xAD, 0xF4),
            Color.argb(0xff, 0xFF, 0xBB, 0x33),
            Color.argb(0xff, 0xFF, 0x44, 0x44),
    };

    /**
     * YES and NO are 2 and 1, so neither of them equals 0.
     */
    public static final int YES = 2;
    public static final int NO = 1;

    /**
     * These five slots stay null until onCreate fills them.
     */
    public static final ClickableArea clickableAreas[] = new ClickableArea[5];

    public static float DENSITY = 1.0f;

    public static DataSet dataSet;

    /*
     * (non-Javadoc)
     *
     * @see android.app.Application#onCreate()
     */
    @Override
    public void onCreate() {
        super.onCreate();

        // A display with densityDpi 480 yields 480/160 = 3.0, so 1 dp becomes 3 px.
        DENSITY = dpToPixel(getApplicationContext(), 1.0f);

        // The first arguments 14, 44, 87, 130 and 160 are mirrored around 87 (14+160 = 44+130 =
        // 2*87), and the outer and inner pairs share their second values of 60 and 27.
        clickableAreas[0] = new ClickableArea(14, 60, 30);
        clickableAreas[1] = new ClickableArea(44, 27, 30);
        clickableAreas[2] = new ClickableArea(87, 14, 30);
        clickableAreas[3] = new ClickableArea(130, 27, 30);
        clickableAreas[4] = new ClickableArea(160, 60, 30);

    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Application#onTerminate()
     */
    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    /**
     * For fullscreen
     *
     * @param window
     */
    public static void hideStatusBar(Window window) {
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
    }

    /**
     * Get the text height of the current font used
     *
     * @param paint
     * @return Text height
     */
    public static float getTextHeight(Paint paint) {
        // Measuring only the letter "A" gives that glyph's ink height in pixels at the paint's
        // current size, not the full line height with descenders.
        Rect rect = new Rect();
        String text = "A";
        paint.getTextBounds(text, 0, text.length(), rect);
        return rect.height();
    }

    /**
     * Returns half the height of "A". Adding it to a baseline y moves the baseline down so the
     * letter's middle sits at y, which is how drawTitle uses it; an "A" 20 px tall gives 10.
     */
    public static float getTextCenterY(Paint paint) {
        Rect rect = new Rect();
        String text = "A";
        paint.getTextBounds(text, 0, text.length(), rect);
        return rect.height() / 2.0f;
    }

    /**
     * Resize the image to fit the screen
     *
     * @param resources
     * @param source_id
     * @return Resized Bitmap
     */
    public static Bitmap createResizedBitmap(Resources resources, int source_id) {
        Bitmap bitmapOrg = BitmapFactory.decodeResource(resources, source_id);
        // Integer division halves each side and rounds down, so 301 by 200 becomes 150 by 100.
        // source_id must name a bitmap resource that can be decoded.
        int resizeWidth = bitmapOrg.getWidth() / 2;
        int resizeHeight = bitmapOrg.getHeight() / 2;
        return Bitmap.createScaledBitmap(bitmapOrg, resizeWidth, resizeHeight, true);
    }

    public static float dpToPixel(Context context, float dp)
    {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The baseline density is 160 dpi, so this ratio is the number of pixels per dp. Float
        // division keeps fractional densities, such as 240/160 = 1.5.
        return dp * (metrics.densityDpi / 160f);
    }
}
