/*
 * Turns an old and a new row count into range notifications on the parent, with firstIndex as the
 * block's absolute start.
 */
package adapter;

/**
 * Tells the parent adapter how a block's rows changed after its items were replaced.
 */
public interface UpdateNotifier {

    /** Rows present before and after count as changed; the rest as inserted or removed. */
    UpdateNotifier DEFAULT = new UpdateNotifier() {
        @Override
        public void notifyUpdate(AdapterBase.Parent parent, int newItemCount, int oldItemCount, int firstIndex) {
            // Without a parent there is nobody to notify, so the update is dropped.
            if (parent == null) {
                return;
            }
            // Example: old 5, new 3 at firstIndex 10 reports rows 10 to 12 changed, then 2 rows
            // removed from 13; equal counts send only the change.
            int common = Math.min(newItemCount, oldItemCount);
            if (common > 0) {
                parent.notifyItemRangeChanged(firstIndex, common);
            }
            if (newItemCount > oldItemCount) {
                parent.notifyItemRangeInserted(firstIndex + common, newItemCount - oldItemCount);
            } else if (oldItemCount > newItemCount) {
                parent.notifyItemRangeRemoved(firstIndex + common, oldItemCount - newItemCount);
            }
        }
    };

    void notifyUpdate(AdapterBase.Parent parent, int newItemCount, int oldItemCount, int firstIndex);
}
