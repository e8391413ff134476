/*
 * Compresses a file with an adaptive binary range coder that takes its probabilities from two
 * context models, A and B, mixed per decision. enc reads the file byte by byte and splits each
 * byte into a three-way class c1: 0 or 1 for those bytes, 2 for any larger byte. For class 2 it
 * also forms a band c2 and an offset c3. encA codes c1 and c2 as chains of binary decisions, and
 * encB codes c3 bit by bit. Each decision passes through selectFreq and getTotalFreq to pick and
 * scale counts, then through encode, which carries low and range from call to call. The required
 * order is initFrequency, the symbol loop, an end marker, then doFinal.
 */
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

class RCWenc extends Coder implements RCB {
    //メンバ変数宣言
    //コンテキストa
    private int INCa;
    private int MAXa;
    //コンテキストb
    private int INCb;
    private int MAXb;

    /**
     * Count of preceding c1 values that form context A; preMAXa becomes 3 to this power, so order
     * 2 gives 9 contexts. orderB and preMAXb work the same way for context B.
     */
    private int orderA;
    private int preMAXa;
    private int orderB;
    private int preMAXb;
    //符号化範囲を表すもの
    private int low;
    private int range;
    //コンテキスト用の配列
    private int[][][] c1freqA;
    private int[][][] c2freqA;
    private int[][][] c1freqB;
    private int[][][] c2freqB;
    /**
     * Bit tables for encB, indexed [context][bits still to code after this one][prefix bits
     * already coded]; table k serves bit k of an offset, so its sizes 7-k and 2^k cover every
     * index that encB can reach.
     */
    private int[][][][] c31bitFreqA;
    private int[][][][] c32bitFreqA;
    private int[][][][] c33bitFreqA;
    private int[][][][] c34bitFreqA;
    private int[][][][] c35bitFreqA;
    private int[][][][] c36bitFreqA;
    private int[][][][] c37bitFreqA;
    private int[][][][] c31bitFreqB;
    private int[][][][] c32bitFreqB;
    private int[][][][] c33bitFreqB;
    private int[][][][] c34bitFreqB;
    private int[][][][] c35bitFreqB;
    private int[][][][] c36bitFreqB;
    private int[][][][] c37bitFreqB;
    private ArrayList<int[][][][]> listC3freqA;
    private ArrayList<int[][][][]> listC3freqB;

	
	private BufferedInputStream in;
	private BufferedOutputStream out;
	private File inFile;
	private File outFile;
	/**
	 * When true every decision uses the summed A+B counts; when false selectFreq chooses per
	 * decision.
	 */
	private boolean isAllMix;

    RCWenc(File readFile,File writeFile,boolean isFullMix,
                                        int ordera,int maxa,
                                        int inca,int orderb,
                                        int maxb,int incb){
        inFile=readFile;
        outFile=writeFile;
        isAllMix=isFullMix;
        orderA=ordera;
        MAXa=maxa;
        INCa=inca;
        orderB=orderb;
        MAXb=maxb;
        INCb=incb;
        preMAXa=1;
        for(int i=0;i<orderA;i++){
            preMAXa*=3;
        }
        preMAXb=1;
        for(int i=0;i<orderB;i++){
            preMAXb*=3;
        }
    }

    /**
     * Resets the coder interval and allocates fresh tables with every count at 1, so no bit starts
     * with zero probability; enc calls this before the first symbol.
     */
    private void initFrequency(){
        //エンコーダの初期化
        low = 0;
        range = RANGE;
        //コンテキスト用配列の初期化
        c1freqA = new int[preMAXa][2][2];
        c2freqA = new int[preMAXa][7][2];
        c31bitFreqA = new int[preMAXa][7][1][2];
        c32bitFreqA = new int[preMAXa][6][2][2];
        c33bitFreqA = new int[preMAXa][5][4][2];
        c34bitFreqA = new int[preMAXa][4][8][2];
        c35bitFreqA = new int[preMAXa][3][16][2];
        c36bitFreqA = new int[preMAXa][2][32][2];
        c37bitFreqA = new int[preMAXa][1][64][2];
        listC3freqA=new ArrayList<>(7);
            listC3freqA.add(0,c31bitFreqA);
            listC3freqA.add(1,c32bitFreqA);
            listC3freqA.add(2,c33bitFreqA);
            listC3freqA.add(3,c34bitFreqA);
            listC3freqA.add(4,c35bitFreqA);
            listC3freqA.add(5,c36bitFreqA);
            listC3freqA.add(6,c37bitFreqA);
        fillFreq(c1freqA);
        fillFreq(c2freqA);
        for(int i=0;i<7;i++){
            fillFreq(listC3freqA.get(i));
        }

        c1freqB = new int[preMAXb][2][2];
        c2freqB = new int[preMAXb][7][2];
        c31bitFreqB = new int[preMAXb][7][1][2];
        c32bitFreqB = new int[preMAXb][6][2][2];
        c33bitFreqB = new int[preMAXb][5][4][2];
        c34bitFreqB = new int[preMAXb][4][8][2];
        c35bitFreqB = new int[preMAXb][3][16][2];
        c36bitFreqB = new int[preMAXb][2][32][2];
        c37bitFreqB = new int[preMAXb][1][64][2];
        listC3freqB=new ArrayList<>(7);
            listC3freqB.add(0,c31bitFreqB);
            listC3freqB.add(1,c32bitFreqB);
            listC3freqB.add(2,c33bitFreqB);
            listC3freqB.add(3,c34bitFreqB);
            listC3freqB.add(4,c35bitFreqB);
            listC3freqB.add(5,c36bitFreqB);
            listC3freqB.add(6,c37bitFreqB);
        fillFreq(c1freqB);
        fillFreq(c2freqB);
        for(int i=0;i<7;i++){
            fillFreq(listC3freqB.get(i));
        }
    }

