package product.com.bt.bt_ceab2;

/**
 * A peak deflation rate for RealtimeGraph and ResultGraph: x is the sample index, y the pressure
 * at that sample and value the rate plotted and labelled.
 */
class MaxVelocity {
    public final int x;
    public final int y;
    public final int value;

    public MaxVelocity(int x, int y, int value) {
        this.x = x;
        this.y = y;
        this.value = value;
    }
}
