package kim.io.file;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

/**
 * Reads a file and returns its contents as a String, one line per "\n".
 */
public class ReadDataFile {
	
	private ReadDataFile() {
	}

  /**
   * Supply with the name and path of the data file, using the File object
   */
  public static String getData (File f) throws FileNotFoundException, IOException {
      // readLine strips the line terminators, and every line, the last included, gets a "\n". So
      // "\r\n" input comes back as "\n", and an empty file gives an empty string.
      StringBuffer data = new StringBuffer();
      BufferedReader dis = new BufferedReader (new FileReader (f));
      
      String nextLine = "";
      while ((nextLine = dis.readLine()) != null) {
        data.append(nextLine).append("\n");
      }
      dis.close();
      
      return data.toString();
  }

  /**
   * Supply with the name and path of the data file
   */
  public static String getData (String s) throws FileNotFoundException, IOException {
      return getData (new File(s));
  }
}
