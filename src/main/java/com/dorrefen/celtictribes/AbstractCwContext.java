/*
 * Sets up the game context on top of BkContext. The constructor registers an AppsFlyer tracker,
 * and two getters give the string resources for the copper and silver names. initPatterns fills a
 * table from string keys to sets of board-space view ids, and initArtifactPlacements fills a table
 * from effect pairs to icon and label resources. Each init method assigns a new HashMap, so
 * calling it again rebuilds its table instead of adding to it. getFontFiles returns null for
 * languages that keep the default font, an empty map when the custom-font setting is on, and
 * otherwise a map from font type to font file name.
 */
package com.dorrefen.celtictribes;

import static com.dorrefen.celtictribes.googleplay.R.id.*;

import com.dorrefen.appsflyer.AppsFlyerTracker;
import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.ext.TypefaceManager;
import com.dorrefen.bk.ui.general.setting.SettingsController;

import app.artifacts.ArtifactDefinition;
import app.artifacts.ArtifactEffect;
import app.artifacts.ArtifactPlacement;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Base context providing the game's patterns, artifact placements and fonts.
 */
public abstract class AbstractCwContext extends BkContext {

  public AbstractCwContext() {
    super();

    // The tracker goes into the list returned by getTrackers(), so every subclass instance carries
    // one AppsFlyer tracker on top of whatever the base constructor registers.
    AppsFlyerTracker appsFlyerTracker = new AppsFlyerTracker();
    getTrackers().add(appsFlyerTracker);
  }

  /**
   * Both currency getters return fixed string resource ids and do not depend on locale or state.
   */
  @Override
  public int getCopperNameResId() {
    return R.string.copper;
  }

  @Override
  public int getSilverNameResId() {
    return R.string.silver;
  }

