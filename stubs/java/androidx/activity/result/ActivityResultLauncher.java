// Stand-in for androidx.activity's ActivityResultLauncher: made by an ActivityResultCaller.
package androidx.activity.result;

public abstract class ActivityResultLauncher<I> {
    public abstract void launch(I input);

    public abstract void unregister();
}
