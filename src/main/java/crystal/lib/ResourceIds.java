/*
 * Holds a flat table of named int identifiers, read only as static constants with no methods or
 * instance state. Every value is distinct, and the values rise in the same order as the
 * alphabetically sorted names. About two thirds of the fields are assigned where they are
 * declared, and the rest are assigned in the static initializer.
 */
package crystal.lib;

public final class ResourceIds {
  /**
   * Because this field is a static final int with a literal initializer, it is a compile-time
   * constant. Callers copy the value into their own code when compiled, so changing it here needs
   * those callers recompiled too.
   */
  public static final int about = 2131427328;
  public static final int analysePunkte = 2131427329;
  /**
   * Blank final, assigned exactly once in the static block below. It is not a constant expression,
   * so reads go through the field at run time and cannot serve as a switch case label.
   */
  public static final int applyOpt;
  public static final int betrag = 2131427331;
  public static final int calc3OT;
  public static final int circuit_land = 2131427333;
  public static final int daten = 2131427334;
  public static final int display_cleared;
  public static final int display_options = 2131427337;
  public static final int display_saved;
  public static final int driveVoltage = 2131427339;
  public static final int ersatz = 2131427340;
  public static final int hintFreeVersion;
  public static final int lastkap = 2131427342;
  public static final int maxCrystalPower = 2131427344;
  public static final int missingParams;
  public static final int noOptResults;
  public static final int noSeriesElement;
  public static final int no_pdf_reader;
  public static final int notYetOptimized;
  public static final int not_null;
  public static final int nyquist = 2131427351;
  public static final int optHintsText;
  public static final int optHintsTitle;
  public static final int optimizing;
  public static final int phase = 2131427355;
  public static final int power = 2131427356;
  public static final int power_info = 2131427357;
  public static final int power_infoTitleOszillator = 2131427358;
  public static final int power_infoTitleQuarz = 2131427359;
  public static final int power_info_crystal;
  public static final int power_info_pierce;
  public static final int progress1;
  public static final int progress2;
  public static final int quarz_land;
  public static final int res_mode = 2131427366;
  public static final int resetHinweis;
  public static final int secondCurve = 2131427368;
  public static final int spurious = 2131427369;
  public static final int startOpt;
  public static final int status_bar_notification_info_overflow = 2131427371;
  public static final int structure = 2131427372;
  public static final int temperature;
  public static final int title_ok_y;
  public static final int title_ok_z;
  public static final int tutorial = 2131427377;

  static {
    // Each blank final must be assigned exactly once here, or the class will not compile. The
    // values still fit the ascending order, for example calc3OT at 2131427332 lies between betrag
    // and circuit_land.
    applyOpt = 2131427330;
    calc3OT = 2131427332;
    display_cleared = 2131427336;
    display_saved = 2131427338;
    hintFreeVersion = 2131427341;
    missingParams = 2131427345;
    noOptResults = 2131427346;
    noSeriesElement = 2131427347;
    no_pdf_reader = 2131427348;
    notYetOptimized = 2131427349;
    not_null = 2131427350;
    optHintsText = 2131427352;
    optHintsTitle = 2131427353;
    optimizing = 2131427354;
    power_info_crystal = 2131427360;
    power_info_pierce = 2131427361;
    progress1 = 2131427362;
    progress2 = 2131427363;
    quarz_land = 2131427365;
    resetHinweis = 2131427367;
    startOpt = 2131427370;
    temperature = 2131427374;
    title_ok_y = 2131427375;
    title_ok_z = 2131427376;
  }
}
