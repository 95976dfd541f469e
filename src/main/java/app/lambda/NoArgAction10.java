package app.lambda;

public final class NoArgAction10 extends AdUnitType {
 /**
  * Shared instance; the class holds no state, so one object serves every caller.
  */
 public static final NoArgAction10 INSTANCE = new NoArgAction10();

 public NoArgAction10() {
  // All sibling types pass 0 here, so the argument does not tell them apart.
  super(0);
 }
}
