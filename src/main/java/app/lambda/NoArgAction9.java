/*
 * Shared AdUnitType singleton built with argument 0; use INSTANCE instead of creating new ones.
 */
package app.lambda;

public final class NoArgAction9 extends AdUnitType {
 public static final NoArgAction9 INSTANCE = new NoArgAction9();

 public NoArgAction9() {
  super(0);
 }
}
