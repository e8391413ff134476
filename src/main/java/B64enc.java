/*
 * Encodes a file as Base64 or Radix64 text. call reads up to three bytes per group into a 24-bit
 * d, updating a 24-bit CRC for each byte, and data2str turns d into four characters from the EN64
 * table. Lines break after 19 groups (76 characters), and a short final group gets padding. In
 * Radix64 mode, '=' plus the encoded CRC ends the output.
 */
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

class B64enc extends Coder implements B64 {
	BufferedInputStream in;
	BufferedOutputStream out;
	int d;
	int data1, data2, data3, data4;
	boolean isR64;

	B64enc(File inFile, File outFile, boolean isRadix64) {
		isR64 = isRadix64;
		isStopped = false;
		try {
			in = new BufferedInputStream(new FileInputStream(inFile));
			out = new BufferedOutputStream(new FileOutputStream(outFile));
		} catch (IOException e) {
			close(in);
		}
	}

	public String[] call() {
		if (out == null)
			return new String[] { (isR64 ? "Radix64" : "Base64") + "異常終了：IO error" };
		int pad = 0; // パディングフラグ
		int eof = 0;
		int crc = 0xb704ce;
		try {
			// n counts the groups already on the current line; it is set to -1 after a line break
			// so the loop's increment restarts it at 0.
			loop: for (int i, c, n = 0; eof == 0 && !isStopped; n++) {
				data4 = data3 = data2 = data1 = d = 0;
				for (i = 2; 0 <= i; i--) {
					c = in.read();
					if (c == -1) {
						// The slot where end of file appears sets the padding: no bytes read means
						// no group, one byte read means two pads, and two bytes read mean one pad.
						switch (i) {
						case 2:
							pad = 0;
							break;
						case 1:
							pad = 2;
							break;
						case 0:
							pad = 1;
							break;
						}
						i = -1;
						eof = -1;
					}
					if (eof != -1 || pad != 0) {
						if (eof == 0) {
							crc ^= c << 16;
							crc = exor(crc);
							// The first byte lands in bits 16-23, the next in 8-15 and the last in
							// 0-7.
							c = c << (8 * i);
							d = d + c;
						}
					} else {
						// End of file at a group boundary emits no group; the open line is closed
						// with CR LF unless it is still empty.
						if (n != 0) {
							out.write(13);
							out.write(10);
						}
						break loop;
					}
				}
				String str = data2str(d, pad);
				byte[] asc = str.getBytes("US-ASCII");
				out.write(asc);

				if (n == 18 && eof == 0) {
					out.write(13);
					out.write(10);
					n = -1;
				}
			}
			if (pad != 0) {
				out.write(13);
				out.write(10);
			}
			if (isR64) {
				String crc24 = "=";
				crc24 = crc24 + data2str(crc, 0);
				byte[] ascii = crc24.getBytes("US-ASCII");
				out.write(ascii);
			}
			in.close();
			out.close();
		} catch (UnsupportedEncodingException e) {
		} catch (IOException e) {
			close(in);
			close(out);
			return new String[] { (isR64 ? "Radix64" : "Base64") + "異常終了：IO error" };
		}
		String[] s = new String[1];
		if (isR64)
			s[0] = "Radix64正常終了";
		else
			s[0] = "Base64正常終了";
		return s;
	}

	private String data2str(int code, int pad) {
		// Splits the 24 bits into four 6-bit indices, highest first; code 0x410000 with pad 2
		// gives 16, 16 and then index 64 twice.
		data4 = code & 0x3f;
		data3 = (code >> 6) & 0x3f;
		data2 = (code >> 12) & 0x3f;
		data1 = (code >> 18) & 0x3f;
		if (pad != 0) {
			if (pad == 2) {
				data3 = 64; // = ,パディング文字
				data4 = 64;
			} else if (pad == 1)
				data4 = 64;
		}
		char[] buf = { EN64[data1], EN64[data2], EN64[data3], EN64[data4] };
		return new String(buf);
	}

	private int exor(int crc) {
		for (int i = 8; 0 < i--;) {
			crc = crc << 1;
			if (0 < (crc & 0x1000000))
				crc ^= 0x1864cfb;
		}
		return crc;
	}
}
