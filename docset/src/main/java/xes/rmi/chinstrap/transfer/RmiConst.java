package xes.rmi.chinstrap.transfer;

/**
 * The xinetd strings hold whole file contents, and every line ends with a newline.
 */
public class RmiConst
{
  /* Samba's configuration file */
  public static final String smbConfFile = "/etc/samba/smb.conf";

  /* xinetd's main configuration, for smb launched by xinetd */
  public static final String xinetConfFile =
    "defaults\n{\n  instances = 60\n  log_type = SYSLOG authpriv\n}\n\nincludedir /etc/xinetd.d\n";

  /* xinetd's service entry for smb */
  public static final String smbConfFile3 =
    "service netbios-ssn\n{\n  disable = no\n  socket_type = stream\n  protocol = tcp\n" +
    "  wait = no\n  user = root\n  server = /usr/sbin/smbd\n}\n";
}
