/*
 * Watches the numbered folders /ia/hot1 to /ia/hotN on a container timer and prints what lands in
 * them. Each tick starts at most one spooler thread per idle folder. That thread waits until the
 * folder's file count is stable and no Samba process holds a file in it, then builds one document
 * set from the files and queues it. The same tick submits at most one queued set and deletes files
 * whose HotFile entry a progress listener has marked completed. hotStart must run first, because
 * it fills the static ip, folder count, bundle and spooler array that ejbTimeout and doSpool read,
 * and it creates the timer; hotStop cancels the timers and stops Samba.
 */
package xes.ejb.act.docset;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.rmi.RemoteException;
import java.text.Collator;
import java.util.Arrays;
import java.util.Comparator;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.ejb.TimerService;

import xes.act.device.FinessPrinter;
import xes.act.device.FinessPrinterProperties;
import xes.act.docset.DocSetData;
import xes.act.jcl.FinessSubmitJobInteractor;
import xes.act.ticket.DocPrintTicket;
import xes.act.ticket.JobPrintTicket;
import xes.act.ticket.JobSetupData;
import xes.bean.chinstrap.AppsBean;
import xes.bean.chinstrap.UtilsBean;
import xes.javalib.connection.Connection;
import xes.javalib.connection.SocketParameters;
import xes.javalib.window.event.ProgressEvent;
import xes.javalib.window.event.ProgressListener;
import xes.rmi.chinstrap.transfer.Memory;
import xes.rmi.chinstrap.transfer.RmiConst;
import xes.rmi.chinstrap.transfer.ValueObject;

/**
 * HotBean is a SessionBean that watches the InstantAccxes hot folders.
 * The bean spools the contents of a given directory,
 * and submits them to print as one job.
 * In other words, the bean appends each file of
 * the directory into one document set.
 */
public class HotBean implements SessionBean, javax.ejb.TimedObject
{
  private static final long serialVersionUID = 7526472295622777712L;

  /* a list of previous hot documents that need to be deleted */
  private static Vector delete = new Vector();

  /* a list of InstantAccxes documents that are being submited */
  private static Vector queue  = new Vector();
  /* the ip address used for the printer socket connection */
  private static String ip = null;
  /**
   * Number of folders /ia/hot1 to /ia/hotN scanned each tick; hotStart sets it together with a
   * spoolers array of that length.
   */
  private static int numHotDirs = 0;
  /**
   * Output of the last open-file scan, read by isOpen and HotFile.isOpen; it is emptied when
   * free() reports under 1000.
   */
  private static String lsofStr = "";
  private static ResourceBundle rb = null;
  /**
   * Slot folder-1 holds that folder's spooler; while it is alive, ejbTimeout starts no other
   * spooler for the folder.
   */
  private static Thread [] spoolers = null;
  /**
   * While set, ejbTimeout returns at once; volatile so that every thread sees a change.
   */
  private static volatile boolean submitting = false;
  /**
   * Cached memory size in megabytes from free(); -1 means not yet measured, so the external
   * command runs until a value is stored.
   */
  private static int freeMem = -1;

  private SessionContext context = null;
  private FinessPrinter fp = null;
  private FinessPrinterProperties pp = null;
  /**
   * Holds the last submit-job thread; ejbTimeout checks isAlive on it before it submits another
   * set.
   */
  private FinessSubmitJobInteractor fsji = null;
  private SocketParameters sp = null;


