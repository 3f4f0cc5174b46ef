/*
 * Pairs an identifier string with an integer amount. The no-argument constructor leaves them null
 * and 0, to be filled through the public fields.
 */
package requirement;

/**
 * What an event asks for: the thing (a resource, unit, ... by identifier) and how much of it.
 */
public class Requirement {
    public String identifier;
    public int value;

    public Requirement() {
    }

    public Requirement(String identifier, int value) {
        this.identifier = identifier;
        this.value = value;
    }
}
