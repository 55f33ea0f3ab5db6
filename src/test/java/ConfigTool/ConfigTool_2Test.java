/*
 * Tests the settings frame that main opens by driving its Swing components through reflection on
 * the event thread, pressing the save button and reading back the JSON file it writes. Each test
 * starts with no settings file and a fresh frame. A SecurityManager installed afterward turns
 * System.exit into a recorded exitStatus plus a SecurityException. click queues the button press
 * and sets listenerDone when the listener returns, so waitForListener and dialogMessage must
 * follow a click. Cleanup disposes every window and removes the manager.
 */
package ConfigTool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.security.Permission;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Drives the frame that main opens. System.exit is turned into a recorded status by a
 * SecurityManager, so the JVM of the tests lives on.
 */
class ConfigTool_2Test {

	/**
	 * The path is relative to the working directory, and the file is deleted before and after each
	 * test so a leftover file can't satisfy an assertion.
	 */
	private static final File FILE = new File("generated/settings.json");

	/**
	 * Written by checkExit on the event thread and read by the test thread, hence volatile; null
	 * means no exit was attempted.
	 */
	private volatile Integer exitStatus;
	private volatile boolean listenerDone;
	private ConfigTool_2 frame;

	@BeforeEach
	void openFrame() throws Exception {
		FILE.delete();
		ConfigTool_2.main(new String[0]);
		// The frame is looked up on the event thread after main returns; if several match, the
		// last displayable ConfigTool_2 found is kept.
		EventQueue.invokeAndWait(() -> {
			for (Frame f : Frame.getFrames()) {
				if (f instanceof ConfigTool_2 && f.isDisplayable()) {
					frame = (ConfigTool_2) f;
				}
			}
		});
		// Installed after the frame is built: setDefaultCloseOperation(EXIT_ON_CLOSE) checks exit too.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				// Records the status and throws so the exit never happens; the exception
				// propagates out of the listener or dispatchEvent, which is why callers catch or
				// expect it.
				exitStatus = status;
				throw new SecurityException("exit " + status);
			}
		});
	}

	@AfterEach
	void closeFrame() throws Exception {
		EventQueue.invokeAndWait(() -> {
			for (Window w : Window.getWindows()) {
				w.dispose();
			}
		});
		System.setSecurityManager(null);
		FILE.delete();
	}

	@Test
	void saveWritesAllKeysAndExits() throws Exception {
		EventQueue.invokeAndWait(() -> {
			this.<JCheckBox>field("chkboxVersionCheck").setSelected(true);
			this.<JTextField>field("fieldWindowWidth").setText("800");
			this.<JTextField>field("fieldWindowHeight").setText("600");
			this.<JTextField>field("fieldSongLimit").setText("10");
			this.<JCheckBox>field("chkboxSaveScoreLog").setSelected(true);
		});
		click();
		waitForListener();

		JsonNode json = new ObjectMapper().readTree(FILE);
		// Six keys in all, including checkLibraryUpdates, which the form never sets, so it must
		// still be written as a boolean false.
		assertEquals(6, json.size());
		assertTrue(json.get("checkVersion").booleanValue());
		assertTrue(json.get("checkLibraryUpdates").isBoolean());
		assertFalse(json.get("checkLibraryUpdates").booleanValue());
		assertEquals(800, json.get("windowWidth").intValue());
		assertEquals(600, json.get("windowHeight").intValue());
		assertEquals(10, json.get("songLimit").intValue());
		// isInt confirms the numbers are stored as JSON integers rather than strings or doubles.
		assertTrue(json.get("windowWidth").isInt() && json.get("songLimit").isInt());
		assertTrue(json.get("saveScoreLog").booleanValue());
		assertEquals(0, exitStatus);
	}

	@Test
	void badInputOrWriteFailureShowsMessageAndKeepsTheForm() throws Exception {
		// The number fields are still empty, so parsing fails: only the message dialog shows, and
		// nothing is written and no exit happens.
		click();
		assertTrue(dialogMessage().startsWith("数値の入力が不正です。例外："));
		assertEquals(null, exitStatus);
		assertFalse(FILE.exists());

		// A directory at the file's path makes the write fail even though the numbers are now
		// valid.
		assertTrue(FILE.mkdir());
		EventQueue.invokeAndWait(() -> {
			this.<JTextField>field("fieldWindowWidth").setText("1");
			this.<JTextField>field("fieldWindowHeight").setText("2");
			this.<JTextField>field("fieldSongLimit").setText("3");
		});
		click();
		String message = dialogMessage();
		assertTrue(message.startsWith("ファイル書き込みに失敗しました。例外："));
		assertTrue(message.contains("settings.json"));
		assertEquals(null, exitStatus);

		// The form keeps its input, so saving again once the path is free writes it.
		assertTrue(FILE.delete());
		click();
		waitForListener();
		assertEquals(0, exitStatus);
		assertEquals(3, new ObjectMapper().readTree(FILE).get("songLimit").intValue());
	}

	@Test
	void closingWindowExitsWithoutWriting() throws Exception {
		// assertThrows runs inside invokeAndWait because the close handler's exit throws on the
		// event thread.
		EventQueue.invokeAndWait(() -> assertThrows(SecurityException.class,
				() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING))));
		assertEquals(0, exitStatus);
		assertFalse(FILE.exists());
	}

	@Test
	void libraryMethodReturnsTrue() {
		assertTrue(new Library().someLibraryMethod());
	}

	/** Presses the save button as a user would; the listener runs on the event thread. */
	private void click() {
		// Reset before queuing so a wait after this click can't see the flag left by the previous
		// press.
		listenerDone = false;
		EventQueue.invokeLater(() -> {
			try {
				this.<JButton>field("btnSaveAndExit").doClick();
			} catch (SecurityException expected) {
				// System.exit in the listener
			}
			// Set even after a caught exit, so waiting ends whether the listener returned normally
			// or exited.
			listenerDone = true;
		});
	}

	/** Waits for the message dialog, closes it as OK would, and returns its text once the listener is done. */
	private String dialogMessage() throws Exception {
		JDialog dialog = null;
		// Polls up to 500 times at 10 ms, about five seconds in all.
		for (int i = 0; i < 500 && dialog == null; i++) {
			Thread.sleep(10);
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing()) {
					dialog = (JDialog) w;
				}
			}
		}
		JOptionPane pane = (JOptionPane) dialog.getContentPane().getComponent(0);
		// Disposing on the event thread ends the modal message dialog, letting the listener finish
		// and set listenerDone.
		EventQueue.invokeLater(dialog::dispose);
		waitForListener();
		return pane.getMessage().toString();
	}

	private void waitForListener() throws Exception {
		// Returns after about five seconds even if the listener has not finished; the assertions
		// that follow then report it.
		for (int i = 0; i < 500 && !listenerDone; i++) {
			Thread.sleep(10);
		}
	}

	@SuppressWarnings("unchecked")
	private <T> T field(String name) {
		try {
			// Reads the frame's private components by name; a missing name becomes an
			// AssertionError that fails the test.
			var f = ConfigTool_2.class.getDeclaredField(name);
			f.setAccessible(true);
			return (T) f.get(frame);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
