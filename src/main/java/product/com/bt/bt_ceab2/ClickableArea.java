package product.com.bt.bt_ceab2;

/**
 * クリック判定領域を設定
 */

class ClickableArea {
  public final float left;
  public final float top;
  public final float right;
  public final float bottom;

  /**
   * 半径rの円を内包する四角形に置き換える
   * @param cx 中心x
   * @param cy 中心y
   * @param r 半径
   */
  public ClickableArea(float cx, float cy, float r) {
    left   = cx-r;
    top    = cy-r;
    // r 10 at (50,50) gives 40, 40, 60, 60.
    right  = cx+r;
    bottom = cy+r;
  }
}
