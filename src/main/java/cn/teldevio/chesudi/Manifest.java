/*
 * Holds the name of the app's custom push message permission as a constant.
 */
package cn.teldevio.chesudi;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="cn.teldevio.chesudi.permission.JPUSH_MESSAGE";
    }
}
