package tw.drasavia;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
