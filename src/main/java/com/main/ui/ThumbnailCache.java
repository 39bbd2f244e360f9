package com.main.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * ThumbnailCache is the image's Asynchronous Loader for file list.
 */
public class ThumbnailCache {

    private ExifInterface exif;
    /**
     * Keyed by list position. Sorted keys let lastKey() and ascending scans pick eviction victims.
     * Values may be null, because loadThumbnail's null result is stored too. The main thread and
     * the loader thread both use it, each only while holding this cache's lock.
     */
    public TreeMap<Integer, Bitmap> thumbnails;
    private ExecutorService executor;
    /**
     * A Handler built with no Looper binds to the constructing thread's Looper. Construct this on
     * the main thread so listener callbacks run there.
     */
    private final Handler mainHandler;
    /**
     * Stays 0 until setThumbSize is called. It caps photo decodes at thumbSize*thumbSize pixels
     * and sets the width of generated video thumbnails.
     */
    private int thumbSize = 0;
    /**
     * Counts evictions. Because the test is "> 10", System.gc runs on every 12th eviction.
     */
    private int gcCounter = 0;
    /**
     * Shared by every decode and mutated in place. inPreferredConfig stays RGB_565 after the first
     * sampled decode.
     */
    BitmapFactory.Options decodeOptions;
    private final int defaultCacheSize = 10;
    /**
     * Lowered on OutOfMemoryError to 20 below the current size, but not below defaultCacheSize.
     * Nothing in this class raises it again.
     */
    private int maxCacheSize = 100; // maximum number of cached thumbnails


    /**
     * Construct a new ThumbnailCache
     */
    public ThumbnailCache() {
        thumbnails = new TreeMap<Integer, Bitmap>();
        // One worker thread, so loads run one after another in submission order.
        executor = Executors.newFixedThreadPool(1);
        mainHandler = new Handler();
        decodeOptions = new BitmapFactory.Options();

    }

    /**
     * Called on the Handler's thread. The bitmap may be null, and position is the request key.
     */
    static public interface LoadListener {

        public void onThumbnailLoaded(Bitmap bitmap, int position, FileGridAdapter adapter, ImageView view, String path);
    }


    /**
     * Rounds the raw factor up to a power of two up to 8, then to a multiple of 8. Raw 3 gives 4,
     * 5 gives 8, and 18 gives 24. The decoder itself rounds inSampleSize down to a power of two,
     * so 24 acts as 16.
     */
    public static int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        int initialSize = calculateRawSampleSize(options, minSideLength, maxNumOfPixels);

        int roundedSize;

        if (initialSize <= 8) {
            roundedSize = 1;

            while (roundedSize < initialSize) roundedSize <<= 1;

        } else
            roundedSize = (initialSize + 7) / 8 * 8;

