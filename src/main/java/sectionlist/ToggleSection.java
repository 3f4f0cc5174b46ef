package sectionlist;

/**
 * Section that keeps one boolean, used by subclasses to switch display modes.
 */
public abstract class ToggleSection extends BaseSection {
  private boolean enabled;


  public boolean getEnabled() {
    return enabled;
  }


  public void setEnabled(boolean value) {
    enabled = value;
  }


  /** Whether the rows are only shown, not selectable (the kept boolean). */
  public boolean isModeViewOnly() {
    return enabled;
  }
};
