package welratec;

import java.awt.Window;

import org.jdesktop.application.Application;
import org.jdesktop.application.SingleFrameApplication;

/**
 * The main class of the application.
 */
public class CourseMakerApp extends SingleFrameApplication {

	/**
	 * At startup create and show the main frame of the application.
	 */
	@Override
	protected void startup() {
		// The main view is built and shown once the framework starts the application.
		show(new WelratecView(this));
	}

	/**
	 * Left empty: windows are not configured any further.
	 */
	@Override
	protected void configureWindow(Window root) {
	}

	/**
	 * A convenient static getter for the application instance.
	 * @return the instance of CourseMakerApp
	 */
	public static CourseMakerApp getApplication() {
		// The framework holds the single running instance; this just casts it to this class.
		return Application.getInstance(CourseMakerApp.class);
	}

	/**
	 * Main method launching the application.
	 */
	public static void main(String[] args) {
		System.out.println("Working Directory = " +
				System.getProperty("user.dir"));

		// Hands control to the Swing application framework, which then calls startup.
		launch(CourseMakerApp.class, args);
	}
}
