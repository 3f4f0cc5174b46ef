/*
 * Plain mutable holder with no logic; callers set and read both fields.
 */
package app.pelnefen;

/**
 * A store offer: the text shown in place of the product list while the offer is not hidden.
 */
public class Offer {
    public String text;
    public boolean hidden;
}
