/*
 * Habitat entity for a pattern artifact that carries a percentage read from and written to plist.
 * It lazily resolves its positions and description id from an ArtifactDefinition looked up by
 * identifier. getPositions calls resolve until positions is set, and getSelectionDrawable maps
 * pattern-space view ids to a horizontal or vertical selection drawable.
 */
package app.artifacts;

import android.content.Context;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.model.habitat.HabitatEntity;

import plist.PlistReader;

import java.math.BigDecimal;

public class PatternArtifact extends HabitatEntity {
  public BigDecimal percentage = BigDecimal.ZERO;
  private int[] positions;

  public static PatternArtifact fromPlist(NSObject nsObject) {
    PatternArtifact artifact = new PatternArtifact();
    fillFromPlist(artifact, nsObject);
    return artifact;
  }

  public static void fillFromPlist(PatternArtifact artifact, NSObject nsObject) {
    HabitatEntity.parseBase(artifact, nsObject);
    if (nsObject instanceof NSDictionary) {
      NSDictionary dictionary = (NSDictionary) nsObject;
      artifact.percentage =
          PlistReader.readDecimal(
              dictionary,
              "percentageInt",
              "percentageScale",
              artifact.percentage);
    }
  }

  @Override
  public boolean isResolved() {
    return super.isResolved() && positions != null;
  }

  @Override
  public NSObject toPlist() {
    NSDictionary serialized = (NSDictionary) super.toPlist();
    // Only the percentage is added to the base dictionary; positions are rebuilt by resolve and
    // are not stored.
    serialized.put("percentageInt", NSObject.wrap(percentage.unscaledValue().toString()));
    serialized.put("percentageScale", NSObject.wrap(percentage.scale()));
    return serialized;
  }

  @Override
  protected void resolve(Context context) {
    ArtifactDefinition definition = null;
    // The definition lookup needs a BkContext, so any other Context goes straight to the fallback.
    if (context instanceof BkContext) {
      definition = ((BkContext) context).getArtifactDefinition(identifier);
    }
    if (definition != null) {
      positions = definition.levels;
      // The definition's artifactId is used as the description resource id.
      mDescriptionId = definition.artifactId;
    } else {
      // An empty array is still non-null, so isResolved does not force another lookup once the
      // base is resolved.
      positions = new int[0];
      mDescriptionId = R.string.no_description;
    }
  }

  public int getSelectionDrawable(int viewId) {
    if (R.id.pattern_space_1_1_h == viewId
        || R.id.pattern_space_1_2_h == viewId
        || R.id.pattern_space_3_1_h == viewId
        || R.id.pattern_space_3_2_h == viewId
        || R.id.pattern_space_5_1_h == viewId
        || R.id.pattern_space_5_2_h == viewId) {
      return R.drawable.artifact_selection_horizontal;
    }
    if (R.id.pattern_space_2_1_v == viewId
        || R.id.pattern_space_2_2_v == viewId
        || R.id.pattern_space_2_3_v == viewId
        || R.id.pattern_space_4_1_v == viewId
        || R.id.pattern_space_4_2_v == viewId
        || R.id.pattern_space_4_3_v == viewId) {
      return R.drawable.artifact_selection_vertical;
    }
    // Returns 0 for any view id outside the twelve pattern spaces.
    return 0;
  }

  public int[] getPositions(Context context) {
    if (!isResolved()) {
      resolve(context);
    }
    return positions;
  }
}
