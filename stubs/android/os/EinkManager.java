package android.os;

/**
 * Stand-in for the e-ink manager of Moaan's firmware, the "eink" system service that MoaanUtil
 * reaches by reflection. It keeps the current refresh mode, a numeric string.
 */
public class EinkManager {
	private String mode = "1";

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}
}
