package xes.act.device;

import xes.javalib.connection.Connection;

public class FinessPrinter
{
  /**
   * Starts invalid, so getConnection gives null until setValidPrinter(true) is called.
   */
  private boolean valid = false;
  private FinessPrinterProperties properties = new FinessPrinterProperties();

  public void setValidPrinter(boolean valid)
  {
    this.valid = valid;
  }

  public FinessPrinterProperties getProperties()
  {
    return properties;
  }

  /**
   * Only a valid printer reached over a socket has a connection; any other gives null.
   */
  public Connection getConnection()
  {
    if (!valid || properties.getConnectionType() != FinessPrinterProperties.SOCKET)
      return null;
    return new Connection(properties.getSocketParameters());
  }
}
