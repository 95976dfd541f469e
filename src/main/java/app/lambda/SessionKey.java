/*
 * One mutable static string shared across the process; it starts out empty.
 */
package app.lambda;

public abstract class SessionKey {
    /**
     * The current load session of the suggested apps wider view; a new value for each load.
     */
    public static String value = "";
}