        return roundedSize;
    }

    /**
     * A value of -1 means that limit is not set. lowerBound is the smallest factor that keeps the
     * pixel count within maxNumOfPixels. For 4000x3000 with a 200*200 cap, sqrt(12e6/40000) is
     * about 17.3, which becomes 18.
     */
    private static int calculateRawSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        double w = options.outWidth;
        double h = options.outHeight;
        int lowerBound = (maxNumOfPixels == -1) ? 1 :
                (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
        int upperBound = (minSideLength == -1) ? 128 :
                (int) Math.min(Math.floor(w / minSideLength),
                        Math.floor(h / minSideLength));

        // When both limits cannot be met, the pixel cap wins.
        if (upperBound < lowerBound) return lowerBound;

        if ((maxNumOfPixels == -1) && (minSideLength == -1)) return 1;
        else if (minSideLength == -1) return lowerBound;
        else return upperBound;

    }

    /**
     * Loading a thumbnail from disk into memory synchronously
     *
     * @param filepath The absolute path of image file in the disk.
     * @return The bitmap which loaded from the disk. If the file doesn't
     * exist return null.
     *
     */
    protected Bitmap loadThumbnail(String filepath) {
        // Stays null for a missing file and for any extension other than jpg, avi or mp4,
        // including png, bmp and mov.
        Bitmap bitmap = null;

        try {
            // This is the text after the last dot, lowercased. Only "jpg" takes the photo path, so
            // "jpeg" yields null.
            String extension = filepath.substring(filepath
                    .lastIndexOf(".") + 1, filepath.length()).toLowerCase();

            File f = new File(filepath);

            if (!f.exists())
                ;
            else {
                // Created for every existing file, before the extension is checked.
                exif = new ExifInterface(filepath);

                // An embedded EXIF thumbnail avoids decoding the full image.
                if (extension.equals("jpg")) {

                    byte[] thumbnailData = exif.getThumbnail();
                    // Returns -1 when the tag is absent, which leads to no rotation. Mirrored
                    // orientations are also left unrotated.
                    int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);

                    if (thumbnailData != null)
                        bitmap = BitmapFactory.decodeByteArray(thumbnailData, 0, thumbnailData.length);
                    else {
                        //These flags help load a lower resolution version of the image into memory
                        decodeOptions.inSampleSize = 1;
                        // A bounds-only decode fills outWidth and outHeight without allocating
                        // pixels.
                        decodeOptions.inJustDecodeBounds = true;

                        //Decode the image dimensions
                        BitmapFactory.decodeFile(filepath, decodeOptions);

                        //Determine how much to scale down the image
                        int scale = computeSampleSize(decodeOptions, -1, thumbSize * thumbSize);

                        // Decode the actual image with the sample size set
                        decodeOptions.inSampleSize = scale;
                        // Must be cleared, otherwise decodeFile returns no bitmap. With thumbSize
                        // 200, a 4000x3000 photo gets factor 24, which the decoder applies as 16,
                        // giving about 250x187.
                        decodeOptions.inJustDecodeBounds = false;
                        // Uses 2 bytes per pixel instead of 4 and drops alpha.
                        decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;

                        bitmap = BitmapFactory.decodeFile(filepath, decodeOptions);


                    }

                    Matrix matrix = new Matrix();

                    if (bitmap != null && orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                        matrix.postRotate(90);

                        Bitmap oldBM = bitmap;
                        // The rotated copy is a new bitmap, so the source is recycled to free its
                        // pixels at once.
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                        oldBM.recycle();
                        oldBM = null;
                    } else if (bitmap != null && orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                        matrix.postRotate(180);
                        Bitmap oldBM = bitmap;
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0,
                                bitmap.getWidth(),
                                bitmap.getHeight(), matrix,
                                true);
                        oldBM.recycle();
                        oldBM = null;
                    } else if (bitmap != null && orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                        matrix.postRotate(270);
                        Bitmap oldBM = bitmap;
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0,
                                bitmap.getWidth(),
                                bitmap.getHeight(), matrix,
                                true);
                        oldBM.recycle();
                        oldBM = null;
                    }

                } else if (extension.equals("avi") || extension.equals("mp4"))// mp4 video
                {

                    // Generated video frames are cached as JPEGs named after the video's base
                    // name. Later loads decode that file instead of the video.
                    String dstThumbFileFullName = Environment.getExternalStorageDirectory().getPath() + "/Android/data/com.example.camviewer/temp/moviethumb/" + filepath.substring(filepath.lastIndexOf("/") + 1, filepath.lastIndexOf(".")) + ".jpg";
                    File file = new File(dstThumbFileFullName);
                    if (file.exists()) {
                        bitmap = BitmapFactory.decodeFile(dstThumbFileFullName);
                    } else {
                        bitmap = ThumbnailUtils.createVideoThumbnail(filepath, 1);
                        if (bitmap != null) {
                            int width = bitmap.getWidth();
                            int height = bitmap.getHeight();
                            float srcRatio = (float) height / width;
                            // Keeps the aspect ratio at width thumbSize. For 1920x1080 with
                            // thumbSize 200, the ratio is 0.5625 and the height is 112.
                            int dstHeight = (int) (srcRatio * thumbSize);
                            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, thumbSize, dstHeight, false);
                            bitmap.recycle();
                            bitmap = scaledBitmap;

                            // A failed write is only logged, and the scaled bitmap is still
                            // returned and cached in memory.
                            try {
                                BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                                bos.flush();
                                bos.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.d(null, "Save file error!");
                            }
                            Log.e("", "video bm size " + bitmap.getWidth() + " " + bitmap.getHeight());
                        }
                    }
                } else if (extension.equals("mov"))// mov video
                {

                }
            }

        } catch (Exception ex) {
            // Inside requestThumbnail the Future from submit is discarded. A failure therefore
            // ends that task silently and the listener is not called.
            throw new RuntimeException(ex);
        }
        return bitmap;
    }

    /**
     * Request thumbnail of image file in the disk asynchronously.
     * <p/>
     * This method will check if the cache contains the bitmap for the key.
     * If so, it is returned. If not, add a Runnable to the task queue which
     * loads the bitmap from disk, stores it in the cache and notifies the
     * listener in main thread.
     *
     * @param filepath The absolute path of image file in the disk.
     * @param key      describe which image file
     * @param adapter  passed through to the listener
     * @param imageView  passed through to the listener
     * @param listener use for process adn display when bitmap loaded
     * @return The bitmap which from the cache. If the bitmap doesn't exist in it, return null.
     */
    public synchronized Bitmap requestThumbnail(final String filepath, final int key,
                                   final FileGridAdapter adapter, final ImageView imageView,
                                   final LoadListener listener) {
        // First step, we always check if we have the cache of the position.

        if (thumbnails.containsKey(key))
            return thumbnails.get(key);
            // Second step, if there isn't a cache, add task to queue.
        else {


            // Only a cache miss submits a task. A key mapped to null counts as a hit, so it is
            // never reloaded. Repeated requests for a key still loading queue duplicate tasks.
            executor.submit(new Runnable() {

                @Override
                public void run() {
                    try {

                        // 1.  Lazy Release Cache To Avoid OOM
                        synchronized (ThumbnailCache.this) {
                            if (thumbnails.size() > maxCacheSize && key != 0) {
                                // First, find the nearest thumbnail bitmap we created
                                Integer nearestElementIndex = null;
                                // Finds the lowest cached key in [1, lastKey). Key 0 is never chosen
                                // here, and a request for key 0 skips eviction.
                                for (int i = 1; i < thumbnails.lastKey(); i++) {
                                    if (thumbnails.containsKey(i)) {
                                        nearestElementIndex = i;
                                        break;
                                    }
                                }

                                // Second, compare the distance
                                if (thumbnails.lastKey() - key > key - nearestElementIndex) {
                                    Bitmap bmp = thumbnails.get(thumbnails.lastKey());
                                    if (bmp != null && !bmp.isRecycled())
                                        bmp.recycle();
                                    thumbnails.remove(thumbnails.lastKey());// remove the end
                                } else {
                                    Bitmap bmp = thumbnails.get(nearestElementIndex);
                                    if (bmp != null && !bmp.isRecycled())
                                        bmp.recycle();
                                    thumbnails.remove(nearestElementIndex);// remove the nearest
                                }

                                if (gcCounter > 10) {
                                    System.gc();
                                    gcCounter = 0;
                                } else
                                    gcCounter++;
                            }
                        }

                        try {
                            final Bitmap bitmap = loadThumbnail(filepath);

                            // Null results are stored too, so later requests for this key return
                            // null without retrying.
                            synchronized (ThumbnailCache.this) {
                                thumbnails.put(key, bitmap);
                            }
                            // Forth step, post Runnable to main thread.
                            mainHandler.post(new Runnable() {

                                @Override

                                public void run() {
                                    listener.onThumbnailLoaded(bitmap, key, adapter, imageView, filepath);

                                }
                            });

                        } catch (OutOfMemoryError error) {
                            // Example: 100 entries gives a new cap of 80, and then 20 evictions.
                            // The retry below is not guarded, so a second OutOfMemoryError escapes
                            // this task.
                            synchronized (ThumbnailCache.this) {
                                maxCacheSize = Math.max(thumbnails.size() - 20, defaultCacheSize);
                                Log.e("..........", "MAX_CACHE_BMP_NUM:" + maxCacheSize);

                                // keeps the last found index when no cached key is found in a later pass
                                Integer nearestElementIndex = null;
                                while (thumbnails.size() > maxCacheSize) {
                                    for (int i = 1; i < thumbnails.lastKey(); i++) {
                                        if (thumbnails.containsKey(i)) {
                                            nearestElementIndex = i;
                                            break;
                                        }
                                    }

                                    if (thumbnails.lastKey() - key > key - nearestElementIndex) {
                                        Bitmap bmp = thumbnails.get(thumbnails.lastKey());
                                        if (bmp != null && !bmp.isRecycled())
                                            bmp.recycle();

                                        thumbnails.remove(thumbnails.lastKey());// remove the end
                                    } else {
                                        Bitmap bmp = thumbnails.get(nearestElementIndex);
                                        if (bmp != null && !bmp.isRecycled())
                                            bmp.recycle();

                                        thumbnails.remove(nearestElementIndex);// remove the nearest
                                    }
                                }
                            }

                            // Do GC to release memory
                            System.gc();

                            final Bitmap bitmap = loadThumbnail(filepath);

                            synchronized (ThumbnailCache.this) {
                                thumbnails.put(key, bitmap);
                            }
                            // Forth step, post Runnable to main thread.
                            mainHandler.post(new Runnable() {

                                @Override

                                public void run() {
                                    listener.onThumbnailLoaded(bitmap, key, adapter, imageView, filepath);

                                }
                            });
                        }


                    } catch (Exception ex) {
                        throw new RuntimeException(ex);
                    }
                }
            });
            // Null means the load is pending, or that the key maps to no thumbnail.
            return null;
        }
    }

    /**
     * Recycles and removes keys 0 through lastKey only. Tasks already queued are not cancelled and
     * can refill the cache afterwards.
     */
    public synchronized void clearCache() {
        if (thumbnails.size() != 0) {
            int maxKeyIndex = thumbnails.lastKey();
            for (int i = 0; i <= maxKeyIndex; i++) {
                if (thumbnails.containsKey(i)) {
                    Bitmap bmp = thumbnails.get(i);
                    if (bmp != null && !bmp.isRecycled())
                        bmp.recycle();

                    thumbnails.remove(i);
                }
            }
        }
    }

    /**
     * Entries already cached keep the size they were loaded at.
     */
    public void setThumbSize(int width) {
        thumbSize = width;
    }
}
