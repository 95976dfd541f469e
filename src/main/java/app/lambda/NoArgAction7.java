package app.lambda;

public final class NoArgAction7 extends AdUnitType {
 /**
  * Shared instance; the class holds no state, so one object serves every caller.
  */
 public static final NoArgAction7 INSTANCE = new NoArgAction7();

 public NoArgAction7() {
  // All sibling types pass 0 here, so the argument does not tell them apart.
  super(0);
 }
}
