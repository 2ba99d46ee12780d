package cn.teldevio.chesudi;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
