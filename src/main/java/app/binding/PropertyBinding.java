/*
 * Base for named bindings that read and write one property on any target object through untyped
 * get and set.
 */
package app.binding;

public abstract class PropertyBinding {

  private final Class type;
  private final String name;

  public PropertyBinding(Class type, String name) {
    this.name = name;
    this.type = type;
  }

  public String getName() {
    return name;
  }

  public abstract void set(Object target, Object value);

  public abstract Object get(Object target);

}
