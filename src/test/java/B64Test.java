/*
 * Tests the B64enc and B64dec coders through temporary files. Plain bytes are written to one file
 * and encoded into another. The result is then either compared as text with known Base64 output,
 * or decoded back and compared byte for byte. The isR64 flag given to both constructors selects
 * Radix64, whose decoder must report a CRC error when one encoded character is altered.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class B64Test {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	private File write(byte[] data) throws Exception {
		File f = dir.newFile();
		Files.write(f.toPath(), data);
		return f;
	}

	private String encode(String plane) throws Exception {
		File code = dir.newFile();
		new B64enc(write(plane.getBytes("US-ASCII")), code, false).call();
		// trim removes any trailing whitespace, such as a line end written after the last group,
		// so only the code characters are compared.
		return new String(Files.readAllBytes(code.toPath()), "US-ASCII").trim();
	}

	@Test
	public void encodesWithPadding() throws Exception {
		assertEquals("TWFu", encode("Man"));
		// Two input bytes leave the last group one character short, so one '=' pads it; a single
		// byte needs two.
		assertEquals("TWE=", encode("Ma"));
		assertEquals("TQ==", encode("M"));
	}

	@Test
	public void base64AndRadix64RoundTrip() throws Exception {
		byte[] data = new byte[1000];
		// The fixed seed gives the same 1000 bytes on every run; 1000 leaves a remainder of 1 when
		// divided by 3, so the last group is padded.
		new Random(2).nextBytes(data);
		for (boolean isR64 : new boolean[] { false, true }) {
			File code = dir.newFile(), back = dir.newFile();
			new B64enc(write(data), code, isR64).call();
			String[] mes = new B64dec(code, back, isR64).call();
			assertEquals(isR64 ? "Radix64正常終了" : "Base64正常終了", mes[0]);
			assertArrayEquals(data, Files.readAllBytes(back.toPath()));
		}
	}

	@Test
	public void radix64DetectsChangedCharacter() throws Exception {
		File code = dir.newFile();
		new B64enc(write("夢幻α Radix64".getBytes("UTF-8")), code, true).call();
		byte[] c = Files.readAllBytes(code.toPath());
		// Swapping between 'A' and 'B' makes sure the character at index 2 really changes,
		// whatever it held before.
		c[2] = (byte) (c[2] == 'A' ? 'B' : 'A');
		assertEquals("Radix64 CRC error", new B64dec(write(c), dir.newFile(), true).call()[0]);
	}
}
