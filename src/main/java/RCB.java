/**
 * Range decoder thresholds, starting range, and masks of n low bits.
 */
interface RCB {
	static final int TOP = 8388608;
	static final int BOTTOM = 32768;
	static final int RANGE = Integer.MAX_VALUE;

	public static final int[] MASK = {
			0x00, 0x01, 0x03, 0x07, 0x0f, 0x1f, 0x3f, 0x7f, 0xff,
	};
}
