/*
 * Static slot for one RewardedAdCallbacks shared across the app, null until assigned.
 */
package ads.rewarded;

import com.appnext.adunits.rewardedads.RewardedAdCallbacks;

public abstract class RewardedCallbacksHolder {
 public static RewardedAdCallbacks rewardedCallbacks;
}
