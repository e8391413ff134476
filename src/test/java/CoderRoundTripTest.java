/*
 * Checks that each encoder and decoder pair restores its input exactly. It also checks that every
 * coder returns one message ending in the IO error text when its input file does not exist.
 * roundTrip runs a pair over four inputs: empty, one byte, long runs and random bytes. The encoded
 * file is handed to the decoder through a fresh temporary file. BiFunction factories build a new
 * coder for each input from the same constructor arguments.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;
import java.util.function.BiFunction;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// MugenGUI が既定の設定値で渡す引数で、符号化して復号化すると元に戻る
public class CoderRoundTripTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	private void roundTrip(String name, BiFunction<File, File, Coder> enc, BiFunction<File, File, Coder> dec)
			throws Exception {
		byte[] runs = new byte[6000];
		for (int i = 0; i < runs.length; i++) {
			// i / 500 % 4 makes runs of 500 equal bytes cycling through 0, 1, 2, 3, so the 6000
			// bytes hold twelve runs.
			runs[i] = (byte) (i / 500 % 4);	// 0 で始まり 1 が後に来る
		}
		byte[] random = new byte[6000];
		new Random(5).nextBytes(random);
		// The empty and single-byte inputs cover the boundary cases. The assertion message carries
		// the pair name and input length, so a failure shows which case broke.
		byte[][] inputs = { {}, { 'x' }, runs, random };
		for (byte[] data : inputs) {
			File in = dir.newFile(), mid = dir.newFile(), out = dir.newFile();
			Files.write(in.toPath(), data);
			enc.apply(in, mid).call();
			dec.apply(mid, out).call();
			assertArrayEquals(name + " " + data.length, data, Files.readAllBytes(out.toPath()));
		}
	}

	@Test
	public void encoderDecoderPairsRestoreInput() throws Exception {
		// 2L << 30 equals 2^31 and is passed unchanged as the last argument of every RCBdec and
		// RCWdec below.
		long limit = 2L << 30;
		roundTrip("MTF0", MTF0enc::new, MTF0dec::new);
		roundTrip("MTF1", MTF1enc::new, MTF1dec::new);
		roundTrip("MTF2", MTF2enc::new, MTF2dec::new);
		roundTrip("MTF3", MTF3enc::new, MTF3dec::new);
		roundTrip("RCA", (i, o) -> new RCBenc(i, o, 1, 1024, 8), (i, o) -> new RCBdec(i, o, 1, 1024, 8, limit));
		roundTrip("RCB", (i, o) -> new RCBenc(i, o, 3, 4096, 2), (i, o) -> new RCBdec(i, o, 3, 4096, 2, limit));
		roundTrip("RCW", (i, o) -> new RCWenc(i, o, true, 1, 1024, 8, 3, 4096, 2),
				(i, o) -> new RCWdec(i, o, true, 1, 1024, 8, 3, 4096, 2, limit));
		roundTrip("BS 1kB", (i, o) -> new BSenc(i, o, 1 << 10, 8), (i, o) -> new BSdec(i, o, 1 << 10, 8));
		// The same RCW pair is run again with 20000 in place of 1024 and 4096, and each of the
		// four inputs is at most 6000 bytes long.
		roundTrip("RCW 20000", (i, o) -> new RCWenc(i, o, true, 1, 20000, 8, 3, 20000, 2),
				(i, o) -> new RCWdec(i, o, true, 1, 20000, 8, 3, 20000, 2, limit));
	}

	// 読取ファイルが無いとき、例外を出さず正常終了とも言わずに異常終了を返す
	@Test
	public void codersReportMissingInput() throws Exception {
		// none is a path inside the temporary folder that is never created, so every coder fails
		// when it opens its input.
		File none = new File(dir.getRoot(), "none"), out = dir.newFile();
		long limit = 2L << 30;
		int[][] rln = { { 0, 3 } };
		Coder[] coders = { new MTF0enc(none, out), new MTF0dec(none, out), new MTF1enc(none, out),
				new MTF1dec(none, out), new MTF2enc(none, out), new MTF2dec(none, out), new MTF3enc(none, out),
				new MTF3dec(none, out), new SRLenc(none, out), new SRLdec(none, out), new RLNenc(none, out, rln),
				new RLNdec(none, out, rln), new BSenc(none, out, 1 << 20, 8), new BSdec(none, out, 1 << 20, 8),
				new RCBenc(none, out, 1, 1024, 8), new RCBdec(none, out, 1, 1024, 8, limit),
				new RCWenc(none, out, true, 1, 1024, 8, 3, 4096, 2),
				new RCWdec(none, out, true, 1, 1024, 8, 3, 4096, 2, limit),
				new RSenc(none, out, 255, 1, new int[] { 0 }), new RSdec(none, out, 255, 1, new int[] { 0 }),
				new B64enc(none, out, false), new B64dec(none, out, false) };
		for (Coder c : coders) {
			String[] mes = c.call();
			// A single message means the coder stops after the failed read and adds no further
			// line.
			assertEquals(1, mes.length);
			assertTrue(mes[0], mes[0].endsWith("異常終了：IO error"));
		}
	}
}
