package app.lambda;

public final class NoArgAction5 extends AdUnitType {
 /**
  * Shared instance; the class holds no state, so one object serves every caller.
  */
 public static final NoArgAction5 INSTANCE = new NoArgAction5();

 public NoArgAction5() {
  // All sibling types pass 0 here, so the argument does not tell them apart.
  super(0);
 }
}
