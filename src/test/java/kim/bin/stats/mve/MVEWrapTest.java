package kim.bin.stats.mve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import bravoLor.math.linear.Matrix;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.TextArea;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.security.Permission;
import java.util.PropertyPermission;

import kim.awt.dialog.WarningDialog;

import org.junit.After;
import org.junit.Test;

/** The windows' jobs, driven as a user would: buttons pressed, the file picked in the FileDialog, dialogs answered. */
public class MVEWrapTest {

	/** Answers the first window of a type that shows, from a thread of its own */
	abstract static class Answer extends Thread {
		Class type;
		volatile Window window;
		/**
		 * Set by the caller to stop the polling; window then stays null if nothing showed.
		 */
		volatile boolean done;

		Answer(Class type) {
			this.type = type;
			// A daemon thread still polling for a window that never shows won't keep the JVM
			// alive.
			setDaemon(true);
		}

		public void run() {
			try {
				while (window == null && !done) {
					Window[] windows = Window.getWindows();
					for (int i = 0; i < windows.length; i++) {
						if (type.isInstance(windows[i]) && windows[i].isShowing()) window = windows[i];
					}
					Thread.sleep(50);
				}
				Thread.sleep(200);
				if (window != null) answer(window);
			} catch (InterruptedException ie) {
			}
		}

		abstract void answer(Window w);
	}

	/** Returns the first component of a type in a container */
	static Component find(Container container, Class type) {
		Component[] components = container.getComponents();
		for (int i = 0; i < components.length; i++) {
			if (type.isInstance(components[i])) return components[i];
			if (components[i] instanceof Container) {
				Component c = find((Container) components[i], type);
				if (c != null) return c;
			}
		}
		return null;
	}

	static void press(Button button) {
		// dispatchEvent runs the button's listeners on the calling thread before press returns.
		button.dispatchEvent(new ActionEvent(button, ActionEvent.ACTION_PERFORMED, button.getLabel()));
	}

	/** Presses the button of the first window of a type that shows */
	static Answer pressOK(Class type) {
		Answer answer = new Answer(type) {
			void answer(Window w) {
				press((Button) find(w, Button.class));
			}
		};
		answer.start();
		return answer;
	}

	/** Picks a file with "Select file for analysis"; returns the dialog the reading showed, if any */
	static String select(MVEWrap wrap, final String file) throws Exception {
		Answer fileDialog = new Answer(FileDialog.class) {
			void answer(Window w) {
				((FileDialog) w).setDirectory(System.getProperty("user.dir") + File.separator);
				((FileDialog) w).setFile(file);
				// Hiding the dialog ends it with the file set, as if chosen.
				w.setVisible(false);
			}
		};
		// This thread starts before the button is pressed, so it is already polling while the file
		// is read.
		Answer warning = pressOK(WarningDialog.class);
		fileDialog.start();
		press(wrap.input);
		// The reading is over once press returns; a warning that hasn't shown by now never will.
		warning.done = true;
		return warning.window == null ? null : ((Dialog) warning.window).getTitle();
	}

	/** MVEWrap's 28 test cases: the brain and body weights (logs) of 28 animals */
	static double[][] testData() throws Exception {
		// The test cases sit in a private static field, read by reflection.
		Field f = MVEWrap.class.getDeclaredField("testData");
		f.setAccessible(true);
		return (double[][]) f.get(null);
	}

