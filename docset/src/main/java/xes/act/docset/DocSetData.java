/*
 * Holds a docset's job ticket, document defaults and document list. save writes the job name, the
 * auto-name flag and the default copy count as properties, and open reads them back into the
 * objects already held. The documents themselves are neither saved nor restored.
 */
package xes.act.docset;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import xes.act.ticket.DocPrintTicket;
import xes.act.ticket.JobPrintTicket;
import xes.act.ticket.JobSetupData;

/**
 * A set of documents printed as one job, with its job ticket and document defaults. Its
 * settings are kept in a plain properties file (.xds) that a user may edit, for instance to set
 * job.autoName=true.
 */
public class DocSetData
{
  private JobPrintTicket jobPrintTicket = new JobPrintTicket();
  /**
   * The defaults are an entry with a null path.
   */
  private DocumentEntry documentDefaults = new DocumentEntry(null, new DocPrintTicket());
  private DocumentList documentList = new DocumentList();

  public void save(String path) throws IOException
  {
    JobSetupData jsd = jobPrintTicket.getJobSetupData();
    Properties p = new Properties();
    p.setProperty("job.name", jsd.getName());
    p.setProperty("job.autoName", String.valueOf(jsd.isAutoName()));
    p.setProperty("doc.copies", String.valueOf(documentDefaults.getDPT().getCopies()));
    // The stream is closed in finally even if store throws.
    FileOutputStream os = new FileOutputStream(path);
    try
    {
      p.store(os, "docset settings");
    }
    finally
    {
      os.close();
    }
  }

  public void open(String path) throws IOException
  {
    Properties p = new Properties();
    FileInputStream is = new FileInputStream(path);
    try
    {
      p.load(is);
    }
    finally
    {
      is.close();
    }
    JobSetupData jsd = jobPrintTicket.getJobSetupData();
    // Missing keys give an empty name, autoName false (Boolean.valueOf of null is false) and one
    // copy.
    jsd.setName(p.getProperty("job.name", ""));
    jsd.setAutoName(Boolean.valueOf(p.getProperty("job.autoName")).booleanValue());
    // A copies value that is not a whole number throws NumberFormatException, after the name and
    // flag are already set.
    documentDefaults.getDPT().setCopies(Integer.parseInt(p.getProperty("doc.copies", "1")));
  }

  public JobPrintTicket getJobPrintTicket()
  {
    return jobPrintTicket;
  }

  public void setJobPrintTicket(JobPrintTicket jpt)
  {
    jobPrintTicket = jpt;
  }

  public DocumentEntry getDocumentDefaults()
  {
    return documentDefaults;
  }

  /**
   * Swaps the ticket inside the existing defaults entry rather than replacing the entry.
   */
  public void setUserDocDefaults(DocPrintTicket dpt)
  {
    documentDefaults.setDPT(dpt);
  }

  public DocumentList getDocumentList()
  {
    return documentList;
  }

  public String getDocumentName(int i)
  {
    // An index outside the list throws ArrayIndexOutOfBoundsException, and every element must be a
    // DocumentEntry for the cast to hold.
    return ((DocumentEntry) documentList.get(i)).getPath();
  }

  public int getDocumentCount()
  {
    return documentList.size();
  }
}
