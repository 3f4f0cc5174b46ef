/*
 * Callback that receives the identifier of a habitat chosen by a tap.
 */
package app.mapview;

public interface HabitatSelectionListener {
    
    void onHabitatSelected(String habitatIdentifier);
}
