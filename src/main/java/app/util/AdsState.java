package app.util;

/**
 * The state of the remove-ads subscription.
 */
public class AdsState {
    public static boolean adsEnabled = true;
    public static boolean subscribed;
    public static boolean adsRemoved;
}
