/*
 * Adapts the untyped set of PropertyBinding to an abstract int setter by casting and unboxing.
 */
package app.binding;

public abstract class IntegerBinding extends PropertyBinding {

  public IntegerBinding(String name) {
    super(Integer.class, name);
  }

  @Override
  public void set(Object target, Object value) {
    Integer floatValue = (Integer) value;
    setBoxed(target, floatValue);
  }

  public final void setBoxed(Object target, Integer value) {
    // A null value throws NullPointerException here.
    int primitive = value.intValue();
    setInt(target, primitive);
  }

  public abstract void setInt(Object target, int value);

}
