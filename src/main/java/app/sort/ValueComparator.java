/*
 * Orders Map entries by their Integer values, largest value first.
 */
package app.sort;

import java.util.Comparator;
import java.util.Map;

import kotlin.comparisons.ComparisonsKt;

public final class ValueComparator implements Comparator {
 @Override
 public final int compare(Object a, Object b) {
  // The arguments are swapped, so values 5 and 3 sort as 5 then 3, and a null value sorts last; a
  // value that is not an Integer throws ClassCastException.
  return ComparisonsKt.compareValues((Integer)((Map.Entry)b).getValue(), (Integer)((Map.Entry)a).getValue());
 }
}