	/** Writes MVEWrap's test cases to a file under target, a label first where one is given */
	static String dataFile(String name, String label) throws Exception {
		double[][] data = testData();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < data.length; i++) {
			// With a label the lines run "label1<TAB>x<TAB>y", numbered from 1.
			if (label != null) sb.append(label).append(i + 1).append('\t');
			sb.append(data[i][0]).append('\t').append(data[i][1]).append('\n');
		}
		// The target directory must already exist, or the write fails.
		Files.write(new File("target", name).toPath(), sb.toString().getBytes());
		return "target" + File.separator + name;
	}

	/** The case numbers at weight 0 in a report, each followed by a space */
	static String outliers(String report, boolean labels) {
		StringBuffer sb = new StringBuffer();
		String[] lines = report.split("\n");
		for (int i = 0; i < lines.length; i++) {
			String[] cells = lines[i].trim().split(" +");
			// Only the case rows have 6 cells, or 7 with a label column. The weight is in cell 1,
			// or cell 2 after the label.
			if (cells.length == (labels ? 7 : 6) && cells[0].matches("[0-9]+") && cells[labels ? 2 : 1].equals("0")) {
				sb.append(cells[0]).append(' ');
			}
		}
		return sb.toString();
	}

	/** The three dinosaurs, cases 6, 16 and 25, are among the cases at weight 0 */
	static void assertDinosaursOut(String report, boolean labels) {
		String out = outliers(report, labels);
		// The "(.* )?" prefixes stop "6 " from matching inside "16 ". The three must appear in
		// this order, and other cases may come between them.
		assertTrue(out, out.matches("(.* )?6 (.* )?16 (.* )?25 .*"));
	}

	static MVEWrap started(Class type) {
		Frame[] frames = Frame.getFrames();
		for (int i = frames.length - 1; i >= 0; i--) {
			// The class must match exactly, so a frame of a subclass isn't taken for MVEWrap.
			if (frames[i].getClass() == type && frames[i].isShowing()) return (MVEWrap) frames[i];
		}
		return null;
	}

	MVEWrap wrap;

	@After
	public void close() {
		// Disposed windows stop showing, so later tests' searches can't find this one.
		if (wrap != null) wrap.dispose();
	}

	@Test
	public void testMatrixConstructorRunsTheAnalysis() throws Exception {
		wrap = new MVEWrap(new Matrix(testData()));
		assertTrue(wrap.outputString, wrap.outputString.contains("Weighted covariance matrix:"));
		assertDinosaursOut(wrap.outputString, false);
	}

	@Test
	public void testSelectedFileIsRunAndSaved() throws Exception {
		String file = dataFile("brain.txt", null);
		// The old output is deleted so the comparison below reads this run's file.
		new File(file + ".out").delete();
		MVEWrap.main(new String[0]);
		wrap = started(MVEWrap.class);
		assertEquals(null, select(wrap, file));
		// File output must be on before Run!, which writes the report to the data file's name plus
		// ".out".
		wrap.fileOutput.setState(true);
		press(wrap.run);
		assertDinosaursOut(wrap.outputString, false);
		assertEquals(wrap.outputString + System.lineSeparator(), new String(Files.readAllBytes(new File(file + ".out").toPath())));
	}

	@Test
	public void testLabelledFile() throws Exception {
		wrap = new MVEWrap();
		assertEquals(null, select(wrap, dataFile("labelled.txt", "brain_and_body_weights_of_animal")));
		wrap.containsLabels.setState(true);
		press(wrap.run);
		assertTrue(wrap.outputString, wrap.outputString.contains("brain_and_body_weights_of_animal25"));
		assertDinosaursOut(wrap.outputString, true);
	}

	@Test
	public void testMissingFileAndBadNumberWarn() throws Exception {
		wrap = new MVEWrap();
		assertEquals("File not found", select(wrap, "target/no such file"));
		// no data read: Run! has nothing to run
		press(wrap.run);
		Files.write(new File("target", "bad.txt").toPath(), "1\t2\n3\tx\n4\t1\n".getBytes());
		assertEquals(null, select(wrap, "target/bad.txt"));
		// The bad number is reported only when Run! is pressed, so the answering thread starts
		// first.
		Answer warning = pressOK(WarningDialog.class);
		press(wrap.run);
		assertEquals("Not an valid number", ((Dialog) warning.window).getTitle());
		// the rows read before the bad number are not reported as the data
		assertEquals("", wrap.outputString);
	}

	@Test
	public void testSandboxTakesTypedData() throws Exception {
		// Only reading user.name is refused; every other permission passes.
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission p) {
				if (p instanceof PropertyPermission && p.getName().equals("user.name")) throw new SecurityException(p.toString());
			}
		});
		try {
			wrap = new MVEWrap();
		} finally {
			// Reset in finally so later tests don't run under this manager.
			System.setSecurityManager(null);
		}
		assertEquals("Get input dialog for data", wrap.input.getLabel());
		Answer input = new Answer(InputDialog.class) {
			void answer(Window w) {
				((TextArea) find(w, TextArea.class)).setText("1 2\n2 1\n3 4\n4 3\n5 6\n6 5\n7 8\n8 7\n9 10\n10 9\n30 -40\n");
				press((Button) find(w, Button.class));
			}
		};
		input.start();
		press(wrap.input);
		press(wrap.run);
		assertTrue(wrap.outputString, wrap.outputString.contains("The data set contains 11 cases"));
		assertTrue(outliers(wrap.outputString, false).contains("11 "));
	}

	@Test
	public void testPCAMVEWrapRunsBothOptions() throws Exception {
		PCAMVEWrap.main(new String[0]);
		wrap = started(PCAMVEWrap.class);
		assertEquals(null, select(wrap, dataFile("brain.txt", null)));
		Component[] components = wrap.getComponents();
		for (int i = 0; i < components.length; i++) {
			// Only the checkboxes in a group are the analysis options.
			if (!(components[i] instanceof Checkbox) || ((Checkbox) components[i]).getCheckboxGroup() == null) continue;
			((Checkbox) components[i]).setState(true);
			press(wrap.run);
			// factor scores of unit sample variance, whichever matrix the PCA is on
			String covariance = wrap.outputString.split("Sample covariance matrix:\n")[1];
			assertEquals(((Checkbox) components[i]).getLabel(), 1.0, Double.parseDouble(covariance.trim().split(" +")[0]), 1e-9);
			assertDinosaursOut(wrap.outputString, false);
		}
	}
}
