/*
 * Checks that a menu item ends the whole program by running it in a child JVM and reading the exit
 * status. Each test starts this class's main in a new process with the same class path. Main
 * starts the program and clicks the first-menu item with the given text. It then exits with 3
 * after thirty seconds, so a program that stays alive fails the assertion instead of hanging the
 * run.
 */
package welratec;

import static org.junit.Assert.*;
import static welratec.Gui.*;

import java.util.concurrent.TimeUnit;

import javax.swing.JMenu;

import org.junit.Test;

import relator.RelatorApp;

/**
 * Ending a program, each in a JVM of its own.
 */
public class ExitTest {

	/**
	 * Starts the program named by the argument and uses its first menu's item of that text.
	 */
	public static void main(String[] args) throws Exception {
		org.jdesktop.application.FrameView view = args[0].equals("maker")
			? start(CourseMakerApp.class, () -> CourseMakerApp.main(new String[0]))
			: start(RelatorApp.class, () -> RelatorApp.main(new String[0]));
		JMenu file = view.getFrame().getJMenuBar().getMenu(0);
		for (int i = 0; i < file.getItemCount(); i++) {
			if (file.getItem(i) != null && args[1].equals(file.getItem(i).getText())) clickLater(file.getItem(i));
		}
		Thread.sleep(30000);
		System.exit(3);
	}

	int run(String program, String item) throws Exception {
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
			System.getProperty("java.class.path"), ExitTest.class.getName(), program, item).inheritIO().start();
		// Fails if the child outlives sixty seconds, well past main's own thirty-second limit.
		assertTrue(p.waitFor(60, TimeUnit.SECONDS));
		return p.exitValue();
	}

	@Test
	public void closingTheLastWindowEndsTheCourseMaker() throws Exception {
		assertEquals(0, run("maker", "Close"));
	}

	@Test
	public void exitEndsThePlayer() throws Exception {
		assertEquals(0, run("player", "Exit"));
	}
}
