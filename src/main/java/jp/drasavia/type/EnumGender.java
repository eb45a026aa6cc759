package jp.drasavia.type;

/** The user's gender, as the ad requests target it. */
public enum EnumGender {
	MALE, FEMALE
}
