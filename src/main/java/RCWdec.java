import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/*
 * decode byte array to byte array mixing two counter coder models
 * 
 * All the coders do not have encoding stage and decoding stage.
 * call() method do every process what they have to do.
 * We can not redo these processes that are done already
 * when the state is stering, and after running the method.
 * 
 */
class RCWdec extends Coder implements RCB{
	private BufferedInputStream in;
	private BufferedOutputStream out;
	private int code; // 復号化のための符号列
	private int INCa; // increment of frequency
	private int MAXa; // MAX f(0)+f(1) value
	private int INCb;
	private int MAXb;
	private long LIMIT; // maximum number of decoded symbols
	private int orderA;
	private int preMAXa; // maximum number of context set
	private int orderB;
	private int preMAXb; // maximum number of context set 
	private int low; // lower bound of range coder
	private int range; // current range of range coder
	
	private int[][][] c1freqA;
	private int[][][] c2freqA;
	private int[][][] c1freqB;
	private int[][][] c2freqB;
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

	private ArrayList<int[][][][]> listC3freqA; // list of freqC 0-6
	private ArrayList<int[][][][]> listC3freqB;
	private File inFile;
	private File outFile;
	/**
	 * When true every decision uses the summed counts of both models and selectFreq is skipped.
	 */
	private boolean isAllMix;
	
