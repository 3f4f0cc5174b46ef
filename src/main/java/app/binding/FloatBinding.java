package app.binding;

/**
 * Float property accessor; subclasses implement only the primitive setter.
 */
public abstract class FloatBinding extends PropertyBinding {

  public FloatBinding(String name) {
    super(Float.class, name);
  }

  //Two setters for Float types - to provide basic boxed type and better primitive.
  @Override
  public void set(Object target, Object value) {
    // Throws ClassCastException if value is not a Float.
    Float floatValue = (Float) value;
    setBoxed(target, floatValue);
  }

  public final void setBoxed(Object target, Float value) {
    // Auto-unboxing here throws NullPointerException when value is null.
    setFloat(target, value);
  }

  public abstract void setFloat(Object target, float value);

}
