/*
 * Describes one artifact effect as a habitat entity that is read from and written to a plist
 * dictionary and that lazily resolves Android icon, large icon, name and description resource ids
 * from its identifier. fromPlist fills the base fields through HabitatEntity.parseBase and then
 * the percentage, target, type and occurrence type, and toPlist writes the same keys back. The
 * three resource ids start at -1, and getIconResId and getLargeIconResId call resolve until
 * isResolved sees all of them set.
 */
package app.artifacts;

import android.content.Context;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dorrefen.bk.R;
import com.dorrefen.bk.model.habitat.HabitatEntity;

import app.text.IdentifierNormalizer;
import plist.PlistReader;
import app.util.ResourceLookup;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class ArtifactEffect extends HabitatEntity {
    /**
     * Fixed two-element int pairs; pairKey turns one into a text key, such as "0_-1" for
     * PAIR_0_NEG1.
     */
    public static final int[] PAIR_0_NEG1 = new int[]{0, -1};
    public static final int[] PAIR_6_NEG1 = new int[]{6, -1};
    public static final int[] PAIR_4_1 = new int[]{4, 1};
    public static final int[] PAIR_5_1 = new int[]{5, 1};
    public static final int[] PAIR_6_1 = new int[]{6, 1};
    public static final int[] PAIR_0_1 = new int[]{0, 1};
    public static final int[] PAIR_3_2 = new int[]{3, 2};
    public static final int[] PAIR_0_2 = new int[]{0, 2};
    public static final int[] PAIR_0_4 = new int[]{0, 4};
    public int target;
    public int type;
    public int occurrenceType;
    public BigDecimal percentage = BigDecimal.ZERO;
    /**
     * -1 marks an id that resolve has not filled in yet, and isResolved checks all three.
     */
    private int iconResId = -1;
    private int largeIconResId = -1;
    private int nameResId = -1;

    public ArtifactEffect() {
        super();
    }

    public static String pairKey(int[] pair) {
        return pair[0] + "_" + pair[1];
    }

    public static String formatPercent(BigDecimal value) {
        // Drops the sign and rounds half-even to a whole number, so 12.5 and -12.5 both give "12
        // %".
        int percent = value.abs()
                .setScale(0, RoundingMode.HALF_EVEN)
                .intValue();
        return percent + " %";
    }

    public static ArtifactEffect fromPlist(NSObject nsObject) {
        ArtifactEffect effect = new ArtifactEffect();
        fillFromPlist(effect, nsObject);
        return effect;
    }

    private static void fillFromPlist(ArtifactEffect effect, NSObject nsObject) {
        HabitatEntity.parseBase(effect, nsObject);
        if (nsObject instanceof NSDictionary) {
            NSDictionary dict = (NSDictionary) nsObject;
            // Each field is read with its current value passed as the last argument, and a plist
            // that is not a dictionary only gets the base fields.
            effect.percentage = PlistReader.readDecimal(dict, "percentageInt", "percentageScale", effect.percentage);
            effect.target = PlistReader.readInt(dict, "target", effect.target);
            effect.type = PlistReader.readInt(dict, "type", effect.type);
            effect.occurrenceType = PlistReader.readInt(dict, "occurrenceType", effect.occurrenceType);
        }
    }

    @Override
    public boolean isResolved() {
        return super.isResolved() && iconResId != -1 && largeIconResId != -1 && nameResId != -1;
    }

    @Override
    public NSObject toPlist() {
        NSDictionary dict = (NSDictionary) super.toPlist();
        // The decimal is split into unscaled value and scale so it round-trips exactly; 1.15 is
        // stored as "115" with scale 2.
        dict.put("percentageInt", percentage.unscaledValue().toString());
        dict.put("percentageScale", Integer.valueOf(percentage.scale()));
        dict.put("target", Integer.valueOf(target));
        dict.put("type", Integer.valueOf(type));
        dict.put("occurrenceType", Integer.valueOf(occurrenceType));
        return dict;
    }

    @Override
    public String getName(Context context) {
        return ResourceLookup.resolveString(context, nameResId, identifier);
    }

    @Override
    protected void resolve(Context context) {
        String iconName = IdentifierNormalizer.normalize(identifier);
        // The description is shared across all rarities of an artifact.
        String descName = identifier.replace("Uncommon", "").replace("UltraRare", "").replace("Epic", "").replace("Common", "").replace("Rare", "");
        descName = IdentifierNormalizer.normalize(descName);
        iconResId = ResourceLookup.getDrawableId(context, iconName + "_icon");
        // R.string.no_description is passed as the fallback id for names without a server
        // description string.
        mDescriptionId = ResourceLookup.getStringIdOrDefault(context, "bk_server_artifact_" + descName, R.string.no_description);
        nameResId = ResourceLookup.getStringId(context, iconName);
        largeIconResId = ResourceLookup.getDrawableId(context, iconName);
    }

    public int getIconResId(Context context) {
        if (!isResolved()) {
            resolve(context);
        }
        return iconResId;
    }

    public String getPercentageText() {
        BigDecimal displayPercent = BigDecimal.valueOf(100L);
        // Turns a factor into a change in percent: 1.15 gives 115 - 100 = 15 and "15 %", while 0.8
        // gives -20, shown as "20 %" because formatPercent drops the sign.
        BigDecimal adjustedPercent = percentage.multiply(displayPercent).subtract(displayPercent);
        return formatPercent(adjustedPercent);
    }

    public int getLargeIconResId(Context context) {
        if (!isResolved()) {
            resolve(context);
        }
        return largeIconResId;
    }
}
