/*
 * Collects the text form of every IPv6 address on every network interface of this host, skipping
 * IPv4 ones.
 */
package xes.rmi.chinstrap.transfer;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Vector;

public class ValueObject
{
  /**
   * Returns this host's IPv6 addresses as Strings.
   */
  public static Vector getV6Addr() throws SocketException
  {
    Vector v = new Vector();
    Enumeration nis = NetworkInterface.getNetworkInterfaces();
    // getNetworkInterfaces can return null when the machine has no interfaces, and the result is
    // then an empty Vector.
    while (nis != null && nis.hasMoreElements())
    {
      Enumeration addrs = ((NetworkInterface) nis.nextElement()).getInetAddresses();
      while (addrs.hasMoreElements())
      {
        InetAddress a = (InetAddress) addrs.nextElement();
        // A scoped address such as a link-local one keeps its %scope suffix in getHostAddress.
        if (a instanceof Inet6Address)
          v.add(a.getHostAddress());
      }
    }
    return v;
  }
}
