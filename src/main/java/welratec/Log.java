/*
 * Console logging: line and show print only while debug is set, and error always writes to
 * standard error.
 */
package welratec;

public class Log {
  static boolean debug=false;

  public static void line(String s) {
    if(debug)
      System.out.println(s);
  }
  public static void show(String s) {
    if(debug)
      System.out.print(s);
  }
  public static void error(String s) {
    System.err.println(s);
  }
}
