/*
 * Splits the input file into blocks and, for each block of at least MIN_BLOCK bytes, sorts the
 * block's positions by the bytes that follow them. For each sorted position it writes the byte
 * just before it, then the sorted slot of position 0; shorter blocks are copied unchanged.
 * setBlockTable reads the block and builds two-byte bucket bounds, setSortTable drops every
 * position into its bucket, and enc sorts one class directly and places the rest by scanning
 * already sorted buckets. All tables are per-block shared state, so these steps must run in that
 * order.
 */
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Arrays;

class BSenc extends Coder {
  /**
   * Chosen per block in setBlockTable; when true, positions whose first byte is below the second
   * and not above the third are sorted directly by sortAB, otherwise those whose first byte is
   * above the second and not below the third are sorted by sortBA.
   */
  private boolean isAB;
  private BufferedInputStream in;
  private BufferedOutputStream out;
  private File inFile, outFile;
  /**
   * blockTable first holds the block's bytes, then per position either a negative packed context
   * (unsorted) or its non-negative slot in sortTable (sorted); sortTable holds block indices in
   * slot order and finally the output bytes.
   */
  private int[] blockTable, sortTable;
  /**
   * Bucket (a, b), the positions starting with bytes a then b, spans slots [lowFreq[a][b],
   * lowFreq[a][b+1]); shiftLow and shiftHigh count entries already filled from that bucket's low
   * and high ends.
   */
  private int[][] lowFreq, shiftHigh, shiftLow;
  private final int BLOCK, MIN_BLOCK;
  private int blockSize, firstIndex;  // ソート後、ブロックの先頭が現れる位置
  
  BSenc(File readFile, File writeFile, int bsize, int asize) {  // 最大ブロックサイズ, アルファベットサイズ(asizeは使わない)
    inFile = readFile;
    outFile = writeFile;
    BLOCK = bsize;
    blockSize = bsize;
    MIN_BLOCK = 16;  // これより小さいブロックはソートせずそのまま書き出す
  }

  /**
   * Entries in [endLow, startHigh) each move one slot up, overwriting slot startHigh and leaving
   * slot endLow for the caller to fill.
   */
  private void shiftDown(int endLow, int startHigh) {  // ソートテーブルの(endLow, startHigh]を1つ後ろにずらす
    for(int i = startHigh; endLow < i; i--) {
      sortTable[i] = sortTable[i-1];
    }
  }
  
  /**
   * Bits 23..30 of the complemented entry hold the byte at that position; getC1 and getC2 read the
   * next two bytes from bits 15 and 7, and are only valid while the entry is still negative.
   */
  private int getC0(int bindex) {  // blockTableの前のコンテキストを取り出す
    assert blockTable[bindex] < 0;
    return (~blockTable[bindex] >> 23) & 255;
  }

  private int getC1(int bindex) {
    assert blockTable[bindex] < 0;
    return (~blockTable[bindex] >> 15) & 255;
  }

  private int getC2(int bindex) {
    assert blockTable[bindex] < 0;
    return (~blockTable[bindex] >> 7) & 255;
  }
  