  @Override
  protected void initPatterns() {
    // Assigning a new map rather than clearing the old one drops every earlier entry, and nothing
    // else holding the old map sees the new contents.
    patterns = new HashMap<>();

    // Each definition pairs a name string with the view ids of the spaces that make up the
    // pattern; the ids come from the static R.id import. For example, TopRow lists exactly two
    // spaces. Because put overwrites, reusing a key keeps only the last definition.
    patterns.put("TopRow",
        new ArtifactDefinition(R.string.top_row, pattern_space_1_1_h, pattern_space_1_2_h));
    patterns.put("TopLeftSquare",
        new ArtifactDefinition(R.string.top_left_square, pattern_space_1_1_h, pattern_space_2_1_v,
            pattern_space_2_2_v, pattern_space_3_1_h));
    patterns.put("TopRightSquare",
        new ArtifactDefinition(R.string.top_right_square, pattern_space_1_2_h, pattern_space_2_2_v,
            pattern_space_2_3_v, pattern_space_3_2_h));
    patterns.put("MidRow",
        new ArtifactDefinition(R.string.mid_row, pattern_space_3_1_h, pattern_space_3_2_h));
    patterns.put("TopMidRows",
        new ArtifactDefinition(R.string.top_mid_rows, pattern_space_1_1_h, pattern_space_1_2_h,
            pattern_space_2_1_v, pattern_space_2_2_v, pattern_space_2_3_v, pattern_space_3_1_h,
            pattern_space_3_2_h));
    patterns.put("LeftColumn",
        new ArtifactDefinition(R.string.left_column, pattern_space_2_1_v, pattern_space_4_1_v));
    patterns.put("TopLeftL",
        new ArtifactDefinition(R.string.top_left_l, pattern_space_2_1_v, pattern_space_4_1_v,
            pattern_space_1_1_h, pattern_space_1_2_h));
    patterns.put("MidColumn",
        new ArtifactDefinition(R.string.mid_column, pattern_space_2_2_v, pattern_space_4_2_v));
    patterns.put("Cross",
        new ArtifactDefinition(R.string.cross, pattern_space_2_2_v, pattern_space_3_1_h,
            pattern_space_3_2_h, pattern_space_4_2_v));
    patterns.put("BottomLeftSquare", new ArtifactDefinition(R.string.bottom_left_square,
        pattern_space_3_1_h, pattern_space_4_1_v, pattern_space_4_2_v, pattern_space_5_1_h));
    patterns.put("LeftMidColumns",
        new ArtifactDefinition(R.string.left_mid_columns, pattern_space_2_1_v, pattern_space_4_1_v,
            pattern_space_1_1_h, pattern_space_3_1_h, pattern_space_5_1_h, pattern_space_2_2_v,
            pattern_space_4_2_v));
    patterns.put("RightColumn",
        new ArtifactDefinition(R.string.right_column, pattern_space_2_3_v, pattern_space_4_3_v));
    patterns.put("TopRightL",
        new ArtifactDefinition(R.string.top_right_l, pattern_space_1_1_h, pattern_space_1_2_h,
            pattern_space_2_3_v, pattern_space_4_3_v));
    patterns.put("TopU",
        new ArtifactDefinition(R.string.top_u, pattern_space_4_1_v, pattern_space_2_1_v,
            pattern_space_1_1_h, pattern_space_1_2_h, pattern_space_2_3_v, pattern_space_4_3_v));
    patterns.put("BottomRightSquare", new ArtifactDefinition(R.string.bottom_right_square,
        pattern_space_3_2_h, pattern_space_4_2_v, pattern_space_4_3_v, pattern_space_5_2_h));
    patterns.put("MidRightColumns",
        new ArtifactDefinition(R.string.mid_right_columns, pattern_space_2_2_v, pattern_space_4_2_v,
            pattern_space_1_2_h, pattern_space_3_2_h, pattern_space_5_2_h, pattern_space_2_3_v,
            pattern_space_4_3_v));
    patterns.put("BottomRow",
        new ArtifactDefinition(R.string.bottom_row, pattern_space_5_1_h, pattern_space_5_2_h));
    patterns.put("BottomLeftL",
        new ArtifactDefinition(R.string.bottom_left_l, pattern_space_2_1_v, pattern_space_4_1_v,
            pattern_space_5_1_h, pattern_space_5_2_h));
    patterns.put("LeftU",
        new ArtifactDefinition(R.string.left_u, pattern_space_1_1_h, pattern_space_1_2_h,
            pattern_space_2_1_v, pattern_space_4_1_v, pattern_space_5_1_h, pattern_space_5_2_h));
    patterns.put("BottomRightL",
        new ArtifactDefinition(R.string.bottom_right_l, pattern_space_2_3_v, pattern_space_4_3_v,
            pattern_space_5_1_h, pattern_space_5_2_h));
    patterns.put("RightU",
        new ArtifactDefinition(R.string.right_u, pattern_space_1_1_h, pattern_space_1_2_h,
            pattern_space_2_3_v, pattern_space_4_3_v, pattern_space_5_1_h, pattern_space_5_2_h));
    patterns.put("BottomU",
        new ArtifactDefinition(R.string.bottom_u, pattern_space_4_1_v, pattern_space_2_1_v,
            pattern_space_5_1_h, pattern_space_5_2_h, pattern_space_2_3_v, pattern_space_4_3_v));
    // Ring lists the eight outer spaces and leaves out the four inner ones: 2_2_v, 3_1_h, 3_2_h
    // and 4_2_v.
    patterns.put("Ring",
        new ArtifactDefinition(R.string.ring, pattern_space_1_1_h, pattern_space_1_2_h,
            pattern_space_2_3_v, pattern_space_4_3_v, pattern_space_5_1_h, pattern_space_5_2_h,
            pattern_space_2_1_v, pattern_space_4_1_v));
    patterns.put("MidBottomRows",
        new ArtifactDefinition(R.string.mid_bottom_rows, pattern_space_3_1_h, pattern_space_3_2_h,
            pattern_space_4_1_v, pattern_space_4_2_v, pattern_space_4_3_v, pattern_space_5_1_h,
            pattern_space_5_2_h));
    // All lists the twelve distinct space ids, which covers every id used by the other patterns in
    // this table.
    patterns.put("All",
        new ArtifactDefinition(R.string.all, pattern_space_1_1_h, pattern_space_1_2_h,
            pattern_space_2_1_v, pattern_space_2_2_v, pattern_space_2_3_v, pattern_space_3_1_h,
            pattern_space_3_2_h, pattern_space_4_1_v, pattern_space_4_2_v, pattern_space_4_3_v,
            pattern_space_5_1_h, pattern_space_5_2_h));
  }

