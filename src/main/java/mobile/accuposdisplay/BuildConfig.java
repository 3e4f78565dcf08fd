package mobile.accuposdisplay;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "mobile.accuposdisplay";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "20264";
  public static final int VERSION_CODE = 12;
}
