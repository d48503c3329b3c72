/*
 * Says how a printer is reached: a connection type, SOCKET by default, and socket parameters that
 * stay null until set.
 */
package xes.act.device;

import xes.javalib.connection.SocketParameters;

public class FinessPrinterProperties
{
  /**
   * The only type defined here, and the only one FinessPrinter builds a connection for.
   */
  public static final int SOCKET = 0;

  private SocketParameters socketParameters = null;
  private int connectionType = SOCKET;

  public void setSocketParameters(SocketParameters sp)
  {
    socketParameters = sp;
  }

  public SocketParameters getSocketParameters()
  {
    return socketParameters;
  }

  public void setConnectionType(int type)
  {
    connectionType = type;
  }

  public int getConnectionType()
  {
    return connectionType;
  }
}
