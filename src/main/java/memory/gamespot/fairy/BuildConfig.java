package memory.gamespot.fairy;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
