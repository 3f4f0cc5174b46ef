package app.modifier;

import android.content.Context;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dorrefen.bk.R;
import com.dorrefen.bk.model.habitat.HabitatEntity;
import com.dorrefen.bk.util.ModifierType;

import app.util.PlistConverter;
import app.util.ResourceLookup;
import app.text.IdentifierNormalizer;
import model.Identifiable;
import plist.PlistReader;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Modifier read from a plist dictionary; percentage is kept as an exact BigDecimal so the stored
 * unscaled value and scale round-trip.
 */
public class HabitatModifier extends HabitatEntity implements Identifiable {
    // Ordered list of targets
    public List targets;
    // Percentage applied to the target, can be positive or negative
    public BigDecimal percentage = BigDecimal.ZERO;
    public String corps = "";
    // Order in which the modifier are stacked
    public int order = 0;
    public ModifierType type;
    // Description text
    private String description;

    public void finishLoading() { }

    /**
     * Applies a modifier percentage to a value, either by adding ("add") or by multiplying
     * ("multiply"). A zero percentage leaves the value unchanged.
     *
     * @param action     the combine action
     * @param value      the value to modify
     * @param percentage the modifier percentage
     */
    public static BigDecimal combine(String action, BigDecimal value, BigDecimal percentage) {
        // Worked add example: value 0.5, percentage 1.2 gives offset 0.2; value is below one and
        // percentage above one, so the result is 0.3, not 0.7.
        BigDecimal newValue = value;
        // action: add / multiply
        if (BigDecimal.ZERO.compareTo(percentage) != 0) {
            if ("add".equals(action)) {
                // the percentage is applied as an offset of (percentage - 1)
                BigDecimal calculationValue =
                    percentage.subtract(BigDecimal.ONE);
                // for a value below one and a percentage above one the offset is subtracted
                if (BigDecimal.ONE.compareTo(newValue) == 1
                    && BigDecimal.ONE.compareTo(percentage) == -1) {
                    newValue = newValue.subtract(calculationValue);
                } else {
                    newValue = newValue.add(calculationValue);
                }
            } else if ("multiply".endsWith(action)) {
                // if the value is negative, the factor is negated
                BigDecimal calculationValue =
                    (BigDecimal.ZERO.compareTo(newValue) == 1) ? percentage.negate() : percentage;
                newValue = newValue.multiply(calculationValue);
            }
        }
        return newValue;
    }

    /**
     * Creates habitat modifier from plist
     */
    public static HabitatModifier fromPlist(final NSObject plist) {
        // Population must finish before finishLoading so any follow-up work sees the read fields.
        HabitatModifier hm = new HabitatModifier();
        populateFromPlist(hm, plist);
        hm.finishLoading();
        return hm;
    }

    /**
     * Populate habitat modifier from plist
     */
    public static void populateFromPlist(final HabitatModifier hm, final NSObject plist) {
        // Base fields are read first; every key below falls back to the current field value when
        // absent.
        HabitatEntity.readFromPlist(hm, plist);
        if (plist != null && plist instanceof NSDictionary) {
            NSDictionary dict = (NSDictionary) plist;
            // order
            hm.order = PlistReader.readInt(dict, "order", hm.order);
            // percentage
            hm.percentage = PlistReader.readBigDecimal(dict, "percentageInt", "percentageScale",
                hm.percentage);
            // corps
            hm.corps = PlistReader.readString(dict, "corps", hm.corps);
            // type
            NSObject typeObject = dict.get("type");
            if (typeObject != null) {
                // Only set when the key exists, so a missing type leaves the field null; toPlist
                // then writes a null type.
                hm.type = ModifierType.fromValue(PlistReader.toInt(typeObject));
            }
            // target array
            NSObject targetArrayObject = dict.get("targetArray");
            if (targetArrayObject != null) {
                // Assumes targetArray is an NSArray; another plist type throws ClassCastException.
                NSArray array = (NSArray) targetArrayObject;
                hm.targets = new ArrayList<>(array.count());
                PlistReader.readIntoList(array, hm.targets);
            }
        }
    }

    @Override
    public boolean isLoaded() {
        // Description is loaded lazily, so an entity stays unloaded until loadDescription has run.
        return super.isLoaded() && description != null;
    }

    @Override
    public NSObject toPlist() {
        NSDictionary array = (NSDictionary) super.toPlist();
        array.put("order", NSObject.wrap(order));
        // Percentage is split into unscaled digits and scale, e.g. 1.25 is written as "125" and 2,
        // matching the keys populateFromPlist reads.
        array.put("percentageInt", NSObject.wrap(percentage.unscaledValue().toString()));
        array.put("percentageScale", NSObject.wrap(percentage.scale()));
        array.put("type", type != null ? type.value : null);
        array.put("corps", NSObject.wrap(corps));
        array.put("targetArray", PlistConverter.listToNSArray(targets));
        return array;
    }

    @Override
    public String getDescription(Context context) {
        if (!isLoaded()) {
            loadDescription(context);
        }
        if (description != null) {
            return description;
        }
        return super.getDescription(context);
    }

    @Override
    protected void loadDescription(Context c) {
        // Identifiers like "15% Some Name" use a formatted resource built from the name part and
        // the leading integer; others use a plain lookup with a fallback text.
        if (identifier.matches("[\\d]+% [\\w ]+")) {
            String descriptionId = "x1_d_" + IdentifierNormalizer
                .normalize(identifier.replaceAll("[\\d]+% ", ""));
            // The match above guarantees digits before '%', so parseInt only fails on values
            // beyond int range.
            int percentage = Integer.parseInt(identifier.substring(0, identifier.indexOf('%')));
            description = ResourceLookup.getFormattedLocalizedString(c, descriptionId, identifier, percentage);
        } else {
            String id = IdentifierNormalizer.normalize(identifier);
            description = ResourceLookup
                .getLocalizedString(c, id, c.getString(R.string.no_description));
        }
    }

    public ModifierType getType() {
        return type;
    }

    @Override
    public String toString() {
        return type + " (" + identifier + ") - Targets: " + targets + " corps:" + corps
            + " percentage:" + percentage;
    }
}
