/*
 * A mutable record of text fields, one Location and two flags, ordered case-insensitively by its
 * sort name rather than by its name or title.
 */
package app.data;

public class Listing implements Comparable {

    /**
     * Every string field starts as an empty string rather than null, so each string getter returns
     * a non-null value until a setter stores null; details alone starts null.
     */
    private String name = "";
    private Location details;
    private String title = "";
    private boolean active = false;
    private String address = "";
    private String sortName = "";
    private String description = "";
    private String icon = "";
    private String thumbnail = "";
    private boolean enabled = true;
    private String label = "";
    private String note = "";

    /**
     * Compares sort names ignoring case, so names that differ only in case compare as 0 and their
     * relative order is left to the sorting code; a null sort name on either side throws
     * NullPointerException.
     */
    public int compareByName(Listing another) {
        return this.getSortName().compareToIgnoreCase(another.getSortName());
    }

    public String getName() {
        return name;
    }

    /**
     * Casts its argument, so comparing with anything that is not a Listing throws
     * ClassCastException; sorting a list of listings therefore orders them by sortName, not by
     * name.
     */
    @Override
    public int compareTo(Object another) {
        return compareByName((Listing) another);
    }

    public String getAddress() {
        return address;
    }

    public String getNote() {
        return note;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getSortName() {
        return sortName;
    }

    public String getIcon() {
        return icon;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public Location getDetails() {
        return details;
    }

    public void setDetails(Location details) {
        this.details = details;
    }

    public String getLabel() {
        return label;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setSortName(String sortName) {
        this.sortName = sortName;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
