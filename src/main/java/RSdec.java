/*
 * Decodes a file of masked Reed-Solomon blocks, each with four parity bytes before its data, and
 * writes only the data. call reads each block into code, and dec unmasks the parity and checks the
 * block by division and by four syndromes. On a nonzero syndrome, fixCode tries a single error and
 * then every pair of positions. Block lengths and mask offsets come from the same mask index
 * sequence as in RSenc, so both need equal block, cycle and mask values.
 */
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

@SuppressWarnings("javadoc")
class RSdec extends Coder implements RS255, Hex {

	private BufferedInputStream in;
	private BufferedOutputStream out;
	private File inFile;
	private File outFile;
	private int[] code;
	private int mask[];
	private int[] s;
	private boolean isFix;
	private int block;
	private int cycle;
	private int fix1;
	/**
	 * Counts two-error repairs; -1 marks a failed repair and is never incremented back.
	 */
	private int fix2;

	RSdec(File readFile, File writeFile, int blockSize, int cycleSize, int[] maskValues) {
		inFile = readFile;
		outFile = writeFile;
		isFix = false;
		fix2 = 0;
		fix1 = 0;
		block = blockSize;
		cycle = cycleSize;
		// Block is kept within 5..255, and cycle must leave room for four parity bytes, e.g. block
		// 10 with cycle 7 becomes cycle 1.
		if ((block < 5) || (255 < block)) {
			block = 255;
		}
		if ((cycle <= 0) || (block < (cycle + 4))) {
			cycle = 1;
		}
		mask = maskValues;
	}

	private boolean dec(int init, int maskLen) {
		// Parity was stored XORed with mask[(h+init)%maskLen], so it must be unmasked before
		// either check.
		for (int h = 0; h < 4; ++h) {
			int m = (h + init) % maskLen;
			code[h] ^= mask[m];
		}

		boolean flgr = checkCode();
		boolean flgs = calcSyndrome();
		if (!flgs) {
			boolean flg = fixCode(s);
			if (flg) {
				flgr = checkCode();
				flgs = calcSyndrome();
				System.out.println("修復試行後 checkCode:" + flgr + " ; calcSyndrome:" + flgs);
			}
		}

		return flgr & flgs;
	}

	private boolean calcSyndrome() {

		Arrays.fill(s, 0);

		// s[x] = code(alpha^x) for x = 0..3
		for (int x = 0; x < 4; ++x) {
			for (int i = 0; i < 255; ++i) {
				int av = 0;
				if (code[i] != 0) {
					int ap = (VP[code[i]] + (x * i)) % 255;
					av = PV[ap];
				}
				s[x] ^= av;
			}
		}

		boolean flg = false;
		if ((s[0] == 0) && (s[1] == 0) && (s[2] == 0) && (s[3] == 0)) {
			flg = true;
		} else {
			System.out.println("シンドローム異常");
			isFix = true;
		}
		return flg;
	}

