/*
 * Maps one owned-artifact dictionary onto an ArtifactData. parse starts from the field defaults,
 * and fillFromDictionary overwrites only the keys the dictionary holds, so the same instance can
 * absorb later partial updates.
 */
package app.pelnefen;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dorrefen.bk.model.ModelContext;
import com.dorrefen.bk.model.game.GameModel;
import model.Identifiable;
import plist.PlistReader;

import java.util.Date;

/**
 * An artifact the player owns (Data.PlayerArtifact): which artifact it is, the habitat it is
 * placed in (-1 when none) and, once activated, when its effect ends.
 */
public class ArtifactData implements Identifiable {
    public String id;
    /**
     * artifactId and habitatId start at -1, so -1 after a fill means the key was never sent.
     */
    public int artifactId = -1;
    public int habitatId = -1;
    public int position;
    public boolean activated;
    public Date expirationDate;
    /**
     * Both transient references are skipped by Java serialization and never assigned by these
     * parsers.
     */
    public transient ModelContext context;
    public transient GameModel gameModel;

    public static ArtifactData parse(NSObject plist) {
        ArtifactData object = new ArtifactData();
        fillFromDictionary(object, plist);
        return object;
    }

    public static void fillFromDictionary(ArtifactData object, NSObject plist) {
        if (plist instanceof NSDictionary) {
            NSDictionary dict = (NSDictionary) plist;
            object.id = PlistReader.getString(dict, "id", object.id);
            object.artifactId = PlistReader.getInt(dict, "artifactId", object.artifactId);
            object.habitatId = PlistReader.getInt(dict, "habitat", object.habitatId);
            object.position = PlistReader.getInt(dict, "position", object.position);
            object.activated = PlistReader.getBoolean(dict, "activated", object.activated);
            // Kept from the previous fill when an update omits it, so the old date stays even if
            // activated changes.
            object.expirationDate = PlistReader.getDate(dict, "expirationDate", object.expirationDate);
        }
    }
}
