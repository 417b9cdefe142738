package elbevo.issacweb.pro.client;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Works the dialogs as a user would: a job that shows a modal dialog runs on its own thread, and
 * the test finds the showing windows and uses their own fields and buttons on the event thread.
 */
final class Gui {
	private Gui() {
	}

	static <T> Future<T> start(Callable<T> job) {
		CompletableFuture<T> result = new CompletableFuture<>();
		// A daemon thread, so a dialog that never closes does not keep the JVM alive.
		Thread t = new Thread(() -> {
			try {
				// Catches Throwable so that assertion errors in the job also reach result().
				result.complete(job.call());
			} catch (Throwable e) {
				result.completeExceptionally(e);
			}
		});
		t.setDaemon(true);
		t.start();
		return result;
	}

	static <T> T result(Future<T> job) throws Exception {
		// Waits at most 20 s, so a dialog left open fails the test instead of hanging it.
		return job.get(20, TimeUnit.SECONDS);
	}

	static String text(String key) {
		return MessageResource.getInstance().getResourceBundle().getString(key);
	}

	/** Waits for a showing window of exactly this class. */
	static <T extends Window> T window(Class<T> type) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			for (Window w : Window.getWindows())
				if (w.getClass() == type && w.isShowing())
					return type.cast(w);
			// Polls for up to 200 × 50 ms = 10 s.
			Thread.sleep(50);
		}
		throw new AssertionError("no " + type.getSimpleName() + " shown");
	}

	static <T extends Component> List<T> all(Container root, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Component c : root.getComponents()) {
			if (type.isInstance(c))
				found.add(type.cast(c));
			if (c instanceof Container)
				found.addAll(all((Container) c, type));
		}
		return found;
	}

	static <T extends AbstractButton> T button(Container root, Class<T> type, String text) {
		for (T b : all(root, type))
			if (text.equals(b.getText()) && b.isShowing())
				return b;
		throw new AssertionError("no button " + text);
	}

	/**
	 * Clicks later on the event thread, so a modal dialog that the click opens does not block the
	 * test, then waits until the click has run or its modal dialog is pumping events.
	 */
	static void click(AbstractButton b) throws Exception {
		SwingUtilities.invokeLater(b::doClick);
		// The empty task is queued after the click, so it runs once the click has run or a modal
		// dialog pumps events.
		SwingUtilities.invokeAndWait(() -> {
		});
	}

	static void click(Container root, String text) throws Exception {
		click(button(root, AbstractButton.class, text));
	}

	static void type(JTextComponent field, String text) throws Exception {
		SwingUtilities.invokeAndWait(() -> field.setText(text));
	}

	/** Types into the fields of a window that take input now, in their order. */
	static void fill(Container root, String... texts) throws Exception {
		List<JTextComponent> fields = all(root, JTextComponent.class);
		// Only fields that take input now are kept, so read-only or hidden fields do not shift the
		// order.
		fields.removeIf(f -> !f.isEditable() || !f.isEnabled() || !f.isShowing());
		for (int i = 0; i < texts.length; i++)
			type(fields.get(i), texts[i]);
	}

	/** Waits for a message box, closes it with its OK button and returns its text. */
	static String message() throws Exception {
		MessageDialog dlg = window(MessageDialog.class);
		// Strips the HTML tags that MessageDialog wraps around the message.
		String text = all(dlg, JLabel.class).get(0).getText().replaceAll("<[^>]*>", "");
		click(dlg, text("button.confirm"));
		return text;
	}

	/** Answers the file chooser that is showing with this file, or cancels it when the file is null. */
	static void choose(File file) throws Exception {
		for (int i = 0; i < 200; i++) {
			for (Window w : Window.getWindows()) {
				List<JFileChooser> choosers = w.isShowing() ? all(w, JFileChooser.class) : List.of();
				if (!choosers.isEmpty()) {
					JFileChooser fc = choosers.get(0);
					// Approving or cancelling ends the chooser's modal loop, so it is done later
					// on the event thread.
					SwingUtilities.invokeLater(() -> {
						if (file == null) {
							fc.cancelSelection();
							return;
						}
						fc.setSelectedFile(file);
						fc.approveSelection();
					});
					SwingUtilities.invokeAndWait(() -> {
					});
					return;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no file chooser shown");
	}

	/** Answers the confirmation box that is showing with Yes. */
	static void confirm() throws Exception {
		for (int i = 0; i < 200; i++) {
			for (Window w : Window.getWindows()) {
				List<JOptionPane> panes = w.isShowing() ? all(w, JOptionPane.class) : List.of();
				if (!panes.isEmpty()) {
					// Setting the value to YES closes the option pane's dialog with that answer.
					SwingUtilities.invokeLater(() -> panes.get(0).setValue(JOptionPane.YES_OPTION));
					SwingUtilities.invokeAndWait(() -> {
					});
					return;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no confirmation shown");
	}
}
