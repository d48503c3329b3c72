package xes.javalib.window.event;

import java.util.EventObject;

/**
 * Carries the job and file figures of a progress change. For a bounds change they are the new
 * bounds; a job progress of -1 ends the job.
 */
public class ProgressEvent extends EventObject
{
  /**
   * Fixed so that serialized events keep matching this class.
   */
  private static final long serialVersionUID = 7526472295622777712L;

  /**
   * -1 here marks the end of the job, not a position.
   */
  private int jobProgress = 0;
  private int fileProgress = 0;

  public ProgressEvent(Object source, int jobProgress, int fileProgress)
  {
    super(source);
    this.jobProgress = jobProgress;
    this.fileProgress = fileProgress;
  }

  public int getJobProgress()
  {
    return jobProgress;
  }

  public int getFileProgress()
  {
    return fileProgress;
  }
}
