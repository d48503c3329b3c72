/*
 * Per-document print settings, here only the copy count, 1 by default.
 */
package xes.act.ticket;

public class DocPrintTicket
{
  private int copies = 1;

  public int getCopies()
  {
    return copies;
  }

  public void setCopies(int copies)
  {
    this.copies = copies;
  }
}
