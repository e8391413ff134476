/*
 * Compresses a file into groups of up to 256 literal bytes, each followed by a count of further
 * copies of its last literal, in the format SRLdec reads. enc reads byte by byte, flushing a group
 * when a byte repeats or 256 literals are collected.
 */
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

@SuppressWarnings("javadoc")
class SRLenc extends Coder {

	BufferedInputStream in;
	BufferedOutputStream out;
	File inFile;
	File outFile;
	final int MAX = 256;

	SRLenc(File readFile, File writeFile) {
		inFile = readFile;
		outFile = writeFile;
	}

	@Override
	public String[] call() {
		try {
			in = new BufferedInputStream(new FileInputStream(inFile));
			out = new BufferedOutputStream(new FileOutputStream(outFile));
		} catch (IOException e) {
			System.out.println("IO error at start");
			close(in);
			return new String[] { "SRLenc異常終了：IO error" };
		}
		enc();
		if (isIOError)
			return new String[] { "SRLenc異常終了：IO error" };
		String[] mes = { "SRLenc正常終了" };
		return mes;
	}

	private void enc() {
		try {
			// -256 never equals a read value, so the first byte is always a literal.
			int preC = MAX * (-1);
			int i = 0;

			int c = 0;
			int[] outTable = new int[MAX];
			Arrays.fill(outTable, 0);

			for (;;) {
				// collect literals until a byte repeats or the table is full
				while (i < MAX) {

					if (isStopped) {
						return;
					}
					c = in.read();
					if ((preC != c) && (c != -1)) {
						outTable[i] = c;
						preC = c;
						++i;
					} else {
						break;
					}
				}
				// empty input: nothing to write
				if (i == 0) {
					break;
				}
				// k=2 counts the literal and the repeat just read; after a full table the last
				// literal has no repeat yet, so k starts at 1.
				int k = 2;
				if (i >= MAX) {
					i = MAX;
					k = 1;
				}
				out.write(i - 1);
				for (int j = 0; j < i; ++j) {
					out.write(outTable[j]);
				}
				if (c == -1) {
					break;
				}

				for (;;) {
					// count repeats of the last literal
					while ((preC == c) && (k < MAX)) {
						c = in.read();
						if (preC == c) {
							++k;
						} else {
							break;
						}
					}
					// A run capped at 256 still ends on a repeated byte, so one more is read to
					// start the next group.
					if (k >= MAX) {
						k = MAX;
						c = in.read();
					}
					out.write(k - 1);
					if (c == -1) {
						return;
					}
					// The byte ending the run becomes the first literal of the next group.
					preC = c;
					outTable[0] = c;
					i = 1;

					break;
				}
			}

		} catch (IOException e) {
			System.out.println("IO error at enc");
			isIOError = true;
		} finally {
			try {
				in.close();
				out.close();
				in = null;
				out = null;
			} catch (IOException e) {
				System.out.println("IO error at close");
			}
		}
	}

}
