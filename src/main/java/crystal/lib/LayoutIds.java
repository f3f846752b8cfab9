/*
 * Holds layout resource ids as int constants, one per layout name, rising by one in alphabetical
 * order of name from activity_main to spinner_textlayout. Code passes these ids wherever a layout
 * is needed, as InputBinder.setupSpinner does.
 */
package crystal.lib;

/**
 * Final and made only of static constants, so it is read by name and can't be extended.
 */
public final class LayoutIds {
  /**
   * Each value must stay distinct, since two layout names sharing a value would resolve to the
   * same layout.
   */
  public static final int activity_main=0x7f090000;
  public static final int data_circuit=0x7f090001;
  public static final int data_crystal=0x7f090002;
  public static final int display_cursors=0x7f090003;
  public static final int display_options=0x7f090004;
  public static final int display_options_1=0x7f090005;
  public static final int display_options_2=0x7f090006;
  public static final int display_options_land_1=0x7f090007;
  public static final int display_options_land_2=0x7f090008;
  public static final int display_scaling=0x7f090009;
  public static final int display_values=0x7f09000a;
  public static final int help=0x7f09000b;
  public static final int modal_dialog=0x7f09000c;
  public static final int notification_action=0x7f09000d;
  public static final int notification_action_tombstone=0x7f09000e;
  public static final int notification_media_action=0x7f09000f;
  public static final int notification_media_cancel_action=0x7f090010;
  public static final int notification_template_big_media=0x7f090011;
  public static final int notification_template_big_media_custom=0x7f090012;
  public static final int notification_template_big_media_narrow=0x7f090013;
  public static final int notification_template_big_media_narrow_custom=0x7f090014;
  public static final int notification_template_custom_big=0x7f090015;
  public static final int notification_template_icon_group=0x7f090016;
  public static final int notification_template_lines_media=0x7f090017;
  public static final int notification_template_media=0x7f090018;
  public static final int notification_template_media_custom=0x7f090019;
  public static final int notification_template_part_chronometer=0x7f09001a;
  public static final int notification_template_part_time=0x7f09001b;
  public static final int power_info=0x7f09001c;
  public static final int spinner_selector=0x7f09001d;
  /**
   * InputBinder.setupSpinner hands this id to ArrayAdapter.createFromResource as the view layout
   * for each spinner's shown item. The dropdown rows use the platform's
   * simple_spinner_dropdown_item instead.
   */
  public static final int spinner_textlayout=0x7f09001e;
}
