package jp.drasavia.core;

/** The older GlobalInfoPath's server states, the values of the plus GlobalInfoPath.serverState. */
public class GlobalInfo {
	public static final int SERVER_ALPHA = 1;
	public static final int SERVER_BETA = 2;
	public static final int SERVER_REAL_SERVER = 3;
}
