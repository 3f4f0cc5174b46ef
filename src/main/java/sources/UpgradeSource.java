/*
 * An upgrade picker callback, plus a help resource id that is 0 when absent.
 */
package sources;

/**
 * Gives a mass-action screen its upgrade row: the upgrade picker and its help page.
 */
public interface UpgradeSource {

    void showUpgrades();

    /** The help page, or 0 for none. */
    int getHelpResource();
}
