package app.ui.state;

import host.ActivityResultHost;

/**
 * Base class for a single control item.
 */
public abstract class StatefulItem {

    /**
     * State of a {@link StatefulItem}. Equality covers id, name, label and level.
     */
    public static class State {
        /**
         * Used as the state until the constructor's setup is done; the initial state is only
         * validated, not stored.
         */
        static final State EMPTY = new State(-1, "");

        public final int id;
        public final String label;
        public final Integer level;
        /**
         * Tag and count are left out of equality and the hash code, so states that differ only in
         * those count as equal.
         */
        public final String name;
        public final String tag;
        public final int count;

        public State(int id, String label) {
            this(id, label, null, null, null, -1);
        }

        public State(final int id, final String label,
                     final Integer level, final String name, final String tag,
                     final int count) {
            this.id = id;
            this.name = name;
            this.label = label;
            this.level = level;
            this.tag = tag;
            this.count = count;
        }

        /**
         * Null-safe equality: two nulls match, a null and a non-null never do.
         */
        private static boolean objectsEqual(final Object first, final Object second) {
            if (first == null && second == null) {
                return true;
            } else if (first != null) {
                return first.equals(second);
            } else {
                return false;
            }
        }

        @Override
        public boolean equals(Object o) {
            if (o == null) {
                return false;
            } else if (o instanceof State) {
                State other = (State) o;
                return other.id == id && objectsEqual(other.name, name) && objectsEqual(other.label, label) && objectsEqual(other.level, level);
            } else {
                // Non-State objects fall back to identity equality, which is always false here.
                return super.equals(o);
            }
        }

        @Override
        public int hashCode() {
            int result = 17;
            result = 31 * result + id;
            result = 31 * result + (level != null ? level.hashCode() : 0);
            result = 31 * result + (name != null ? name.hashCode() : 0);
            result = 31 * result + (label != null ? label.hashCode() : 0);
            return result;
        }
    }

    private State state;

    /**
     * validateState and init run from the constructor, before subclass fields are set.
     */
    public StatefulItem(final ActivityResultHost uiContext, final State initialState) {
        this.state = State.EMPTY;
        validateState(initialState);
        init(uiContext);
    }

    /**
     * Apply a new {@link State} to this item. You may call {@link #refresh(ActivityResultHost)} afterwards.
     *
     * @param state the new state to apply
     */
    public void setState(final State state) {
        // Only stores the state; nothing is drawn until refresh or applyState is called.
        this.state = state;
    }

    /**
     * Receives the initial state passed to the constructor.
     *
     * @param state the state to be checked.
     */
    protected abstract void validateState(final State state);

    protected abstract void init(final ActivityResultHost uiContext);

    /**
     * Override if special behaviour when dealing with the current state is required.
     */
    protected void onStateChanged(final ActivityResultHost uiContext, final State state) {
        // no op
    }

    public final void applyState(final ActivityResultHost uiContext) {
        onStateChanged(uiContext, this.state);
    }

    /**
     * Dispose this item.
     */
    public abstract void dispose();

    /**
     * Whether the underlying view is currently enabled.
     *
     * @return true if enabled, false otherwise.
     */
    public abstract boolean isEnabled();

    /**
     * Attach this item.
     */
    public abstract void attach(final ActivityResultHost uiContext);

    /**
     * Render this item for the given state.
     *
     * @param uiContext the calling host.
     * @param state     the current state used to render the UI.
     */
    public abstract void render(final ActivityResultHost uiContext, final State state);

    /**
     * Obtain the position of the StatefulItem.
     */
    public abstract int getIndex();

    /**
     * Count of this instance.
     */
    public abstract int getCount();

    /**
     * Draws using whatever state is currently stored.
     */
    public final void refresh(final ActivityResultHost uiContext) {
        render(uiContext, this.state);
    }

    /**
     * Create a read-only {@link Snapshot} of this instance.
     *
     * @return the snapshot of the current state.
     */
    public Snapshot toSnapshot() {
        // Only the enabled flag is captured; the owner is held by reference, so its later state
        // shows through.
        return new Snapshot(this, this.isEnabled());
    }

    /**
     * The owning item and its enabled flag at the time the snapshot was taken.
     */
    public static class Snapshot {
        private final StatefulItem owner;
        private final boolean enabled;

        Snapshot(final StatefulItem item, final boolean enabled) {
            this.owner = item;
            this.enabled = enabled;
        }

        public StatefulItem getOwner() {
            return owner;
        }

        public boolean isEnabled() {
            return enabled;
        }
    }


}
