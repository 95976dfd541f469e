package app.model;

/**
 * Parent of the SDK's ad listeners.
 */
public interface AdsListener {
}