    private void fillFreq(int[][][] freq){
        for(int i=0;i< freq.length;i++){
            for(int j=0;j< freq[i].length;j++){
                Arrays.fill(freq[i][j],1);
            }
        }
    }

    private void fillFreq(int[][][][] freq){
        for(int i=0;i<freq.length;i++){
            for(int j=0;j<freq[i].length;j++){
                for(int k=0;k<freq[i][j].length;k++){
                    Arrays.fill(freq[i][j][k],1);
                }
            }
        }
    }

    //頻度の合計がmax以下になるまで頻度を半減する
    //freqは頻度を表す
    private int[] getTotalFreq(int max,int[] freq){
        // Halves both counts, keeping each odd and so at least 1, until their sum is no more than
        // max, with max capped at 32768; the array is changed in place and returned. Example:
        // {40000,100} with max 65536 is capped to 32768, and one pass gives {20001,51}, total
        // 20052.
        int total=freq[0]+freq[1];
        int MAX=32768;
        if(MAX < max){
            max=MAX;
        }
        while(max < total) {
            freq[0] = (freq[0] / 2) | 1;
            freq[1] = (freq[1] / 2) | 1;
            total = freq[0] + freq[1];
        }
        return freq;
    }

    //ミキシングの度合いの選択
    //0→Aコンテキストのみ,1→AとBを混合,2→Bコンテキストのみ
    private int selectFreq(int[] fa,int[] fb){
        // Returns 1 when the two contexts strictly disagree on the likelier bit. Otherwise it
        // compares each context's probability for the bit both lean towards by cross-multiplying,
        // so no division is needed; the sharper context wins and A wins a tie. Example: fa={6,2}
        // and fb={9,1} both favour 0; 6*10=60 < 9*8=72, so B is chosen (2).
        int type;
        //aコンテキストで0発生がb→低確率のものを選ぶ
        //0の頻度が低い頻度の低い方を選ぶ
        if( (fa[0] < fa[1] && fb[1] < fb[0]) || (fa[1] < fa[0] && fb[0] < fb[1]) ){
            //AとBを混合して符号化する
            type=1;
        }else if( (fa[1] <= fa[0] && fb[1] <= fb[0]) ){
            //二つのコンテキストの実際のエントロピーを計算
            //Bコンテキストで符号化
            if(fa[0]*(fb[0]+fb[1]) < fb[0]*(fa[0]+fa[1])){
                type=2;
            }else{
                //Aコンテキストで符号化
                type=0;
            }
        }else{
            //aコンテキストで1発生がb→低確率のものを選ぶ
            //1の頻度が低い頻度の低い方を選ぶ
            if(fa[1]*(fb[0]+fb[1]) < fb[1]*(fa[0]+fa[1])){
                type=2;
            }else{
                type=0;
            }
        }
        return type;
    }

