/*
 * Loads and caches the bitmaps used to draw the world map, and composes the habitat view image.
 * loadMapImages fills the castle cache and a single ground-image array, either day or night, and
 * sets the other array to null, so callers must reload when switching between day and night.
 * loadHabitatImagesLoad picks a stage image for each building from its current and maximum level
 * and draws it onto one shared RGB_565 bitmap, with the first building as the background. Decoding
 * is halved in scale when the heap limit is under 48,000,000 bytes.
 */
package com.dorrefen.bk.util;

import com.dorrefen.bk.model.Session;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.SparseArray;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.view.HabitatView;

import java.util.List;
import java.util.Locale;

public class BitmapStore {

    /**
     * Only one of the day and night arrays is filled at a time, and loadMapImages sets the other
     * to null.
     */
    public Bitmap[] groundImagesDay;
    public Bitmap[] groundImagesNight;
    private final BkContext context;
    /**
     * Castle bitmaps keyed by ground*1000 + level, plus 100 for NPC castles and plus 10 for night
     * images.
     */
    public SparseArray<Bitmap> mapHabitatImages = new SparseArray<Bitmap>();
    public final int groundImagesLength;
    /**
     * Created once from the size of the first building image, then reused on later calls.
     */
    public Bitmap habitatBitmap;

    public BitmapStore(BkContext context) {
        this.context = context;
        groundImagesLength = context.getResources().getStringArray(R.array.groundImagesDay).length;
    }

    public void loadMapImages(boolean night) {
        // Clearing first stops keys from an earlier day or night load from mixing with the new
        // set.
        mapHabitatImages.clear();

        Resources res = context.getResources();
        String packageName = context.getPackageName();

        int[] level2pointsNpc = res.getIntArray(R.array.level2pointsNpc);
        int[] level2pointsPlayer = res.getIntArray(R.array.level2pointsPlayer);
        int[] ground2castle = res.getIntArray(R.array.castle2GroundMap);

        for (int ground = 0; ground < ground2castle.length; ground++) {
            for (int level = 0; level < level2pointsPlayer.length; level++) {
                Bitmap bitmap;
                Integer key;
                int resId;
                String imageName;
                String format = "castle%d%s_%s_%d";
                if (night) {
                    // Names follow castle<mapped ground><n at night>_<p or n>_<level>, so mapped
                    // value 3, night, player, level 2 gives "castle3n_p_2".
                    imageName = String.format(Locale.ENGLISH, format, ground2castle[ground], "n", "p", level);
                    resId = res.getIdentifier(imageName, "drawable", packageName);
                    // A name that is not found yields id 0, which getDrawable rejects with an
                    // exception. The cast expects every castle drawable to be a BitmapDrawable.
                    bitmap = ((BitmapDrawable) res.getDrawable(resId)).getBitmap();
                    // Ground index 2 and level 4 give key 2014 at night and 2004 by day, and an
                    // NPC castle at night would be 2114. Level counts must stay under 100, or
                    // player and NPC keys for one ground would overlap.
                    key = ground * 1000 + level + 10;
                    mapHabitatImages.put(key, bitmap);
                } else {
                    imageName = String.format(Locale.ENGLISH, format, ground2castle[ground], "", "p", level);
                    resId = res.getIdentifier(imageName, "drawable", packageName);
                    bitmap = ((BitmapDrawable) res.getDrawable(resId)).getBitmap();
                    key = ground * 1000 + level;
                    mapHabitatImages.put(key, bitmap);
                }
            }
            for (int level = 0; level < level2pointsNpc.length; level++) {
                Bitmap bitmap;
                Integer key;
                int resId;
                String imageName;
                String format = "castle%d%s_%s_%d";
                if (night) {
                    imageName = String.format(Locale.ENGLISH, format, ground2castle[ground], "n", "n", level);
                    resId = res.getIdentifier(imageName, "drawable", packageName);
                    bitmap = ((BitmapDrawable) res.getDrawable(resId)).getBitmap();
                    key = ground * 1000 + level + 100 + 10;
                    mapHabitatImages.put(key, bitmap);
                } else {
                    imageName = String.format(Locale.ENGLISH, format, ground2castle[ground], "", "n", level);
                    resId = res.getIdentifier(imageName, "drawable", packageName);
                    bitmap = ((BitmapDrawable) res.getDrawable(resId)).getBitmap();
                    key = ground * 1000 + level + 100;
                    mapHabitatImages.put(key, bitmap);
                }
            }
        }
        Bitmap bitmap;
        if (night) {
            String[] groundImagesNightStrings = res.getStringArray(R.array.groundImagesNight);
            groundImagesDay = null;
            groundImagesNight = new Bitmap[groundImagesNightStrings.length];
            for (int i = 0; i < groundImagesNightStrings.length; i++) {
                int resId = res.getIdentifier(groundImagesNightStrings[i], "drawable", packageName);
                bitmap = ((BitmapDrawable) res.getDrawable(resId)).getBitmap();
                groundImagesNight[i] = bitmap;
            }
        } else {
            String[] groundImagesDayStrings = res.getStringArray(R.array.groundImagesDay);
            groundImagesDay = new Bitmap[groundImagesDayStrings.length];
            groundImagesNight = null;
            for (int i = 0; i < groundImagesDayStrings.length; i++) {
                int resId = res.getIdentifier(groundImagesDayStrings[i], "drawable", packageName);
                bitmap = ((BitmapDrawable) res.getDrawable(resId)).getBitmap();
                groundImagesDay[i] = bitmap;
            }
        }
    }

