/*
 * A seek bar with a caption row above it: a minus button at the left, a centred label showing
 * title, value and unit, and a plus button at the right. The value is kept as an offset from
 * minimum, which is also the SeekBar's progress, and getValue and setValue add or remove minimum
 * at the boundary. Dragging, taps and the 50 ms long-press repeat all end up changing progress,
 * which refreshes the label and notifies the listener with the raw offset. setMin must be called
 * before setMax, since setMax stores the span relative to the current minimum.
 */
package product.com.bt.bt_ceab2;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * シークバー
 */

public class CustomSeekBar extends LinearLayout {

    private SeekBar seekbar;
    private RelativeLayout relative;
    private Button decrement; //減ボタン
    private Button increment; //増ボタン

    /**
     * Offset from minimum, not the shown value: with minimum 40, a field of 80 displays and
     * returns 120.
     */
    private Integer value;
    private TextView valueText;

    private int minimum = 0; // 最小
    /**
     * Holds the span, max minus minimum, after setMax; this is also the SeekBar's maximum
     * progress.
     */
    private int maximum = 0; // 最大
    private String title = "";
    private String unit = "";

    /**
     * Runs the self-reposting updaters on the thread that created the view.
     */
    private final Handler repeatUpdateHandler = new Handler(); // タイマー

    private boolean autoIncrement = false; // プラス方にオートインクリメントするか
    private boolean autoDecrement = false; // マイナス方にオートデクリメントするか

    private OnValueChangedListener onValueChangedListener = null;

    public CustomSeekBar(Context context) {
        super(context);
        init(context);
    }

    public CustomSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutParams bodyParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        bodyParams.setMargins(0, 0, 0, 0);
        LayoutParams sbParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        sbParams.setMargins(0, 0, 0, 0);

        initRelative(context);
        initSeekBar(context);