  /**
   * Both indices advance three positions at a time while their entries are equal, since one packed
   * entry covers three bytes plus part of a fourth.
   */
  private int compareValue(int bindexA, int bindexB) {  // 2つのbindexを比較して大きい方のbindexを返す・blockTableは3バイトごとに対応
    int tmpA = bindexA, tmpB = bindexB;
    int big = -1;
    while(true) {
      int sindexA = blockTable[tmpA], sindexB = blockTable[tmpB];
      if(sindexA == sindexB) {  // 一致するときは、次のnodeを調べる
	tmpA += 3;
	tmpB += 3;
	continue;
      }
      // Two unsorted entries: the more negative one has the larger packed context and wins; two
      // sorted entries: the later sortTable slot wins.
      if((sindexA < 0 && sindexB < 0) || (0 <= sindexA && 0 <= sindexB)) {
	if(sindexA < 0) {
	  if(sindexA < sindexB) big = bindexA;
	  else big = bindexB;
	}
	else {
	  if(sindexA < sindexB) big = bindexB;
	  else big = bindexA;
	}
      }
      else if(sindexA < 0) {
	// A unsorted, B sorted at sindexB: B before A's bucket means A is bigger, at or past its end
	// means B is bigger; inside the bucket, B at one of the last two positions ranks below,
	// otherwise isAB decides. Example: A's bucket spans slots 10..14 and sindexB is 7, so A is
	// bigger.
	int c0 = getC0(tmpA), c1 = getC1(tmpA);
	if(sindexB < lowFreq[c0][c1]) big = bindexA;
	else if(lowFreq[c0][c1 + 1] <= sindexB) big = bindexB;
	else if(blockSize - 2 <= tmpB) big = bindexA;
	else if(isAB) big = bindexA;  // 1文字目の文字が大きい方が大きい
	else big = bindexB;  // 2文字目が大きい方が大きい
      }
      else {
	int c0 = getC0(tmpB), c1 = getC1(tmpB);
	if(sindexA < lowFreq[c0][c1]) big = bindexB;
	else if(lowFreq[c0][c1 + 1] <= sindexA) big = bindexA;
	else if(blockSize - 2 <= tmpA) big = bindexB;
	else if(isAB) big = bindexB;
	else big = bindexA;
      }	
      break;
    }
    return big;
  }
  
  /**
   * Each sortTable[i] is inserted into the ordered run [fromSindex, i). While the range exceeds th
   * it halves and probes, moving the element down to the probe slot whenever the probe is bigger,
   * so sortTable[tmpHigh] always holds it; a linear scan then finds the first bigger entry.
   * Example: 40 ordered entries probe offset 20, then 10 or 30.
   */
  private void insertSort(int fromSindex, int toSindex) {  // ソートテーブルの[fromSindex, toSindex)を挿入ソートする
    for(int i = fromSindex + 1; i < toSindex; i++) {
      final int th = 16;  // 2分岐の探索を開始する最低の数
      int tmpLow = fromSindex, tmpHigh = i, big;
      int tmpBindex, bindex = sortTable[i];
      int range = i - fromSindex;
      while(th < range) {
	range = range >> 1;
	tmpBindex = sortTable[tmpLow + range];
	big = compareValue(tmpBindex, bindex);
	if(big == bindex) {
	  tmpLow += range;
	}
	else {
	  shiftDown(tmpLow + range, tmpHigh);
	  tmpHigh = tmpLow + range;
	  sortTable[tmpHigh] = bindex;
	}
      }
      assert sortTable[tmpHigh] == bindex;
      // If no bigger entry appears before tmpHigh, the element stays where it already is.
      for(int pos = tmpLow; pos < tmpHigh; pos++) {
	big = compareValue(sortTable[pos], bindex);
	if(big != bindex) {
	  shiftDown(pos, tmpHigh);
	  sortTable[pos] = bindex;
	  break;
	}
      }
    } 
  }
  
  /**
   * Runs through first bytes c0 ascending: sorts the high-end entries of each bucket (c0, c1) with
   * c1 above c0, writes their slots into blockTable so they count as sorted, then lets copyAA and
   * copyBA place positions that precede sorted ones in c0's range.
   */
  private void sortAB() {
    for(int c0 = 0; c0 < 256; c0++) {
      for(int c1 = 255; c0 < c1; c1--) {
	int num = shiftHigh[c0][c1];
	if(num > 1) {  // 2つ以上あるときだけソートする
	  insertSort(lowFreq[c0][c1 + 1] - num, lowFreq[c0][c1 + 1]);
	}
	for(int i = lowFreq[c0][c1 + 1] - num; i < lowFreq[c0][c1 + 1]; i++) {
	  blockTable[sortTable[i]] = i;
	}
      }
      
      copyAA(c0);  // 前のコンテキストが(c, c, c1)の挿入
      if(c0 < 255) copyBA(c0);  // 前のコンテキストが(c0, c1, c2)あるいは(c1, c2)で一致しているものを挿入
    }
  }

