/*
 * Sends a docset on its own thread. It opens the connection, writes the job name and document
 * count, then each document's name, length and bytes, and then waits for the printer's one byte.
 * Listeners get events on this thread: job bounds with the count, file bounds with index and
 * length, file progress with bytes sent so far, job progress after each document, and -1 at the
 * end. A failure is only printed to standard error, no listener is told, and the socket is always
 * closed.
 */
package xes.act.jcl;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.util.Vector;

import xes.act.docset.DocSetData;
import xes.javalib.connection.Connection;
import xes.javalib.window.event.ProgressEvent;
import xes.javalib.window.event.ProgressListener;

/**
 * Sends every document of a docset to the printer as one job: the job name and the number of
 * documents, then for each document its name, its length and its bytes. The printer answers one
 * byte once it holds the whole job, and only then is job progress -1 fired.
 */
public class FinessSubmitJobInteractor extends Thread
{
  /**
   * These kinds only choose which listener method fire calls.
   */
  private static final int JOB_BOUNDS = 0;
  private static final int FILE_BOUNDS = 1;
  private static final int JOB_PROGRESS = 2;
  private static final int FILE_PROGRESS = 3;

  private DocSetData docset = null;
  private Connection connection = null;
  private Vector listeners = new Vector();

  public FinessSubmitJobInteractor(DocSetData dsd, Connection c)
  {
    docset = dsd;
    connection = c;
  }

  public void addProgressListener(ProgressListener pl)
  {
    listeners.add(pl);
  }

  public void run()
  {
    Socket socket = null;
    // The count is read once, so documents added after this are not sent.
    int count = docset.getDocumentCount();
    try
    {
      socket = connection.open();
      DataOutputStream out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
      // writeUTF writes a two-byte length and then modified UTF-8, and a name over 65535 encoded
      // bytes throws UTFDataFormatException.
      out.writeUTF(docset.getJobPrintTicket().getJobSetupData().getName());
      out.writeInt(count);
      fire(JOB_BOUNDS, count, 0);
      for (int i = 0; i < count; i++)
      {
        File f = new File(docset.getDocumentName(i));
        long length = f.length();
        out.writeUTF(f.getName());
        out.writeLong(length);
        fire(FILE_BOUNDS, i, (int) length);
        InputStream is = new FileInputStream(f);
        try
        {
          byte[] buf = new byte[8192];
          long sent = 0;
          int n;
          // Exactly the announced length is sent, even if the file grew meanwhile.
          while (sent < length && (n = is.read(buf, 0, (int) Math.min(buf.length, length - sent))) != -1)
          {
            out.write(buf, 0, n);
            sent += n;
            fire(FILE_PROGRESS, i, (int) sent);
          }
          // A file that shrank ends reading early, and throwing stops the printer from getting
          // fewer bytes than it was told to expect.
          if (sent < length)
            throw new IOException(f.getPath() + " shrank while it was sent");
        }
        finally
        {
          is.close();
        }
        // With three documents, job progress goes 1, 2, 3 and then -1 once the printer answers.
        fire(JOB_PROGRESS, i + 1, 0);
      }
      // Buffered bytes must reach the printer before the read below, or both sides would wait.
      out.flush();
      // The read blocks until a byte or end of stream, and the byte's value is not checked.
      if (socket.getInputStream().read() == -1)
        throw new IOException("the printer closed the connection before taking the job");
      fire(JOB_PROGRESS, -1, 0);
    }
    catch (Exception e)
    {
      System.err.println("Job \"" + docset.getJobPrintTicket().getJobSetupData().getName() +
                         "\" was not sent: " + e);
    }
    finally
    {
      try
      {
        if (socket != null)
          socket.close();
      }
      catch (IOException ignore)
      {
      }
    }
  }

  /**
   * Builds one event and passes it to each listener in the order added.
   */
  private void fire(int kind, int job, int file)
  {
    ProgressEvent e = new ProgressEvent(this, job, file);
    for (int i = 0; i < listeners.size(); i++)
    {
      ProgressListener pl = (ProgressListener) listeners.get(i);
      if (kind == JOB_BOUNDS)
        pl.jobBoundsChange(e);
      else if (kind == FILE_BOUNDS)
        pl.fileBoundsChange(e);
      else if (kind == JOB_PROGRESS)
        pl.jobProgressChange(e);
      else
        pl.fileProgressChange(e);
    }
  }
}
