/*
 * A numeric stepper built in code from a minus button, a value label and a plus button, stacked
 * with plus on top in a vertical layout and placed minus first otherwise. Taps step the value by
 * one within the minimum and maximum; a long press starts a Handler loop that keeps stepping every
 * 50 ms until the button is released. Every step attempt, including one blocked at a bound,
 * notifies the listener with the current value and the button's tag, "+" or "-". setValue clamps
 * to the range, so setMin and setMax should be called before it.
 */
package product.com.bt.bt_ceab2;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

/**
 * 数値選択ボタン
 */

public class CustomNumberPicker extends LinearLayout {

    private Button decrement; //減ボタン
    private Button increment; //増ボタン

    /**
     * Starts at 0 in initValueTextView and is kept in range only by the step methods and setValue;
     * the label stays blank until one of them sets its text.
     */
    private Integer value;
    private TextView valueText;

    private int minimum = 0; // 変数の最小値
    private int maximum = 0; // 変数の最大値

    /**
     * Created on the thread that builds the view, so the repeating updaters run there too and can
     * update the views directly.
     */
    private final Handler repeatUpdateHandler = new Handler(); //連続増減のハンドラ

    /**
     * Written by the long-press and touch listeners and read by each queued updater; the updater
     * chain ends once its flag is found false.
     */
    private boolean autoIncrement = false; // プラス方向への連続カウントか
    private boolean autoDecrement = false; // マイナス方向への連続カウントか

    private OnValueChangedListener onValueChangedListener = null; // 値の変化リスナー

    /**
     * コンストラクター
     * @param context コンテキスト
     */
    public CustomNumberPicker(Context context) {
        super(context);
        init(context);
    }

    /**
     * コンストラクター
     * @param context コンテキスト
     * @param attrs attributeセット
     */
    public CustomNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * コンストラクター
     * @param context コンテキスト
     * @param attrs attributeセット
     * @param defStyleAttr スタイル
     */
    public CustomNumberPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * 初期設定
     * @param context コンテキスト
     */
    private void init(Context context) {
        LayoutParams buttonsParams = new LayoutParams(
                (int) context.getResources().getDimension(R.dimen.NP_BTN_WIDTH),
                (int) context.getResources().getDimension(R.dimen.NP_BTN_HEIGHT)
        );
        LayoutParams textParams = new LayoutParams(
                (int) context.getResources().getDimension(R.dimen.NP_TXT_WIDTH),
                (int) context.getResources().getDimension(R.dimen.NP_TXT_HEIGHT)
        );

        initDecrementButton(context); // マイナスボタン初期化
        initValueTextView(context);   // 値表示テキスト初期化
        initIncrementButton(context); // プラスボタン初期化

        // The orientation is read once here, so it must already be set by the super constructor,
        // for example from XML; changing it later does not reorder the children.
        if (getOrientation() == VERTICAL) {
            addView(increment, buttonsParams);
            addView(valueText, textParams);
            addView(decrement, buttonsParams);
        } else {
            addView(decrement, buttonsParams);
            addView(valueText, textParams);
            addView(increment, buttonsParams);
        }
    }

