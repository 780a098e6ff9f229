package android.os;

/**
 * Stand-in for the device platform's system properties; a device with no sales code set.
 */
public class SemSystemProperties {
    public static String getSalesCode() {
        return "";
    }
}
