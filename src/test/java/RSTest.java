import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RSTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	private final int[] mask = { 0x3C, 0xA5 };
	private byte[] data = new byte[3000];
	private File code;

	// 符号化した暗号ファイルの指定位置を変えて復号化し、最後の文言を返す
	private String decodeChanged(int... positions) throws Exception {
		byte[] c = Files.readAllBytes(code.toPath());
		for (int p : positions) {
			c[p] ^= 0x5B;
		}
		File changed = dir.newFile(), back = dir.newFile();
		Files.write(changed.toPath(), c);
		String[] mes = new RSdec(changed, back, 255, 1, mask).call();
		assertArrayEquals(data, Files.readAllBytes(back.toPath()));
		return mes[4];
	}

	@Test
	public void repairsOneAndTwoBytes() throws Exception {
		new Random(4).nextBytes(data);
		File plane = dir.newFile();
		Files.write(plane.toPath(), data);
		code = dir.newFile();
		new RSenc(plane, code, 255, 1, mask).call();
		assertEquals("RSdec正常終了：修復なし", decodeChanged());
		assertEquals("RSdec正常終了：１個修復：1回　２個修復： 0回", decodeChanged(300));
		assertEquals("RSdec正常終了：１個修復：0回　２個修復： 1回", decodeChanged(260, 400));
	}
}
