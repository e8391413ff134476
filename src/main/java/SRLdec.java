/*
 * Expands a run-length stream written by SRLenc back into the original bytes, reading the input
 * once and closing both streams when done.
 */
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

@SuppressWarnings("javadoc")
class SRLdec extends Coder {

	BufferedInputStream in;
	BufferedOutputStream out;
	File inFile;
	File outFile;
	final int MAX = 256;

	SRLdec(File readFile, File writeFile) {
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
			return new String[] { "SRLdec異常終了：IO error" };
		}

		dec();
		if (isIOError)
			return new String[] { "SRLdec異常終了：IO error" };

		String[] mes = { "SRLdec正常終了" };
		return mes;
	}

	// input alternates: literal count-1 followed by the literals, then the repeat count of the last literal
	private void dec() {
		try {
			for (;;) {
				int c = 0;
				// End of input at either count byte ends decoding normally.
				int len = in.read();
				if (len == -1) {
					break;
				}
				// len+1 literals are copied, so 0..255 covers 1..256; c keeps the last one for the
				// repeat.
				for (int i = 0; i <= len; ++i) {
					c = in.read();
					out.write(c);
				}
				len = in.read();
				if (len == -1) {
					break;
				}
				// Example: 2, a, b, c, 3 yields abc then three more c, giving abcccc; a zero count
				// adds nothing.
				for (; 0 < len; --len) {
					out.write(c);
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
