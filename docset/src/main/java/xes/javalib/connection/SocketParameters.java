package xes.javalib.connection;

/**
 * Where a printer listens: a name for it, its address and its port.
 */
public class SocketParameters
{
  private String name = null;
  private String ip = null;
  /**
   * Stored as given; nothing here checks the address or the port range.
   */
  private int port = 0;

  public SocketParameters(String name, String ip, int port)
  {
    this.name = name;
    this.ip = ip;
    this.port = port;
  }

  public String getName()
  {
    return name;
  }

  public String getIpAddress()
  {
    return ip;
  }

  public int getPort()
  {
    return port;
  }
}
