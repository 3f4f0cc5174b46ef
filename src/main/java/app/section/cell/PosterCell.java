/*
 * Shows one image. A resource image is shown at its layout size. A bitmap is resized to the screen
 * width minus the side margins, keeping its own aspect ratio. refresh hides the image until the
 * next setPoster.
 */
package app.section.cell;

import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.ui.view.basic.BkImageView;

public class PosterCell extends InteractiveCell {

    private final BkImageView poster;

    protected PosterCell(BkActivity activity, View itemView) {
        super(activity, itemView);
        poster = itemView.findViewById(R.id.poster);
    }

    private void fitPosterSize(Bitmap bitmap) {

        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int marginLeftRight = getContext().getResources().getDimensionPixelSize(R.dimen.manual_image_margin);
        // For example, a 1080 px wide screen with 40 px margins gives 1000 px. A 500 by 750 bitmap
        // then gets a height of 750 * 1000 / 500 = 1500 px. Multiplying before dividing keeps
        // integer precision, and the bitmap needs a nonzero width.
        int scaledWidth = metrics.widthPixels - (marginLeftRight * 2);
        int scaledHeight = bitmap.getHeight() * scaledWidth / bitmap.getWidth();

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(scaledWidth, scaledHeight);
        // The view is centred horizontally, so the margin is equal on both sides.
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        poster.setLayoutParams(layoutParams);
        poster.setVisibility(View.VISIBLE);
    }

    @Override
    protected void refresh() {
        poster.setVisibility(View.GONE);
    }

    public void setPoster(int resId) {
        poster.setImageResource(resId);
        poster.setVisibility(View.VISIBLE);
    }

    public void setPoster(Bitmap bitmap) {
        poster.setImageBitmap(bitmap);
        // The bitmap is set before sizing. fitPosterSize also makes the view visible.
        fitPosterSize(bitmap);
    }

}
