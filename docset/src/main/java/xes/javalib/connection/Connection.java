package xes.javalib.connection;

import java.io.IOException;
import java.net.Socket;

/**
 * A socket connection to a printer. Nothing is opened until open() is called, so a connection
 * can be made ahead of the job that uses it.
 */
public class Connection
{
  private SocketParameters params = null;

  public Connection(SocketParameters sp)
  {
    params = sp;
  }

  /**
   * Each call opens a new socket, and the caller must close it.
   */
  public Socket open() throws IOException
  {
    return new Socket(params.getIpAddress(), params.getPort());
  }
}
