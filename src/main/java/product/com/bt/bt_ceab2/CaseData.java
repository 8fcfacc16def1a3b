/*
 * Holds three fixed tables of ten blood-pressure cases each, grouped as high, normal and low, and
 * hands out a random row index for picking one case. The constructor fills every row, so the
 * tables are complete as soon as the object exists, and getSeed returns a value from 0 to 9 that
 * indexes any of High, Normal or Low, since all three have MAX rows.
 */
package product.com.bt.bt_ceab2;

import java.util.Random;

/**
 * ケースデータ
 */

class CaseData{
  /**
   * Row count shared by all three tables and the exclusive upper bound of getSeed; raising it
   * without adding rows leaves null entries that throw when read.
   */
  private final int MAX = 10;

  public final int[][] High;
  public final int[][] Normal;
  public final int[][] Low;

  /**
   * 血圧ケースデータを初期化する
   */
  public CaseData() {
    High     = new int[MAX][];
    Normal   = new int[MAX][];
    Low      = new int[MAX][];

    // 高血圧データ {MaxBlood, MinBlood, Pulse, Sign(0:無, 1:有)}
    High[0]  = new int[] {210, 120, 110, 1};
    High[1]  = new int[] {210, 125, 105, 0};
    High[2]  = new int[] {200, 135, 100, 1};
    High[3]  = new int[] {200, 120, 105, 0};
    High[4]  = new int[] {180, 100, 95,  1};
    High[5]  = new int[] {180, 110, 105, 0};
    High[6]  = new int[] {175, 120, 85,  1};
    High[7]  = new int[] {170, 115, 100, 0};
    High[8]  = new int[] {160, 100, 100, 1};
    High[9]  = new int[] {160, 90,  100, 0};

    // 正常血圧データ {MaxBlood, MinBlood, Pulse, Sign(0:無, 1:有)}
    Normal[0]  = new int[] {135, 90, 90, 0};
    Normal[1]  = new int[] {135, 85, 80, 0};
    Normal[2]  = new int[] {130, 85, 90, 0};
    Normal[3]  = new int[] {120, 80, 75, 0};
    Normal[4]  = new int[] {120, 85, 80, 0};
    Normal[5]  = new int[] {115, 80, 85, 0};
    Normal[6]  = new int[] {115, 70, 85, 0};
    Normal[7]  = new int[] {110, 70, 80, 0};
    Normal[8]  = new int[] {100, 65, 80, 0};
    Normal[9]  = new int[] {100, 75, 85, 0};

    // 低血圧データ {MaxBlood, MinBlood, Pulse, Sign(0:無, 1:有)}
    Low[0]  = new int[] {85, 60, 80, 0};
    Low[1]  = new int[] {85, 65, 80, 0};
    Low[2]  = new int[] {80, 55, 75, 0};
    Low[3]  = new int[] {80, 60, 75, 0};
    Low[4]  = new int[] {75, 55, 75, 0};
    Low[5]  = new int[] {75, 45, 75, 0};
    Low[6]  = new int[] {70, 50, 65, 0};
    Low[7]  = new int[] {70, 40, 75, 0};
    Low[8]  = new int[] {65, 50, 70, 0};
    Low[9]  = new int[] {65, 40, 80, 0};
  }

  /**
   * 決め数をランダムに返す
   * @return int seed
   */
  public int getSeed(){
    // A new generator seeded from the clock is built on each call, so two calls within the same
    // millisecond return the same index.
    Random seed = new Random(System.currentTimeMillis());
    return seed.nextInt(MAX);
  }
}
