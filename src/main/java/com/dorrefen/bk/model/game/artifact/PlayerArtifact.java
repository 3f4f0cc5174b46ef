/*
 * Holds one owned artifact copied from an ArtifactData record, with its effect resolved from the
 * game model's artifact list. Until load runs, the getters return only defaults. getSlotIds maps
 * the slot to a row of ArtifactCell.artifactCells.
 */
package com.dorrefen.bk.model.game.artifact;

import com.dorrefen.bk.model.BkDeviceDate;
import com.dorrefen.bk.model.game.GameModel;

import app.artifacts.ArtifactEffect;
import app.pelnefen.ArtifactData;
import app.ui.section.ArtifactCell;

/**
 * An artifact the player owns, and the pattern slot it is placed in (0 when not placed).
 */
public class PlayerArtifact {

    private String id;
    /**
     * -1 until load sets it.
     */
    private int artifactId = -1;
    private int slot;
    private boolean activated;
    private BkDeviceDate date;
    private ArtifactEffect effect;
    /** The artifact as the older JSON model gives and links it. */
    public Integer artifactID;
    /**
     * load sets neither this field nor artifactID; they stay as other code assigns them.
     */
    public Artifact artifact;

    public void load(ArtifactData data) {
        this.id = data.id;
        this.artifactId = data.artifactId;
        this.activated = data.activated;
        this.slot = data.position;
        this.date = BkDeviceDate.fromServerDate(data.expirationDate, data.context);
        GameModel model = data.gameModel;
        // Without a game model or artifact list the effect stays as it was, which is null for a
        // new object. PlayerArtifacts.updateStates then skips the artifact.
        if (model != null && model.artifactList != null) {
            this.effect = model.artifactList.findByPrimaryKey(artifactId);
        }
    }

    public String getId() {
        return id;
    }

    /** The id used in artifact patterns. */
    public String getPatternId() {
        return id;
    }

    public ArtifactEffect getArtifact() {
        return effect;
    }

    public ArtifactEffect getEffect() {
        return effect;
    }

    public BkDeviceDate getDate() {
        return date;
    }

    public int getSlot() {
        return slot;
    }

    public void setSlot(int slot) {
        this.slot = slot;
    }

    /** The artifact-cell view ids of the slot the artifact is placed in. */
    public int[] getSlotIds() {
        for (int[] cell : ArtifactCell.artifactCells) {
            // The third element of each cell is the slot number. A slot that no cell has yields
            // {0, 0, slot}.
            if (cell[2] == slot) {
                return cell;
            }
        }
        return new int[]{0, 0, slot};
    }
}