  /**
   * Parses the first number after "Mem:" in the output of the free command, divides it by 1000 and
   * caches the result. Sizes within 24 of 2048 or 1024, or above them, snap to that value: 2030000
   * gives 2030, and 2030+24 ≥ 2048 makes it 2048; 1010000 gives 1010, which becomes 1024.
   */
  public static int free()
  {
    int index = -1;
    if (freeMem == -1)
    {
      try
      {
        Runtime rt = Runtime.getRuntime();
        Process process = rt.exec("free");
        InputStream is = process.getInputStream();
        InputStreamReader ir = new InputStreamReader(is);
        BufferedReader br = new BufferedReader(ir);
        StringBuffer sb = new StringBuffer();
        String line = null;
	while ((line = br.readLine()) != null)
	  if ((index = line.indexOf("Mem:")) != -1)
	    break;
        // With no "Mem:" line, -1 is returned and nothing is cached, so callers that compare with
        // 1000 see too little memory.
        if (line == null)
	  return freeMem;
	// 4 is the length of "Mem:"; the blanks before the number, as many as its width leaves, are
	// trimmed. The first space after the number ends it.
	sb.append(line.substring(index + 4).trim());
        // If no space follows the number, index is -1 and substring throws, so the catch below
        // sets 512.
        index = sb.indexOf(" ");
	String memStr = sb.substring(0, index);
        freeMem = Integer.parseInt(memStr) / 1000;
	if (freeMem + 24 >= 2048)
	  freeMem = 2048;
	else if (freeMem + 24 >= 1024)
	  freeMem = 1024;
      }
      catch (Exception e)
      {
	e.printStackTrace();
        Memory m = new Memory("Runtime Exception ["+e.toString()+"] ");
        m.showMem(true);
	// 512 is below the 1000 threshold used by lsof, lsof2 and hotStart, so those then skip their
	// work.
	freeMem = 512;
      }
    }
    return freeMem;
  }


  /**
   * Runs lsof on /ia/hot<dir> and stores the whole output in lsofStr, with its lines joined and no
   * separators.
   */
  public static void lsof(int dir)
  {
    Runtime rt = null;

    // Below 1000 MB no scan runs and lsofStr is emptied, so isOpen finds no open file.
    if (free() < 1000)
    {
      lsofStr = "";
      return;
    }
    try
    {
      rt = Runtime.getRuntime();
      Process process = rt.exec("/usr/sbin/lsof +d /ia/hot"+dir);
      InputStream is = process.getInputStream();
      InputStreamReader ir = new InputStreamReader(is);
      BufferedReader br = new BufferedReader(ir);
      StringBuffer sb = new StringBuffer();
      String line = null;
      while ((line = br.readLine()) != null)
        sb.append(line);
      lsofStr = sb.toString();
    }
    catch (Exception e)
    {
      e.printStackTrace();
      Memory m = new Memory("Runtime Exception ["+e.toString()+"] ");
      m.showMem(true);
    }
  }


  /**
   * Builds lsofStr from /proc instead of an external command. For each process whose stat prefix
   * contains "smb", it resolves the entries under fd and adds the first path that contains
   * "/ia/hot<dir>", one path per line.
   */
  public static void lsof2(int dir)
  {
    int i, j;

    if (free() < 1000)
    {
      lsofStr = "";
      return;
    }
    StringBuffer sb = new StringBuffer();
    try
    {
      File proc = new File("/proc");
      String [] dirs = proc.exists() ? proc.list() : null;
      for (i = 0; dirs != null && i < dirs.length; i++)
      {
        File pid = new File("/proc/"+dirs[i]);
	if (!pid.isDirectory())
	  continue;
	File stat = new File("/proc/"+dirs[i]+"/stat");
	if (!stat.exists() || stat.isDirectory())
	  continue;
        FileInputStream is = new FileInputStream(stat);
	byte [] b = new byte [80];
	try
	{
	  // Only the first 80 bytes are read; a stat line starts with the process id and the command
	  // name, and the "smb" test runs on that prefix.
	  is.read(b);
	}
	finally
	{
	  is.close();
	}
        String s = new String(b);
	if (s.indexOf("smb") == -1)
	  continue;
        File fd = new File("/proc/"+dirs[i]+"/fd");
        String [] fdir = fd.exists() ? fd.list() : null;
        for (j = 0; fdir != null && j < fdir.length; j++)
        {
          File file = new File("/proc/"+dirs[i]+"/fd/"+fdir[j]);
          // The fd entries are symbolic links, and the canonical path is the file they point at.
          String path = file.getCanonicalPath();
          if (file.exists() && path.indexOf("/ia/hot"+dir) != -1)
	  {
            sb.append(path+"\n");
	    // One matching path is enough to show that this process uses the folder.
	    break;
	  }
        }
      }
      lsofStr = sb.toString();
    }
    catch (Exception e)
    {
      e.printStackTrace();
      Memory m = new Memory("Runtime Exception ["+e.toString()+"] ");
      m.showMem(true);
    }
  }


