package app.building;

import sectionlist.BaseSection;

public abstract class SelectableDataSource extends BaseSection {
    /**
     * Defaults to false until setReadOnly is called.
     */
    private boolean readOnly;

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

}
