/*
 * The large banner unit; AdUnitType maps it to large_banner, tracking id 303 and id 1003.
 */
package app.lambda;

public final class LargeBannerType extends AdUnitType {
 /**
  * Shared instance; the class holds no state, so one object serves every caller.
  */
 public static final LargeBannerType INSTANCE = new LargeBannerType();

 public LargeBannerType() {
  // All sibling types pass 0 here, so the argument does not tell them apart.
  super(0);
 }
}
