/*
 * Starts a single-frame Swing application framework app whose one frame holds a RelatorView.
 */
package relator;

import java.awt.Window;

import org.jdesktop.application.Application;
import org.jdesktop.application.SingleFrameApplication;

public class RelatorApp extends SingleFrameApplication {

   @Override protected void startup() {
      RelatorView view = new RelatorView(this);
      show(view);
   }

   @Override protected void configureWindow(Window root) {
   }

   /**
    * Returns the framework's running instance of this application.
    */
   public static RelatorApp getApplication() {
      return Application.getInstance(RelatorApp.class);
   }

   public static void main(String[] args) {
      launch(RelatorApp.class, args);
   }
}
