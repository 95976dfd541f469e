package app.lambda;

public final class NoArgAction8 extends AdUnitType {
 /**
  * Shared instance; the class holds no state, so one object serves every caller.
  */
 public static final NoArgAction8 INSTANCE = new NoArgAction8();

 public NoArgAction8() {
  // All sibling types pass 0 here, so the argument does not tell them apart.
  super(0);
 }
}
