package examples;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ResourceBundle;

import javax.ejb.embeddable.EJBContainer;

import xes.bean.chinstrap.AppsBean;
import xes.ejb.act.docset.HotBean;

/**
 * Does the web pages' part for the hot folders: HotFolders address folders [interval ms].
 */
public class HotFolders
{
  public static void main(String[] args) throws Exception
  {
    String address = args[0];
    int folders = Integer.parseInt(args[1]);
    long interval = args.length > 2 ? Long.parseLong(args[2]) : 2000;
    EJBContainer container = EJBContainer.createEJBContainer();
    try
    {
      new AppsBean().writeConfFile(folders, null, true);
    }
    catch (java.io.IOException e)
    {
      System.out.println("No hot folder configuration: " + e.getMessage());
    }
    HotBean bean = (HotBean) container.getContext().lookup(AppsBean.HOT_BEAN);
    bean.hotStart(interval, ResourceBundle.getBundle("xes.javalib.i18n.Messages"), address, folders);
    System.out.println("isHot: " + bean.isHot() + "; press Enter to stop");
    new BufferedReader(new InputStreamReader(System.in)).readLine();
    bean.hotStop();
    System.out.println("isHot: " + bean.isHot());
    container.close();
    System.exit(0);
  }
}
