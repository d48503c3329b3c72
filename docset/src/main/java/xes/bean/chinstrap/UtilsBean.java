package xes.bean.chinstrap;

import java.io.File;
import java.util.ResourceBundle;

import xes.act.docset.DocSetData;
import xes.act.jcl.FinessSubmitJobInteractor;
import xes.javalib.connection.Connection;
import xes.javalib.connection.SocketParameters;
import xes.javalib.window.event.ProgressListener;

public class UtilsBean
{
  /* the printer's socket port, the one HotBean connects to */
  public static final int PRINTER_PORT = 2000;

  /**
   * Sends an auto-named job: it takes the name of its first document.
   */
  public void uploadJob(DocSetData dsd, String host, ResourceBundle rb, ProgressListener pl)
  {
    // The docset must hold a document at index 0; the job name is the last element of its path.
    dsd.getJobPrintTicket().getJobSetupData().setName(new File(dsd.getDocumentName(0)).getName());
    Connection c = new Connection(new SocketParameters(host, host, PRINTER_PORT));
    FinessSubmitJobInteractor fsji = new FinessSubmitJobInteractor(dsd, c);
    fsji.addProgressListener(pl);
    // Returns at once; progress arrives on the interactor's thread.
    fsji.start();
  }
}
