/*
 * Hashes a three-byte file holding "abc" with Hash and compares the whole result array. The array
 * holds the file name, size, CRC32, MD5 and SHA-1 lines, then the SHA-512 label, the SHA-512 hex
 * digits as the next element, and a final "3".
 */
import static org.junit.Assert.assertArrayEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HashTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void hashesOfAbc() throws Exception {
		File f = dir.newFile("abc.txt");
		Files.write(f.toPath(), "abc".getBytes("US-ASCII"));
		String[] expected = { "FileName : abc.txt", "FileSize : 3 byte", "CRC32 : 352441C2",
				"MD5 : 900150983CD24FB0D6963F7D28E17F72", "SHA-1 : A9993E364706816ABA3E25717850C26C9CD0D89D",
				"SHA-512 :",
				"DDAF35A193617ABACC417349AE20413112E6FA4E89A97EA20A9EEEE64B55D39A"
						+ "2192992A274FC1A836BA3C23A3FEEBBD454D4423643CE80E2A9AC94FA54CA49F",
				"3" };
		assertArrayEquals(expected, new Hash(f).call());
	}
}
