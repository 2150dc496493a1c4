package welratec;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.jdesktop.application.Application;
import org.jdesktop.application.FrameView;

/**
 * Drives a program as a user does: it starts it through its main, works on the event thread and
 * answers its dialogs.
 */
public class Gui {

	/**
	 * Starts the program, once a JVM, and returns its main view when the window shows.
	 */
	public static <V extends FrameView> V start(Class<? extends Application> app, Runnable main) throws Exception {
		synchronized (Gui.class) {
			if (!started) {
				main.run();
				started = true;
			}
		}
		for (int i = 0; i < 200; i++) {
			FrameView view = edt(() -> {
				FrameView v = ((org.jdesktop.application.SingleFrameApplication) Application.getInstance(app)).getMainView();
				return v.getComponent() != null && v.getFrame().isShowing() ? v : null;
			});
			if (view != null) {
				idle();
				@SuppressWarnings("unchecked")
				V v = (V) view;
				return v;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("the window did not show");
	}

	static boolean started;

	public static <T> T edt(Callable<T> call) throws Exception {
		if (SwingUtilities.isEventDispatchThread()) return call.call();
		AtomicReference<T> result = new AtomicReference<T>();
		AtomicReference<Exception> error = new AtomicReference<Exception>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				result.set(call.call());
			} catch (Exception e) {
				error.set(e);
			}
		});
		if (error.get() != null) throw error.get();
		return result.get();
	}

	/**
	 * Waits until the condition holds, failing after a while.
	 */
	public static void await(String what, Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 300; i++) {
			if (edt(condition)) return;
			Thread.sleep(50);
		}
		throw new AssertionError("waited in vain: " + what);
	}

	public static void edt(Runnable run) throws Exception {
		SwingUtilities.invokeAndWait(run);
	}

	/**
	 * Lets the event thread finish what is queued.
	 */
	public static void idle() throws Exception {
		for (int i = 0; i < 3; i++) edt(() -> { });
	}

	/**
	 * Clicks the item later, for an action that opens a modal dialog.
	 */
	public static void clickLater(AbstractButton item) {
		SwingUtilities.invokeLater(item::doClick);
	}

	/**
	 * Waits for a showing dialog and returns it.
	 */
	public static JDialog dialog() throws Exception {
		for (int i = 0; i < 200; i++) {
			JDialog found = edt(() -> {
				for (Window w : Window.getWindows()) {
					if (w instanceof JDialog && w.isShowing()) return (JDialog) w;
				}
				return null;
			});
			if (found != null) return found;
			Thread.sleep(50);
		}
		throw new AssertionError("no dialog showed");
	}

	/**
	 * Presses the button of that text in the showing dialog.
	 */
	public static void answer(String text) throws Exception {
		JDialog dialog = dialog();
		AbstractButton button = edt(() -> find(dialog, AbstractButton.class, text));
		SwingUtilities.invokeLater(button::doClick);
		for (int i = 0; i < 100 && dialog.isShowing(); i++) Thread.sleep(50);
		idle();
	}

	/**
	 * Chooses the file in the showing file chooser.
	 */
	public static void choose(File file) throws Exception {
		JDialog dialog = dialog();
		edt(() -> {
			JFileChooser chooser = find(dialog, JFileChooser.class, null);
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
		idle();
	}

	public static <T extends Component> T find(Container root, Class<T> type, String text) {
		for (Component c : root.getComponents()) {
			if (type.isInstance(c) && (text == null || text.equals(((AbstractButton) c).getText()))) {
				return type.cast(c);
			}
			if (c instanceof Container) {
				T found = find((Container) c, type, text);
				if (found != null) return found;
			}
		}
		return null;
	}

	public static void mouse(Component c, int id, int x, int y, int button) throws Exception {
		int mods = id == MouseEvent.MOUSE_DRAGGED || id == MouseEvent.MOUSE_PRESSED ? MouseEvent.BUTTON1_DOWN_MASK : 0;
		if (button == MouseEvent.BUTTON3) mods = MouseEvent.BUTTON3_DOWN_MASK;
		MouseEvent e = new MouseEvent(c, id, System.currentTimeMillis(), mods, x, y, 1, false, button);
		edt(() -> c.dispatchEvent(e));
	}

	/**
	 * Clicks the left button at that point of the component on the screen, as a user does.
	 */
	public static void clickAt(java.awt.Robot robot, Component c, int x, int y) throws Exception {
		java.awt.Point p = edt(() -> c.getLocationOnScreen());
		robot.mouseMove(p.x + x, p.y + y);
		robot.mousePress(java.awt.event.InputEvent.BUTTON1_DOWN_MASK);
		robot.mouseRelease(java.awt.event.InputEvent.BUTTON1_DOWN_MASK);
		robot.waitForIdle();
		idle();
	}

	/**
	 * Draws a stroke from point to point with the left button.
	 */
	public static void stroke(Component c, int... xy) throws Exception {
		mouse(c, MouseEvent.MOUSE_PRESSED, xy[0], xy[1], MouseEvent.BUTTON1);
		for (int i = 2; i < xy.length; i += 2) {
			Thread.sleep(20);
			mouse(c, MouseEvent.MOUSE_DRAGGED, xy[i], xy[i + 1], MouseEvent.NOBUTTON);
		}
		mouse(c, MouseEvent.MOUSE_RELEASED, xy[xy.length - 2], xy[xy.length - 1], MouseEvent.BUTTON1);
	}
}
