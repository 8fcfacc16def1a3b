/*
 * Immutable peak marker for RealtimeGraph: x is a sample index and value a pressure.
 */
package product.com.bt.bt_ceab2;

class MaxPressure {
    public final int x;
    public final int value;

    public MaxPressure(int x, int value) {
        this.x = x;
        this.value = value;
    }
}
