/*
 * Reverses RLNenc's run-length coding. Bytes are copied through. Once a byte has repeated as often
 * as LEN allows, the next input byte is read as a count of further copies to write.
 */
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

class RLNdec extends Coder {
	BufferedInputStream in;
	BufferedOutputStream out;
	File inFile;
	File outFile;
	final int MAX = 255;
	/**
	 * LEN[b] is one less than the configured run length for byte value b.
	 */
	int[] LEN;

	/**
	 * Each row {code, len} sets LEN for the values from the end of the previous row up to code,
	 * with code capped at 255 and len kept in 1..255; values past the last row copy its entry.
	 * Example: {{31,4},{255,2}} gives 3 for 0..31 and 1 for 32..255. A row without exactly two
	 * entries sets every LEN to 2.
	 */
	RLNdec(File readFile, File writeFile, int[][] code_len){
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
            return new String[]{"RLNdec異常終了：IO error"};
        }
        dec();
        if(isIOError)
            return new String[]{"RLNdec異常終了：IO error"};
        String[] mes=new String[LEN.length+1];
        for(int i=0;i<LEN.length;i++){
            mes[i]="code : "+i+" length : "+Integer.toString(LEN[i]+1);
        }
        mes[LEN.length]="RLNdec正常終了";
        return mes;
    }

	private void dec() {
		try {
			int c;
			// -256 never equals a byte, so the first byte starts a new run.
			int preC=-256;
			int counter=0;
			while ((c = in.read()) != -1) {
				if (isStopped) {
					break;
				}
				out.write(c);
				if(preC==c){
					counter++;
					// counter counts repeats after the first copy; once it reaches LEN[c] a count
					// byte follows, then counting restarts at 0 while preC stays c.
					if (LEN[c] <= counter) {
						counter=0;
						c=in.read();
						assert 0<=c : c;
						while(0<c--){
							out.write(preC);
						}
					}
				}else{
					preC=c;
					counter=0;
				}
			}
		} catch (IOException e) {
			System.out.println("IO error at dec");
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
