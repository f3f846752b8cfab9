/*
 * Holds drawable resource ids as int constants, one per drawable name, for code that refers to
 * images by id. The values rise by one in alphabetical order of name, from button_second_curve to
 * spinner4020_pressed.
 */
package crystal.lib;

/**
 * The class is final and has only static constants, so it is read by name and can't be extended.
 */
public final class DrawableIds {
  /**
   * Each value must stay distinct from every other value here, since two names sharing a value
   * could not be told apart at lookup.
   */
  public static final int button_second_curve=0x7f060000;
  public static final int c_and_p=0x7f060001;
  public static final int crystal_thumb=0x7f060002;
  public static final int logo_320x320_free=0x7f060003;
  public static final int logo_320x320_prof=0x7f060004;
  public static final int logo_320x320_tr_free=0x7f060005;
  public static final int logo_320x320_tr_prof=0x7f060006;
  public static final int logo_dornetro=0x7f060007;
  public static final int notification_action_background=0x7f060008;
  public static final int notification_bg=0x7f060009;
  public static final int notification_bg_low=0x7f06000a;
  public static final int notification_bg_low_normal=0x7f06000b;
  public static final int notification_bg_low_pressed=0x7f06000c;
  public static final int notification_bg_normal=0x7f06000d;
  public static final int notification_bg_normal_pressed=0x7f06000e;
  public static final int notification_icon_background=0x7f06000f;
  public static final int notification_template_icon_bg=0x7f060010;
  public static final int notification_template_icon_low_bg=0x7f060011;
  public static final int notification_tile_bg=0x7f060012;
  public static final int notify_panel_notification_icon_bg=0x7f060013;
  public static final int spinner4020=0x7f060014;
  public static final int spinner4020_pressed=0x7f060015;
}
