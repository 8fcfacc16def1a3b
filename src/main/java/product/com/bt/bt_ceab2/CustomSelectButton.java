/*
 * Draws a row or column of equal-sized text labels, parsed from one '/'-separated attribute, and
 * lets the user pick one by touch. init reads the styled attributes, creates one TextView per
 * label and installs a touch listener. Each touch event goes to select, which maps the touch point
 * to a slice of the view and calls setValue to recolor the labels. value is 1-based and shared by
 * all of these, and the registered listener is told the final value only when the finger lifts.
 */
package product.com.bt.bt_ceab2;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CustomSelectButton extends LinearLayout {
    //*************************************************************************************
    public interface OnValueChangedListener {
        void onValueChanged(View view, MotionEvent e, int value);
    }

    //*************************************************************************************
    private int value = 1;
    /**
     * Number of labels, used both for sizing the children and for splitting the touch area.
     */
    private int divisor = 0;
    /**
     * Copied from the LinearLayout orientation: 0 lays labels side by side, 1 stacks them.
     */
    private int direction = 0;
    /**
     * Background resource id for the selected label; 0 when the attribute is absent.
     */
    private int style = 0;
    private int colorEnable;
    private int colorDisable;

    private TextView[] textView;
    private OnValueChangedListener onValueChangedListener = null;

    //*************************************************************************************
    public int getValue() {
        return value;
    }

    /**
     * Stores v and repaints every label. The one at index v-1 gets colorEnable and the selected
     * background, and all others get colorDisable and background 0. With v = 2 and three labels,
     * only textView[1] is highlighted. While textView is still null, only the number is stored.
     */
    public void setValue(int v) {
        try {
            value = v ;
            if (textView != null) {
                for (int i = 0; i < textView.length; i++) {
                    if (i == value - 1) {
                        textView[value - 1].setTextColor(colorEnable);
                        textView[value - 1].setBackgroundResource(style);
                    }
                    else {
                        textView[i].setTextColor(colorDisable);
                        textView[i].setBackgroundResource(0);
                    }
                }
            }
        } catch (Exception e) {}
    }

    public int getDivisor() {
        return divisor;
    }

    public int getDirection() {
        return direction;
    }

    public void setValueChangedListener(OnValueChangedListener l) {
        onValueChangedListener = l;
    }

    //*************************************************************************************
    public CustomSelectButton(Context context) {
        super(context);
    }

    public CustomSelectButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CustomSelectButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    //*************************************************************************************
    private void init(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CustomSelectButton);
        // Attributes missing from the XML fall back to 0, so by default value is 0 and no label
        // starts highlighted.
        value = array.getInt(R.styleable.CustomSelectButton_selectValue, 0);
        float width = array.getDimension(R.styleable.CustomSelectButton_buttonWidth, 0);
        float height = array.getDimension(R.styleable.CustomSelectButton_buttonHeight, 0);
        direction = getOrientation();
        style = array.getResourceId(R.styleable.CustomSelectButton_selectedBackground, 0);
        colorEnable = array.getColor(R.styleable.CustomSelectButton_textColorOn, 0);
        colorDisable = array.getColor(R.styleable.CustomSelectButton_textColorOff, 0);
        // The dimension, read in pixels, is divided by App.DENSITY and then applied to each label
        // as a dip size.
        float fontSize = array.getDimension(R.styleable.CustomSelectButton_fontSize, 0) / App.DENSITY;
        String txt = array.getString(R.styleable.CustomSelectButton_labels).trim();
        array.recycle();

        //==============================================================================
        // Labels are separated by '/'; one TextView per label
        String[] labels = txt.split("/");
        divisor = labels.length;

        String[] strings = new String[divisor];
        System.arraycopy(labels, 0, strings, 0, divisor);

        LayoutParams params = null;
        // Each child gets an equal share of the configured size along the layout axis, truncated
        // to int: width 300 with three labels gives each label a width of 100 and the full height.
        if (direction == 0) {
            params = new LayoutParams((int) (width / divisor), (int) height);
        } else {
            params = new LayoutParams((int) width, (int) (height / divisor));
        }

        textView = new TextView[divisor];
        for (int i = 0; i < textView.length; i++) {
            textView[i] = new TextView(context);
            textView[i].setTextColor(colorDisable);
            textView[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
            textView[i].setGravity(Gravity.CENTER);
            textView[i].setText(strings[i]);
            // Highlights the label matching the initial value as soon as that label is created.
            if (value - 1 == i) {
                setValue(i + 1);
            }
            addView(textView[i], params);
        }

        //==============================================================================
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                //--------------------------------------------------------------------------
                select(e, divisor);

                //--------------------------------------------------------------------------
                if (e.getAction() == MotionEvent.ACTION_UP) {
                    if (onValueChangedListener != null) {
                        onValueChangedListener.onValueChanged(v, e, value);
                    }
                }
                // Returning true consumes the gesture, which keeps the move and up events coming
                // to this listener.
                return true;
            }
        });
    }

    //*************************************************************************************
    private void select(MotionEvent e, int divisor) {
        // Splits the current view size into divisor equal slices along the orientation and takes
        // the first slice that contains the touch point. With width 300 and three labels the
        // slices are 0-100, 100-200 and 200-300, so x = 150 gives value 2. x = 100 falls in the
        // second slice because RectF.contains excludes the right edge.
        RectF[] rect = null;
        try {
            rect = new RectF[divisor];
            if (direction == 0) {
                for (int i = 0; i < rect.length; i++) {
                    rect[i] = new RectF(getWidth() * i / divisor, 0, getWidth() * (i + 1) / divisor, getHeight());
                }
            }
            else {
                if (direction == 1) {
                    for (int i = 0; i < rect.length; i++) {
                        rect[i] = new RectF(0, getHeight() * i / divisor, getWidth(), getHeight() * (i + 1) / divisor);
                    }
                }
            }
            // A point outside every slice, such as a drag past the edge, leaves value unchanged.
            for (int i = 0; i < rect.length; i++) {
                if (rect[i].contains(e.getX(), e.getY())) {
                    value = i + 1;
                    break;
                }
            }
            setValue(value);
        } catch (Exception ex) {
            Log.d(ex.getMessage(), ex.toString());
        }
    }
}
