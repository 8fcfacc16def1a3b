/*
 * A layout whose whole area acts as one multi-choice button: a touch picks a 1-based value from
 * the region it lands in, swaps the background to the matching image, and reports the value to a
 * listener when the finger lifts. Regions come from the divisor and direction attributes read in
 * Init, giving equal columns, equal rows, or dp rectangles supplied through setCenterPoint. Images
 * are supplied through setBackgroundResources and indexed by value minus one, both in setValue and
 * on touch.
 */
package product.com.bt.bt_ceab2;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 画像選択ボタン
 */

public class CustomImageSelectButton extends LinearLayout {
    private int value = 1; // 1からの番号選択

    private int divisor = 0;  // 分割数
    private int direction = 0; // 分け方
    private int[] backgroundResources = null;          // 画像リソース（値の数分）
    private ClickableArea[] area = null; // クリック範囲（値の数分）

    private OnValueChangedListener onValueChangedListener = null;

    /**
     * コンストラクター
     * @param context コンテキスト
     */
    public CustomImageSelectButton(Context context) {
        // This constructor skips Init, so no attributes are read and no touch listener is
        // installed; touches select nothing.
        super(context);
    }

    /**
     * コンストラクター
     * @param context コンテキスト
     * @param attrs attributeセット
     */
    public CustomImageSelectButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        Init(context, attrs);
    }

    /**
     * コンストラクタ
     * @param context コンテキスト
     * @param attrs attributeセット
     * @param defStyle スタイル
     */
    public CustomImageSelectButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Init(context, attrs);
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value){
        this.value = value;

        if(this.backgroundResources != null){
            setBackgroundResource(this.backgroundResources[this.value - 1]);
        }
    }

    /**
     * 分割数取得
     * @return 分割数
     */
    public int getDivisor() { return divisor; }
    /**
     * 分け方取得(0:横分割, 1:縦分割, その他:クリック領域指定）
     * @return  分け方
     */
    public int getDirection() { return  direction; }

    /**
     * リソースセット
     * @param backgroundResources リソース配列
     */
    public void setBackgroundResources(int[] backgroundResources){
        this.backgroundResources = backgroundResources;
    }

    /**
     * クリック領域セット
     * @param area 座標配列
     */
    public void setCenterPoint(ClickableArea[] area){
        this.area = area;
    }

    /**
     * 値変更のinterface
     */
    public interface OnValueChangedListener {
        void onValueChanged(View v, MotionEvent motion, int value);
    }

    public void setValueChangedListener(OnValueChangedListener listener){
        onValueChangedListener = listener;
    }

    /**
     * 初期設定
     * @param context コンテキスト
     * @param attrs attr
     */
    private void Init(Context context, AttributeSet attrs) {
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.CustomImageSelectButton);

        // The attribute default of 0 overwrites the field's initial 1 when the layout omits
        // selectValue; a divisor of 0 gives no regions, so touches select nothing.
        value = attributes.getInt(R.styleable.CustomImageSelectButton_selectValue, 0);
        divisor = attributes.getInt(R.styleable.CustomImageSelectButton_divisor, 0);
        direction = attributes.getInt(R.styleable.CustomImageSelectButton_direction, 0);

        attributes.recycle();

        setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Selection runs on every touch event, so dragging moves the choice live; the
                // listener fires only on lift, with whatever region was last hit.
                select(event, divisor);

                if(event.getAction() == MotionEvent.ACTION_UP) {
                    if (onValueChangedListener != null) {
                        onValueChangedListener.onValueChanged(v, event, value);
                    }
                }
                // Returning true consumes the whole gesture, so move and up events keep arriving
                // here.
                return true;
            }
        });
    }

    /**
     * タッチ位置から値を選択
     * @param event MotionEvent
     * @param division 分割数
     */
    private void select(MotionEvent event, int division){
        try{
            RectF[] selectArea = new RectF[division];

            if (direction == 0) {
                for (int i = 0; i < selectArea.length; i++) {
                    // Integer arithmetic: width 300 and divisor 3 give the second column from 100
                    // to 200.
                    selectArea[i] = new RectF(getWidth() * i / division, 0, getWidth() * (i + 1) / division, getHeight());
                }
            } else if (direction == 1) {
                for (int i = 0; i < selectArea.length; i++) {
                    selectArea[i] = new RectF(0, getHeight() * i / division, getWidth(), getHeight() * (i + 1) / division);
                }
            } else {
                for (int i = 0; i < selectArea.length; i++) {
                    // Here area must hold at least division entries, given in dp and converted to
                    // pixels on each touch; a shorter or unset array throws and is caught below.
                    selectArea[i] = new RectF(App.dpToPixel(getContext(),area[i].left), App.dpToPixel(getContext(),area[i].top), App.dpToPixel(getContext(),area[i].right), App.dpToPixel(getContext(),area[i].bottom));
                }

            }

            // The first rectangle containing the touch wins, so overlapping custom areas favour
            // the lower index; a touch outside all of them leaves value and background unchanged.
            for (byte i = 0; i < selectArea.length; i++) {
                if (selectArea[i].contains(event.getX(), event.getY())) {
                    value = i+1;

                    if(this.backgroundResources != null){
                        setBackgroundResource(this.backgroundResources[i]);
                    }
                    break;
                }
            }
        }catch (Exception e){
            // Failures are logged and swallowed, leaving the previous value in place.
            Log.d(e.getMessage(), e.toString());
        }
    }
}
