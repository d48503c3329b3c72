package xes.ejb.act.docset;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.PrintStream;
import java.nio.file.Files;

import javax.ejb.embeddable.EJBContainer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.PrinterStandIn;
import xes.bean.chinstrap.AppsBean;

public class HotBeanTest
{
  private static final File HOT1 = new File("/ia/hot1");

  private static EJBContainer container;
  private static HotBean bean;
  private static PrinterStandIn printer;
  private static File printed;

  @BeforeClass
  public static void startContainerAndPrinter() throws Exception
  {
    // writeConfFile writes smb.conf into this folder, so it must exist first.
    new File(AppsBean.IA_HOME).mkdirs();
    printed = Files.createTempDirectory("printed").toFile();
    printer = new PrinterStandIn("127.0.0.1", printed);
    printer.start();
    container = EJBContainer.createEJBContainer();
    bean = (HotBean) container.getContext().lookup(AppsBean.HOT_BEAN);
  }

  @AfterClass
  public static void stopContainerAndPrinter() throws Exception
  {
    container.close();
    printer.stop();
  }

  @After
  public void stopHotFolders() throws Exception
  {
    bean.hotStop();
  }

  private static void startOneFolder(boolean autoName, String... files) throws Exception
  {
    File xds = new File(AppsBean.IA_HOME, "ia1.xds");
    // An old xds is removed so a test without autoName starts from the defaults.
    xds.delete();
    if (autoName)
      Files.write(xds.toPath(), "job.autoName=true\n".getBytes());
    new AppsBean().writeConfFile(1, null, true);
    HOT1.mkdirs();
    for (File f : HOT1.listFiles())
      f.delete();
    for (String name : files)
      Files.write(new File(HOT1, name).toPath(), ("bytes of " + name).getBytes());
    bean.hotStart(300, null, "127.0.0.1", 1);
  }

  @Test
  public void printsTheFolderAsOneJobAndEmptiesIt() throws Exception
  {
    // The printer is shared across tests, so the new job is expected as job followed by the old
    // count plus one.
    int jobs = printed.list().length;
    startOneFolder(false, "a.txt", "b.txt");
    assertTrue(bean.isHot());
    // Polls at most 100 times 300 ms, about 30 seconds.
    for (int i = 0; i < 100 && HOT1.list().length > 0; i++)
      Thread.sleep(300);

    assertArrayEquals(new String[0], HOT1.list());
    assertEquals(jobs + 1, printed.list().length);
    File job = new File(printed, "job" + (jobs + 1));
    assertEquals("bytes of a.txt", new String(Files.readAllBytes(new File(job, "a.txt").toPath())));
    assertEquals("bytes of b.txt", new String(Files.readAllBytes(new File(job, "b.txt").toPath())));
    bean.hotStop();
    assertFalse(bean.isHot());
  }

  @Test
  public void anAutoNamedJobTakesItsFirstDocumentsName() throws Exception
  {
    PrintStream out = System.out;
    ByteArrayOutputStream printedLines = new ByteArrayOutputStream();
    // Standard output is captured to read the bean's job line and is restored in finally.
    System.setOut(new PrintStream(printedLines, true));
    try
    {
      startOneFolder(true, "c.txt", "d.txt");
      for (int i = 0; i < 100 && HOT1.list().length > 0; i++)
        Thread.sleep(300);
    }
    finally
    {
      System.setOut(out);
    }
    assertArrayEquals(new String[0], HOT1.list());
    // The job takes its first document's name, c.txt, then shows its count and the document names.
    assertTrue(printedLines.toString().contains("\"c.txt\", 2 documents: c.txt d.txt"));
  }

  @Test
  public void aFolderHoldingOnlyThumbsDbIsNotSpooled() throws Exception
  {
    String[] before = printed.list();
    startOneFolder(false, "Thumbs.db");
    // Long enough for a spooler to settle and a tick to submit what it queued.
    Thread.sleep(15000);
    assertArrayEquals(before, printed.list());
    // No job appears and Thumbs.db is left in the folder.
    assertTrue(new File(HOT1, "Thumbs.db").exists());
  }

  @Test
  public void freeReadsThisMachinesMemory() throws Exception
  {
    BufferedReader br = new BufferedReader(new FileReader("/proc/meminfo"));
    // Only the digits of /proc/meminfo's first line remain, a kB figure.
    String total = br.readLine().replaceAll("[^0-9]", "");
    br.close();
    // For example 1500000 kB gives 1500, and 1500 + 24 >= 1024 makes 1024; 2030000 kB gives 2030 +
    // 24 >= 2048, making 2048; below 1000 the figure stays as it is.
    int expected = Integer.parseInt(total) / 1000;
    if (expected + 24 >= 2048)
      expected = 2048;
    else if (expected + 24 >= 1024)
      expected = 1024;
    assertEquals(expected, HotBean.free());
  }
}