    /**
     * Codes cx as up to contextLen binary decisions: node i codes 1 and stops when cx equals i,
     * else it codes 0 and moves on, so cx equal to contextLen is sent as contextLen zeros. At each
     * node visited, both models' counts rise by their own increments, whichever source coded the
     * bit.
     */
    private void encA(int preCa,int preCb,int contextLen,int cx) throws IOException {
        int[] f;
        int[][] freqA;
        int[][] freqB;
        //ミキシングの度合いを表す
        int type;
        //c1通常のbitデータの符号化
        if(contextLen == 2){
            freqA=c1freqA[preCa];
            freqB=c1freqB[preCb];
            if(cx == 0){
                cx=2;
            }else if(cx == 2){
                cx=0;
            }
        }else{
            freqA=c2freqA[preCa];
            freqB=c2freqB[preCb];
        }
        //最初からコンテキストを混ぜる場合
        type=1;
        for(int i=0;i<contextLen;i++){
            if(isAllMix==false) {
                type=selectFreq(freqA[i], freqB[i]);
            }
            switch (type) {
                case 0:
                    f = getTotalFreq(MAXa, freqA[i]);
                    break;
                case 2:
                    f = getTotalFreq(MAXb, freqB[i]);
                    break;
                default:
                    // Cases 0 and 2 pass the stored row, so getTotalFreq halves the table itself;
                    // here it halves a fresh sum array and the tables stay unscaled.
                    int[] F = {freqA[i][0] + freqB[i][0], freqA[i][1] + freqB[i][1]};
                    f = getTotalFreq(MAXa + MAXb, F);
                    break;
            }
            // A 1 takes the upper share [f0, f0+f1) of the interval, a 0 the lower share [0, f0).
            if (cx == i) {
                encode(f[0], f[1], f[0] + f[1]);
                freqA[i][1] += INCa;
                freqB[i][1] += INCb;
                break;
            } else {
                encode(0, f[0], f[0] + f[1]);
                freqA[i][0] += INCa;
                freqB[i][0] += INCb;
            }
        }
    }

    /**
     * Codes the low c2 bits of c3, most significant first; each bit's counts are picked by its
     * position, by how many bits follow it and by the bits already sent (upperBits). Example c2=3,
     * c3=5: a 1 from table 0 at [2][0], a 0 from table 1 at [1][1], then a 1 from table 2 at
     * [0][2].
     */
    private void encB(int preCa,int preCb,int c2,int c3) throws IOException {
        int[] f;
        //ミキシングの度合いを表す
        int type;
        int upperBits=0;
        //0..6までの数を表す
        for(int i=0;i<c2;i++){
            if(isAllMix==false){
                type=selectFreq(listC3freqA.get(i)[preCa][c2-i-1][upperBits],
                        listC3freqB.get(i)[preCb][c2-i-1][upperBits]);
            }else{
                //最初からコンテキストを混ぜる場合
                type=1;
            }
            switch(type){
                case 0:
                    f=getTotalFreq(MAXa,listC3freqA.get(i)[preCa][c2-i-1][upperBits]);
                    break;
                case 2:
                    f=getTotalFreq(MAXb,listC3freqB.get(i)[preCb][c2-i-1][upperBits]);
                    break;
                default:
                    int[] F={listC3freqA.get(i)[preCa][c2-i-1][upperBits][0]+listC3freqB.get(i)[preCb][c2-i-1][upperBits][0],
                            listC3freqA.get(i)[preCa][c2-i-1][upperBits][1]+listC3freqB.get(i)[preCb][c2-i-1][upperBits][1]};
                    f= getTotalFreq(MAXa+MAXb,F);
                    break;
            }
            //符号化
            if(((c3 >>> (c2-i-1)) & 1) == 1){
                encode(f[0],f[1],f[0]+f[1]);
                listC3freqA.get(i)[preCa][c2-i-1][upperBits][1]+=INCa;
                listC3freqB.get(i)[preCb][c2-i-1][upperBits][1]+=INCb;
                upperBits<<=1;
                upperBits++;
            }else{
                encode(0,f[0],f[0]+f[1]);
                listC3freqA.get(i)[preCa][c2-i-1][upperBits][0]+=INCa;
                listC3freqB.get(i)[preCb][c2-i-1][upperBits][0]+=INCb;
                upperBits<<=1;
            }
        }
    }

    /*エンコード法*/
	private void encode(int lowFreq, int freq, int totalFreq)throws IOException {
		// Narrows the interval to the share [lowFreq, lowFreq+freq) of totalFreq; the integer
		// division drops a remainder. The first loop shifts out top bytes of low that adding range
		// can no longer change. When range falls below BOTTOM while still straddling a boundary,
		// the second loop cuts range to the gap up to the next BOTTOM multiple, so no carry can
		// reach bytes already written.
		range = range / totalFreq;
		low += lowFreq * range;
		range *= freq;
		while ((low &  (TOP-1)) + range < TOP) {
			assert 0 < range : range;
			out.write(low >> 24);	//highバイトの書き出し
			range <<= 8;			//range上位8ビット切り捨て
			low <<= 8;				//low上位8ビット切り捨て
		}
		while (range < BOTTOM) {
			out.write(low >> 24 );
			range = (-low & (BOTTOM - 1)) << 8;
			low <<= 8;
			assert 0 < range : "range = " + range +  " BOTTOM = " + BOTTOM ;
		}
	}

