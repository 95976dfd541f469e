/*
 * Mixes a string's hash with two ints as (m + hash) * n; int overflow wraps.
 */
package ads.rewarded;

public abstract class HashCombiner {
    /**
     * For "a", whose hash is 97, with m = 1 and n = 31: (1 + 97) * 31 = 3038.
     */
    public static int hashCombine(String x, int m, int n) {
        return (m + x.hashCode()) * n;
    }
}
