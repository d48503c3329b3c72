/*
 * Receives the four kinds of progress that FinessSubmitJobInteractor fires, each as a
 * ProgressEvent on the sending thread.
 */
package xes.javalib.window.event;

import java.util.EventListener;

public interface ProgressListener extends EventListener
{
  public void jobBoundsChange(ProgressEvent e);

  public void fileBoundsChange(ProgressEvent e);

  public void jobProgressChange(ProgressEvent e);

  public void fileProgressChange(ProgressEvent e);
}
