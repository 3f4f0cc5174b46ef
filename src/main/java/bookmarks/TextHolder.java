/*
 * Immutable holder wrapping one string in a public final field.
 */
package bookmarks;

public class TextHolder {
    public final String text;

    public TextHolder(String text) {
        this.text = text;
    }
};
