/*
 * Encodes a file into masked Reed-Solomon blocks of at most 255 bytes, each with four parity bytes
 * followed by data. call reads each block's data into code[4..], and enc divides it to get the
 * parity and stores it XORed with mask bytes chosen by the block index. checkCode then re-divides
 * the whole block before writeCode writes it out.
 */
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

@SuppressWarnings("javadoc")
class RSenc extends Coder implements RS255, Hex {

	private BufferedInputStream in;
	private BufferedOutputStream out;
	private File inFile;
	private File outFile;
	private int[] code;
	private int block;
	private int cycle;
	private int mask[];

	RSenc(File readFile, File writeFile, int blockSize, int cycleSize, int[] maskValues) {
		inFile = readFile;
		outFile = writeFile;
		block = blockSize;
		cycle = cycleSize;
		if ((block < 5) || (255 < block)) {
			block = 255;
		}
		if ((cycle <= 0) || (block < (cycle + 4))) {
			cycle = 1;
		}
		mask = maskValues;
	}

	// computes the 4 parity symbols and stores them masked in code[0..3]
	private void enc(int init, int maskLen) {
		// Requires code[0..3] to be zero, which setCode ensures, so the remainder depends on the
		// data alone.
		int[] r = new int[5];
		Arrays.fill(r, 0);

		for (int i = 0xFE; 0 <= i; --i) {
			assert (r[4] == 0);
			for (int j = 4; 0 < j; --j) {
				r[j] = r[j - 1];
			}
			r[0] = code[i];
			if (r[4] != 0) {
				int a = VP[r[4]];
				r[4] = 0;
				for (int k = 0; k < 4; ++k) {
					int ap = (a + GP[k]) % 255;
					r[k] ^= PV[ap];
				}
			}
		}
		assert (r[4] == 0);
		// Mask bytes start at index init and wrap around the mask.
		for (int h = 0; h < 4; ++h) {
			int m = (h + init) % maskLen;
			code[h] = r[h] ^ mask[m];
		}

	}

	private void setCode(int limit) throws IOException {
		Arrays.fill(code, 0);
		try {
			// Data goes to indexes 4..limit-1 after zero-filling, leaving room for parity and
			// zeros up to index 254.
			for (int i = 4; i < limit; ++i) {
				code[i] = in.read();
				assert (code[i] != -1);
			}
		} catch (IOException e) {
			System.out.println("IO error why?");
			throw e;
		}

	}

	private boolean checkCode(int init, int maskLen) {

		int[] r = new int[5];
		Arrays.fill(r, 0);
		for (int i = 254; 0 <= i; --i) {
			assert (r[4] == 0);
			for (int j = 4; 0 < j; --j) {
				r[j] = r[j - 1];
			}
			r[0] = code[i];
			if (r[4] != 0) {
				int a = VP[r[4]];
				r[4] = 0;
				for (int k = 0; k < 4; ++k) {
					int ap = (a + GP[k]) % 255;
					r[k] ^= PV[ap];
				}
			}
		}
		assert (r[4] == 0);

		// Dividing the stored block leaves the mask bytes themselves as remainder, since the
		// parity was XORed with them, so XORing the same mask must give zero.
		boolean flgerr = false;
		for (int h = 0; h < 4; ++h) {
			int m = (h + init) % maskLen;
			r[h] ^= mask[m];
			if (r[h] != 0) {
				System.out.println("エラー発見");
				flgerr = true;
			}
		}
		return !flgerr;
	}

	private void writeCode(int limit) throws IOException {
		try {
			for (int i = 0; i < limit; ++i) {
				out.write(code[i]);
			}
		} catch (IOException e) {
			System.out.println("IO error why?");
			throw e;
		}
	}

	public String[] call() {

		try {
			in = new BufferedInputStream(new FileInputStream(inFile));
			out = new BufferedOutputStream(new FileOutputStream(outFile));

			code = new int[255];
			long fileSize = inFile.length();
			int maskLen = mask.length;
			for (int i = 0; 0 < fileSize; ++i) {
				if (maskLen <= i) {
					i = 0;
				}

				// size counts parity too; with block 255 and cycle 1 every block holds 251 data
				// bytes, and a final remainder of 10 bytes gives size 14.
				int size = block - (mask[i] % cycle);

				if (fileSize < (size - 4)) {
					size = (int) fileSize + 4;
				}
				fileSize -= (size - 4);

				setCode(size);

				enc(i, maskLen);

				boolean flg = checkCode(i, maskLen);
				// A failed check stops encoding with this block unwritten.
				if (!flg) {
					System.out.println("checkCode error");
					break;
				}

				writeCode(size);
			}
		} catch (IOException e) {
			System.out.println("IO error");
			return new String[] { "RSenc異常終了：IO error" };
		} finally {
			try {
				if (in != null) {
					in.close();
					in = null;
				}

				if (out != null) {
					out.close();
					out = null;
				}
			} catch (IOException e) {
				System.out.println("IO error");
			}
		}
		// Report lines name the block, cycle and mask in hex through HEX.
		String str1 = "BlockSize: ";
		str1 += Integer.toString(block);
		String str2 = "FixSize  : 2";
		String str3 = "cycle    : ";
		str3 += Integer.toString(cycle);
		String str4 = "MASK     : ";
		for (int i = 0; i < mask.length; ++i) {
			str4 += HEX[mask[i]];
		}
		String str5 = "RSenc正常終了";
		String[] mes = { str1, str2, str3, str4, str5 };
		return mes;
	}
}
