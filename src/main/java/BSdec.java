/*
 * Rebuilds data from block-sorted records, each holding blockSize last-column bytes followed by an
 * indexSize-byte big-endian start row. For each record, call runs setLastTable to read it and
 * build cumulative and per-anchor symbol counts, then dec to walk the rows backward, then
 * writeBlockTable. A trailing record of at least minSize bytes is decoded with its own size, and a
 * shorter tail is copied unchanged.
 */
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Arrays;

class BSdec extends Coder {
	private BufferedInputStream in;
	private BufferedOutputStream out;
	private File inFile, outFile;
	private int[] blockTable, lastTable, lowFreq;
	private int[][] anchorFreq;
	private int firstIndex, BLOCK, blockSize, anchorSize;
	private int minSize = 16;

	BSdec(File readFile, File writeFile, int bsize, int asize) {
		inFile = readFile;
		outFile = writeFile;
		// BLOCK keeps the configured size for the final report, because blockSize is changed for
		// the tail record.
		BLOCK = bsize;
		blockSize = bsize;
		anchorSize = asize;
	}

	private void dec() {
		System.out.println("firstIndex = " + firstIndex);
		// The start row's last-column symbol is the block's final byte, and the symbol whose
		// lowFreq range holds that row is its first byte.
		blockTable[blockSize - 1] = lastTable[firstIndex];
		for (int i = 0; i < 256; i++) {
			if (lowFreq[i] <= firstIndex && firstIndex < lowFreq[i + 1]) {
				blockTable[0] = i;
				break;
			}
		}
		// The start row's entry becomes -1 so no later scan matches it, and each anchor at or
		// before that row gains one count of lastCode, so every anchor counts that occurrence as
		// lying before its position; the walk then begins at lowFreq[lastCode].
		lastTable[firstIndex] = -1;
		int lastCode = blockTable[blockSize - 1];
		int anchor = firstIndex / anchorSize + 1; // firstIndexを含まないアンカーの数
		anchorFreq[0][lastCode]++;
		for (int j = 1; j < anchor; j++)
			anchorFreq[j][lastCode]++;
		int index = lowFreq[lastCode];
		for (int i = 1; i < blockSize - 1; i++) {
			int num, c = lastTable[index];
			int b = index / anchorSize;
			blockTable[blockSize - i - 1] = c;
			int j;
			// num, the count of c in rows before index, comes either from anchor b plus matches
			// scanned forward, or from anchor b + 1 minus matches scanned back from that anchor's
			// last row, capped at the block end.
			if (anchorSize / 2 < index - b) {
				j = ((b + 1) * anchorSize - 1 < blockSize - 1) ? (b + 1)
						* anchorSize - 1 : blockSize - 1;
				num = anchorFreq[b + 1][c];
				while (index <= j) {
					if (lastTable[j--] == c)
						num--;
				}
			} else {
				j = b * anchorSize;
				num = anchorFreq[b][c];
				while (j < index) {
					if (lastTable[j++] == c)
						num++;
				}
			}
			// The c-range starts at lowFreq[c] and num occurrences of c come before this one,
			// which gives the row whose last-column symbol is the next earlier byte.
			index = lowFreq[c] + num;
			assert lowFreq[c] <= index && index < lowFreq[c + 1] : index;
		}
	}

	private void setLastTable(int indexSize) throws IOException {
		init();
		lastTable = new int[blockSize];
		blockTable = new int[blockSize];
		int[] freq = new int[256];
		Arrays.fill(blockTable, -1);
		Arrays.fill(freq, 0);
		// Rounds up, so blockSize 10 with anchorSize 4 gives 3 anchors.
		int numAnchor = blockSize / anchorSize;
		if (!(blockSize % anchorSize == 0))
			numAnchor++;
		int[][] ancFreq = new int[numAnchor][256];
		for (int h = 0; h < numAnchor; h++) {
			Arrays.fill(ancFreq[h], 0);
		}
		try {
			for (int c, k = 0; k < blockSize; k++) {
				c = in.read();
				assert c != -1 : "read error";
				lastTable[k] = c;
				freq[c]++;
				ancFreq[k / anchorSize][c]++;
			}
			firstIndex = 0;
			for (int i, j = indexSize; 0 < j; j--) {
				i = in.read();
				assert i != -1 : "read error";
				// The index is big-endian, so with indexSize 2 the bytes 0x01 0x02 give 258.
				firstIndex += (i << (j - 1) * 8);
			}
			assert 0 <= firstIndex && firstIndex < blockSize : "firstIndex error";
			// lowFreq
			lowFreq = new int[257];
			lowFreq[0] = 0;
			for (int k = 0; k < 256; k++) {
				// Bytes 97, 97, 98 give lowFreq[97] = 0, lowFreq[98] = 2 and lowFreq[99] = 3, so
				// rows 0-1 start with 97 and row 2 starts with 98.
				lowFreq[k + 1] = lowFreq[k] + freq[k];
			}
			// anchor Freq
			anchorFreq = new int[numAnchor + 1][256];
			Arrays.fill(anchorFreq[0], 0);
			for (int i = 0; i < numAnchor; i++) {
				for (int h = 0; h < 256; h++) {
					// anchorFreq[i] counts each symbol in the first i * anchorSize positions.
					anchorFreq[i + 1][h] = anchorFreq[i][h] + ancFreq[i][h];
				}
			}
		} catch (IOException e) {
			System.out.println("IO error why?");
			throw e;
		}
	}

