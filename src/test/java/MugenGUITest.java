/*
 * Drives MugenGUI end to end through reflection. Its private text fields and buttons are read,
 * then filled and clicked on the Swing event thread with invokeAndWait. Each run sets the plain
 * and code file paths, chooses encode or decode, and presses start. It then polls until start is
 * enabled again and returns the log text. The tests cover a full encode and decode cycle with the
 * message of every stage, and hash comparison against a typed SHA-512 value. They also cover
 * refusal of a missing input and cancelling a large job through the confirmation dialog.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Random;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// 画面を作り、欄を埋めてボタンを押す。始が再び押せるまで待つ。
public class MugenGUITest implements Hex {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	private MugenGUI gui;

	@Before
	public void setUp() throws Exception {
		// The frame is built on the event thread, and setUp blocks until gui is assigned, so no
		// test sees it as null.
		SwingUtilities.invokeAndWait(() -> gui = new MugenGUI());
	}

	private Object field(String name) throws Exception {
		Field f = MugenGUI.class.getDeclaredField(name);
		f.setAccessible(true);
		// Names must match MugenGUI's private fields exactly; if a field is renamed there,
		// getDeclaredField throws NoSuchFieldException here.
		return f.get(gui);
	}

	private void setText(String name, String text) throws Exception {
		JTextComponent t = (JTextComponent) field(name);
		SwingUtilities.invokeAndWait(() -> t.setText(text));
	}

	private void click(String name) throws Exception {
		AbstractButton b = (AbstractButton) field(name);
		SwingUtilities.invokeAndWait(() -> b.doClick());
	}

	private String log() throws Exception {
		JTextArea t = (JTextArea) field("txtA");
		String[] s = new String[1];
		// The one-element array carries the text out of the lambda, which cannot assign a local
		// variable.
		SwingUtilities.invokeAndWait(() -> s[0] = t.getText());
		return s[0];
	}

	// 符または復を選び、始を押して終わるまで待つ
	private String run(boolean isEnc, File plane, File code) throws Exception {
		setText("txtFplane", plane.getPath());
		setText("txtFcode", code.getPath());
		click(isEnc ? "btnEnc" : "btnDec");
		click("btnStart");
		// Start becoming enabled again is taken as the sign that the run finished; two minutes
		// bounds the wait.
		waitStartEnabled(120000);
		return log();
	}

	private void waitStartEnabled(long millis) throws Exception {
		AbstractButton start = (AbstractButton) field("btnStart");
		long end = System.currentTimeMillis() + millis;
		// Polls every 20 ms; once the deadline passes, the assertion fails the test instead of
		// looping forever.
		while (!start.isEnabled()) {
			assertTrue("始が戻らない", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	private File text(int size) throws Exception {
		StringBuilder sb = new StringBuilder();
		// Seed 7 makes the text the same on each run. The loop stops at the first length that
		// reaches size counted in chars, not UTF-8 bytes, and the multibyte characters make the
		// byte count larger.
		Random rnd = new Random(7);
		while (sb.length() < size) {
			sb.append("夢幻α 行").append(sb.length()).append(" 平文 ").append(rnd.nextInt(1000)).append('\n');
		}
		File f = dir.newFile("plane.txt");
		Files.write(f.toPath(), sb.toString().getBytes("UTF-8"));
		return f;
	}

	@Test
	public void encodeThenDecodeRestoresFile() throws Exception {
		File plane = text(40000);
		File code = new File(dir.getRoot(), "code.txt");
		File back = new File(dir.getRoot(), "back.txt");
		run(true, plane, code);
		// The decode run reads code and writes into back, so the plain path field now names the
		// output file.
		String log = run(false, back, code);
		assertArrayEquals(Files.readAllBytes(plane.toPath()), Files.readAllBytes(back.toPath()));
		// Each stage message must appear followed by a line break; the order of the messages is
		// not checked.
		String[] ends = { "SRLenc正常終了", "BSenc正常終了", "MTF3enc正常終了", "RLNenc正常終了", "RCW'enc正常終了",
				"RSenc正常終了", "Radix64正常終了", "RCdec正常終了", "RSdec正常終了：修復なし", "RLNdec正常終了",
				"MTF3dec正常終了", "BSdec正常終了", "SRLdec正常終了" };
		for (String end : ends) {
			assertTrue(end, log.contains(end + "\n"));
		}
	}

	@Test
	public void hashComparison() throws Exception {
		File plane = text(2000);
		String sha = "";
		for (byte b : MessageDigest.getInstance("SHA-512").digest(Files.readAllBytes(plane.toPath()))) {
			// b & 255 turns the signed byte into an index from 0 to 255 for HEX.
			sha += HEX[b & 255];
		}
		click("btnHash1Comp");
		// The digest is entered in lower case, and a match is still expected, whatever case HEX
		// produces.
		setText("txtFHash1", sha.toLowerCase());
		String log = run(true, plane, new File(dir.getRoot(), "a.txt"));
		assertTrue(log.contains("HASH値一致"));
		assertFalse(log.contains("HASH値不一致"));
		// Putting 00 in place of the first two hex digits makes the expected value differ from the
		// digest whenever its first byte is not zero.
		setText("txtFHash1", "00" + sha.substring(2));
		log = run(true, plane, new File(dir.getRoot(), "b.txt"));
		assertTrue(log.contains("HASH値不一致"));
	}

	@Test
	public void missingPlaneFileIsRefused() throws Exception {
		File code = new File(dir.getRoot(), "code.txt");
		String log = run(true, new File(dir.getRoot(), "none.txt"), code);
		assertTrue(log.contains("読取ファイルが不正です"));
		// The refused run must not create the output file.
		assertFalse(code.exists());
	}

	@Test
	public void stopCancelsEncoding() throws Exception {
		File plane = dir.newFile("large.bin");
		// 32 MiB of random bytes keeps encoding busy long enough for the stop click to land while
		// the job runs.
		byte[] data = new byte[32 << 20];
		new Random(1).nextBytes(data);
		Files.write(plane.toPath(), data);
		setText("txtFplane", plane.getPath());
		setText("txtFcode", new File(dir.getRoot(), "code.txt").getPath());
		click("btnStart");
		// Waits for the private task field to be set, so stop is pressed only after the job has
		// started.
		while (field("task") == null) {
			Thread.sleep(10);
		}
		AbstractButton stop = (AbstractButton) field("btnStop");
		// invokeLater lets the test thread go on while the click's handler may still be showing
		// the confirmation dialog.
		SwingUtilities.invokeLater(() -> stop.doClick());
		JOptionPane pane = null;
		// Up to 500 tries 20 ms apart, about ten seconds, to find a showing JDialog; its first
		// content component is taken as the option pane.
		for (int i = 0; i < 500 && pane == null; i++) {
			Thread.sleep(20);
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing()) {
					pane = (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
				}
			}
		}
		assertNotNull("確認の画面が出ない", pane);
		JOptionPane yes = pane;
		// Setting the value to YES_OPTION answers the dialog as a yes click would.
		SwingUtilities.invokeAndWait(() -> yes.setValue(JOptionPane.YES_OPTION));
		waitStartEnabled(60000);
		assertTrue(log().contains("処理を中止しました"));
	}
}
