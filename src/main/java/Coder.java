import java.util.concurrent.Callable;

abstract class Coder implements Callable<String[]> {
  boolean isStopped;  // トグル機能は付加しない
  
  Coder() {
    this.isStopped = false;
  }

  public void stopper() {
    isStopped = true;
  }
}
