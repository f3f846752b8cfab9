/*
 * Holds six int resource ids, one per options name, rising by one in alphabetical order of name.
 */
package crystal.lib;

public final class OptionIds {
  public static final int optionsHauptanzeige=0x7f010000;
  public static final int optionsNPoints=0x7f010001;
  public static final int optionsOrtskurve=0x7f010002;
  public static final int optionsResMode=0x7f010003;
  public static final int optionsSpurious=0x7f010004;
  public static final int optionsStruktur=0x7f010005;
}
