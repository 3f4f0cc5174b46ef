/*
 * Callback contract for a parameterless action that returns nothing.
 */
package callback;

public interface Action{
    void call();
}