  /**
   * Scanning c's range upward, each unsorted position directly before a sorted one and starting
   * with c goes to the next low slot of bucket (c, c); posLow grows with each placement, so new
   * entries are scanned too. The second loop mirrors this downward into the high end. Shift
   * counters are read, not updated.
   */
  private void copyAA(int c) {
    int posLow = lowFreq[c][c] + shiftLow[c][c], sindex;
    for(sindex = lowFreq[c][0]; sindex < posLow; sindex++) {
      int bindex = sortTable[sindex];  // (c, c)で始まるブロックを探索
      if(0 < bindex && blockTable[bindex-1] < 0) {
	if(getC0(bindex-1) == c) {  // (c, c, c1)あるいは(c0, c1, c)のコンテキスト
	  sortTable[posLow] = bindex-1;
	  blockTable[bindex-1] = posLow;
	  posLow++;
	}
      }
    }
    int posHigh = lowFreq[c][c+1]-1;
    for(sindex = lowFreq[c][256] - 1; posHigh < sindex; sindex--) {
      int bindex = sortTable[sindex];
      if(0 < bindex && blockTable[bindex-1] < 0) {
	if(getC0(bindex-1) == c) {
	  sortTable[posHigh] = bindex-1;
	  blockTable[bindex-1] = posHigh;
	  posHigh--;
	}
      }
    }
  }

  /**
   * In slot order over c's range, for each sorted position p, p-1 goes to the next low slot of
   * (c0, c) when c0 is above c, and p-2 to the next low slot of (c0, c1) when c0 < c1 and c < c0,
   * in the order the scan meets them.
   */
  private void copyBA(int c) {
    int startIndex = lowFreq[c][0], endIndex = lowFreq[c][256];
    for(int sindex = startIndex; sindex < endIndex; sindex++) {
      int bindex = sortTable[sindex];  // 対応するblockTableのインデックスを得る
        if(0 < bindex && blockTable[bindex-1] < 0) {
	  int c0 = getC0(bindex-1);
	  assert c == getC1(bindex-1);
	  if(c < c0) {
	    int pos = lowFreq[c0][c] + shiftLow[c0][c];
	    sortTable[pos] = bindex-1;
	    blockTable[bindex-1] = pos;
	    shiftLow[c0][c]++;
	  }
	}
	if(1 < bindex && blockTable[bindex-2] < 0) {
	  int c0 = getC0(bindex-2), c1 = getC1(bindex-2);
	  assert c == getC2(bindex-2);
	  if(c0 < c1 && c < c0) {
	    int pos = lowFreq[c0][c1] + shiftLow[c0][c1];
	    sortTable[pos] = bindex-2;
	    blockTable[bindex-2] = pos;
	    shiftLow[c0][c1]++;
	  }
	}
    }    
  }

  /**
   * Fills buckets from their high end with shiftHigh: p-1 when its first byte is below c, p-2 when
   * c1 < c0 < c, scanning c's range from its last slot down.
   */
  private void copyAB(int c) {  // copyBAの逆順バージョン
    int startIndex = lowFreq[c][256] - 1, endIndex = lowFreq[c][0];
    for(int sindex = startIndex; endIndex <= sindex; sindex--) {
      int bindex = sortTable[sindex];  // 対応するblockTableのインデックスを得る
      if(0 < bindex && blockTable[bindex-1] < 0) {
	int c0 = getC0(bindex-1);
	assert c == getC1(bindex-1);
	if(c0 < c) {
	  // lowFreq[c0][c+1]-1 is the bucket's last slot; each placement moves one slot lower.
	  int pos = lowFreq[c0][c+1] - shiftHigh[c0][c] - 1;
	  sortTable[pos] = bindex-1;
	  blockTable[bindex-1] = pos;
	  shiftHigh[c0][c]++;
	}
      }
      if(1 < bindex && blockTable[bindex-2] < 0) {
	int c0 = getC0(bindex-2), c1 = getC1(bindex-2);
	assert c == getC2(bindex-2);
	if(c1 < c0 && c0 < c) {
	  int pos = lowFreq[c0][c1+1] - shiftHigh[c0][c1] - 1;
	  sortTable[pos] = bindex-2;
	  blockTable[bindex-2] = pos;
	  shiftHigh[c0][c1]++;
	}
      }
    }
  }  