	private void writeBlockTable() throws IOException {
		try {
			for (int i = 0; i < blockSize; i++)
				out.write(blockTable[i]);
		} catch (IOException e) {
			System.out.println("IO error why?");
			throw e;
		}
	}

	private void init() {
		firstIndex = -1;
		if (blockTable != null)
			blockTable = null;
		if (lastTable != null)
			lastTable = null;
		if (lowFreq != null)
			lowFreq = null;
		if (anchorFreq != null)
			anchorFreq = null;
	}

	public String[] call() {
		try {
			in = new BufferedInputStream(new FileInputStream(inFile));
			out = new BufferedOutputStream(new FileOutputStream(outFile));
			// intからindexSizeを設定
			int indexSize;
			// Below minSize no index is stored; otherwise the field uses the fewest bytes that can
			// hold a row number below blockSize.
			if (blockSize < minSize)
				indexSize = 0;
			else if (blockSize < 256)
				indexSize = 1;
			else if (blockSize < 65536)
				indexSize = 2;
			else if (blockSize < 16777216)
				indexSize = 3;
			else
				indexSize = 4;
			long fileSize = inFile.length();
			// Each record is blockSize + indexSize bytes long, so 2500 bytes with blockSize 1000
			// and indexSize 2 give two full records and lastSize 498.
			long numFullBlock = fileSize / (blockSize + indexSize);
			long lastSize = fileSize % (blockSize + indexSize);
			System.out.println("numFullBlock = " + numFullBlock
					+ " lastSize = " + lastSize);
			long k;
			for (k = 0; k < numFullBlock; k++) {
				if (isStopped)
					break;
				setLastTable(indexSize);
				dec();
				writeBlockTable();
			}
			if (k < numFullBlock) {
				// stopped before all full blocks were done: the rest is skipped
			} else if (minSize <= lastSize) {
				// The tail's index width follows its own size: lastSize 498 gives blockSize 496
				// with a 2-byte index.
				if (lastSize < 257) {
					blockSize = (int) lastSize - 1;
					indexSize = 1;
				} else if (lastSize < 65538) {
					blockSize = (int) lastSize - 2;
					indexSize = 2;
				} else if (lastSize < 16777219) {
					blockSize = (int) lastSize - 3;
					indexSize = 3;
				} else {
					blockSize = (int) lastSize - 4;
					indexSize = 4;
				}

				setLastTable(indexSize);
				dec();
				writeBlockTable();
			} else {
				for (int i = 0; i < lastSize; i++) {
					out.write(in.read());
				}
			}
		} catch (IOException e) {
			System.out.println("IO error");
			return new String[] { "BSdec異常終了：IO error" };
		} finally {
			// The streams are closed and set to null whether decoding succeeded or failed.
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
		// A BLOCK of 1,048,576 prints as "1,048,576 byte 1,024 kB 1 MB".
		DecimalFormat decForm = new DecimalFormat("#,##0");
		str1 = str1 + decForm.format(BLOCK) + " byte "
				+ decForm.format(BLOCK >> 10) + " kB "
				+ decForm.format(BLOCK >> 20) + " MB";
		String str2 = "AnchorSize: ";
		str2 = str2 + Integer.toString(anchorSize);
		String str3 = "BSdec正常終了";
		String[] mes = { str1, str2, str3 };
		return mes;
	}
}
