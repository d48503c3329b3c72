package xes.act.docset;

import java.util.Vector;

import xes.act.ticket.DocPrintTicket;

/**
 * The documents of a docset, in the order they were added; each element is a DocumentEntry.
 */
public class DocumentList extends Vector
{
  private static final long serialVersionUID = 7526472295622777712L;

  public void add(String path, DocPrintTicket dpt)
  {
    // Stores dpt itself, so entries added with one ticket share it.
    add(new DocumentEntry(path, dpt));
  }
}