  /**
   * Mirror of sortAB: first bytes descending, sorting the low-end entries counted by shiftLow in
   * buckets (c0, c1) with c1 below c0, then copyAA and copyAB place the rest.
   */
  private void sortBA() {
    for(int c0 = 255; 0 <= c0; c0--) {
      for(int c1 = 0; c1 < c0; c1++) {
	int gap = 0, num = shiftLow[c0][c1];
	if(num > 1) {
	  insertSort(lowFreq[c0][c1] + gap, lowFreq[c0][c1] + num);
	}
	for(int i = lowFreq[c0][c1] + gap; i < lowFreq[c0][c1] + num; i++) {
	  blockTable[sortTable[i]] = i;
	}
      }
      
      copyAA(c0);  // 前のコンテキストが(c, c, c1)の挿入
      if(0 < c0) copyAB(c0);  // 前のコンテキストが(c0, c1, c2)あるいは(c1, c2)で一致しているものを逆順に挿入
    }    
  }

  /**
   * The first loop writes each position's first byte back into blockTable, read from which byte
   * range its slot lies in; the second replaces each slot's index with the preceding byte,
   * wrapping to the last byte for index 0, whose slot becomes firstIndex.
   */
  private void changeSortTable() {
    for(int i = 0; i < 256; i++) {
      for(int sindex = lowFreq[i][0]; sindex < lowFreq[i][256]; sindex++) {
	blockTable[sortTable[sindex]] = i;
      }
    }
    for(int sindex = 0; sindex < blockSize; sindex++) {
      int bindex = sortTable[sindex];
      if(bindex == 0) {
	firstIndex = sindex;
	sortTable[sindex] = blockTable[blockSize - 1];
      }
      else sortTable[sindex] = blockTable[bindex - 1];
    }
  }  // ソート順に並べたときの直前の文字をsortTableに入れ、ブロック先頭の位置をfirstIndexに記録する

  /**
   * Example: a 100-byte file with BLOCK 64 gives sorted blocks of 64 and 36 bytes; a 10-byte tail
   * would be copied raw with no firstIndex.
   */
  public String[] call() {  // BS符号化
    try {
      in = new BufferedInputStream(new FileInputStream(inFile));
      out = new BufferedOutputStream(new FileOutputStream(outFile));
      long fileSIZE = inFile.length(), fileSize = fileSIZE;
      while(0 < fileSize && !isStopped) {  // BLOCKサイズで符号化する
	if(BLOCK <= fileSize)  blockSize = BLOCK;  // 残り1ブロック分のデータがない場合はそのサイズに変更
	else blockSize = (int)fileSize;
	if(MIN_BLOCK <= blockSize) {  // MIN_BLOCK以上の時だけソートを実行
	  setBlockTable();    
	  enc();
	  writeSortTable();
	}
	else {
	  for(int i = 0; i < blockSize; i++) out.write(in.read());
	}
	fileSize -= blockSize;
      }
    }
    catch(IOException e) {
      System.out.println("IO error");
      return new String[] {"BSenc異常終了：IO error"};
    }
    catch(Exception e) {
      e.printStackTrace();
    }
    finally {
      try {
	if(in != null) {
	  in.close();
	  in = null;
	}
	if(out != null) {
	  out.close();
	  out = null;
	}
      }
      catch(IOException e) {
	System.out.println("IO error");
      }
      catch(Exception e) {
	e.printStackTrace();
      }
    }
    
    String blockInfo = "BlockSize: ";
    DecimalFormat decForm = new DecimalFormat("#,##0");
    // Sizes are shifted, so they round down: BLOCK 1,500,000 reports 1,464 KiB and 1 MiB.
    blockInfo += decForm.format(BLOCK) + " B => "
      + decForm.format(BLOCK >> 10) + " KiB => " 
      + decForm.format(BLOCK >> 20) + " MiB";
    String endMessage =  "BSenc\u6b63\u5e38\u7d42\u4e86";
    String[] mes = {blockInfo, endMessage};
    return mes;
  }