	RCWdec(
			File readFile,File writeFile,boolean isFullMix
			,int ordera,int maxa,int inca
			,int orderb,int maxb,int incb
			,long limit
			){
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
		for(int i=0;i<orderA;i++)
			preMAXa*=3;
		preMAXb=1;
		for(int i=0;i<orderB;i++)
			preMAXb*=3;
		LIMIT=limit;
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
		c1freqB=new int[preMAXb][2][2];
		c2freqB=new int[preMAXb][7][2];
		c31bitFreqB=new int[preMAXb][7][1][2];
		c32bitFreqB=new int[preMAXb][6][2][2];
		c33bitFreqB=new int[preMAXb][5][4][2];
		c34bitFreqB=new int[preMAXb][4][8][2];
		c35bitFreqB=new int[preMAXb][3][16][2];
		c36bitFreqB=new int[preMAXb][2][32][2];
		c37bitFreqB=new int[preMAXb][1][64][2];
		listC3freqB=new ArrayList<int[][][][]>(7);
		listC3freqB.add(0,c31bitFreqB);
		listC3freqB.add(1,c32bitFreqB);
		listC3freqB.add(2,c33bitFreqB);
		listC3freqB.add(3,c34bitFreqB);
		listC3freqB.add(4,c35bitFreqB);
		listC3freqB.add(5,c36bitFreqB);
		listC3freqB.add(6,c37bitFreqB);
		fillFreq(c1freqB);
		fillFreq(c2freqB);
		for(int i=0;i<7;++i)
			fillFreq(listC3freqB.get(i));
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
	
	/**
	 * 現在の確率の総数が与えられた上限値を超えるならば
	 * それぞれの値を半分に
	 *
	 * While the sum of the given frequencies exceeds
	 * the specified MAX value, both frequencies are halved
	 * in place (keeping them odd, so never zero).
	 * 
	 * @param  max  上限値
	 * @param  freq  確率参照の配列
	 * @return	総数が上限値以下になるまで半分にした同じ配列
	 */
	private int[] getTotalFreq(int max,int[] freq){
		int total=freq[0]+freq[1];
		if(32768<max)
			max=32768;
		while(max<total){
			freq[0]=(freq[0]/2)|1;
			freq[1]=(freq[1]/2)|1;
			total=freq[0]+freq[1];
		}
		return(freq);
	}

	/*
	 * 0: use model A, 1: mix both models, 2: use model B
	 */
	private int selectFreq(int[] fa,int[] fb){
		int type=0;
		// Models that favour different outcomes are summed. When both favour the same one, the
		// more confident model wins, compared by cross-multiplying instead of dividing: fa={3,1},
		// fb={5,1} gives 3*6=18 < 5*4=20, so B is used. Ties keep A.
		if((fa[0]<fa[1]&&fb[1]<fb[0])||(fa[1]<fa[0]&&fb[0]<fb[1]))
			type=1;
		else if(fa[1]<=fa[0]&&fb[1]<=fb[0]){
			if(fa[0]*(fb[0]+fb[1])<fb[0]*(fa[0]+fa[1]))
				type=2;
		}else{// fa[0] <= fa[1] && fb[0] <= fb[1]
			if(fa[1]*(fb[0]+fb[1])<fb[1]*(fa[0]+fa[1]))
				type=2;
		}
		return(type);
	}
	/**
	 *
	 * decode the C1 or C2 using top order frequency table.
	 * 
	 * @param preCa : the frequency table number of model A
	 * @param preCb : the frequency table number of model B
	 * @param contextLen : context length
	 */
	private int decA(int preCa,int preCb,int contextLen)throws IOException{
		int[][] freqA;
		int[][] freqB;
		if(contextLen==2){
			freqA=c1freqA[preCa];
			freqB=c1freqB[preCb];
		}else{
			freqA=c2freqA[preCa];
			freqB=c2freqB[preCb];
		}
		// The result is the index of the first hit, or contextLen if every decision misses.
		int i=0;
		for(;i<contextLen;i++){
			int[] freq;
			// select frequency to mix
			int type;
			if(isAllMix)
				type=1;
			else
				type=selectFreq(freqA[i],freqB[i]);
			
			switch(type){
			case 0:
				freq=getTotalFreq(MAXa,freqA[i]);
				break;
			case 2:
				freq=getTotalFreq(MAXb,freqB[i]);
				break;
			default:
				// Mixed counts go into a fresh array, so halving them leaves both model tables
				// untouched.
				int[] fr=new int[2];
				fr[0]=freqA[i][0]+freqB[i][0];
				fr[1]=freqA[i][1]+freqB[i][1];
				freq=getTotalFreq(MAXa+MAXb,fr);
			}
			// getFreq divides range by the total, and decode relies on that divided range, so
			// exactly one getFreq must precede each decode.
			int f=getFreq(freq);
			
			if(f<freq[0]){
				decode(0,freq[0]);
				// Both models learn every decision with their own increment, whichever one was
				// used to decode it.
				freqA[i][0]+=INCa;
				freqB[i][0]+=INCb;
			}else{
				decode(freq[0],freq[1]);
				freqA[i][1]+=INCa;
				freqB[i][1]+=INCb;
				break;
			}
		}
		return(i);
	}
	
	/**
	 *
	 * decode the C3 bits using top order frequency table.
	 * 
	 * @param preCa : the frequency table number of model A
	 * @param preCb : the frequency table number of model B
	 * @param c2 : decode length from C2
	 */
	private int decB(int preCa,int preCb,int c2)throws IOException{
		int upperBits=0;
		// Bits arrive most significant first, and each prefix in upperBits picks its own counter;
		// c2=3 with bits 1,0,1 builds 1, 2, 5 and returns 5.
		for(int i=0;i<c2;i++){
			// select frequency to mix
			int type;
			if(isAllMix)
				type=1;
			else
				type=selectFreq(listC3freqA.get(i)[preCa][c2-i-1][upperBits]
						,listC3freqB.get(i)[preCb][c2-i-1][upperBits]);
			// register the selected frequency to freq
			int[] freq;
			switch(type){
			case 0:
				freq=getTotalFreq(MAXa
						,listC3freqA.get(i)[preCa][c2-i-1][upperBits]);
				break;
			case 2:
				freq=getTotalFreq(MAXb
						,listC3freqB.get(i)[preCb][c2-i-1][upperBits]);
				break;
			default:
				int[] fr=new int[2];
				fr[0]=listC3freqA.get(i)[preCa][c2-i-1][upperBits][0]
						+listC3freqB.get(i)[preCb][c2-i-1][upperBits][0];
				fr[1]=listC3freqA.get(i)[preCa][c2-i-1][upperBits][1]
						+listC3freqB.get(i)[preCb][c2-i-1][upperBits][1];
				freq=getTotalFreq(MAXa+MAXb,fr);
			}
			// deocding
			int f=getFreq(freq);
			
			if(f<freq[0]){
				decode(0,freq[0]);
				listC3freqA.get(i)[preCa][c2-i-1][upperBits][0]+=INCa;
				listC3freqB.get(i)[preCb][c2-i-1][upperBits][0]+=INCb;
				upperBits<<=1;
			}else{
				decode(freq[0],freq[1]);
				listC3freqA.get(i)[preCa][c2-i-1][upperBits][1]+=INCa;
				listC3freqB.get(i)[preCb][c2-i-1][upperBits][1]+=INCb;
				upperBits<<=1;
				upperBits++;
			}
		}
		return(upperBits);
	}

	/*
	 * range coder
	 */
	// updating value of v
	private int getFreq(int[] freq){
		int total=freq[0]+freq[1];
		range/=total;
		// This is where code lies in the current interval in count units; it must be below total.
		int tmp=(code-low)/range; // DIVIDE
		assert tmp<total:"tmp = "+tmp+" total = "+total;
		return(tmp);
	}

	/* 
	 * range coder
	 * assume that range is an unsigned, it means it's always postive. 
	 */
	private void decode(int lowFreq,int freq)throws IOException{
		low+=lowFreq*range;
		range*=freq;
		// アンダーフローを避けるために操作
		while((low&0x7fffff)+range<TOP){
			range<<=8;
			low<<=8;
			code<<=8;
			int c;
			if((c=in.read())!=-1)
				code|=c;
		}
		// range<BOTTOMになっても復号化がされるように動作させる
		while(range<BOTTOM){
			range=(-low&0x7fff)<<8;
			low<<=8;
			code<<=8;
			int c;
			if((c=in.read())!=-1)
				code|=c;
		}
	}

	/*
	 * Decoding process
	 */
	public void dec() throws IOException{
		// contexts
			int[] pa;
			if(0<orderA)
				pa=new int[orderA];
			else
				pa=new int[1];
			int[] pb;
			if(0<orderB)
				pb=new int[orderB];
			else
				pb=new int[1];
			Arrays.fill(pa,0);
			Arrays.fill(pb,0);
			int preCa=0;
			int preCb=0;
		// codes
			int c=0;
			int c1=0;
			int c2=0;
			int c3=0;
			
			initFrequency();
			long z=0;
			try{
				// Decoding ends at the 256 end marker, after LIMIT symbols, or when stopped; the
				// output is still flushed and closed in each case.
				while(!isStopped&&z<LIMIT){
					z++;
					// 復号化
					c1=decA(preCa,preCb,2);
					// decA reports a byte above 1 as 0, so 0 and 2 are swapped back; afterwards 0
					// and 1 are the bytes themselves and 2 means a byte above 1.
					if(c1==0)
						c1=2;
					else if(c1==2)
						c1=0;
					if(c1==2){
						c2=decA(preCa,preCb,7);
						if(0<c2){
							c3=decB(preCa,preCb,c2);
							// The offset is added back to the start of its class; class 0 has no
							// offset bits and holds only byte 2.
							c=c3+MASK[c2]+2;
						}else
							c=2;
					}else
						c=c1;
					// terminal symbol
					if(c==256)
						break;
					out.write(c);
					// updating contexts
					preCb=0;
					// Both histories hold the same c1 sequence, each read as a base-3 number of
					// its own order with the newest value lowest, so preCa stays below 3^orderA
					// and preCb below 3^orderB.
					preCa=0;
					// codeA
					for(int i=orderA-1;0<=i;i--){
						// no order 0!
						if(0<i){
							preCa=preCa*3+pa[i-1];
							pa[i]=pa[i-1];
						}else{
							preCa=preCa*3+c1;
							pa[i]=c1;
						}
					}
					// codeB
					for(int i=orderB-1;0<=i;i--){
						if(0<i){
							preCb=preCb*3+pb[i-1];
							pb[i]=pb[i-1];
						}else{
							preCb=preCb*3+c1;
							pb[i]=c1;
						}
					}
				}
			}catch(IOException e){
				System.out.println("IO error at dec");
				throw e;
			}finally{
				try{
					out.flush();
					out.close();
					out=null;
					in.close();
					in=null;
				}catch(IOException e){
					System.out.println("IO error at close");
				}
			}
	}
	
	public String[] call(){
		try{
			in=new BufferedInputStream(new FileInputStream(inFile));
			out=new BufferedOutputStream(new FileOutputStream(outFile));
			// 初期読み込み
			code=0;
			int c;
			// code starts with the first four input bytes, the same width as low.
			for(int i=0;i<4;i++)
				if((c=in.read())!=-1){
					code<<=8;
					code|=c;
				}
			dec();
		}catch(IOException e){
			System.out.println("IO error at start");
			close(in);
			close(out);
			return new String[]{"RCdec異常終了：IO error"};
		}
	
		String str0="orderA : ";
		str0+=Integer.toString(orderA);
		String str1="MAXa : ";
		str1+=Integer.toString(MAXa);
		String str2="INCa : ";
		str2+=Integer.toString(INCa);
		String str3="orderB : ";
		str3+=Integer.toString(orderB);
		String str4="MAXb : ";
		str4+=Integer.toString(MAXb);
		String str5="INCb : ";
		str5+=Integer.toString(INCb);
		String str6="RCdec正常終了";
		String[] mes={str0,str1,str2,str3,str4,str5,str6};
		return(mes);
	}
}
