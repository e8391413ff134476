/*
 * Decodes a range-coded file back into bytes, each built from adaptive binary decisions. decA
 * reads a choice among 0, 1 or escape; on escape it reads a bit length 0..7, and decB reads that
 * many bits through a tree of counts. Counts are selected by preC, the recent first-stage results
 * packed in base 3. getFreq and decode run in pairs: getFreq scales range, and decode consumes it
 * and refills code from input.
 */
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

class RCBdec extends Coder implements RCB{

	private File inFile;
	private File outFile;
	private BufferedInputStream in;
	private BufferedOutputStream out;

	private int orderA;

	private int[][][] c1freqA;
	private int[][][] c2freqA;

	private int[][][][] c31bitFreqA;
	private int[][][][] c32bitFreqA;
	private int[][][][] c33bitFreqA;
	private int[][][][] c34bitFreqA;
	private int[][][][] c35bitFreqA;
	private int[][][][] c36bitFreqA;
	private int[][][][] c37bitFreqA;
	private ArrayList<int[][][][]> listC3freqA;


	private int MAXa;
	private int INCa;

	/**
	 * Caps the number of symbols decoded even if the end marker 256 never appears.
	 */
	private long LIMIT;

	private int preMAXa;

	/**
	 * code holds input bits aligned with low; range is the interval width, temporarily per count
	 * unit between getFreq and decode.
	 */
	private int low;
	private int range;
	private int code;

	RCBdec(File i, File o, int order, int MAX, int INC, long limit){
		inFile = i;
		outFile = o;
		orderA = order;
		MAXa = MAX;
		INCa = INC;

		// 3 to the power orderA, the number of contexts; order 3 gives 27.
		preMAXa = 1;
		for(int j = 0 ; j < orderA ; j++){
			preMAXa = preMAXa * 3;
		}
		LIMIT = limit;
	}

	private void initFrequency(){
		low = 0;
		range = RANGE;

		c1freqA = new int[preMAXa][2][2];
		c2freqA = new int[preMAXa][7][2];
		// Level i of the bit tree has 7-i slots, one per length that reaches it, and 2^i nodes,
		// one per prefix read so far.
		c31bitFreqA = new int[preMAXa][7][1][2];
		c32bitFreqA = new int[preMAXa][6][2][2];
		c33bitFreqA = new int[preMAXa][5][4][2];
		c34bitFreqA = new int[preMAXa][4][8][2];
		c35bitFreqA = new int[preMAXa][3][16][2];
		c36bitFreqA = new int[preMAXa][2][32][2];
		c37bitFreqA = new int[preMAXa][1][64][2];
		
		listC3freqA = new ArrayList<int[][][][]>(7);
		listC3freqA.add(0,c31bitFreqA);
		listC3freqA.add(1,c32bitFreqA);
		listC3freqA.add(2,c33bitFreqA);
		listC3freqA.add(3,c34bitFreqA);
		listC3freqA.add(4,c35bitFreqA);
		listC3freqA.add(5,c36bitFreqA);
		listC3freqA.add(6,c37bitFreqA);

		// Every count starts at 1, so no outcome has zero probability.
		fillFreq(c1freqA);
		fillFreq(c2freqA);
		for( int i = 0 ; i < 7 ; i++)
			fillFreq(listC3freqA.get(i));
	}

	private void fillFreq(int[][][] freq){
		for( int i = 0 ; i < freq.length ; i++)
			for( int j = 0 ; j < freq[i].length ; j++)
				Arrays.fill(freq[i][j],1);
	}
	
	private void fillFreq(int[][][][] freq){
		for( int i = 0 ; i < freq.length ; i++)
			for( int j = 0 ; j < freq[i].length ; j++)
				for( int k = 0 ; k < freq[i][j].length ; k++)
					Arrays.fill(freq[i][j][k],1);
	}

	/**
	 * Halves both counts in place, keeping each odd and at least 1, until the sum fits max; 10,7
	 * with max 12 becomes 5,3.
	 */
	private int[] getTotalFreq(int max, int[] freq){
		int totalFreq = freq[0] + freq[1];
		while(max < totalFreq){
			freq[0] = (freq[0] / 2) | 1;
			freq[1] = (freq[1] / 2) | 1;
			totalFreq = freq[0] + freq[1];
		}
		return freq;
	}

	/**
	 * Reads up to c2 decisions, stopping at the first second outcome, and returns how many first
	 * outcomes preceded it, 0..c2. Each position has its own count pair.
	 */
	private int decA(int preC, int c2) throws IOException{
		int[][] freq;
		int[] freqi;

		if( c2 == 2 ){
			freq = c1freqA[preC];
		}else{
			freq = c2freqA[preC];
		}

		int i;

		for( i=0 ; i<c2 ; i++ ){
			int tmp;
			freqi = getTotalFreq(MAXa, freq[i]);

			tmp = getFreq(freqi);
			if( tmp < freqi[0] ){
				decode(0, freqi[0]);
				freqi[0] += INCa;
			}else{
				decode(freqi[0], freqi[1]);
				freqi[1] += INCa;
				break;
			}
		}

		return i;
	}


