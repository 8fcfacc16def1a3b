/*
 * Holds a session's reference values and packs them into a 10-byte frame in sendData. The buffer
 * is a single field, so every call overwrites and returns the same array. RealtimeGraph reads
 * systolic, diastolic, pressurized, auscultatoryGap and scale, the last being dp per sample,
 * default 3.
 */
package product.com.bt.bt_ceab2;

class RefData {
	public int mode;
	public int timeLimit;
	public int pressurized;
	public int systolic;
	public int diastolic;
	public int pulse;
	public int auscultatoryGap;
	public int intensity;
	public int volume;
	
	public int zero = App.DEFAULT_ZERO;
	public int scale = 3;
	
	private final byte[] data = new byte[10];
	
	/**
	 * Each int is narrowed with (byte), keeping the low 8 bits, so 200 is stored as -56. The pulse
	 * byte is sent only when capture is true; otherwise it is zero.
	 */
	public byte[] sendData(boolean trainingMode, boolean capture) {
		if(trainingMode) {
			data[0] = 10;
		}else {
			data[0] = 20;
		}
		
		data[1] = (byte)mode;
		data[2] = (byte)systolic;
		data[3] = (byte)diastolic;
		
		if(capture) {
			data[4] = (byte)pulse;
		}else {
			data[4] = 0;
		}
		
		data[5] = (byte)auscultatoryGap;
		data[6] = (byte)intensity;
		data[7] = (byte)volume;
		data[8] = (byte)zero;
		data[9] = 33;
		
    	return data;
    }
	
	public void initialize(int mode, int timeLimit, int pressurized, int systolic, int diastolic, int pulse, int auscultatoryGap, int intensity, int volume) {
		this.mode = mode;
		this.timeLimit = timeLimit;
		this.pressurized = pressurized;
		this.systolic = systolic;
		this.diastolic = diastolic;
		this.pulse = pulse;
		this.auscultatoryGap = auscultatoryGap;
		this.intensity = intensity;
		this.volume = volume;
	}
}
