/*
 * Base for coding tasks run as a Callable returning message strings; stopper sets isStopped, which
 * subclass read loops poll to end early.
 */
import java.io.Closeable;
import java.io.IOException;
import java.util.concurrent.Callable;

abstract class Coder implements Callable<String[]> {
  boolean isStopped;  // トグル機能は付加しない
  boolean isIOError;  // 読み書きの途中で入出力エラーが起きた
  
  Coder() {
    this.isStopped = false;
  }

  public void stopper() {
    isStopped = true;
  }

  static void close(Closeable c) {  // 開けたストリームを閉じる・nullなら何もしない
    try {
      if(c != null) c.close();
    }
    catch(IOException e) {
      System.out.println("IO error at close");
    }
  }
}
