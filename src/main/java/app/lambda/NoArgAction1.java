package app.lambda;

public final class NoArgAction1 extends AdUnitType {
 /**
  * Shared instance; the class holds no state, so one object serves every caller.
  */
 public static final NoArgAction1 INSTANCE = new NoArgAction1();

 public NoArgAction1() {
  // All sibling types pass 0 here, so the argument does not tell them apart.
  super(0);
 }
}
