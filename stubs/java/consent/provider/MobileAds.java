// Stand-in for the mobile ads SDK's entry point type (ads are not available here).
package consent.provider;

public interface MobileAds {
}
