package android.os.enote;

/**
 * Stand-in for the Viwoods firmware's settings singleton, which ViwoodsUtil reaches by reflection.
 * It keeps the EPD mode last set.
 */
public final class ENoteSetting {
	private static final ENoteSetting INSTANCE = new ENoteSetting();

	public int currRealEpdMode;

	public static ENoteSetting getInstance() {
		return INSTANCE;
	}

	public void setCurrRealEpdMode(int mode) {
		currRealEpdMode = mode;
	}
}
