/*
 * Maps the two user kinds to integer codes 1 and 2. getAFUserType decodes a code, falling back to
 * USER for anything else, such as 0 or 3.
 */
package com.veldetix.sdk.etc;

public enum AFUserType {
	USER(1),
	GUEST(2);

	private final int type;
	
	private AFUserType(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}
	
    public static AFUserType getAFUserType(int type) {
    	AFUserType result;
    	switch(type) {
    	case 1:
    		result = USER;
    		break;
    	case 2:
    		result = GUEST;
    		break;
    	default:
    		result = USER;
    		break;
    	}
    	
    	return result;
    }
}