  @Override
  protected void initArtifactPlacements() {
    // As with patterns, this replaces the whole placement table on each call.
    placements = new HashMap<>();

    // Each key is derived from the same pair array that is stored in the placement, so a lookup by
    // pairKey finds the placement that carries that pair.
    int[] pair_0_1 = ArtifactEffect.PAIR_0_1;
    placements.put(ArtifactEffect.pairKey(pair_0_1),
        new ArtifactPlacement(R.drawable.artifact_effect_icon0_1, pair_0_1,
            R.string.bk_server_artifact_type_pay_less));

    // The three 0_x pairs share the pay-less label and differ only in icon and pair.
    int[] pair_0_2 = ArtifactEffect.PAIR_0_2;
    placements.put(ArtifactEffect.pairKey(pair_0_2),
        new ArtifactPlacement(R.drawable.artifact_effect_icon0_2, pair_0_2,
            R.string.bk_server_artifact_type_pay_less));

    int[] pair_0_4 = ArtifactEffect.PAIR_0_4;
    placements.put(ArtifactEffect.pairKey(pair_0_4),
        new ArtifactPlacement(R.drawable.artifact_effect_icon0_4, pair_0_4,
            R.string.bk_server_artifact_type_pay_less));

    int[] pair_3_2 = ArtifactEffect.PAIR_3_2;
    // The remaining pairs each have their own modifier icon and a distinct effect label: generate
    // more, attack stronger, defend stronger and move faster.
    placements.put(ArtifactEffect.pairKey(pair_3_2),
        new ArtifactPlacement(R.drawable.modifier_icon_3, pair_3_2,
            R.string.bk_server_artifact_type_generate_more));

    int[] pair_4_1 = ArtifactEffect.PAIR_4_1;
    placements.put(ArtifactEffect.pairKey(pair_4_1),
        new ArtifactPlacement(R.drawable.modifier_icon_4, pair_4_1,
            R.string.bk_server_artifact_type_attack_stronger));

    int[] pair_5_1 = ArtifactEffect.PAIR_5_1;
    placements.put(ArtifactEffect.pairKey(pair_5_1),
        new ArtifactPlacement(R.drawable.modifier_icon_5, pair_5_1,
            R.string.bk_server_artifact_type_defend_stronger));

    int[] pair_6_1 = ArtifactEffect.PAIR_6_1;
    placements.put(ArtifactEffect.pairKey(pair_6_1),
        new ArtifactPlacement(R.drawable.modifier_icon_6, pair_6_1,
            R.string.bk_server_artifact_type_move_faster));
  }

  /**
   * This override is empty, so this context registers no extras.
   */
  @Override
  protected void initExtras() {
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Map getFontFiles() {
    // The raw map is sized for the five font types filled below.
    HashMap fonts = new HashMap(5);

    // languages where the default font should be used
    String[] languagesWithoutFonts = new String[] {"zh", "ar", "ko", "ja", "el", "th", "vi",};

    // The locale is read on each call, so the result follows the current default locale rather
    // than the one in effect when the object was built.
    Locale locale = Locale.getDefault();
    String language = locale.getLanguage().toLowerCase();

    for (String currentLanguage : languagesWithoutFonts) {
      // This is a prefix match on the language code. For example, with "ja" the method returns
      // null before it checks the settings, so callers must handle a null result as well as a map.
      if (language.startsWith(currentLanguage)) {
        return null;
      }
    }

    // When the custom-font setting is enabled, this block is skipped and an empty map is returned,
    // not null.
    if (!SettingsController.isCustomFontEnabled(this)) {

      // Only an exact "ru" code counts as Russian. In that case troika.otf fills the three primary
      // slots, and SECONDARY and CONTINUOUS are stored with null values, which HashMap accepts.
      // For "en", the result is YellowBalloon.otf three times plus Fontin-Bold.otf and
      // Fontin-Regular.otf.
      boolean isRussian = "ru".equals(language);
      String primaryFont = isRussian ? "troika.otf" : "YellowBalloon.otf";
      String secondaryFont = isRussian ? null : "Fontin-Bold.otf";
      String continuousFont = isRussian ? null : "Fontin-Regular.otf";
      fonts.put(TypefaceManager.FontType.CASTLE_NAME, primaryFont);
      fonts.put(TypefaceManager.FontType.RESOURCES, primaryFont);
      fonts.put(TypefaceManager.FontType.PRIMARY, primaryFont);
      fonts.put(TypefaceManager.FontType.SECONDARY, secondaryFont);
      fonts.put(TypefaceManager.FontType.CONTINUOUS, continuousFont);

    }

    // The map holds either five entries or none, depending on the settings check above.
    return fonts;
  }
}