	private boolean fixCode(int[] s) {
		boolean flg = false;

		// single error: position from s1/s0, checked against s2
		if ((s[0] != 0) && (s[1] != 0) && (s[2] != 0) && (s[3] != 0)) {
			int ap = VP[s[1]] - VP[s[0]];
			if (ap < 0) {
				ap += 255;
			}
			assert ((0 <= ap) && (ap < 255)) : ap;
			if (VP[s[2]] == ((VP[s[1]] + ap) % 255)) {
				code[ap] ^= s[0];
				flg = checkCode();
				if (flg) {
					System.out.println("１個修復完了");
					++fix1;
					return flg;
				}
			}
		}

		// double error: try every pair of positions (ss, tt)
		for (int ss = 0; ss < 255 - 1; ss++) {
			for (int tt = ss + 1; tt < 255; tt++) {
				int ap = VP[PV[ss] ^ PV[tt]];
				int a4 = 0, a3 = 0, a2 = 0, a1 = 0;
				if (s[0] != 0) {
					a1 = PV[(ss + tt + VP[s[0]]) % 255];
				}
				if (s[1] != 0) {
					a2 = PV[(ss + tt + VP[s[1]]) % 255];
					a3 = PV[(ap + VP[s[1]]) % 255];
				}
				if (s[2] != 0) {
					a4 = PV[(ap + VP[s[2]]) % 255];
				}
				if ((s[2] == (a1 ^ a3)) && (s[3] == (a2 ^ a4))) {
					int evs = 0;
					int evt = 0;
					if (s[0] != 0) {
						evs = PV[(tt + VP[s[0]]) % 255] ^ s[1];
						evt = PV[(ss + VP[s[0]]) % 255] ^ s[1];
					} else {
						evs = s[1];
						evt = s[1];
					}
					// A zero error value ends the whole search with fix2 set to -1.
					if ((evs == 0) || (evt == 0)) {
						System.out.println("２個の修復に失敗");
						fix2 = -1;
						return flg;
					}
					// Each error value is divided by the ap term by subtracting ap from its VP
					// exponent modulo 255.
					int eps = VP[evs] - ap;
					if (eps < 0) {
						eps += 255;
					}
					evs = PV[eps];
					int ept = VP[evt] - ap;
					if (ept < 0) {
						ept += 255;
					}
					evt = PV[ept];
					code[ss] ^= evs;
					code[tt] ^= evt;
					flg = checkCode();
					if (flg) {
						System.out.println("２個修復完了");
						if (fix2 >= 0) {
							++fix2;
						}
						return flg;
					}
				}
			}
		}
		return flg;
	}

	// divides the block by the generator polynomial; a valid block leaves no remainder
	private boolean checkCode() {
		int[] r = new int[5];
		boolean flgerr;

		Arrays.fill(r, 0);
		// r shifts one symbol per step from index 254 down to 0; the symbol pushed into r[4] is
		// cancelled with the generator terms, leaving the remainder in r[0..3].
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

		flgerr = false;
		for (int h = 0; h < 4; ++h) {
			if (r[h] != 0) {
				flgerr = true;
			}
		}

		if (flgerr) {
			System.out.println("エラー発見");
		}
		return !flgerr;
	}

	private void setCode(int limit) throws IOException {
		Arrays.fill(code, 0);
		try {
			for (int i = 0; i < limit; ++i) {
				code[i] = in.read();
				assert (code[i] != -1);
			}
		} catch (IOException e) {
			System.out.println("IO error why?");
			throw e;
		}

	}

	private void writeCode(int limit) throws IOException {
		try {
			for (int i = 4; i < limit; ++i) {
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
			s = new int[4];
			long fileSize = inFile.length();
			// fileSize counts input bytes left, parity included; e.g. block 255, cycle 3 and
			// mask[i] 7 give a 254-byte block, and a shorter remainder forms the last block.
			for (int i = 0; 0 < fileSize; ++i) {

				// The wrapped index also serves as the mask offset passed to dec.
				if (mask.length <= i) {
					i = 0;
				}

				int size = block - (mask[i] % cycle);

				if (fileSize < size) {
					size = (int) fileSize;
				}
				fileSize -= size;

				setCode(size);

				boolean flg = dec(i, mask.length);
				// The failing block and all later input are left unwritten.
				if (!flg) {
					System.out.println("修復失敗");
					fix2 = -1;
					break;
				}

				writeCode(size);
			}
		} catch (IOException e) {
			System.out.println("IO error");
			return new String[] { "RSdec異常終了：IO error" };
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

		String str1 = "BlockSize: ";
		str1 += Integer.toString(block);
		String str2 = "FixSize  : 2";
		String str3 = "cycle    : ";
		str3 += Integer.toString(cycle);
		String str4 = "MASK     : ";
		for (int i = 0; i < mask.length; ++i) {
			str4 += HEX[mask[i]];
		}
		String str5;
		if (isFix) {
			if (fix2 == -1) {
				str5 = "RSdec修復失敗";
			} else {
				str5 = String.format("RSdec正常終了：１個修復：%1s回　２個修復：%2s回", Integer.toString(fix1), Integer.toString(fix2));
			}
		} else {
			str5 = "RSdec正常終了：修復なし";
		}
		String[] mes = { str1, str2, str3, str4, str5 };
		return mes;

	}

}
