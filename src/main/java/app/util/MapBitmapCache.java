/*
 * Decodes, downsizes and caches the bitmaps the map draws: castle or fortress images looked up by
 * a packed int key, one set of day or night ground tiles, composed habitat images built from
 * building stages, and castle animations. How far images shrink depends on the device's memory
 * spec. Below NORMAL, resources decode with a sample size derived from getScaleFactor, and
 * drawScaledBitmap scales the canvas back up by the same factor. When decoding runs out of memory,
 * buildMapBitmap and loadGroundBitmaps lower the spec and retry, so one failure makes every later
 * decode smaller. Clearing recycles bitmaps, so callers must not keep using ones obtained before a
 * clear.
 */
package app.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.SparseArray;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.model.BkSession;
import com.dorrefen.bk.model.game.GameModel;
import com.dorrefen.bk.model.game.ModelObjectList;
import com.dorrefen.bk.model.habitat.BuildingQueueEntry;
import com.dorrefen.bk.model.habitat.Habitat;
import com.dorrefen.bk.model.habitat.HabitatAnimation;
import com.dorrefen.bk.model.habitat.OrderList;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.habitat.PublicHabitat.Type;
import com.dorrefen.bk.ui.general.debug.DebugMemoryController;
import com.dorrefen.common.IDeviceProfile.MemorySpec;

