package app.lambda;

public final class NoArgAction6 extends AdUnitType {
 /**
  * Shared instance; the class holds no state, so one object serves every caller.
  */
 public static final NoArgAction6 INSTANCE = new NoArgAction6();

 public NoArgAction6() {
  // All sibling types pass 0 here, so the argument does not tell them apart.
  super(0);
 }
}
