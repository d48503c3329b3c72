package xes.javalib.util;

public class AppInit
{
  /**
   * Records the application's name in the app.name property.
   */
  public static void init(String appName)
  {
    // A null name throws NullPointerException, as System.setProperty does.
    System.setProperty("app.name", appName);
  }
}
