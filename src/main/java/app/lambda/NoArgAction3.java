package app.lambda;

public final class NoArgAction3 extends AdUnitType {
 /**
  * Shared instance; the class holds no state, so one object serves every caller.
  */
 public static final NoArgAction3 INSTANCE = new NoArgAction3();

 public NoArgAction3() {
  // All sibling types pass 0 here, so the argument does not tell them apart.
  super(0);
 }
}
