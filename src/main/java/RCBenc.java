import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/*
 * バイト列をカウンターコーダーで符号化するcoderクラス。
 * 
 * All the coders do not have encoding stage and decoding stage.
 * call() method do every process what they have to do.
 * We can not redo these processes that are done already
 * when the state is stering, and after running the method.
 * 
 */
class RCBenc extends Coder implements RCB{
	private BufferedInputStream in;
	private BufferedOutputStream out;
	private int INCa; // increment of frequency
	private int MAXa; // MAX f(0)+f(1) value
	private int INCb;
	private int MAXb;
	private int orderA;
	private int preMAXa; // maximum number of context set //TODO long
	private int low; // lower bound of range coder
	private int range; // current range of range coder
	private int[][][] c1freqA;
	private int[][][] c2freqA;
	private int[][][][] c31bitFreqA;
	private int[][][][] c32bitFreqA;
	private int[][][][] c33bitFreqA;
	private int[][][][] c34bitFreqA;
	private int[][][][] c35bitFreqA;
	private int[][][][] c36bitFreqA;
	private int[][][][] c37bitFreqA;
	private ArrayList<int[][][][]> listC3freqA; // list of freqC 0-6
	private File inFile;
	private File outFile;

	RCBenc(File readFile,File writeFile,int order,int maxa,int inca) {
		inFile=readFile;
		outFile=writeFile;
		orderA=order;
		MAXa=maxa;
		INCa=inca;
		preMAXa=1;
		// Each context digit is a c1 value in 0..2, so there are 3^order tables: order 2 gives 9,
		// order 0 gives 1 and preC stays 0.
		for(int i=0;i<orderA;i++)
			preMAXa*=3;
	}
	
	/*
	 * 確率表の初期化
	 */
	private void initFrequency(){
		// range coder initialize
		low=0;
		range=RANGE;
		
		//TODO size should be a inputted variable as DAC Lzw
		// freqency table initialize
		c1freqA=new int[preMAXa][2][2];
		c2freqA=new int[preMAXa][7][2];
		c31bitFreqA=new int[preMAXa][7][1][2];
		c32bitFreqA=new int[preMAXa][6][2][2];
		c33bitFreqA=new int[preMAXa][5][4][2];
		c34bitFreqA=new int[preMAXa][4][8][2];
		c35bitFreqA=new int[preMAXa][3][16][2];
		c36bitFreqA=new int[preMAXa][2][32][2];
		c37bitFreqA=new int[preMAXa][1][64][2];
		listC3freqA=new ArrayList<int[][][][]>(7);
		listC3freqA.add(0,c31bitFreqA);
		listC3freqA.add(1,c32bitFreqA);
		listC3freqA.add(2,c33bitFreqA);
		listC3freqA.add(3,c34bitFreqA);
		listC3freqA.add(4,c35bitFreqA);
		listC3freqA.add(5,c36bitFreqA);
		listC3freqA.add(6,c37bitFreqA);
		fillFreq(c1freqA);
		fillFreq(c2freqA);
		for(int i=0;i<7;++i)
			fillFreq(listC3freqA.get(i));
	}
	private void fillFreq(int[][][] freq){
		for(int i=0;i<freq.length;++i)
			for(int j=0;j<freq[i].length;++j)
				Arrays.fill(freq[i][j], 1);
	}
	private void fillFreq(int[][][][] freq){
		for(int i=0;i<freq.length;++i)
			for(int j=0;j<freq[i].length;++j)
				for(int k=0;k<freq[i][j].length;++k)
					Arrays.fill(freq[i][j][k], 1);
	}
	
	/*
	 * 現在の確率の総数が与えられた上限値を超えるならば
	 * それぞれの値を半分に
	 *
	 * While the sum of the given frequencies exceeds
	 * the specified MAX value, both frequencies are halved
	 * in place (keeping them odd, so never zero).
	 * 
	 * @param  max  上限値
	 * @param  freq  確率参照の配列
	 * @return 総数が上限値以下になるまで半分にした同じ配列
	 */
	private int[] getTotalFreq(int max,int[] freq){
		int total=freq[0]+freq[1];
		while(max<total){
			// Halving with |1 keeps every count odd and at least 1, so no outcome ever gets zero
			// width: 5 becomes 3, and 1 stays 1. The total never drops below 2, so max must be at
			// least 2 or this loop never ends.
			freq[0]=(freq[0]/2)|1;
			freq[1]=(freq[1]/2)|1;
			total=freq[0]+freq[1];
		}
		return(freq);
	}
	
