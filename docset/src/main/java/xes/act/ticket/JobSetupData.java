/*
 * The job's name, empty by default, and whether it is named automatically, false by default, kept
 * by DocSetData as job.name and job.autoName.
 */
package xes.act.ticket;

public class JobSetupData
{
  private String name = "";
  private boolean autoName = false;

  public String getName()
  {
    return name;
  }

  public void setName(String name)
  {
    this.name = name;
  }

  public boolean isAutoName()
  {
    return autoName;
  }

  public void setAutoName(boolean autoName)
  {
    this.autoName = autoName;
  }
}
