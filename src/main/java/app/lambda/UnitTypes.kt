package app.lambda

/** The rewarded unit's type. */
val RewardedUnitType: AdUnitType = RewardedType.INSTANCE

/** The full-screen video unit's type. */
val FullScreenVideoUnitType: AdUnitType = FullScreenVideoType.INSTANCE
