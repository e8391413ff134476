/*
 * Encodes a file with a move-to-front variant that compares each position with the previous one.
 * enc writes a byte's position before updating the table, then sends the byte to position 1 if the
 * index grew and to the front otherwise. pre carries the last index between iterations, and
 * MTF3dec repeats the same updates.
 */
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

class MTF3enc extends Coder{

	private File inFile;
	private File outFile;
	private BufferedInputStream in;
	private BufferedOutputStream out;

	private int[] table;

	MTF3enc(File i, File o){
		inFile = i;
		outFile = o;
	}

	public String[] call(){
		try{
			in = new BufferedInputStream(new FileInputStream(inFile));
			out = new BufferedOutputStream(new FileOutputStream(outFile));
		}catch(IOException e){
			System.out.println("IO error");
			close(in);
			return new String[]{"MTF3enc異常終了：IO error"};
		}

		table = new int[256];
		for(int i = 0 ; i < 256 ; i++){
			table[i] = i;
		}

		enc();
		if(isIOError)
			return new String[]{"MTF3enc異常終了：IO error"};

		return new String[]{"MTF3enc正常終了"};
	}


	private void enc(){
		try{
			int c;
			int index;
			int pre = -256;

			while((c = in.read()) != -1 && !isStopped){

				index = getIndex(c);
				out.write(index);
				// Example: input 7, 7 writes 7 (pre -256 < 7, so 7 moves to position 1), then
				// writes 1 (1 is not above 7, so 7 moves to the front).
				if(pre < index){
					shift(index, 1);
				}else{
					shift(index, 0);
				}

				pre = index;
			}
		}catch(IOException e){
			System.out.println("IO error");
			isIOError = true;
		}finally{
			try{
				in.close();
				in = null;
				out.close();
				out = null;
			}catch(IOException e){
				System.out.println("IO error");
			}
		}
	}

	/**
	 * Linear search from the front; the table holds each byte value once, so the result is 0..255.
	 */
	private int getIndex(int c){
		int i = 0;
		while(i < 256 && c != table[i]) i++;
		return i;
	}

	private void shift(int index, int s){
		int code = table[index];
		int j;
		for(j = index ; s < j ; j--){
			table[j] = table[j - 1];
		}
		for(; j < s ; j++){
			table[j] = table[j + 1];
		}
		table[s] = code;
	}
}