  /**
   * Refreshes the scan and reports whether a Samba process still has a file of this folder open,
   * so doSpool keeps waiting. Being static and synchronized, the rescan and the checks run as one
   * step with respect to every other spooler's call.
   */
  public static synchronized boolean isOpen(int dir, File [] f)
  {
    int s = 0;
    int e = 0;

    boolean ok = false;
    try
    {
      lsof2(dir);
      // First check: any listed file path that appears in the scan counts as open.
      if (f != null && lsofStr.indexOf("hot"+dir) != -1)
      {
        for (int i = 0; i < f.length; i++)
	{
          if (lsofStr.indexOf(f[i].getPath()) != -1)
            return true;
	}
      }
      // Fallback scan: each "hot<dir>" match up to the next '.' counts as open unless that span
      // also names another hot folder number from 1 to 10. This keeps "hot1" from matching inside
      // "hot10". A number that "hot<dir>" starts with, such as 1 for hot10, is no other folder.
      while ((s = lsofStr.indexOf("hot"+dir, s)) != -1)
      {
        // A match with no '.' after it throws, and the catch turns that into false.
        if ((e = lsofStr.indexOf('.', s)) == -1)
          throw new Exception("Open file not found!");
        ok = true;
        for (int i = 0; i < 10; i++)
          if (lsofStr.substring(s, e).indexOf("hot"+(i+1)) != -1 && !("hot"+dir).startsWith("hot"+(i+1)))
            ok = false;
	if (ok)
	  return true;
	// The next search starts at the '.', past this span.
	s = e;
      }
      return false;
    }
    catch (Exception error)
    {
      return false;
    }
  }


  /**
   * Linear search of delete by path string and folder number. It returns null as soon as path is
   * null or an entry has a null path, without looking at later entries.
   */
  public static HotFile present(String path, int folder)
  {
    // The timer removes entries from delete, so the scan by index holds its lock.
    synchronized(delete)
    {
      for (int i = 0; i < delete.size(); i++)
      {
        HotFile hf = (HotFile) delete.get(i);
        if (hf.getPath() == null || path == null)
          return null;
        if (hf.getPath().equals(path) && hf.getFolder() == folder)
          return hf;
      }
    }
    return null;
  }


  /**
   * Same search, keyed by document set identity (==), so only entries added for that exact
   * DocSetData object match.
   */
  public static HotFile present(String path, DocSetData dsd)
  {
    synchronized(delete)
    {
      for (int i = 0; i < delete.size(); i++)
      {
        HotFile hf = (HotFile) delete.get(i);
        if (hf.getPath() == null || path == null)
          return null;
        if (hf.getPath().equals(path) && hf.getDSD() == dsd)
          return hf;
      }
    }
    return null;
  }


