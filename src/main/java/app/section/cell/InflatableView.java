package app.section.cell;

import android.view.View;
import android.view.ViewStub;

/**
 * Represents a stub that's not inflated by default and should be inflated if needed.
 */
public class InflatableView {

    /**
     * Stays null until the first show(), which is the only call that inflates the stub.
     */
    private View view;

    private final ViewStub stub;

    /**
     * Constructor
     * 
     * @param stub {@link ViewStub} to inflate when shown.
     */
    public InflatableView(ViewStub stub) {
        this.stub = stub;
    }

    /**
     * Hides itself.
     */
    public void hide() {
        // Does nothing before inflation, so hiding never forces the stub to inflate.
        if (this.view != null) {
            this.view.setVisibility(View.GONE);
        }
    }

    /**
     * Shows itself.
     * 
     * @return inflated view
     */
    public View show() {
        // A ViewStub can be inflated only once, so the inflated view is cached and reused.
        if (this.view == null) {
            this.view = this.stub.inflate();
        }

        this.view.setVisibility(View.VISIBLE);
        return this.view;
    }

    /**
     * Checks whether the stub was inflated or not.
     * 
     * @return true if inflated false otherwise.
     */
    public boolean isInflated() {
        return this.view != null;
    }

}
