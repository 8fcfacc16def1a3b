/*
 * Immutable icon marker for RealtimeGraph: mode indexes its two bitmaps, x is a sample index, and
 * y is halved when drawn.
 */
package product.com.bt.bt_ceab2;

class Mode {
	public final int mode;
	public final int x;
	public final int y;
	
	public Mode(int mode, int x, int y) {
		this.mode = mode;
		this.x = x;
		this.y = y;
	}
}
