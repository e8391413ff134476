/*
 * Run-length encodes a file. Each byte is copied out until it has repeated as often as LEN allows,
 * and further repeats are then replaced by one count byte. The count is written when the byte
 * changes, the input ends or the count reaches 255.
 */
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

class RLNenc extends Coder {
	BufferedInputStream in;
	BufferedOutputStream out;
	File inFile;
	File outFile;
	final int MAX = 255;
	int[] LEN;

	/**
	 * Builds LEN by the same rules as RLNdec; both sides need the same code_len for the output to
	 * decode.
	 */
	RLNenc(File readFile, File writeFile, int[][] code_len){
		inFile=readFile;
		outFile=writeFile;
		LEN=new int[MAX+1];
		int step=code_len.length;
		int i=0;
		int j,k,code,len;
	    boolean flg=true;
		for (j=0;j<step;j++) {
			k=code_len[j].length;
			if (k != 2) {
				flg=false;
				break;
			}
			code=code_len[j][0];
			if (MAX<code) {
				code=MAX;
			}
			len=code_len[j][1];
			if(len < 1){
				len=1;
			}
			if (MAX<len) {
				len=MAX;
			}
			for(;i<=code;i++){
				LEN[i]=(len-1);
			}
		}
		if(0<i && i<=MAX){
			for(;i<=MAX;i++){
				LEN[i]=LEN[i-1];
			}
		}
		if(!flg){
			Arrays.fill(LEN,2);
		}
	}

    public String[] call(){
        try{
            in = new BufferedInputStream(new FileInputStream(inFile));
            out = new BufferedOutputStream(new FileOutputStream(outFile));
        }catch(IOException e){
            System.out.println("IO error at start");
            close(in);
            return new String[]{"RLNenc異常終了：IO error"};
        }
        enc();
        if(isIOError)
            return new String[]{"RLNenc異常終了：IO error"};
        String[] mes=new String[LEN.length+1];
        for(int i=0;i<LEN.length;i++){
            mes[i]="code : "+i+" length : "+Integer.toString(LEN[i]+1);
        }
        mes[LEN.length]="RLNenc正常終了";
        return mes;
    }

	private void enc() {
		try {
			boolean isRun=false;
			int c;
			int preC=-256;
			int len=0;
			int counter=0;
			while ((c = in.read()) != -1) {
				if (isStopped) {
					break;
				}
				// Example with LEN[a]=2: the input aaaaa gives a a a 2, which is three literals
				// and then a count of the two left over.
				if(preC==c){
					if(isRun){
						len++;
						// At 255 the count is written and literal counting restarts, so the next
						// repeat is copied out like the start of a new run.
						if (MAX <= len) {
							out.write(len);
							len = 0;
							counter = 0;
							isRun = false;
						}
					}else{
						counter++;
						out.write(c);
						// counter reaches LEN[c] on copy LEN[c]+1, but never before the second
						// copy; RLNdec tests the same condition.
						if (LEN[c] <= counter) {
							len = 0;
							isRun = true;
						}
					}
				}else{
					// A run ended by a different byte still gets its count, even 0, before that
					// byte is written.
					if(isRun){
						out.write(len);
						isRun = false;
					}
					preC=writeSet(c);
					counter = 0;
				}
			}
			// A run still open at the end of the input gets its count byte here.
			if (isRun) {
				out.write(len);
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

	private int writeSet(int c) throws IOException {
		out.write(c);
		return c;
	}
}
