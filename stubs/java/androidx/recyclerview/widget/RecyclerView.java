// Stand-in for androidx RecyclerView: a ViewGroup that creates, binds and shows a holder for every adapter item, stacked by its LayoutManager.
package androidx.recyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends ViewGroup {
    public static final int NO_POSITION = -1;

    private Adapter mAdapter;
    private LayoutManager mLayout = new LayoutManager();
    private final List<ViewHolder> mHolders = new ArrayList<>();

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressWarnings("unchecked")
    private void recycleAll() {
        for (ViewHolder holder : mHolders) {
            if (mAdapter != null) {
                // Every holder is reported as recycled on each rebuild, even one that is bound
                // again at once, while the library does this only for holders it moves to its
                // pool.
                mAdapter.onViewRecycled(holder);
            }
            holder.mPosition = NO_POSITION;
        }
        mHolders.clear();
        removeAllViews();
    }

    /** Re-creates the rows: holders of the same view type are reused, every row is bound again. */
    @SuppressWarnings("unchecked")
    void rebuild() {
        List<ViewHolder> pool = new ArrayList<>(mHolders);
        recycleAll();
        for (int position = 0, count = mAdapter.getItemCount(); position < count; position++) {
            int type = mAdapter.getItemViewType(position);
            ViewHolder holder = null;
            for (int i = 0; i < pool.size(); i++) {
                if (pool.get(i).mItemViewType == type) {
                    holder = pool.remove(i);
                    break;
                }
            }
            if (holder == null) {
                holder = mAdapter.onCreateViewHolder(this, type);
                holder.mItemViewType = type;
            }
            holder.mPosition = position;
            mAdapter.onBindViewHolder(holder, position);
            mHolders.add(holder);
            addView(holder.itemView);
        }
    }

    @SuppressWarnings("unchecked")
    void rebind(int position) {
        if (position < 0 || position >= mHolders.size()
                || mHolders.get(position).mItemViewType != mAdapter.getItemViewType(position)) {
            rebuild();
            return;
        }
        mAdapter.onBindViewHolder(mHolders.get(position), position);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        mLayout.onMeasure(this, widthSpec, heightSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        mLayout.onLayoutChildren(this);
    }

    /** Stacks the rows from top to bottom, each as wide as the list allows and as tall as it wants. */
    public static class LayoutManager {
        public void onMeasure(RecyclerView parent, int widthSpec, int heightSpec) {
            int hPad = parent.getPaddingLeft() + parent.getPaddingRight();
            int height = parent.getPaddingTop() + parent.getPaddingBottom();
            int width = 0;
            int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                if (child.getVisibility() == GONE) {
                    continue;
                }
                LayoutParams lp = child.getLayoutParams();
                child.measure(getChildMeasureSpec(widthSpec, hPad, lp.width), getChildMeasureSpec(unspecified, 0, lp.height));
                width = Math.max(width, child.getMeasuredWidth());
                height += child.getMeasuredHeight();
            }
            parent.setMeasuredDimension(resolveSize(width + hPad, widthSpec), resolveSize(height, heightSpec));
        }

        public void onLayoutChildren(RecyclerView parent) {
            int left = parent.getPaddingLeft();
            int top = parent.getPaddingTop();
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                if (child.getVisibility() == GONE) {
                    continue;
                }
                child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
                top += child.getMeasuredHeight();
            }
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        RecyclerView mRecyclerView;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public void onViewRecycled(VH holder) {
        }

        public final void notifyDataSetChanged() {
            if (mRecyclerView != null) {
                // Every item is bound again during this call, while the library only marks its
                // views as stale and binds the visible ones at the next layout pass.
                mRecyclerView.rebuild();
            }
        }

        public final void notifyItemChanged(int position) {
            if (mRecyclerView != null) {
                mRecyclerView.rebind(position);
            }
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;
        int mPosition = NO_POSITION;
        int mItemViewType;

        public ViewHolder(View itemView) {
            if (itemView == null) {
                throw new IllegalArgumentException("itemView may not be null");
            }
            this.itemView = itemView;
        }

        public final int getAdapterPosition() {
            return mPosition;
        }
    }
}
