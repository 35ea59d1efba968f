/*
 * Integer identifiers for wheel picker resources, grouped into nested classes by kind: arrays,
 * attributes, dimensions, view ids, labels, a layout and styleable indices. Every int field here
 * is a compile-time constant, so Java copies its value into each class that reads it; changing one
 * means recompiling those readers, not only this class. Nothing is computed; the values are fixed
 * and only looked up.
 */
package unnamed;

public final class ResourceIds {
  public static final class Arrays2 {
    public static final int WheelArrayDefault=2131623936;
    public static final int WheelArrayWeek=2131623937;
  }
  /**
   * Attribute identifiers, one per wheel setting; the same twenty settings reappear in Styleable
   * as positions in its array.
   */
  public static final class Attrs {
    public static final int date_unit=2130772389;
    public static final int wheel_atmospheric=2130772386;
    public static final int wheel_curtain=2130772384;
    public static final int wheel_curtain_color=2130772385;
    public static final int wheel_curved=2130772387;
    public static final int wheel_cyclic=2130772380;
    public static final int wheel_data=2130772370;
    public static final int wheel_indicator=2130772381;
    public static final int wheel_indicator_color=2130772382;
    public static final int wheel_indicator_size=2130772383;
    public static final int wheel_item_align=2130772388;
    public static final int wheel_item_space=2130772379;
    public static final int wheel_item_text_color=2130772373;
    public static final int wheel_item_text_size=2130772372;
    public static final int wheel_maximum_width_text=2130772376;
    public static final int wheel_maximum_width_text_position=2130772377;
    public static final int wheel_same_width=2130772375;
    public static final int wheel_selected_item_position=2130772371;
    public static final int wheel_selected_item_text_color=2130772374;
    public static final int wheel_visible_item_count=2130772378;
  }
  public static final class Dimens {
    public static final int WheelIndicatorSize=2131296289;
    public static final int WheelItemSpace=2131296290;
    public static final int WheelItemTextSize=2131296291;
    public static final int WheelMargins=2131296292;
  }
  /**
   * View identifiers: three alignment names plus one each for the year, month and day wheels.
   */
  public static final class Ids {
    public static final int center=2131689539;
    public static final int left=2131689544;
    public static final int right=2131689545;
    public static final int wheel_date_picker_day=2131690568;
    public static final int wheel_date_picker_month=2131690567;
    public static final int wheel_date_picker_year=2131690566;
  }
  public static final class Labels {
    public static final int Day=2131230741;
    public static final int Month=2131230742;
    public static final int Year=2131230743;
  }
  public static final class Layouts {
    public static final int view_wheel_date_picker=2130968878;
  }
  /**
   * Positions into the WheelPicker array below: the twenty indices run 0 through 19 with none
   * repeated, so each names exactly one slot, in an order unrelated to the alphabetical order of
   * the names.
   */
  public static final class Styleable {
    public static final int WheelPicker_wheel_atmospheric=16;
    public static final int WheelPicker_wheel_curtain=14;
    public static final int WheelPicker_wheel_curtain_color=15;
    public static final int WheelPicker_wheel_curved=17;
    public static final int WheelPicker_wheel_cyclic=10;
    public static final int WheelPicker_wheel_data=0;
    public static final int WheelPicker_wheel_indicator=11;
    public static final int WheelPicker_wheel_indicator_color=12;
    public static final int WheelPicker_wheel_indicator_size=13;
    public static final int WheelPicker_wheel_item_align=18;
    public static final int WheelPicker_wheel_item_space=9;
    public static final int WheelPicker_wheel_item_text_color=3;
    public static final int WheelPicker_wheel_item_text_size=2;
    public static final int WheelPicker_wheel_maximum_width_text=6;
    public static final int WheelPicker_wheel_maximum_width_text_position=7;
    public static final int WheelPicker_wheel_same_width=5;
    public static final int WheelPicker_wheel_selected_item_position=1;
    public static final int WheelPicker_wheel_selected_item_text_color=4;
    public static final int WheelPicker_wheel_visible_item_count=8;
    public static final int WheelPicker_date_unit=19;
    /**
     * Final fixes only the reference, so any code can still overwrite entries, and as it is no
     * compile-time constant it is read at run time rather than copied into callers. Its twenty
     * entries pair with the twenty index constants above, so reordering it without updating them
     * breaks the pairing.
     */
    public static final int[] WheelPicker={
      0x7f010192, 0x7f010193, 0x7f010194, 0x7f010195,
      0x7f010196, 0x7f010197, 0x7f010198, 0x7f010199,
      0x7f01019a, 0x7f01019b, 0x7f01019c, 0x7f01019d,
      0x7f01019e, 0x7f01019f, 0x7f0101a0, 0x7f0101a1,
      0x7f0101a2, 0x7f0101a3, 0x7f0101a4, 0x7f0101a5
    };
  }
}