  private void setBlockTable() throws IOException {  // ブロックをblockTableに読み込み、文字の出現頻度からlowFreqを作る
    init();
    blockTable = new int[blockSize];
    int counterAB = 0, counterBA = 0;
    int c0 = 0, c1 = 0, c2 = 0;
    int freq[][] = new int[256][256];
    
    for(int i = 0; i < 256; i++) {
      Arrays.fill(freq[i], 0);
    }
    try {
      // For j > 1, c0, c1, c2 are the bytes at j-2, j-1 and j; each adjacent pair is counted and
      // the last byte counts as followed by 0, so freq sums to blockSize.
      for(int j = 0; j < blockSize; j++) {
	c0 = c1;
	c1 = c2;
	c2 = in.read();
	assert c2 != -1;
	blockTable[j] = c2;
	if(0 < j) freq[c1][c2]++;
	if(j == blockSize-1) freq[c2][0]++;
	if(1 < j) {
	  if(c0 < c1 && c0 <= c2) counterAB++;
	  if(c1 < c0 && c2 <= c0) counterBA++;
	}
      }
    }
    catch(IOException e) {
      System.out.println("IO error");
      throw e;
    }
    catch(Exception e) {
      e.printStackTrace();
    }
    isAB = false;
    // Examples: 3 AB against 10 BA, or 5 AB against 0 BA, selects AB; 7 against 5, equal counts,
    // or 0 AB against 5 BA leave it false.
    if((counterAB < counterBA && counterAB != 0) || (counterBA < counterAB && counterBA == 0))  {
      isAB = true;
    }
    System.out.println("AB = " + counterAB + " BA = " + counterBA);
    
    // Running prefix sums: lowFreq[m][0] continues from the end of byte m-1's range, so
    // lowFreq[255][256] equals blockSize.
    lowFreq = new int[256][257];
    lowFreq[0][0] = 0;
    for(int m = 0; m < 256; m++) {
      for(int n = 0; n < 257; n++) {
	if(0 < n) {
	  lowFreq[m][n] = lowFreq[m][n-1] + freq[m][n-1];
	}
	else if(n == 0 && 0 < m) lowFreq[m][0] = lowFreq[m-1][256];
      }
    }
    freq = null;
    setSortTable();
  }

