package xes.act.docset;

import xes.act.ticket.DocPrintTicket;

/**
 * A document of a docset: its path and its ticket. The docset's defaults are an entry with no
 * path.
 */
public class DocumentEntry
{
  /**
   * Null for the docset defaults, which are kept apart from the document list.
   */
  private String path = null;
  private DocPrintTicket dpt = null;

  public DocumentEntry(String path, DocPrintTicket dpt)
  {
    this.path = path;
    this.dpt = dpt;
  }

  public String getPath()
  {
    return path;
  }

  public DocPrintTicket getDPT()
  {
    return dpt;
  }

  public void setDPT(DocPrintTicket dpt)
  {
    this.dpt = dpt;
  }
}