	/**
	 * Reads c2 bits, most significant first; the bits so far (ret) pick the node. Example: c2 2
	 * with bits 1,0 returns 2.
	 */
	private int decB(int preC, int c2) throws IOException{
		int[][] freq;
		int[] freqi;
		int ret = 0;

		for( int i = 0 ; i < c2 ; i++){
			int tmp;
			freq = listC3freqA.get(i)[preC][c2 - i - 1];
			freqi = getTotalFreq(MAXa, freq[ret]);
			tmp = getFreq(freqi);

			ret = ret << 1;
			if( tmp < freqi[0] ){
				decode(0, freqi[0]);
				freqi[0] += INCa;
			}else{
				decode(freqi[0], freqi[1]);
				freqi[1] += INCa;
				ret++;
			}
		}
		return ret;
	}
	
	/**
	 * Returns which count unit code falls in; below freq[0] means the first outcome.
	 */
	private int getFreq(int[] freq){
		int totalRange = freq[0] + freq[1];
		range = range / totalRange;
		int tmp = (code-low)/range;
		assert(tmp < totalRange):"tmp = "+tmp+" total = "+totalRange;
		return tmp;
	}
	
	
	/**
	 * Narrows the interval to the chosen slot. The first loop shifts out a byte while low and
	 * low+range share all bits from bit 23 up; the second forces a small range up to the distance
	 * to the next multiple of BOTTOM. At end of input, zero bits are shifted in.
	 */
	private void decode(int lowFreq, int freq) throws IOException{
		low += lowFreq * range;
		range *= freq;
		while ((low & 0x007FFFFF)+range < TOP) {
			range <<= 8;
			low <<= 8;
			code <<= 8;
			int c;
			if((c=in.read())!=-1){
				code |= c;
			}
		}
		while (range < BOTTOM) {
			range = (-low & (BOTTOM-1))<<8;
			low <<= 8;
			code <<= 8;
			int c;
			if((c=in.read())!=-1){
				code |= c;
			}
		}
	}

	public void dec() throws IOException{
		int[] p;
		if( 0 < orderA ){
			p = new int[orderA];
		}else{
			p = new int[1];
		}
		Arrays.fill(p, 0);

		int c3 = 0;
		int c2 = 0;
		int c1 = 0; 
		int c = 0;
		int i;
		long z = 0;
		int preC = 0;
		initFrequency();

		try{
			while( !isStopped && z < LIMIT){
				z++;
				// Raw 0 and 2 swap, so 2 means escape to a longer code.
				c1 = decA(preC,2);
				if(c1 == 0)
					c1 = 2;
				else if(c1 == 2)
					c1 = 0;

				if(c1 == 2){
					c2 = decA(preC,7);
					if(0 < c2){
						c3 = decB(preC, c2);
						// MASK[c2] is 2^c2-1, so lengths get consecutive blocks: c2 1 gives 3..4,
						// c2 7 gives 129..256.
						c = c3 + MASK[c2];
						c = c + 2;
					}else{
						c = 2;
					}
				}else{
					c = c1;
				}

				// 256 marks the end and is never written.
				if(c == 256) break;
				out.write(c);
				preC = 0;
				// Pushes c1 into history p (p[0] newest) and rebuilds preC with p[i] as the digit
				// of weight 3^i; order 2 with newest 1 and older 2 gives 7. Order 0 leaves preC at
				// 0.
				for( i = orderA-1 ; 0 <= i ; i--){
					if( 0 < i ){
						preC = preC * 3 + p[i-1];
						p[i] = p[i-1];
					}else{
						preC = preC * 3 + c1;
						p[i] = c1;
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
				out = null;
				in.close();
				in = null;
			}catch(IOException e){
				System.out.println("IO error at close");
			}
		}
	}

	public String[] call(){
		try{
			in = new BufferedInputStream(new FileInputStream(inFile));
			out = new BufferedOutputStream(new FileOutputStream(outFile));

			// Primes code with the first four bytes, most significant first.
			code = 0;
			for( int i = 0 ; i < 4 ; i++){
				int c;
				if((c = in.read())!=-1){
					code = code << 8;
					code |= c;
				}
			}
			dec();
		}catch(IOException e){
			System.out.println("IO error at start");
			close(in);
			close(out);
			return new String[]{"RCdec異常終了：IO error"};
		}

		String[] messages = new String[4];
		String msg;

		msg = "order : ";
		msg = msg + Integer.toString(orderA);
		messages[0] = msg;

		msg = "MAX : ";
		msg = msg + Integer.toString(MAXa);
		messages[1] = msg;

		msg = "INC : ";
		msg = msg + Integer.toString(INCa);
		messages[2] = msg;

		msg = "RCdec正常終了";
		messages[3] = msg;
		return messages;
	}
}