  /**
   * The last two positions are placed first, at the start of buckets (last, 0) and (preLast,
   * last); every other position, from the end backward, goes to its bucket's low or high end by
   * isAB and the class test.
   */
  private void setSortTable() {
    sortTable = new int[blockSize];
    shiftHigh = new int[256][256];
    shiftLow = new int[256][256];
    Arrays.fill(sortTable, 0);  // 0で初期化
    for(int i = 0; i < 256; i++) {
      Arrays.fill(shiftHigh[i], 0);  // 0で初期化
      Arrays.fill(shiftLow[i], 0);  // 0で初期化
    }
    int c0 = blockTable[blockSize - 2], last = blockTable[blockSize - 1], preLast = c0, c1 = last, c2 = 0;
    int c3, pos;
    pos = lowFreq[last][0];
    sortTable[pos] = blockSize - 1;
    shiftLow[last][0]++;
    blockTable[blockSize - 1] = pos;
    pos = lowFreq[preLast][last];
    // Both buckets start at the same slot only when the last two bytes are both 0.
    if(0 != sortTable[pos]) pos++;  // 最後の文字の位置と重なる場合は隣にずらす
    sortTable[pos] = blockSize - 2;
    shiftLow[preLast][last]++;
    blockTable[blockSize - 2] = pos;
    for(int bindex = blockSize - 3; 0 <= bindex; bindex--) {
      c3 = c2;
      c2 = c1;
      c1 = c0;
      c0 = blockTable[bindex];
      if(isAB) {
	if(c0 < c1 && c0 <= c2) {
	  pos = lowFreq[c0][c1 + 1] - shiftHigh[c0][c1] - 1;  // ソートテーブルの後ろにデータをつめる
	  shiftHigh[c0][c1]++;
	}
	else {
	  pos = lowFreq[c0][c1] + shiftLow[c0][c1];  // ソートテーブルの最初のインデックスから適切なコンテキストの数値を取得
	  shiftLow[c0][c1]++;  // 一つ増やしたので次のソートインデックスはそこの隣
	}
      }
      else {
	if(c1 < c0 && c2 <= c0) {
	  pos = lowFreq[c0][c1] + shiftLow[c0][c1];
	  shiftLow[c0][c1]++;
	}
	else {
	  pos = lowFreq[c0][c1 + 1] - shiftHigh[c0][c1] - 1;  // ソートテーブルの後ろにデータをつめる
	  shiftHigh[c0][c1]++;
	}
      }
      sortTable[pos] = bindex;
      // c0 fills bits 23..30, c1 15..22, c2 7..14, the top six bits of c3 bits 1..6, and bit 0 is
      // 1; after complementing, the entry is negative with bit 0 clear.
      blockTable[bindex] = ~(c0 << 23 | c1 << 15 | c2 << 7 | (c3 >> 1) & 126 | 1);  // c0, c1, c2とc3の上位ビットを反転して保存
    }
    assert blockTable[blockSize - 3] < 0 && (blockTable[blockSize - 3] & 1) == 0;    
    // This position's c3 is the placeholder 0; setting bit 0 makes its entry differ from every
    // other packed entry.
    blockTable[blockSize - 3] |= 1;
    // Clears the counters of the side the copy steps refill; with isAB the two end positions,
    // placed at low ends, are counted again.
    for(int i = 0; i < 256; i++) {
      if(isAB) Arrays.fill(shiftLow[i], 0);  // 0で初期化
      else Arrays.fill(shiftHigh[i], 0);  // 0で初期化
    }
    if(isAB) {
      shiftLow[last][0]++;
      shiftLow[preLast][last]++;
    }
  }  // ブロックからソートテーブルを構成する
  
  private void enc() {
    if(isAB) sortAB();
    else sortBA();
    changeSortTable();
  }

  private void writeSortTable() throws IOException {  // ソートテーブルとブロック先頭の位置を書き出す
    try {
      for(int i = 0; i < blockSize; i++) out.write(sortTable[i]);  
      if(MIN_BLOCK <= blockSize) {
	final int byte1 = 256, byte2 = 65536, byte3 = 16777216;  // 1, 2, 3バイトで表せる値の上限
	int k = 0;  // 書くバイト数を決めるための0から3までの値
	if(blockSize < byte1) k = 0;
	else if(blockSize < byte2) k = 1;
	else if(blockSize < byte3) k = 2;
	else k = 3;
        System.out.println("firstIndex = " + firstIndex);
	// firstIndex is written big-endian in k+1 bytes, each write keeping the low eight bits.
	// Example: blockSize 1000 gives k = 1, so firstIndex 700 is written as 2 then 188.
	for(; 0 <= k; k--) out.write(firstIndex >> k * 8);
      }
    }
    catch(IOException e) {
      System.out.println("IO error");
      throw e;
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * firstIndex stays -1 until changeSortTable finds position 0.
   */
  private void init() {
    firstIndex = -1;
    if(blockTable != null)  blockTable = null;
    if(sortTable != null)  sortTable = null;
    if(lowFreq != null)   lowFreq = null;
    if(shiftHigh != null)  shiftHigh = null;
    if(shiftLow != null)  shiftLow = null;
  }

  private void errPrint(String s) {
    System.out.println(s);
  }
}
