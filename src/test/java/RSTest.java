/*
 * Encodes 3000 seeded random bytes with RSenc before each test. The test then changes chosen bytes
 * of the code file by XOR with 0x5B and decodes with RSdec, using the same 255, 1 and mask
 * arguments. The fifth returned message reports the repairs. One or two changed bytes must be
 * fixed and the data restored, while three in one block must fail.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RSTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	private final int[] mask = { 0x3C, 0xA5 };
	private byte[] data = new byte[3000];
	private File code, back;

	@Before
	public void encode() throws Exception {
		new Random(4).nextBytes(data);
		File plane = dir.newFile();
		Files.write(plane.toPath(), data);
		code = dir.newFile();
		new RSenc(plane, code, 255, 1, mask).call();
	}

	// 符号化した暗号ファイルの指定位置を変えて復号化し、最後の文言を返す
	private String decode(int... positions) throws Exception {
		byte[] c = Files.readAllBytes(code.toPath());
		for (int p : positions) {
			// XOR with a non-zero constant always changes the byte, but a position listed twice
			// would be changed back.
			c[p] ^= 0x5B;
		}
		File changed = dir.newFile();
		back = dir.newFile();
		Files.write(changed.toPath(), c);
		return new RSdec(changed, back, 255, 1, mask).call()[4];
	}

	private String decodeChanged(int... positions) throws Exception {
		String last = decode(positions);
		assertArrayEquals(data, Files.readAllBytes(back.toPath()));
		return last;
	}

	@Test
	public void repairsOneAndTwoBytes() throws Exception {
		assertEquals("RSdec正常終了：修復なし", decodeChanged());
		assertEquals("RSdec正常終了：１個修復：1回　２個修復： 0回", decodeChanged(300));
		// The expected text counts 260 and 400 as one two-byte repair, so both positions are taken
		// to fall in one block.
		assertEquals("RSdec正常終了：１個修復：0回　２個修復： 1回", decodeChanged(260, 400));
	}

	// 一つのブロックで三か所変わると直せず、正常終了とは言わない
	@Test
	public void reportsUnrepairableBlock() throws Exception {
		// Three changed bytes in one block exceed what the decoder repairs, so the last message
		// reports failure.
		assertEquals("RSdec修復失敗", decode(300, 310, 320));
	}
}
