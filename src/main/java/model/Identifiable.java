package model;

/**
 * Marks a record decoded from the server (or built from one) that model objects can be loaded
 * from; receivers check the concrete type with instanceof.
 */
public interface Identifiable {
}
