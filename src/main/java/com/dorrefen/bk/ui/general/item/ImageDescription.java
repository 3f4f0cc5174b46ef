package com.dorrefen.bk.ui.general.item;

/**
 * A caption of a habitat row: an icon, the text beside it and the text colour.
 */
public class ImageDescription {

    private final int iconId;
    private final String text;
    private final int color;

    public ImageDescription(int iconId, String text, int color) {
        this.iconId = iconId;
        this.text = text;
        this.color = color;
    }

    public int getIconId() {
        return iconId;
    }

    public String getText() {
        return text;
    }

    public int getColor() {
        return color;
    }
}
