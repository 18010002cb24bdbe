/*
 * Holds six color values as ARGB ints, each parsed once from a hex string by Color.parseColor when
 * the class loads.
 */
package cn.cyrorel.d3surveyor;

import android.graphics.Color;

class Colors {
  public static int LEGENDARY = Color.parseColor("#ae6c3a");
  public static int RARE = Color.parseColor("#f1f121");
  public static int BLUE = Color.parseColor("#6f6fcc");
  public static int LIGHTBLUE = Color.parseColor("#99D9EA");
  public static int GRAY = Color.parseColor("#CCCCCC");
  public static int WHITE = Color.parseColor("#ffffff");
}
