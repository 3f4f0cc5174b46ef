/*
 * Map helpers for diplomatic relationship codes, fill paints and distance on a grid whose odd rows
 * sit half a cell to the right.
 */
package com.dorrefen.bk.map;

import android.graphics.Paint;

import com.dorrefen.bk.map.data.MapAlliance;
import com.dorrefen.bk.map.data.MapHabitat;
import com.dorrefen.bk.model.alliance.Alliance;
import com.dorrefen.bk.model.Habitat;
import com.dorrefen.bk.model.HabitatUpgrade;

public class MapUtil {
    public static final int TRANSIT_TYPE_SUPPORT = 0;
    public static final int TRANSIT_TYPE_ATTACK = 2;
    public static final int TRANSIT_TYPE_SEND_RESOURCES = 4;

    public static int relationship(Alliance alliance, MapAlliance targetAlliance) {
        int relationship;
        // With no own alliance (null, or an id of 0 or below) or no target alliance, the result is
        // 0.
        if (alliance == null || alliance.getId() <= 0 || targetAlliance == null) {
            relationship = 0;
        } else {
            relationship = relationship(alliance, targetAlliance.id);
        }
        return relationship;
    }

    public static int relationship(Alliance alliance, int otherAllianceId) {
        // The first diplomacy entry naming the other alliance decides the code; if there is none,
        // the own alliance scores 4 and any other alliance scores 0.
        for (HabitatUpgrade diplomacy : alliance.getDiplomacies()) {
            if (diplomacy.getAllianceId() == otherAllianceId) {
                return diplomacy.getRelationship();
            }
        }
        return alliance.getId() == otherAllianceId ? 4 : 0;
    }

    public static Paint createBgPaint(int color) {
        Paint bgPaint = new Paint();
        bgPaint.setStyle(Paint.Style.FILL);
        bgPaint.setColor(color);
        return bgPaint;
    }

    public static int distance(Habitat habitat, MapHabitat mapHabitat) {
        return distance(habitat.mapX, habitat.mapY, mapHabitat.mapX, mapHabitat.mapY);
    }

    /**
     * calculates the distance between the 2 coordinates
     *
     * @param x  x value of first coordinate
     * @param y  y value of first coordinate
     * @param x2 x value of second coordinate
     * @param y2 y value of second coordinate
     * @return distance between coordinate pair
     */
    public static int distance(float x, float y, float x2, float y2) {

        // Odd rows are shifted half a cell right, so (0,0) to (1,1) compares x 0 with x 1.5,
        // giving diffX 1.5 and diffY 1.
        if (y % 2 != 0) {
            x = x + .5f;
        }

        if (y2 % 2 != 0) {
            x2 = x2 + .5f;
        }

        float diffX = Math.abs(x - x2);
        float diffY = Math.abs(y - y2);

        // When the row difference covers the sideways offset, the row count is the distance, e.g.
        // (0,0) to (0,2) gives 2; otherwise the example above gives 1.5 + 0.5 = 2, and the cast
        // truncates.
        if (diffY * .5f >= diffX) {
            return (int) diffY;
        }

        return (int) (diffX + diffY * .5f);

    }
}
