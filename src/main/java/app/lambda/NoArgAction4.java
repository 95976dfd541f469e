package app.lambda;

public final class NoArgAction4 extends AdUnitType {
 /**
  * Shared instance; the class holds no state, so one object serves every caller.
  */
 public static final NoArgAction4 INSTANCE = new NoArgAction4();

 public NoArgAction4() {
  // All sibling types pass 0 here, so the argument does not tell them apart.
  super(0);
 }
}