  /**
   * Starts a thread that waits two minutes and then applies Samba settings. With more than two
   * entries from getV6Addr and an existing /etc/xinetd.conf, it runs Samba under xinetd; otherwise
   * it stops xinetd and restarts the smb service. In both branches the staged smb.conf is copied
   * into /etc/samba and /ia gets mode 777 recursively.
   */
  private static void doSMB()
  {
    Runnable smbTask = new Runnable()
    {
      public void run()
      {
        try
	{
          String conf = "/home/accxes/ia/smb.conf";
	  File f1 = new File("/etc/xinetd.conf");
	  File f2 = new File("/etc/xinetd.d/smb");
	  Thread.sleep(2*60*1000);
	  Runtime rt = Runtime.getRuntime();
	  if (ValueObject.getV6Addr().size() > 2 && f1.exists())
	  {
            rt.exec("/bin/chmod -R 777 /ia");
            AppsBean.write2(conf, "/etc/samba/smb.conf", null);
            rt.exec("/bin/chmod -R 755 /etc/samba/smb.conf");
	    // xinetd.conf is overwritten every time, while the smb service file below is written only
	    // when missing.
	    FileOutputStream os = new FileOutputStream(f1);
	    os.write(RmiConst.xinetConfFile.getBytes());
	    os.close();
	    if (!f2.exists())
	    {
	      os = new FileOutputStream(f2);
	      os.write(RmiConst.smbConfFile3.getBytes());
	      os.close();
	    }
            rt.exec("/sbin/service xinetd restart");
	  }
	  else
	  {
            rt.exec("/bin/chmod -R 777 /ia");
            AppsBean.write2(conf, "/etc/samba/smb.conf", null);
            rt.exec("/bin/chmod -R 755 "+RmiConst.smbConfFile);
	    rt.exec("/sbin/service xinetd stop");
	    // Runtime.exec does not wait for the command to finish, so this pause is what separates
	    // stopping xinetd from restarting smb.
	    Thread.sleep(3000);
            rt.exec("/sbin/service smb restart");
	  }
	}
	catch (Exception e)
	{
	  e.printStackTrace();
          Memory m = new Memory("Runtime Exception ["+e.toString()+"] ");
          m.showMem(true);
	}
      }
    };
    Thread t = new Thread(smbTask);
    t.start();
  }


  /**
   * Returns false only for a folder holding exactly one entry whose path contains ".DS_Store" or
   * "Thumbs.db", so such a folder starts no spooler; an empty array returns true.
   */
  private boolean isValidSingleton(File f[])
  {
    if (f.length == 1)
    {
      if (f[0].getPath().indexOf(".DS_Store") != -1 ||
          f[0].getPath().indexOf("Thumbs.db") != -1)
        return false;
    }
    return true;
  }


  /**
   * Reuses the listener stored on the HotFile of the first document, so that completion marks the
   * entries doSpool registered; otherwise it uses a new listener for folder 1. An auto-named job
   * is uploaded to 127.0.0.1. Any other job starts a submit thread kept in fsji.
   */
  private void submit(DocSetData dsd, Connection pc)
  {
    HotFile hf = null;

    String path = dsd.getDocumentName(0);
    IAListener pl = new IAListener(1, dsd);
    if (path != null)
      if ((hf = present(path, dsd)) != null)
        pl = hf.getListener();
    JobPrintTicket jpt = dsd.getJobPrintTicket();
    if (jpt.getJobSetupData().isAutoName())
    {
      UtilsBean ub = new UtilsBean();
      ub.uploadJob(dsd, "127.0.0.1", rb, pl);
    }
    else
    {
      fsji = new FinessSubmitJobInteractor(dsd, pc);
      fsji.addProgressListener(pl);
      fsji.start();
    }
  }