	/*
	 * Encoding process
	 */
	/**
	 *
	 * Encode the C1 or C2 using top order frequency table.
	 * 
	 * @param preC : the frequency table numbers
	 * @param contextLen : context length
	 * @param cx : the character we encode
	 */
	private void encA(int preC,int contextLen,int cx)throws IOException{
		int[][] freqA;
		// For c1 the values 0 and 2 are swapped, so a byte above 1 is signalled by the first
		// decision; decoding has to swap them back.
		if(contextLen==2){
			freqA=c1freqA[preC];
			// reverse 0 and 2
			if(cx==0)cx=2;
			else if(cx==2)cx=0;
		}else
			freqA=c2freqA[preC];
		// Unary code: one binary decision per index, stopping at the first hit. A cx equal to
		// contextLen is sent as contextLen misses, which is how c2=7 is written.
		for(int i=0;i<contextLen;++i){
			int[] freq=getTotalFreq(MAXa,freqA[i]);
			// 相対添字を用いて呼び出す
			if(cx==i){ // if the position of encoding is matched
				encode(freq[0],freq[1],freq[0]+freq[1]);
				freq[1]+=INCa;
				break;
			}else{
				encode(0,freq[0],freq[0]+freq[1]);
				freq[0]+=INCa;
			}
		}
	}
	/**
	 *
	 * Encode the C3 bits using top order frequency table.
	 * 
	 * @param preC : the frequency table numbers
	 * @param c2 : encode length from C2
	 * @param c3 : the number we encode
	 */
	private void encB(int preC,int c2,int c3)throws IOException{
		int upperBits=0;
		for(int i=0;i<c2;++i){
			int[] freq=getTotalFreq(MAXa,listC3freqA.get(i)[preC][c2-i-1][upperBits]);

			// Offset bits go out most significant first. upperBits is the prefix already sent and,
			// with the count of bits left, selects the counter, so each prefix keeps its own
			// statistics.
			if(((c3>>>(c2-i-1))&0x1)==1){
				encode(freq[0],freq[1],freq[0]+freq[1]);
				freq[1]+=INCa;
				upperBits<<=1;
				upperBits++;
			}else{
				encode(0,freq[0],freq[0]+freq[1]);
				freq[0]+=INCa;
				upperBits<<=1;
			}
		}
	}

	/* 
	 * range coder
	 * assume that range is an unsigned, it means it's always postive. 
	 */
	private void encode(int lowFreq,int freq,int totalFreq)throws IOException{
		range/=totalFreq;
		low+=lowFreq*range;
		range*=freq;
		// キャリー伝播とアンダーフローを避けるために計算を行う
		while((low&0x7fffff)+range<TOP){
			assert 0<range:range;
			out.write(low>>24);
			range<<=8;
			low<<=8;
		}
		// range<BOTTOMになっても復号化がされるように動作させる
		while(range<BOTTOM){
			out.write(low>>24);
			// Range is cut to the distance from low to the next multiple of 0x8000. After the
			// shift the interval can no longer straddle a carry into bytes already written.
			range=(-low&0x7fff)<<8;
			low<<=8;
			assert 0<range:"range = "+range+" BOTTOM = "+BOTTOM;
		}
	}
	private void doFinal()throws IOException{
		// All four bytes of low are written so the final interval is fixed by the output.
		for(int i=0;i<4;++i){
			out.write(low>>24);
			low<<=8;
		}
		out.flush();
	}
	public void enc() throws IOException{
		try{
			// contexts
			int[] p;
			if(0<orderA)
				p=new int[orderA];
			else
				p=new int[1];
			Arrays.fill(p,0);
			int preC=0;
			// codes
			int c=0;
			int c1=0;
			int c2=0;
			int c3=0;
			
			initFrequency();
			
			while((c=in.read())!=-1&&!isStopped){
				// C1,C2,C3の分割
				if(1<c){
					c1=2;
					// find the length class of c
					for(int i=0;i<8;i++) {
						if(c<MASK[i+1]+2) {
							c2=i;
							c3=c-(MASK[i]+2);
							break;
						}
					}
				}else
					c1=c;
				// 符号化
				encA(preC,2,c1);
				if(c1==2){
					encA(preC,7,c2);
					if(0<c2)
						encB(preC,c2,c3);
				}
				
				// updating contexts
				preC=0;
				// preC becomes the last orderA c1 values read as a base-3 number, newest as the
				// lowest digit; with order 2, previous 1 then current 2 gives 1*3+2=5.
				for(int i=orderA-1;0<=i;i--){
					if(0<i){
						preC=preC*3+p[i-1];
						p[i]=p[i-1];
					}else{
						preC=preC*3+c1;
						p[i]=c1;
					}
				}
			}
			// terminal symbol
			c1=2;
			// The end marker is class 7 with all seven offset bits set, sent in the context of the
			// last byte; it is written even when isStopped ends the loop early.
			c2=7;
			c3=127;
			encA(preC,2,c1);
			encA(preC,7,c2);
			encB(preC,c2,c3);
			doFinal();
		}catch(IOException e){
			System.out.println("IO error enc");
			throw e;
		}finally{
			try{
				in.close();
				out.close();
				in=null;
				out=null;
			}catch(IOException e){
				System.out.println("IO error at close");
			}
		}
	}
	
	public String[] call(){
		try{
			in=new BufferedInputStream(new FileInputStream(inFile));
			out=new BufferedOutputStream(new FileOutputStream(outFile));
			enc();
		}catch(IOException e){
			System.out.println("IO error at start");
			close(in);
			return new String[]{"RCenc異常終了：IO error"};
		}
		
		String str0="order : ";
		str0+=Integer.toString(orderA);
		String str1="MAX : ";
		str1+=Integer.toString(MAXa);
		String str2="INC : ";
		str2+=Integer.toString(INCa);
		String str3="RCenc正常終了";
		String[] mes={str0,str1,str2,str3};
		return(mes);
	}
}