import app.mapview.BuildingMapView;
import app.mapview.BuildingStage;
import app.mapview.StagePresentation;
import app.mapview.StageCollection;
import app.modifier.Building;
import app.support.DeviceProfile;
import sectionlist.ValueHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public class MapBitmapCache {
    private final BkContext context;
    private final TypedBitmapCache habitatBitmapCache;
    /**
     * Maps the ground digit of a habitat key to the number used in the castle or fortress resource
     * name.
     */
    private final int[] groundTileMap;
    /**
     * The number of day ground images, read once from resources.
     */
    public final int groundImageCount;
    /**
     * decodeGroundBitmaps fills only one of these two arrays and nulls the other. Both are null
     * after clearGroundBitmaps.
     */
    public Bitmap[] dayGroundBitmaps;
    public Bitmap[] nightGroundBitmaps;

    public MapBitmapCache(BkContext context) {
        this.context = context;
        this.groundImageCount = context.getResources().getStringArray(R.array.groundImagesDay).length;
        this.habitatBitmapCache = new TypedBitmapCache();
        this.groundTileMap = context.getResources().getIntArray(R.array.habitat2GroundMap);
    }

    /**
     * Picks the decode divisor from the shorter side of the image. Example: an 800 by 600 image
     * with a 400 by 300 target is wider than tall, so round(600 / 300) gives 2. An image already
     * within the target keeps 1.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            if (width > height) {
                inSampleSize = Math.round((float)height / (float)reqHeight);
            } else {
                inSampleSize = Math.round((float)width / (float)reqWidth);
            }
        }
        return inSampleSize;
    }

    public static void drawScaledBitmap(Canvas canvas, Bitmap bitmap, float x, float y, DeviceProfile deviceProfile) {
        // Null or recycled bitmaps are skipped without notice, and drawing errors are logged
        // rather than thrown.
        if (bitmap != null && !bitmap.isRecycled()) {
            try {
                // Below NORMAL the bitmap was decoded smaller by getScaleFactor, so the canvas is
                // scaled up by that factor around (x, y). The image is drawn that many times
                // larger with its top-left corner still at x, y, and save and restore keep the
                // scale from leaking into later draws.
                if (deviceProfile.isMemoryBelow(MemorySpec.NORMAL)) {
                    float scale = getScaleFactor(deviceProfile);
                    canvas.save();
                    canvas.scale(scale, scale, x, y);
                    if (!bitmap.isRecycled()) {
                        canvas.drawBitmap(bitmap, x, y, null);
                    }
                    canvas.restore();
                } else {
                    canvas.drawBitmap(bitmap, x, y, null);
                }
            } catch (Exception exception) {
                AppLogger.logError(MapBitmapCache.class.getName(), String.valueOf(exception), exception);
            }
        }

    }

    private static Bitmap decodeScaledResource(BkContext context, int resId, byte[] tempStorage) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        DeviceProfile deviceProfile = context.deviceProfile;
        // The first pass reads only the image size. The target is the full size times 1 / scale
        // factor, so factor 2 on an 800 by 600 resource asks for 400 by 300 and gives sample size
        // 2. At NORMAL or above no sample size is set, and the image decodes at full size.
        if (deviceProfile.isMemoryBelow(MemorySpec.NORMAL)) {
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(context.getResources(), resId, options);
            float inverseScale = getInverseScale(deviceProfile);
            options.inSampleSize = calculateInSampleSize(options, Math.round((float)options.outWidth * inverseScale), Math.round((float)options.outHeight * inverseScale));
        }

        options.inJustDecodeBounds = false;
        options.inDither = true;
        applyDecodeOptions(options);
        // The caller's scratch buffer goes to the decoder, so several decodes can share one
        // buffer.
        options.inTempStorage = tempStorage;
        return BitmapFactory.decodeResource(context.getResources(), resId, options);
    }

    private static float getInverseScale(DeviceProfile deviceProfile) {
        return 1.0F / getScaleFactor(deviceProfile);
    }

    /**
     * Returns 4 below LOW or CRITICAL_LOW, 2 when only below NORMAL, and 1 otherwise. Decoding
     * divides by this factor and drawing multiplies by it.
     */
    public static float getScaleFactor(DeviceProfile deviceProfile) {
        if (deviceProfile.isMemoryBelow(MemorySpec.CRITICAL_LOW)) {
            return 4.0F;
        } else if (deviceProfile.isMemoryBelow(MemorySpec.LOW)) {
            return 4.0F;
        } else {
            return deviceProfile.isMemoryBelow(MemorySpec.NORMAL) ? 2.0F : 1.0F;
        }
    }

    // Packs the ground tile, the night and occupied flags and the detail level into decimal digits.
    public static int computeHabitatKey(int baseId, int sizeIndex, boolean night, boolean occupied) {
        // Example: baseId 3, sizeIndex 2, at night and not occupied gives 3000 + 2 + 10 + 100 =
        // 3112. getHabitatBitmap reads the digits back from this layout, so sizeIndex must stay
        // within 0 to 9.
        return baseId * 1000 + sizeIndex + (night ? 10 : 0) + (occupied ? 0 : 100);
    }

    /**
     * Fallback image for when no ground image was drawn. The first stage from the reverse iterator
     * sets the bitmap size, and each later stage becomes a coloured rectangle labelled with its
     * baseIdentifier. Returns null for an empty collection and otherwise sets step to 1.
     */
    private Bitmap createLabelBitmap(StageCollection stageCollection, float scale, ValueHolder step) {
        Iterator iterator = stageCollection.reverseIterator();
        if (iterator.hasNext()) {
            BuildingStage firststage = (BuildingStage)iterator.next();
            Bitmap bitmap = Bitmap.createBitmap((int)((float)firststage.width * scale), (int)((float)firststage.height * scale), Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);
            // The fixed seed gives the same colours on every call, so a stage keeps its colour
            // between redraws.
            Random colorRandom = new Random(123456L);
            // There is one more value than there are stages: the loop draws size - 1 stages and
            // reads up to index + 2, which ends at size.
            int[] colors = new int[stageCollection.size() + 1];

            for(int i = 0; i < colors.length; ++i) {
                colors[i] = colorRandom.nextInt(100);
            }

            canvas.drawColor(-16777216);
            Paint eraser = new Paint();
            float text_size = 28.0F * scale;
            eraser.setTextSize(text_size);

            // Each stage takes three consecutive random values, starting one further per stage.
            for(int index = 0; iterator.hasNext(); ++index) {
                BuildingStage stage = (BuildingStage)iterator.next();
                eraser.setColor(Color.rgb(colors[index], colors[index + 1], colors[index + 2]));
                float sourceX = (float)stage.x * scale;
                float sourceY = (float)stage.y * scale;
                canvas.drawRect(sourceX, sourceY, sourceX + (float)stage.width * scale, sourceY + (float)stage.height * scale, eraser);
                eraser.setColor(Color.WHITE);
                canvas.drawText(stage.baseIdentifier, sourceX + text_size, sourceY + text_size, eraser);
            }

            step.setValue(1);
            return bitmap;
        } else {
            return null;
        }
    }

    public void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            AppLogger.logTrace(MapBitmapCache.class.getName(), "Clearing bitmap " + bitmap);
            bitmap.recycle();
        }
    }

    /**
     * Builds the habitat image into canvas, reusing it only when it is not recycled and already
     * has the wanted size. Returns null without a session. Returns canvas unchanged when there are
     * no stages or no presentations.
     */
    private Bitmap composeHabitatBitmap(Habitat habitat, StageCollection stageTable, ValueHolder step, ValueHolder habitatScale, Bitmap canvas) {
        DeviceProfile deviceProfile = this.context.deviceProfile;
        float scale = getInverseScale(deviceProfile);
        BkSession session = this.context.session;
        if (session == null) {
            return null;
        } else {
            GameModel gameModel = session.gameModel;
            if (canvas != null && canvas.isRecycled()) {
                canvas = null;
            }

            if (stageTable.size() > 0) {
                Iterator itr = stageTable.presentationIterator();
                byte[] tempStorage = new byte[16384];
                if (itr.hasNext()) {
                    StagePresentation foundation = (StagePresentation)itr.next();
                    Bitmap workbitmap = null;
                    // At CRITICAL_LOW no ground image is loaded, which forces the labelled
                    // fallback below.
                    if (!deviceProfile.isMemoryBelow(MemorySpec.CRITICAL_LOW)) {
                        workbitmap = loadGroundImage(foundation.getBaseIdentifier(), foundation, habitat, gameModel, tempStorage);
                    }

                    if (workbitmap != null) {
                        // The target size is the foundation's size times the inverse scale, and a
                        // canvas of any other size is replaced.
                        int width = (int)((float)workbitmap.getWidth() * scale);
                        int height = (int)((float)workbitmap.getHeight() * scale);
                        if (canvas == null || width != canvas.getWidth() || height != canvas.getHeight()) {
                            canvas = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                        }
                    }

                    if (workbitmap != null && canvas != null) {
                        Canvas canvase = new Canvas(canvas);
                        // The drawing is scaled by the same factor used for the canvas size, so
                        // the foundation drawn at 0, 0 covers the canvas.
                        canvase.scale(scale, scale);
                        canvase.drawBitmap(workbitmap, 0.0F, 0.0F, null);
                        // Step 2 marks that real images were drawn; the label fallback sets 1
                        // instead.
                        step.setValue(2);
                        float zoom = 2.0F * scale;

                        while (itr.hasNext()) {
                            StagePresentation stage = (StagePresentation)itr.next();
                            Bitmap stageBitmap = loadGroundImage(stage.getBaseIdentifier(), stage, habitat, gameModel, tempStorage);
                            if (stageBitmap != null && !stageBitmap.isRecycled()) {
                                canvase.drawBitmap(stageBitmap, (float)stage.x * zoom, (float)stage.y * zoom, null);
                                // Each stage bitmap is recycled right after drawing, so besides
                                // the foundation only one is held at a time.
                                stageBitmap.recycle();
                            }
                        }
                    } else {
                        canvas = this.createLabelBitmap(stageTable, scale, step);
                    }

                    // Both the image path and the label fallback report the inverse scale through
                    // habitatScale.
                    habitatScale.setValue(scale);
                    return canvas;
                } else {
                    return canvas;
                }
            } else {
                return canvas;
            }
        }
    }

    private Bitmap loadCastleBitmap(int castletype, Type.PublicType type, int lod, boolean night, boolean occupied) {
        // The occupied flag picks "_p" or "_n", and the night flag adds a leading "_n".
        String key = (night ? "_n" : "") + (occupied ? "_p" : "_n");
        // Example: castle type 2 at night, occupied, detail 1 resolves "castle2_n_p_1". A fortress
        // by day, unoccupied, detail 0 resolves "fortress2_n_0".
        String identifier = String.format(Locale.ENGLISH, type == Type.PublicType.FORTRESS ? "fortress%d%s_%d" : "castle%d%s_%d", castletype, key, lod);
        int id = ResourceLookup.getDrawableId(this.context, identifier);
        // A fresh scratch buffer is allocated per call, since no shared one is passed in.
        return decodeScaledResource(this.context, id, new byte[16384]);
    }

    private void decodeGroundBitmaps(boolean night) {
        // Recycles both the day and night sets first, so only the requested set stays in memory.
        this.clearGroundBitmaps();
        BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
        boundsOptions.inJustDecodeBounds = true;
        Resources resources = this.context.getResources();
        String[] imageNames;
        Bitmap[] bitmaps;
        if (night) {
            imageNames = resources.getStringArray(R.array.groundImagesNight);
            this.dayGroundBitmaps = null;
            bitmaps = new Bitmap[imageNames.length];
            this.nightGroundBitmaps = bitmaps;
        } else {
            imageNames = resources.getStringArray(R.array.groundImagesDay);
            this.nightGroundBitmaps = null;
            bitmaps = new Bitmap[imageNames.length];
            this.dayGroundBitmaps = bitmaps;
        }

        // One scratch buffer serves every tile decode in this call.
        byte[] tempStorage = new byte[16384];

        for(int index = 0; index < imageNames.length; ++index) {
            int drawableId = ResourceLookup.getDrawableId(this.context, imageNames[index]);
            bitmaps[index] = decodeScaledResource(this.context, drawableId, tempStorage);
        }

    }

    private static void applyDecodeOptions(BitmapFactory.Options opts) {
    }

    /**
     * Returns null when the habitat has no such building (findProgress gives -1). Otherwise it
     * maps progress onto the image list. Example: 20 levels and 5 images give a scale of 5, so
     * progress 12 picks index 2.
     */
    private Bitmap loadGroundImage(String baseIdentifier, StagePresentation stage, Habitat habitat, GameModel gameModel, byte[] tempStorage) {
        int progress = habitat.getBuildings().findProgress(baseIdentifier, gameModel);
        if (progress != -1) {
            float scale = (float)gameModel.buildingList.getLevelCount(baseIdentifier) / (float)(stage.imageNames.size() - 1);
            int index = (int)((float)progress / scale);
            String imageIdentifier = (String)stage.imageNames.get(index);
            // Example: "Stone Wall" becomes the resource name "stone_wall".
            imageIdentifier = imageIdentifier.toLowerCase(Locale.ENGLISH).replace(" ", "_");
            int drawableId = ResourceLookup.getDrawableId(this.context, imageIdentifier);
            Bitmap loaded;
            if (drawableId != 0) {
                loaded = decodeScaledResource(this.context, drawableId, tempStorage);
            } else {
                AppLogger.logDebug(MapBitmapCache.class.getName(), "Could not find image " + imageIdentifier);
                // A missing drawable is reported as OutOfMemoryError, so buildMapBitmap treats it
                // like a memory failure. It lowers the memory spec and retries, and rethrows once
                // no lower spec exists.
                throw new OutOfMemoryError();
            }

            return loaded;
        } else {
            return null;
        }
    }

    public void clearBitmaps() {
        this.clearGroundBitmaps();
        this.clearHabitatBitmaps();
    }

    public void clearGroundBitmaps() {
        AppLogger.logTrace(MapBitmapCache.class.getName(), "Clearing map ground bitmaps");
        // Each field is nulled before its bitmaps are recycled, so the fields never hand out a set
        // that is being recycled.
        Bitmap[] dayGroundBitmaps = this.dayGroundBitmaps;
        this.dayGroundBitmaps = null;
        int index;
        if (dayGroundBitmaps != null) {
            Bitmap[] bitmaps = dayGroundBitmaps;
            int count = dayGroundBitmaps.length;

            for(index = 0; index < count; ++index) {
                Bitmap bitmap = bitmaps[index];
                this.recycleBitmap(bitmap);
            }
        }

        Bitmap[] nightGroundBitmaps = this.nightGroundBitmaps;
        this.nightGroundBitmaps = null;
        if (nightGroundBitmaps != null) {
            Bitmap[] bitmaps = nightGroundBitmaps;
            int count = nightGroundBitmaps.length;

            for(int i = 0; i < count; ++i) {
                Bitmap bmp = bitmaps[i];
                this.recycleBitmap(bmp);
            }
        }

    }

    public void clearHabitatBitmaps() {
        AppLogger.logTrace(MapBitmapCache.class.getName(), "Clearing map habitats bitmaps");
        this.habitatBitmapCache.clear();
    }

    public HabitatAnimation[] createHabitatAnimations(int habitatSize, Habitat habitat) {
        // Only castles on devices at NORMAL memory or above get animations. Every other path
        // returns an empty array, never null.
        if (!this.context.deviceProfile.isMemoryBelow(MemorySpec.NORMAL) && Type.PublicType.CASTLE.equals(habitat.getPublicType())) {
            try {
                List<Object> animations = new ArrayList<>();
                BkSession session = this.context.session;
                if (session == null) {
                    return new HabitatAnimation[0];
                }

                // Orders come from the session's current habitat, not from the habitat argument,
                // which only decides the castle check.
                Habitat publicHabitat = session.getHabitat();
                if (publicHabitat == null) {
                    return new HabitatAnimation[0];
                }

                OrderList orderList = publicHabitat.getOrders();
                ModelObjectList buildingList = session.gameModel.buildingList;
                Map canvas;
                // The building type of the first queued order is looked up, and its base name
                // selects one entry from buildingAnimations.
                if (orderList.size() > 0 && (canvas = this.context.buildingAnimations) != null && !canvas.isEmpty()) {
                    Building building = (Building)buildingList.findById(((BuildingQueueEntry)orderList.get(0)).getTypeId());
                    if (building != null) {
                        String key = building.getBaseName();
                        animations.add(canvas.get(key));
                    }
                }

                if (this.context.castleAnimations != null && !this.context.castleAnimations.isEmpty()) {
                    if (DebugMemoryController.isShowAllAnimations(this.context)) {
                        animations.addAll(this.context.castleAnimations);
                    } else {
                        // Shuffles the shared list in place and takes its first element. One
                        // random castle animation is chosen, and the list's order changes for
                        // every later reader.
                        Collections.shuffle(this.context.castleAnimations);
                        animations.addAll(this.context.castleAnimations.subList(0, 1));
                    }
                }

                float scale = getInverseScale(this.context.deviceProfile);
                HabitatAnimation[] habitatAnimations = new HabitatAnimation[animations.size()];
                int i = 0;

                for(Iterator iterator = animations.iterator(); iterator.hasNext(); ++i) {
                    habitatAnimations[i] = new HabitatAnimation(this.context, iterator.next(), habitatSize, scale);
                }

                return habitatAnimations;
            } catch (OutOfMemoryError error) {
                AppLogger.logError(BuildingMapView.class.getName(), "Out of memory loading animations", error);
                MemorySpec lowerSpec = this.context.deviceProfile.lowerMemorySpec();
                if (lowerSpec != null) {
                    this.context.deviceProfile.setMemorySpec(lowerSpec);
                }

                return new HabitatAnimation[0];
            }
        } else {
            return new HabitatAnimation[0];
        }
    }

    /**
     * On a cache miss the key is read back digit by digit. Example: 3112 gives ground 3, free 1,
     * night 1 and detail 2, so the castle number at groundTileMap[3] is loaded for night,
     * unoccupied, at detail 2. A ground digit past the end of groundTileMap returns null and
     * caches nothing. Only the thousands digit is kept, so a baseId of 10 or more does not
     * round-trip.
     */
    public Bitmap getHabitatBitmap(int key, PublicHabitat habitat) {
        Type.PublicType habitatType = habitat.getPublicType();
        Bitmap bitmap = this.habitatBitmapCache.get(habitatType, key);
        if (bitmap == null) {
            int basis = key / 1000 % 10;
            int free = key / 100 % 10;
            int night = key / 10 % 10;
            int detail = key % 10;
            if (basis < this.groundTileMap.length) {
                basis = this.groundTileMap[basis];
                bitmap = this.loadCastleBitmap(basis, habitatType, detail, night != 0, free == 0);
                // Entries are kept per public type, so castle and fortress images with the same
                // key do not collide.
                this.habitatBitmapCache.put(habitatType, key, bitmap);
            }
        }

        return bitmap;
    }

    /**
     * Each OutOfMemoryError lowers the device memory spec and calls this method again, so decodes
     * get smaller step by step. Once lowerMemorySpec returns null, the error is rethrown. The
     * lowered spec stays set for all later work.
     */
    public Bitmap buildMapBitmap(Habitat habitat, StageCollection stageTable, ValueHolder step, ValueHolder habitatScale, Bitmap canvas) {
        try {
            return this.composeHabitatBitmap(habitat, stageTable, step, habitatScale, canvas);
        } catch (OutOfMemoryError error) {
            MemorySpec lowerSpec = this.context.deviceProfile.lowerMemorySpec();
            if (lowerSpec != null) {
                this.context.deviceProfile.setMemorySpec(lowerSpec);
                return this.buildMapBitmap(habitat, stageTable, step, habitatScale, canvas);
            } else {
                throw error;
            }
        }
    }

    /**
     * Follows the same retry rule as buildMapBitmap: on OutOfMemoryError, lower the spec and
     * recurse, and rethrow when no lower spec remains.
     */
    public void loadGroundBitmaps(boolean night) {
        try {
            this.decodeGroundBitmaps(night);
        } catch (OutOfMemoryError error) {
            MemorySpec lowerSpec = this.context.deviceProfile.lowerMemorySpec();
            if (lowerSpec != null) {
                this.context.deviceProfile.setMemorySpec(lowerSpec);
                this.loadGroundBitmaps(night);
            } else {
                throw error;
            }
        }

    }

    /**
     * Two-level cache from public type to a SparseArray, which maps habitat key to bitmap. put
     * creates the inner array for a type on first use.
     */
    private class TypedBitmapCache {
        private Map<Type.PublicType, SparseArray<Bitmap>> bitmapsByType;

        public TypedBitmapCache() {
            this.bitmapsByType = new HashMap();
        }

        public void clear() {
            // The new map is installed before recycling, so lookups during the clear find nothing
            // rather than recycled bitmaps.
            Map<Type.PublicType, SparseArray<Bitmap>> oldmap = this.bitmapsByType;
            this.bitmapsByType = new HashMap();
            Iterator iterator = oldmap.values().iterator();

            while(iterator.hasNext()) {
                SparseArray<Bitmap> bitmaps = (SparseArray)iterator.next();
                int index = 0;

                for(int size = bitmaps.size(); index < size; ++index) {
                    Bitmap bitmap = (Bitmap)bitmaps.valueAt(index);
                    MapBitmapCache.this.recycleBitmap(bitmap);
                }
            }

        }

        public Bitmap get(Type.PublicType habitatType, int key) {
            SparseArray<Bitmap> cache = (SparseArray)this.bitmapsByType.get(habitatType);
            return cache != null ? (Bitmap)cache.get(key) : null;
        }

        public void put(Type.PublicType habitatType, int key, Bitmap bitmap) {
            SparseArray<Bitmap> cache = (SparseArray)this.bitmapsByType.get(habitatType);
            if (cache == null) {
                cache = new SparseArray();
                this.bitmapsByType.put(habitatType, cache);
            }

            ((SparseArray)cache).put(key, bitmap);
        }
    }
}
