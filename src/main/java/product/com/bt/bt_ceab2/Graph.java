/*
 * Sizes the scrolling graph area and passes it to RealtimeGraph for painting. setData stores the
 * DataSet, the enclosing HorizontalScrollView and a visibility flag, then requests a redraw. Each
 * onDraw widens the view to fit the pressure count and then draws with the current scroll offset.
 * setData must run before the first draw: until then dataSet is null, and the catch silently skips
 * the frame. clear puts the scroll and size back to the defaults.
 */
package product.com.bt.bt_ceab2;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

public class Graph extends View {
    private RealtimeGraph realtimeGraph = null;
    private LinearLayout.LayoutParams layoutParams = null;
    private DataSet dataSet = null;
    private HorizontalScrollView horizontalScrollView = null;
    /**
     * When true, every draw asks the container to scroll to the full content width so the newest
     * samples stay in view.
     */
    public boolean scrollable = false;
    private boolean visible = true;

    // Constructor
    public Graph(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public Graph(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public Graph(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        realtimeGraph = new RealtimeGraph(context);
        layoutParams = new LinearLayout.LayoutParams(0, 0);
    }

    public void setData(DataSet dataSet, HorizontalScrollView horizontalScrollView, boolean visible) {
        this.dataSet = dataSet;
        this.horizontalScrollView = horizontalScrollView;
        this.visible = visible;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            // Width in pixels is sample count × scale × density; for example 600 samples at scale
            // 2 and density 1.5 give 1800 px.
            int layoutWidth = (int) (dataSet.pressures.size() * dataSet.refData.scale * App.DENSITY);
            // The view never shrinks below GRAPH_WIDTH dp; only data longer than that makes it
            // wider and so scrollable.
            if (layoutWidth > App.GRAPH_WIDTH * App.DENSITY) {
                layoutParams.height = canvas.getHeight();
                layoutParams.width = layoutWidth;
            } else {
                layoutParams.height = canvas.getHeight();
                layoutParams.width = (int) (App.GRAPH_WIDTH * App.DENSITY);
            }

            setLayoutParams(layoutParams);

            if (scrollable) {
                horizontalScrollView.setScrollX(layoutWidth);
            }

            // The scroll offset is divided by density to turn pixels back into dp units, matching
            // the units of the width computed above.
            realtimeGraph.draw(canvas, dataSet, (int) (horizontalScrollView.getScrollX() / App.DENSITY), visible);
        } catch (Exception e) {}
    }

    /**
     * Has no try/catch, so setData must already have supplied the scroll view or this throws to
     * the caller.
     */
    public void clear() {
        horizontalScrollView.setScrollX(0);
        layoutParams.width = (int) (App.GRAPH_WIDTH * App.DENSITY);
        layoutParams.height = (int) (App.GRAPH_HEIGHT * App.DENSITY);
        setLayoutParams(layoutParams);
    }
}
