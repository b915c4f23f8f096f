package app.behavior.apps;

/**
 * Fixed integer constants kept in this class.
 */
public final class ResourceIds {
    public static final int resIdFirst = 2131492894;
    public static final int resIdSecond = 2131493041;
    public static final int resIdThird = 2131493042;
}
