package app.lambda;

public final class NoArgAction2 extends AdUnitType {
 /**
  * Shared instance; the class holds no state, so one object serves every caller.
  */
 public static final NoArgAction2 INSTANCE = new NoArgAction2();

 public NoArgAction2() {
  // All sibling types pass 0 here, so the argument does not tell them apart.
  super(0);
 }
}