    /**
     * 増ボタンの初期化
     * @param context コンテキスト
     */
    private void initIncrementButton(Context context) {
        increment = new Button(context);
        // The tag is passed to the listener on every step so it can tell the direction.
        increment.setTag("+");
        increment.setBackgroundResource(R.drawable.bg_setting_up);

        // 一度押した時
        increment.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                increment(v);
            }
        });
        // 長押し
        increment.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                autoIncrement = true;
                // Posting without delay makes the first repeated step happen at once; the updater
                // then reposts itself.
                repeatUpdateHandler.post(new RepetitiveUpdater());
                return false;
            }
        });
        // 離れたとき
        increment.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // A release or a cancel clears the flag; the pending updater sees it false on its
                // next tick and stops reposting.
                if( (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) && autoIncrement ){
                    autoIncrement = false;
                }
                // Returning false lets the button still handle the event, so its click and
                // long-click detection keep working.
                return false;
            }
        });
    }

    /**
     * 値表示テキストの初期化
     * @param context コンテキスト
     */
    private  void initValueTextView(Context context) {
        value = 0;
        valueText = new TextView(context);
        // The dimension comes back in pixels, so dividing by App.DENSITY turns it into dp to match
        // the unit passed in.
        valueText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, context.getResources().getDimension(R.dimen.NP_TXT_SIZE) / App.DENSITY);
        valueText.setBackgroundResource(R.drawable.repeat_text);
        valueText.setTextColor(Color.WHITE);
        valueText.setGravity(Gravity.CENTER);
    }

    /**
     * 減ボタンの初期化
     * @param context コンテキスト
     */
    private void initDecrementButton(Context context) {
        decrement = new Button(context);
        decrement.setTag("-");
        decrement.setBackgroundResource(R.drawable.bg_setting_down);

        // 一度押すと
        decrement.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                decrement(v);
            }
        });
        // 長押し
        decrement.setOnLongClickListener(new View.OnLongClickListener(){
            public boolean onLongClick(View arg0) {
                autoDecrement = true;
                repeatUpdateHandler.post(new RepetitiveUpdater());
                return false;
            }
        });
        // 離れたとき
        decrement.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if( (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) && autoDecrement ){
                    autoDecrement = false;
                }
                return false;
            }
        });
    }

    /**
     * 値変更のinterface
     */
    public interface OnValueChangedListener {
        void onValueChanged(Integer v, Object tag);
    }

    /**
     * 値変更のリスナーセット
     * @param listener インターフェース
     */
    public void setValueChangedListener(OnValueChangedListener listener){
        onValueChangedListener = listener;
    }

    /**
     * 一度押した時の増
     * @param v view
     */
    private void increment(View v) {
        // A blocked step still notifies below: at maximum 10 a press leaves 10 and the listener
        // receives 10 again.
        if ( value < maximum ){
            value = value+1;
            valueText.setText(String.format(Locale.getDefault(), "%s", value));
        }
        if (onValueChangedListener != null) {
            onValueChangedListener.onValueChanged(value,v.getTag());
        }
    }
    /**
     * 一度押した時の減
     * @param v view
     */
    private void decrement(View v) {
        // Mirrors increment: this path never takes the value below minimum.
        if ( value > minimum ){
            value = value-1;
            valueText.setText(String.format(Locale.getDefault(), "%s", value));
        }
        if (onValueChangedListener != null) {
            onValueChangedListener.onValueChanged(value,v.getTag());
        }
    }

    /**
     * 連続カウントの時に呼び出される
     */
    private class RepetitiveUpdater implements Runnable {
        public void run() {
            // Increment is checked first, so if both flags were set at once only increasing steps
            // run.
            if( autoIncrement ){
                increment(increment);
                // While the flag holds, a new updater runs every 50 ms, about 20 steps a second.
                // It keeps posting and notifying even at the bound, until the release or cancel.
                repeatUpdateHandler.postDelayed( new RepetitiveUpdater(), 50 );
            } else if( autoDecrement ){
                decrement(decrement);
                repeatUpdateHandler.postDelayed( new RepetitiveUpdater(), 50 );
            }
        }
    }

    /**
     * 最大値をセット
     * @param max 最大値
     */
    public void setMax(int max){
        // Neither bound setter clamps the current value or refreshes the label; call setValue
        // afterwards to bring it into range.
        this.maximum = max;
    }

    /**
     * 最小値をセット
     * @param min 最小値
     */
    public void setMin(int min){
        this.minimum = min;
    }

    /**
     * 値取得
     * @return 現在の値
     */
    public int getValue(){
        return this.value;
    }

    /**
     * 値をセット
     * @param value セットする値
     */
    public void setValue(int value){
        // With minimum 0 and maximum 10, setValue(15) stores 10 and setValue(-3) stores 0; while
        // both bounds are still at their default 0, every value becomes 0.
        if(value > maximum){
            value = maximum;
        }
        else if(value < minimum){
            value = minimum;
        }
        this.value = value;
        valueText.setText(String.format(Locale.getDefault(), "%s", this.value));
    }
}