        // The caption row is added before the seek bar, so it sits above it only when this layout
        // is vertical.
        addView(relative, bodyParams);
        addView(seekbar,sbParams);
    }

    private void initRelative(Context context){
        relative = new RelativeLayout(context);

        RelativeLayout.LayoutParams buttonsParams = new RelativeLayout.LayoutParams(
                (int) context.getResources().getDimension(R.dimen.SB_BTN_WIDTH),
                (int) context.getResources().getDimension(R.dimen.SB_BTN_HEIGHT)
        );
        buttonsParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        textParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        textParams.addRule(RelativeLayout.CENTER_VERTICAL);

        RelativeLayout.LayoutParams buttonsParams2 = new RelativeLayout.LayoutParams(
                (int) context.getResources().getDimension(R.dimen.SB_BTN_WIDTH),
                (int) context.getResources().getDimension(R.dimen.SB_BTN_HEIGHT)
        );
        buttonsParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        initDecrementButton(context); // マイナスボタン初期化
        initValueTextView(context);   // 値表示テキスト初期化
        initIncrementButton(context); // プラスボタン初期化

        // The rules on each params pin minus to the left edge, centre the label both ways and pin
        // plus to the right edge.
        relative.addView(decrement, buttonsParams);
        relative.addView(valueText, textParams);
        relative.addView(increment, buttonsParams2);
    }

    private void initDecrementButton(Context context) {
        decrement = new Button(context);
        decrement.setBackgroundResource(R.drawable.bg_setting_down);
        decrement.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                decrement();
            }
        });
        // 長押し
        decrement.setOnLongClickListener(new View.OnLongClickListener(){
            public boolean onLongClick(View arg0) {
                autoDecrement = true;
                // The updater starts at once and reposts itself until the touch listener below
                // clears the flag.
                repeatUpdateHandler.post(new CustomSeekBar.RepetitiveUpdater());
                return false;
            }
        });
        // 離れたとき
        decrement.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if( (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) && autoDecrement ){
                    autoDecrement = false;
                }
                // Returning false leaves normal click and long-click handling to the button.
                return false;
            }
        });
    }

    private  void initValueTextView(Context context) {
        value = 0;
        valueText = new TextView(context);
        // Dividing the pixel dimension by App.DENSITY gives dp, the unit named in setTextSize.
        valueText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, context.getResources().getDimension(R.dimen.SB_TXT_SIZE) / App.DENSITY);
        valueText.setTextColor(Color.WHITE);
        valueText.setGravity(Gravity.CENTER);
    }

    private void initIncrementButton(Context context) {
        increment = new Button(context);
        increment.setBackgroundResource(R.drawable.bg_setting_up);
        // Increment the value once when the view is tapped
        increment.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                increment();
            }
        });
        // Increment continuously while long clicking
        increment.setOnLongClickListener(
                new View.OnLongClickListener(){
                    public boolean onLongClick(View arg0) {
                        autoIncrement = true;
                        repeatUpdateHandler.post( new RepetitiveUpdater() );
                        return false;
                    }
                }
        );
        // When the button is released or the touch is cancelled, if we're auto incrementing,
        // stop
        increment.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if( (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) && autoIncrement ){
                    autoIncrement = false;
                }
                return false;
            }
        });
    }

    private void initSeekBar(Context context){
        seekbar = new SeekBar(context);
        seekbar.setProgressDrawable(ContextCompat.getDrawable(context,R.drawable.shape_progress));
        seekbar.setThumb(ContextCompat.getDrawable(context,R.drawable.bg_thumb));
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Runs both for user drags and for progress set in code by update(), so the label
                // and listener see both kinds of change.
                value = progress;
                valueText.setText(String.format("%s    %s   %s", title, String.valueOf(value+minimum), unit));
                if (onValueChangedListener != null){
                    // Listeners receive the offset progress, not getValue(): with minimum 40, a
                    // thumb at 80 reports 80.
                    onValueChangedListener.onValueChanged(seekBar, progress, fromUser);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    public interface OnValueChangedListener {
        void onValueChanged(SeekBar seekBar, int item, boolean fromUser);
    }

    public void setValueChangedListener(OnValueChangedListener listener){
        onValueChangedListener = listener;
    }

    private void increment() {
        // Bounds are in offset terms, 0 to maximum, so decrement stops at the displayed minimum; a
        // blocked step skips update, so nothing is reported, unlike the number picker.
        if ( value < maximum ){
            value++;
            update();
        }
    }
    private void decrement() {
        if ( value > 0 ){
            value--;
            update();
        }
    }
    // Runnable for repeat
    private class RepetitiveUpdater implements Runnable {
        public void run() {
            if( autoIncrement ){
                increment();
                // Reposts every 50 ms until the release or a cancel clears the flag, even once the
                // bound is reached.
                repeatUpdateHandler.postDelayed( new CustomSeekBar.RepetitiveUpdater(), 50 );
            } else if( autoDecrement ){
                decrement();
                repeatUpdateHandler.postDelayed( new CustomSeekBar.RepetitiveUpdater(), 50 );
            }
        }
    }

    public void setMax(int max){
        // The span uses the minimum at call time: setMin(40) then setMax(200) gives progress 0 to
        // 160, but setMax(200) first leaves a span of 200, so the top shown value becomes 240 once
        // setMin(40) follows.
        this.maximum = (max - this.minimum);
        this.seekbar.setMax(maximum);
    }

    public void setMin(int min){
        // Changing minimum alone keeps the stored offset, so getValue shifts by the difference
        // until setValue is called.
        this.minimum = min;
    }

    public void setValue(int value){
        // Clamps to the shown range, then stores the offset: with minimum 40 and span 160,
        // setValue(250) keeps 200 and stores 160, and setValue(10) stores 0.
        if(value > (this.maximum + this.minimum)){
            value = (this.maximum + this.minimum);
        }
        else if(value < this.minimum){
            value = this.minimum;
        }

        this.value = value - this.minimum;
        update();
    }

    public int getValue(){
        return (this.value + this.minimum);
    }

    public void setCaption(String title, String unit){
        this.title = title;
        this.unit = unit;
    }
    private void update(){
        // setProgress already triggers onProgressChanged when progress changes, and that sets the
        // same text; the explicit text below covers calls that leave progress unchanged, such as a
        // first setValue to the minimum.
        seekbar.setProgress(value);
        valueText.setText(String.format("%s    %s   %s", title, String.valueOf(value+minimum), unit));
    }
}