    public void loadHabitatImagesLoad(List<HabitatView.Building> buildingList) {
        int cnt = 0;
        int maxlevel;
        int currentlevel;
        float interval;
        float sampleSize = getHabitatViewQuality();
        Paint p = new Paint();
        String imageName;
        int resId;
        Bitmap bitmap;
        Canvas c = null;
        StringBuilder imageNameSb = new StringBuilder();

        for (HabitatView.Building building : buildingList) {
            maxlevel = Session.current.model.buildings.getMaxLevel(building.identifier);
            currentlevel = Session.current.selectedHabitat().buildings.getCurrentLevel(building.identifier, Session.current.model);
            // The removals change building.imageNames itself, which shortens the list that the
            // interval below is computed from.
            if ("Keep".equals(building.identifier) && maxlevel == 10) {
                // a keep with max level 10 drops some of its Keep7 to Keep9 stage images
                building.imageNames.remove("Keep7");
                building.imageNames.remove("Keep7");
                building.imageNames.remove("Keep8");
                building.imageNames.remove("Keep8");
                building.imageNames.remove("Keep8");
                building.imageNames.remove("Keep9");
            }
            // Each stage image covers an equal share of levels. With max level 20 and 5 images the
            // interval is 5, so level 12 picks index 2 and level 20 picks the last, index 4.
            interval = (float) maxlevel / (float) (building.imageNames.size() - 1);
            int expansionStage = (int) (currentlevel / interval);
            imageNameSb.setLength(0);
            // Drawable names are the stage name lowercased with a fixed English locale and with
            // spaces turned into underscores.
            imageNameSb.append(building.imageNames.get(expansionStage).toLowerCase(Locale.ENGLISH).replace(" ","_"));
            imageName = imageNameSb.toString();
            resId = context.getResources().getIdentifier(imageName, "drawable", context.getPackageName());

            bitmap = getBitmap(context, resId);
            // The first building is drawn unscaled at the origin as the base layer, and its bitmap
            // is not recycled. Later ones are placed at twice their x and y, times the quality
            // factor, and recycled once drawn.
            if (cnt == 0) {
                if (habitatBitmap == null) {
                    habitatBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.RGB_565);
                }
                c = new Canvas(habitatBitmap);
                c.drawBitmap(bitmap, 0, 0, p);
            } else {
                if (c != null && bitmap != null && !bitmap.isRecycled()) {
                    c.drawBitmap(bitmap, (building.x * 2) * sampleSize, (building.y * 2) * sampleSize, p);
                    bitmap.recycle();
                }
            }
            cnt++;
        }
    }

    /**
     * Returns 0.5 when the VM heap limit is below 48,000,000 bytes, and 1 otherwise.
     */
    public static float getHabitatViewQuality() {
        float sampleSize = 1;
        long max = Runtime.getRuntime().maxMemory();
        if (max < 48000000L) {
            sampleSize = 0.5f;
        }
        return sampleSize;
    }

    public static Bitmap getBitmap(BkContext context, int resId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        float sampleSize = getHabitatViewQuality();
        // At full quality the bounds pass is skipped and inSampleSize keeps its default.
        if (sampleSize < 1.0) {
        // This first decode reads only the dimensions. For example, an 800x600 image at 0.5 asks
        // for 400x300.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), resId, options);

        int bitmapW = options.outWidth;
        int bitmapH = options.outHeight;

        bitmapW = Math.round(bitmapW * sampleSize);
        bitmapH = Math.round(bitmapH * sampleSize);

        options.inSampleSize = BitmapStore.calculateInSampleSize(options, bitmapW, bitmapH);
        }
        options.inJustDecodeBounds = false;
        options.inDither = true;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inTempStorage = new byte[32 * 1024];

        return BitmapFactory.decodeResource(context.getResources(), resId, options);
    }

    public static Bitmap scaleBitmap(Bitmap b, float scale){
        // Each side is rounded on its own, so 101 px at 0.5 becomes 51. No filtering is applied.
        return Bitmap.createScaledBitmap(b, Math.round((b.getWidth() * scale)), Math.round((b.getHeight() * scale)), false);
    }

    /**
     * Returns the rounded ratio of raw size to requested size along one side, or 1 when the image
     * is no larger. Raw 800x600 against 400x300 has the wider width, so it uses height: 600/300 =
     * 2.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            if (width > height) {
                inSampleSize = Math.round((float) height / (float) reqHeight);
            } else {
                inSampleSize = Math.round((float) width / (float) reqWidth);
            }
        }
        return inSampleSize;
    }
}
