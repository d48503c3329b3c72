/*
 * Prints a message followed by the Runtime's free, total and maximum memory in bytes, to standard
 * error or standard output as err chooses.
 */
package xes.rmi.chinstrap.transfer;

/**
 * A message shown with the JVM's memory figures.
 */
public class Memory
{
  private String message = null;

  public Memory(String message)
  {
    this.message = message;
  }

  public void showMem(boolean err)
  {
    Runtime rt = Runtime.getRuntime();
    String s = message + " free=" + rt.freeMemory() + " total=" + rt.totalMemory() +
               " max=" + rt.maxMemory();
    if (err)
      System.err.println(s);
    else
      System.out.println(s);
  }
}
