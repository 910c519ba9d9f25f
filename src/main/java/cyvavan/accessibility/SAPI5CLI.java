/*
 * Speaks through the ag_say.exe command-line program in the application root, run by way of CLI,
 * copying it there from a class-path resource when the class loads and finds it missing.
 */
package cyvavan.accessibility;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

import cyvavan.io.FileUtils;

// speaks through ag_say.exe, copied next to the application if missing
public class SAPI5CLI extends CLI
{
  /**
   * If the lookup or copy throws IOException, the trace is printed and construction still
   * proceeds.
   */
  private static File dir;
  static
  {
    try
    {
      dir = FileUtils.getApplicationRootPath();
      File f = new File(dir, "ag_say.exe");
      if(!f.exists())
        FileUtils.copyFile(FileUtils.class.getResource("/cyvavan/accessibility/ag_say.exe"), f);
    } catch(IOException e) {e.printStackTrace();}
  }
  public SAPI5CLI(Properties p) throws IOException {this();}
  public SAPI5CLI() throws IOException {super(new File(dir, "ag_say.exe").toString(), "!", "iso-8859-1");}
  public static boolean isAvailable() {return true;}
}
