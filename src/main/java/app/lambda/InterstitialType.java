/*
 * The interstitial unit; AdUnitType maps this class to the name interstitial, tracking id 302 and
 * id 1002.
 */
package app.lambda;

public final class InterstitialType extends AdUnitType {
 /**
  * Shared instance; the class holds no state, so one object serves every caller.
  */
 public static final InterstitialType INSTANCE = new InterstitialType();

 public InterstitialType() {
  // All sibling types pass 0 here, so the argument does not tell them apart.
  super(0);
 }
}
