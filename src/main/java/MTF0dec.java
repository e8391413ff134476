/*
 * Decodes move-to-front: each input byte indexes a 256-entry list that starts as 0..255, and the
 * byte found there is written and then moved to the front. call opens the streams, dec loops until
 * end of input or stopper, and isIOError selects the returned message.
 */
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

class MTF0dec extends Coder {
  private BufferedInputStream in;
  private BufferedOutputStream out;
  private int[] table;  // MTFのリスト
  private File inFile, outFile;  // 読み込み・書き込み用のファイル
  
  MTF0dec(File readFile, File writeFile) {
    inFile = readFile;
    outFile = writeFile;
  }
  
  public String[] call() {
    try {
      in = new BufferedInputStream(new FileInputStream(inFile));
      out = new BufferedOutputStream(new FileOutputStream(outFile));
    }
    catch(IOException e) {
      System.out.println("IO error");
      close(in);
      return new String[] {"MTF0dec\u7570\u5e38\u7d42\u4e86\uff1aIO error"};
    }
    table = new int[256];
    for(int i = 0; i < 256; i++) {
      table[i] = i;
    }
    dec();
    if (isIOError)
      return new String[] {"MTF0dec\u7570\u5e38\u7d42\u4e86\uff1aIO error"};
    return new String[] {"MTF0dec\u6b63\u5e38\u7d42\u4e86"};
  }

  private void dec() {
    try {
      for(int index = in.read(); index != -1 && !isStopped; index = in.read()) {
	int c = table[index];
	out.write(c);
	// Index 0 is already at the front, so nothing moves.
	if(0 < index) shift(index);
      }
    }
    catch(IOException e) {
      System.out.println("IO error");
      isIOError = true;
    }
    finally {
      try {
	in.close();
	in = null;
	out.close();
	out = null;
      }
      catch(IOException e) {
	System.out.println("IO error");
      }
    }
  }
  
  /**
   * Example: from the starting list, index 3 writes 3 and gives 3, 0, 1, 2, 4, ...; a second 3
   * then writes 2.
   */
  private void shift(int index) {  // indexの位置の値を先頭にもってくる・indexが0より大きいときに実行されることを想定する
    int code =  table[index];
    for(int j = index; 0 < j; j--) {
      table[j] = table[j-1];
    }
    table[0] = code;
  }
}
