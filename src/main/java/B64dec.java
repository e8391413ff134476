/*
 * Decodes Base64 or Radix64 text into bytes. call gathers four alphabet characters per group, and
 * setData maps each one to six bits while recording padding and end of file in the shared fields
 * pad and eof. data2int packs the group into 24 bits, and its bytes are written while a 24-bit CRC
 * is kept. A group opening with '=' holds that checksum.
 */
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

class B64dec extends Coder implements B64 {
	BufferedInputStream in;
	BufferedOutputStream out;
	int eof, pad, d, crc;
	int[] data = new int[4];
	boolean isR64;

	B64dec(File inFile, File outFile, boolean isRadix64) {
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
		pad = 0;
		eof = 0;
		crc = 0xb704ce;
		String[] s = { "Radix64 CRC error" };
		try {
			while (eof == 0 && !isStopped) {
				boolean isCRC = false;
				for (int i = 0; i < 4; i++) {
					int ch = in.read();
					// skip everything that is not a Base64 character, '=' or end of file
					while (ch != '+' && ('.' >= ch || ch >= ':') && ch != '='
							&& ('@' >= ch || ch >= '[')
							&& ('`' >= ch || ch >= '{') && ch != -1) {
						ch = in.read();
					}
					// An '=' in the first slot marks the checksum group, so it is consumed and the
					// next character is read in its place.
					if (ch == '=' && i == 0) {
						isCRC = true;
						ch = in.read();
					}
					data = setData(ch, i);
				}
				d = data2int(data);
				if (isCRC) {
					if (d == crc)
						s[0] = "Radix64正常終了";
					else
						s[0] = "Radix64 CRC error";
					break;
				} else if (eof == -1 && d == 0)
					break;
				else {
					// Writes 3 - pad bytes, taking bits 23-16, then 15-8, then 7-0; for "QQ==" pad
					// is 2, so only d >> 16, 0x41, is written, and write keeps its low 8 bits.
					for (int k = 2 - pad,j = 16; 0 <= k; k--,j-=8) {
						crc ^= (d >> j) << 16;
						crc = exor(crc);
						out.write(d >> j);
					}
				}
			}
			in.close();
			out.close();
		} catch (IOException e) {
			close(in);
			close(out);
			return new String[] { (isR64 ? "Radix64" : "Base64") + "異常終了：IO error" };
		}
		if (!isR64)
			s[0] = "Base64正常終了";

		return s;
	}

	private int[] setData(int c, int index) {
		if (('`' < c) && (c < '{')) {
			// Lower-case letters map to 26-51, so 'c' gives 28; upper-case maps to 0-25 and digits
			// to 52-61.
			c = c - 'a' + 26;
			data[index] = c;
			c = 0;
		} else if (('@' < c) && (c < '[')) {
			c = c - 'A';
			data[index] = c;
			c = 0;
		} else if (('/' < c) && (c < ':')) {
			c = c - '0' + 52;
			data[index] = c;
			c = 0;
		} else if (c == '+') {
			data[index] = 62;
			c = 0;
		} else if (c == '/') {
			data[index] = 63;
			c = 0;
		} else if (c == '=') {
			data[index] = 0;
			c = 0;
			pad = pad + 1;
		} else if (c == -1) {
			eof = -1;
			data[index] = 0;
			c = 0;
		}
		return data;
	}

	private int data2int(int[] data) {
		d = 0;
		for (int i = 0; i < 4; i++) {
			// The first character lands highest: {16, 16, 0, 0} gives 0x410000.
			d = d + (data[i] << (3 - i) * 6);
		}
		return d;
	}

	private int exor(int crc) {
		for (int i = 8; 0 < i--;) {
			crc = crc << 1;
			// Bit 24 set means the shifted value left 24 bits; the mask also has bit 24, so the
			// XOR clears it again.
			if (0 < (crc & 0x1000000))
				crc ^= 0x1864cfb;
		}
		return crc;
	}
}