  /**
   * Starts the spooler for /ia/hot<num> and records it in spoolers[num-1] before it runs, so the
   * next tick sees it.
   */
  private synchronized void doSpool(int num, Connection c)
  {
    final int folder = num;
    final File dir = new File("/ia/hot"+num);

    Runnable spoolTask = new Runnable()
    {
      public void run()
      {
        String ddPath;

        try
        {
          int end = 0;
          int count = 0;
          int loops = 0;
          File f[] = sort(dir);
          boolean open = true;
          boolean spool = false;
          boolean abort = false;
          // Polls every 3 seconds until the file count has stayed equal and nothing has been open
          // for three polls in a row. Stable files exit after the third poll, about 9 seconds. The
          // initial open=true forces at least one poll.
          while ((f=sort(dir)).length != end || open  || count < 3)
          {
            open = HotBean.isOpen(folder, f);
            Thread.sleep(3000);
            end = dir.listFiles().length;
            if (f.length == end && !open)
              ++count;
            else
              count = 0;
            // Aborts when the folder empties, when it shrinks below the listed count, or on the
            // 21st poll (about 63 seconds). The files stay in place, and a later tick can start a
            // new spooler because this thread has ended.
            if (end == 0 || end < f.length || ++loops > 20)
            {
              abort = true;
              break;
            }
	  }
          if (abort)
          {
            return;
          }
          // Per-folder settings file: it is saved with the defaults when missing and loaded
          // otherwise, so saved job and document defaults apply to every spool.
          ddPath = "/home/accxes/ia/ia"+folder+".xds";
          DocSetData dsd = new DocSetData();
	  if (!new File(ddPath).exists())
	    dsd.save(ddPath);
	  else
            dsd.open(ddPath);
          JobPrintTicket jt = dsd.getJobPrintTicket();
          JobSetupData jsd = jt.getJobSetupData();
          jsd.setName("InstantAccxes"+folder);
          jt.setJobSetupData(jsd);
          dsd.setJobPrintTicket(jt);
          // The default document print ticket is used both as the user default and for each file
          // added below.
          DocPrintTicket dt = dsd.getDocumentDefaults().getDPT();
          dsd.setUserDocDefaults(dt);
          IAListener listen = new IAListener(folder, dsd);
          for (int i = 0; i < f.length; i++)
          {
            // Skips missing, unreadable, unwritable, hidden and directory entries, any path with a
            // dot-prefixed component, and Thumbs.db.
            if (!f[i].exists() || !f[i].canRead() || f[i].isHidden() ||
                !f[i].canWrite() || f[i].isDirectory() ||
                f[i].getPath().indexOf("/.") != -1 ||
                f[i].getPath().indexOf("Thumbs.db") != -1)
              continue;
            HotFile hf = null;
            // A file already in delete is still waiting for completion from an earlier spool, so
            // it is not added twice.
            if ((hf = present(f[i].getPath(), folder)) == null)
            {
              hf = new HotFile(f[i], folder);
              hf.setSubmitted(true);
              hf.setDSD(dsd);
              hf.setListener(listen);
              delete.add(hf);
              dsd.getDocumentList().add(hf.getPath(), dt);
	      spool = true;
            }
          }
          synchronized(queue)
          {
            // A set with no newly added file is never queued.
            if (spool)
              queue.add(dsd);
          }
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }
    };
    Thread t = new Thread(spoolTask);
    spoolers[folder-1] = t;
    t.start();
  }


  public HotBean()
  {
  }


  public void setSessionContext(SessionContext ctx)
  {
    context = ctx;
  }


  /**
   * Runs on each timer expiry. It rebuilds the printer socket connection to the stored ip, starts
   * spoolers, submits at most one queued set and deletes completed files.
   */
  public synchronized void ejbTimeout(javax.ejb.Timer theTimer)
  {
    int d, j = 0;

    if (submitting)
      return;
    try
    {
      if (!new File("/home/accxes/ia").exists())
        return;
      sp = new SocketParameters("Accxes", ip, UtilsBean.PRINTER_PORT);
      fp = new FinessPrinter();
      fp.setValidPrinter(true);
      pp = fp.getProperties();
      pp.setSocketParameters(sp);
      pp.setConnectionType(FinessPrinterProperties.SOCKET);
      Connection pc = fp.getConnection();

      /* loop for all hot dirs */
      for (j = 0; j < numHotDirs; j++)
      {
        final File hot = new File("/ia/hot"+(j+1));
        if (!hot.exists() || !hot.isDirectory())
          continue;
        File f[] = sort(hot);
	// A dead or missing spooler slot is cleared, and a new spooler starts only when the folder has
	// entries.
	if (spoolers[j] == null || !spoolers[j].isAlive())
	{
          spoolers[j] = null;
          if (f.length != 0 && isValidSingleton(f))
            doSpool(j+1, pc);
        }

      }
      synchronized(queue)
      {
        if (queue.size() > 0 && (fsji == null || !fsji.isAlive()))
        {
          submitting = true;
          try
          {
            DocSetData dsd = (DocSetData) queue.get(0);
            queue.remove(0);
            submit(dsd, pc);
          }
          finally
          {
            // A failed submission must not leave every later tick returning at once.
            submitting = false;
          }
        }
      }
      /* delete all completed files */
      d = 0;
      synchronized(delete)
      {
        // After each removal d returns to 0 and the scan restarts from the head; entries not yet
        // completed stay in the list.
        while (d < delete.size())
        {
          HotFile hf = (HotFile) delete.get(d);
          if (hf.isCompleted())
          {
            delete.remove(d);
            hf.delete();
            d = 0;
          }
          else
            d++;
        }
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }


  /**
   * If /home/accxes/ia is missing or free() reports under 1000, it calls AppsBean.hotStop and
   * writeConfFile and returns without creating a timer. Otherwise it stores the statics that ticks
   * read, initialises i18n with blank locale properties, creates the timer, runs AppsBean folder
   * setup and starts doSMB.
   */
  public void hotStart(long interval, ResourceBundle bundle, String addr,
                       int dirNum) throws RemoteException
  {
    AppsBean ab = new AppsBean();
    submitting = false;

    if (!new File("/home/accxes/ia").exists() || free() < 1000)
    {
      try
      {
        ab.hotStop();
        ab.writeConfFile(0, null, false);
      }
      catch (Exception e)
      {
        ab.hotStop();
      }
      return;
    }

    /* start the hotfolder */
    ip = addr;
    numHotDirs = dirNum;
    rb = bundle;
    spoolers = new Thread[numHotDirs];
    for (int i = 0; i < numHotDirs;)
      spoolers[i++] = null;
    System.setProperty("app.language", "");
    System.setProperty("app.country", "");
    System.setProperty("app.variant", "");
    xes.javalib.i18n.UtilI18N.setOtherBundle(bundle);
    xes.javalib.i18n.UtilI18N.init();
    xes.javalib.util.AppInit.init("InstantAccxes");
    TimerService theTimerService = context.getTimerService();
    String time = addr+":"+dirNum;
    // The first expiry comes after interval ms, then one every interval ms; the info string is
    // "addr:dirNum".
    theTimerService.createTimer(interval, interval, time);
    ab.setSessionId("");
    ab.setPageId(38);
    ab.isRmi();
    ab.folderSetup();

    try
    {
      doSMB();
    }
    catch (Exception e)
    {
      e.printStackTrace();
      Memory m = new Memory("Runtime Exception ["+e.toString()+"] ");
      m.showMem(true);
    }
  }


  public void hotStop() throws RemoteException
  {
    TimerService theTimerService = context.getTimerService();
    // The timers are taken before the Samba commands, and since any failure there is caught, the
    // cancel loop below still runs.
    Object t [] = theTimerService.getTimers().toArray();

    try
    {
      Runtime rt = Runtime.getRuntime();
      rt.exec("/sbin/service smb stop");
      File f = new File("/etc/xinetd.d/smb");
      if (f.exists())
      {
	f.delete();
        rt.exec("/sbin/service xinetd restart");
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
      Memory m = new Memory("Runtime Exception ["+e.toString()+"] ");
      m.showMem(true);
    }
    for (int i = 0; i < t.length; i++)
    {
      javax.ejb.Timer timer = (javax.ejb.Timer) t[i];
      timer.cancel();
    }
  }


  /**
   * True only when the staged smb.conf is a regular file and this bean's timer service has at
   * least one timer.
   */
  public boolean isHot() throws RemoteException
  {
    File f = new File("/home/accxes/ia/smb.conf");
    if (!f.exists() || !f.isFile())
      return false;
    return (!context.getTimerService().getTimers().isEmpty());
  }


  public void ejbCreate() throws CreateException, RemoteException
  {
  }


  public void ejbRemove()
  {
  }


  public void ejbActivate()
  {
  }


  public void ejbPassivate()
  {
  }


  /**
   * Returns null when listFiles does, for example when dir is not a directory; callers then reach
   * the catch blocks through the exception.
   */
  private File[] sort(File dir)
  {
    File[] files = dir.listFiles();
    if (files != null) Arrays.sort(files, new FileComparator());
    return files;
  }


  /**
   * Links the progress events of one submission to the HotFile entries of its document set.
   */
  private class IAListener implements ProgressListener
  {
    private static final long serialVersionUID = 7526472295622777712L;

    int folder = 0;
    DocSetData docset = null;

    public IAListener(int folderNum, DocSetData dsd)
    {
      folder = folderNum;
      docset = dsd;
    }

    public void jobBoundsChange(ProgressEvent e)
    {
    }

    public void fileBoundsChange(ProgressEvent e)
    {
    }

    /**
     * Only a job progress of -1 triggers marking; every other value returns at once. Marking sets
     * completed on entries that match this set, folder and listener, which lets ejbTimeout delete
     * those files.
     */
    public void jobProgressChange(ProgressEvent e)
    {
      if (e.getJobProgress() != -1)
        return;
      try
      {
	for (int i = 0; i < docset.getDocumentCount(); i++)
	{
	  String path = docset.getDocumentName(i);
	  HotFile hf = null;
	  if ((hf = present(path, docset)) != null)
	  {
	    if (hf.getFolder() == folder && hf.getListener() == this)
	    {
	      hf.setCompleted(true);
	    }
	  }
	}
      }
      catch (Exception error)
      {
	error.printStackTrace();
      }
    }

    public void fileProgressChange(ProgressEvent e)
    {
    }
  }


  /**
   * File subclass for the delete list; it carries the folder number, the document set, the
   * listener and the completed flag, and ejbTimeout calls its inherited delete() to remove the
   * file on disk.
   */
  private class HotFile extends File
  {
    private static final long serialVersionUID = 7526472295622777712L;

    int folder = 0;
    boolean submitted = false;
    boolean completed = false;
    DocSetData docset = null;
    IAListener pl = null;

    HotFile(String path)
    {
      super(path);
    }

    HotFile(String path, int folder) throws Exception
    {
      super(path);
      setFolder(folder);
    }

    HotFile(File f, int folder) throws Exception
    {
      super(f.getPath());
      setFolder(folder);
    }

    public void setDSD(DocSetData dsd)
    {
      docset = dsd;
    }

    public IAListener getListener()
    {
      return pl;
    }

    public void setListener(IAListener listen)
    {
      pl = listen;
    }

    public DocSetData getDSD()
    {
      return docset;
    }

    public void setCompleted(boolean c)
    {
      completed = c;
    }

    public boolean isCompleted()
    {
      return completed;
    }

    public void setSubmitted(boolean s)
    {
      submitted = s;
    }

    public boolean isSubmitted()
    {
      return submitted;
    }

    public void setFolder(int f)
    {
      folder = f;
    }

    public int getFolder()
    {
      return folder;
    }

    /**
     * Reads the last scan without refreshing it, and matches the path as a plain substring.
     */
    public boolean isOpen()
    {
      if (lsofStr.indexOf(getPath()) == -1)
        return false;
      return true;
    }
  }


  /**
   * FileComparator sorts files lexicographically.The only difference
   * between this comparator and a path comparator is that folders
   * will be before files.
   */
  private class FileComparator implements Comparator
  {
    private Collator c = Collator.getInstance();

    /**
     * Compares two files for lexicographical order.
     *
     * @param o1 the Object to be compared.
     * @param o2 the Object to be compared.
     * @return -1 if only o1 is a directory, 1 if only o2 is a directory,
     *         otherwise the Collator comparison of the file names.
     * @see java.text.Collator
     */
    public int compare(Object o1, Object o2)
    {
      if (o1 == o2)
        return 0;
      File f1 = (File) o1;
      File f2 = (File) o2;
      // Two directories, two files, or entries that are neither (such as missing files) fall
      // through to name collation.
      if (f1.isDirectory() && f2.isFile())
        return -1;
      else if (f1.isFile() && f2.isDirectory())
        return 1;
      else
        return c.compare(f1.getName(), f2.getName());
    }
  }
}
