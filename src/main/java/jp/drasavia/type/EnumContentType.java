package jp.drasavia.type;

/**
 * Kind of title a local push is kept for: official comics or store titles. Each kind has its own
 * list in localpush.dat and its own digit in the push request code (titleNo * 10 + index).
 */
public enum EnumContentType {
	MANGA(1, "localpushc"),
	STORE(2, "localpushs");

	private final int pushRequestIndex;
	private final String preferenceValue;

	EnumContentType(int pushRequestIndex, String preferenceValue) {
		this.pushRequestIndex = pushRequestIndex;
		this.preferenceValue = preferenceValue;
	}

	public int getPushRequestIndex() {
		return pushRequestIndex;
	}

	public String getPreferenceValue() {
		return preferenceValue;
	}
}
