/*
 * Build constants for the wheel picker library; as compile-time constants their values are inlined
 * into any class reading them.
 */
package unnamed;

public final class WheelPickerBuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.aigestudio.wheelpicker";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 7;
  public static final String VERSION_NAME = "1.1.2";
}
