package app.building;

import sectionlist.BaseSection;

public abstract class SelectableDataSource extends BaseSection {
    /**
     * Defaults to false until setEnabled is called.
     */
    private boolean enabled;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

}
