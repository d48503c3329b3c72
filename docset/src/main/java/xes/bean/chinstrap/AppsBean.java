package xes.bean.chinstrap;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.naming.InitialContext;

import xes.ejb.act.docset.HotBean;

/**
 * The web pages' side of the hot folders: their Samba configuration and folders, and the page
 * state.
 */
public class AppsBean
{
  public static final String IA_HOME = "/home/accxes/ia";
  public static final String HOT_BEAN = "java:global/docset/HotBean";

  private String sessionId = null;
  private int pageId = 0;
  private boolean rmi = false;

  public void setSessionId(String id)
  {
    sessionId = id;
  }

  public void setPageId(int id)
  {
    pageId = id;
  }

  public boolean isRmi()
  {
    return rmi;
  }

  /**
   * Writes the ia home's smb.conf with one share per hot folder, /ia/hot1 to /ia/hot<folders>.
   * A null workgroup is the default one; enable makes the shares available.
   */
  public void writeConfFile(int folders, String workgroup, boolean enable) throws IOException
  {
    StringBuffer sb = new StringBuffer();
    sb.append("[global]\n  workgroup = " + (workgroup == null ? "WORKGROUP" : workgroup) + "\n");
    // Samba's Bad User setting lets logins with unknown user names in as guest.
    sb.append("  map to guest = Bad User\n");
    // folders 0 writes only the [global] section, as hotStart does when it stops the hot folders.
    for (int i = 1; i <= folders; i++)
    {
      // For folders 2 this gives [hot1] with path /ia/hot1 and [hot2] with path /ia/hot2.
      sb.append("\n[hot" + i + "]\n  path = /ia/hot" + i + "\n  writable = yes\n  guest ok = yes\n");
      sb.append("  available = " + (enable ? "yes" : "no") + "\n");
    }
    FileOutputStream os = new FileOutputStream(IA_HOME + "/smb.conf");
    try
    {
      // The file is overwritten, encoded in the platform default charset.
      os.write(sb.toString().getBytes());
    }
    finally
    {
      os.close();
    }
  }

  /**
   * Makes the folders that the ia home's smb.conf shares.
   */
  public void folderSetup()
  {
    try
    {
      BufferedReader br = new BufferedReader(new FileReader(IA_HOME + "/smb.conf"));
      String line = null;
      while ((line = br.readLine()) != null)
      {
        line = line.trim();
        // Only trimmed lines starting with exactly "path = " count; 7 is that prefix's length.
        if (line.startsWith("path = "))
          new File(line.substring(7)).mkdirs();
      }
      br.close();
    }
    catch (IOException e)
    {
      // A missing smb.conf is only printed, and no folder is made.
      e.printStackTrace();
    }
  }

  public void hotStop()
  {
    try
    {
      HotBean hb = (HotBean) new InitialContext().lookup(HOT_BEAN);
      hb.hotStop();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Copies the file from to the file to, then appends the text append unless it is null.
   */
  public static void write2(String from, String to, String append) throws IOException
  {
    InputStream is = new FileInputStream(from);
    OutputStream os = null;
    try
    {
      os = new FileOutputStream(to);
      byte[] buf = new byte[8192];
      int n;
      while ((n = is.read(buf)) != -1)
        os.write(buf, 0, n);
      // The target is overwritten; append goes after the whole copy, in the default charset.
      if (append != null)
        os.write(append.getBytes());
    }
    finally
    {
      is.close();
      if (os != null)
        os.close();
    }
  }
}