	/**
	 * Writes the four bytes of low so the last symbols can be resolved, then flushes; it runs
	 * after the end marker.
	 */
	private void doFinal() throws IOException {
		for (int i = 0; i < 4; i++) {
			out.write(low >> 24);
			low <<= 8;
		}
		out.flush();
	}

	public void enc() throws IOException {
		try {
			int[] pa;
			int[] pb;
			// Order 0 still gets a one-slot history array; the context loops then run zero times
			// and the context stays 0.
			if(0<orderA){
				pa=new int[orderA];
			}else{
				pa=new int[1];
			}
			if(0<orderB){
				pb=new int[orderB];
			}else{
				pb=new int[1];
			}
			Arrays.fill(pa,0);
			Arrays.fill(pb,0);
			int c3=0;
			int c2=0;
			int c1=0;
			int c=0;
			int preCb=0,preCa=0;
			initFrequency();
			while ((c = in.read()) != -1) {
				if(isStopped){
					break;
				}
				// Bytes 0 and 1 are coded by c1 alone; a larger byte becomes band c2 and offset c3
				// from the MASK bounds, shifted by 2.
				if (c >= 2) {
					c1=2;
					for (int i = 0; i < 8; i++) {
						if (c < MASK[i + 1] + 2) {
							c2 = i;
							c3 = (c - (MASK[i] + 2));
							break;
						}
					}
				}else{
					c1=c;
				}
				encA(preCa,preCb,2,c1);
				if(c1==2){
					encA(preCa,preCb,7,c2);
					if(0<c2){
						encB(preCa,preCb,c2,c3);
					}
				}
				// Rebuilds each context as a base-3 number of the recent c1 values while shifting
				// the history, with the newest value as the lowest digit. With orderA=2, previous
				// c1=2 and current c1=1, preCa = 2*3+1 = 7, below preMAXa=9.
				preCb=0;
				preCa=0;
				for(int i=orderA-1;0<=i;i--){
					if(0<i){
						preCa=preCa*3+pa[i-1];
						pa[i]=pa[i-1];
					}else{
						preCa=preCa*3+c1;
						pa[i]=c1;
					}
				}
				for(int j=orderB-1;0<=j;j--){
					if(0<j){
						preCb=preCb*3+pb[j-1];
						pb[j]=pb[j-1];
					}else{
						preCb=preCb*3+c1;
						pb[j]=c1;
					}
				}
			}
			// End marker of class 2, band 7 and seven 1 bits; it is written even when isStopped
			// ends the loop early.
			c1=2;c2=7;c3=127;
			encA(preCa,preCb,2,c1);
			encA(preCa,preCb,7,c2);
			encB(preCa,preCb,c2,c3);
			doFinal();
		} catch (IOException e) {
			System.out.println("IO error enc");
			throw e;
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

    /**
     * Opens both files and runs enc; on an IO error it returns one error line, otherwise the six
     * parameters and a completion line whose label shows whether full mixing was on.
     */
    public String[] call(){
      try{
          in = new BufferedInputStream(new FileInputStream(inFile));
          out = new BufferedOutputStream(new FileOutputStream(outFile));
          enc();
      }catch(IOException e){
          System.out.println("IO error at start");
          close(in);
          return new String[]{(isAllMix ? "RCWenc" : "RCW'enc") + "異常終了：IO error"};
      }
      String orderAInfo="orderA : ";
      orderAInfo+=Integer.toString(orderA);
        String MAXaInfo="MAXa : ";
        MAXaInfo+=Integer.toString(MAXa);
        String INCaInfo="INCa : ";
        INCaInfo+=Integer.toString(INCa);
        String orderBInfo="orderB : ";
        orderBInfo+=Integer.toString(orderB);
        String MAXbInfo="MAXb : ";
        MAXbInfo+=Integer.toString(MAXb);
        String INCbInfo="INCb : ";
        INCbInfo+=Integer.toString(INCb);
        String endMes;
        if(isAllMix){
            endMes="RCWenc正常終了";
        }else{
            endMes="RCW'enc正常終了";
        }
        String[] mes={
                orderAInfo,
                MAXaInfo,
                INCaInfo,
                orderBInfo,
                MAXbInfo,
                INCbInfo,
                endMes
        };
        return mes;
    }
}
