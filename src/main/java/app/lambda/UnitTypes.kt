package app.lambda

/** The rewarded unit's type. */
val RewardedUnitType: AdUnitType = NoArgAction1.INSTANCE

/** The full-screen video unit's type. */
val FullScreenVideoUnitType: AdUnitType = NoArgAction6.INSTANCE
