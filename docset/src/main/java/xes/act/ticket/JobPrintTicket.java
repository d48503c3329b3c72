/*
 * Job-level print settings, holding the JobSetupData whose name DocSetData saves and the submitter
 * sends.
 */
package xes.act.ticket;

public class JobPrintTicket
{
  private JobSetupData jobSetupData = new JobSetupData();

  public JobSetupData getJobSetupData()
  {
    return jobSetupData;
  }

  public void setJobSetupData(JobSetupData jsd)
  {
    jobSetupData = jsd;
  }
}
