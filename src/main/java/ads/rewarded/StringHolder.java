/*
 * Static mutable string shared by every reader and writer, starting out empty.
 */
package ads.rewarded;

public abstract class StringHolder {
    public static String value = "";
}
