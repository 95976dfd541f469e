/*
 * Constant debug switch fixed at false; QuietWebChromeClient reads it to decide on console
 * messages.
 */
package app.debug;

public abstract class DebugFlag {
 public static final Boolean debugEnabled = Boolean.FALSE;
}
