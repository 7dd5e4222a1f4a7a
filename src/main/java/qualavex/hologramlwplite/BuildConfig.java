package qualavex.hologramlwplite;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
