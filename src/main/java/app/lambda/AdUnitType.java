/*
 * Gives each ad unit type its name, tracking id and numeric id by matching the concrete class's
 * simple name in entry. The code field is used only by the fallback: a class not listed gets
 * "unit" plus its code, tracking id 300 and id 1000, so an unlisted subclass that passes 0 is
 * named "unit0".
 */
package app.lambda;

/**
 * An ad unit type. The subclasses carry no state of their own, so the type's name, tracking id
 * and numeric ad unit id are looked up by its class. toString gives the name, which stays the same
 * across runs because it is part of preference keys and of the extra_ad_unit_type extra.
 */
public abstract class AdUnitType {
    private final int code;

    protected AdUnitType(int code) {
        this.code = code;
    }

    private String[] entry() {
        // Keyed on the simple class name, so renaming a subclass sends it to the default entry and
        // changes its name in stored keys and extras.
        switch (getClass().getSimpleName()) {
            case "RewardedType": return new String[]{"rewarded", "301", "1001"};
            case "InterstitialType": return new String[]{"interstitial", "302", "1002"};
            case "LargeBannerType": return new String[]{"large_banner", "303", "1003"};
            case "MediumRectangleType": return new String[]{"medium_rectangle", "304", "1004"};
            case "NativeType": return new String[]{"native", "305", "1005"};
            case "FullScreenVideoType": return new String[]{"fullscreen_video", "306", "1006"};
            case "SuggestedAppsWiderType": return new String[]{"suggested_apps_wider", "307", "1007"};
            case "SmallBannerType": return new String[]{"small_banner", "308", "1008"};
            case "SuggestedBannerType": return new String[]{"suggested_banner", "310", "1010"};
            default: return new String[]{"unit" + code, "300", "1000"};
        }
    }

    public String typeName() {
        return entry()[0];
    }

    public String getTrackingId() {
        return entry()[1];
    }

    public String getAdUnitId() {
        return entry()[2];
    }

    @Override
    public String toString() {
        return typeName();
    }
}
