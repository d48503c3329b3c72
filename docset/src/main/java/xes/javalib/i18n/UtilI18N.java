package xes.javalib.i18n;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Application messages: the other bundle that the application sets is asked first, then the
 * default bundle. A key that neither holds is returned as it is.
 */
public class UtilI18N
{
  private static final String DEFAULT_BUNDLE = "xes.javalib.i18n.Messages";

  private static ResourceBundle other = null;
  private static ResourceBundle bundle = null;

  public static void setOtherBundle(ResourceBundle rb)
  {
    other = rb;
  }

  /**
   * Loads the default bundle for the locale that app.language, app.country and app.variant name.
   */
  public static void init()
  {
    // Each property that is not set defaults to empty.
    Locale l = new Locale(System.getProperty("app.language", ""), System.getProperty("app.country", ""),
                          System.getProperty("app.variant", ""));
    bundle = ResourceBundle.getBundle(DEFAULT_BUNDLE, l);
  }

  public static String getText(String key)
  {
    if (other != null && other.containsKey(key))
      return other.getString(key);
    // The default bundle is loaded on the first lookup that the other bundle cannot answer.
    if (bundle == null)
      init();
    return bundle.containsKey(key) ? bundle.getString(key) : key;
  }

  public static String getText(String key, String[] args)
  {
    // The pattern is the text found for key, or the key itself. args fill {0}, {1} and so on in
    // order.
    return MessageFormat.format(getText(key), (Object[]) args);
  }
}
