/*
 * Groups the map's colour ints as 0xAARRGGBB constants, all with a full alpha byte, in a class
 * that cannot be instantiated.
 */
package habitat;

/**
 * Colours of the political map.
 */
public final class MapColors {

    public static final int TILE_BACKGROUND = 0xFF2E3B1F;
    public static final int OWN = 0xFF2F6FE0;
    public static final int ALLIANCE = 0xFF36C8E8;
    public static final int OTHER = 0xFFD8C690;
    public static final int FREE = 0xFF8A8A8A;
    public static final int SELECTED = 0xFFFFE04A;

    private MapColors() {
    }
}
