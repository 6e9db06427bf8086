/*
 * Loads, writes and shrinks avatar and photo images held as files or byte arrays. The writers put
 * raw bytes on disk. writeByteArrayToFileCompressed then passes the path to getCompressed. That
 * method decodes the file in two passes (bounds first, then subsampled pixels) and redraws it at a
 * size from getSize. It then rotates the result by its EXIF orientation and overwrites the same
 * file with a JPEG. calculateInSampleSize picks the subsampling step for the second pass;
 * loadByteArray and loadBitmap convert between Bitmap and JPEG bytes, and createScaledBitmap fits
 * an in-memory bitmap to a box size read from a dimension resource.
 */
package it.wind.windtalk.Foundations.Utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;

import it.wind.windtalk.Foundations.Errors.ErrorManager;
import it.wind.windtalk.R;
import it.wind.windtalk.Utilities.Application;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class UtilsAvatar {

    public final static String TAG = UtilsAvatar.class.getSimpleName();

    /**
     * Resolves the avatar file through StorageUtility by appending ".jpg" to the identifier.
     * Returns null when the identifier is null or when the lookup throws, because the exception
     * goes to ErrorManager and not to the caller.
     */
    public static File getFile(String accountIdentifier) {
        File file = null;
        if (ErrorManager.check(accountIdentifier != null)) {

            try {

                file = StorageUtility.getInstance().loadFileAvatarFromStorage(accountIdentifier + ".jpg");
            } catch (Exception e) {
                ErrorManager.exception(e);
            }
        }
        return file;
    }

    /**
     * Writes the bytes and closes the stream before recompressing the file in place through
     * getCompressed (quality 80, 1280 px limit), so the decoder reads a complete file. Write and
     * close errors propagate to the caller. The result of getCompressed is not checked, so true
     * means the bytes were written. Returns false if either argument is null.
     */
    public static boolean writeByteArrayToFileCompressed(byte[] byteArray, File file) throws Exception {

        boolean b = false;
        if (ErrorManager.check(byteArray != null)) {
            if (ErrorManager.check(file != null)) {
                FileOutputStream fos = null;
                try {

                    fos = new FileOutputStream(file);
                    fos.write(byteArray);
                } finally {
                    if (fos != null) {
                        fos.close();
                    }
                }

                getCompressed(file.getAbsolutePath());

                b = true;
            }
        }
        return b;
    }

    /**
     * Same write as writeByteArrayToFileCompressed without the recompression, so the file holds
     * exactly the given bytes. Stream errors propagate to the caller, and the finally block still
     * closes the stream.
     */
    public static boolean writeByteArrayToFile(byte[] byteArray, File file) throws Exception {
        boolean b = false;
        if (ErrorManager.check(byteArray != null)) {
            if (ErrorManager.check(file != null)) {
                FileOutputStream fos = null;
                Logger.i("saveThumbToStorage", "writeByteArrayToFile");
                try {
                    fos = new FileOutputStream(file);
                    fos.write(byteArray);
                    Logger.i("saveThumbToStorage", "write");
                } finally {
                    if (fos != null) {
                        fos.close();
                    }
                }

                b = true;
            }
        }
        return b;
    }

    /**
     * Exposes the internal buffer directly, without copying it, when the bytes fill it.
     */
    public static class MyByteArrayOutputStream extends ByteArrayOutputStream {
        @Override
        public synchronized byte[] toByteArray() {
            // When the buffer is not exactly full, the superclass copies the first count bytes
            // into a new array of that length.
            return count == buf.length ? buf : super.toByteArray();
        }
    }

    /**
     * Encodes the bitmap as JPEG at quality 100 into the buffer above. Returns null for a null
     * image.
     */
    public static byte[] loadByteArray(Bitmap image) {
        byte[] data = null;
        if (ErrorManager.check(image != null)) {
            MyByteArrayOutputStream baos = new MyByteArrayOutputStream();
            image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            data = baos.toByteArray();
        }
        return data;
    }

    /**
     * Decodes the bytes into an RGB_565 bitmap, which uses two bytes per pixel and has no alpha
     * channel, with dithering requested. Returns null for null input; BitmapFactory itself returns
     * null when the bytes are not a decodable image.
     */
    public static Bitmap loadBitmap(byte[] byteArray) {
        Bitmap bitmapPhoto = null;
        if (ErrorManager.check(byteArray != null)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inDither = true;
            bitmapPhoto = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length, options);
        }
        return bitmapPhoto;
    }

    /**
     * Fits width and height inside a maxvalue square while keeping the aspect ratio. The longer
     * side becomes maxvalue, and the other side is divided by the same factor and truncated to an
     * integer. For 4000 x 3000 and 1280, perc is 3.125, giving 1280 x 960. Sizes already within
     * maxvalue come back unchanged, and a square image takes the width branch.
     */
    public static float[] getSize(float width, float height, float maxvalue) {
        float newwitdh = width, newheight = height;
        float[] arraySize = new float[2];
        if (width > maxvalue || height > maxvalue) {
            float perc = 0;
            if (width >= height) {
                perc = width / maxvalue;
            } else {
                perc = height / maxvalue;
            }
            Logger.hardLong("perc[" + perc + "]");
            if (width >= height) {
                newwitdh = (int) maxvalue;
                newheight = (int) (height / perc);
            } else {
                newheight = (int) maxvalue;
                newwitdh = (int) (width / perc);
            }
            Logger.hardLong("newWidth[" + newwitdh + "]newheight[" + newheight + "]");
        } else {
            Logger.hardLong("returning original values");
        }
        arraySize[0] = newwitdh;
        arraySize[1] = newheight;
        return arraySize;
    }

    /**
     * General-image defaults: JPEG quality 80 and a longer side of at most 1280 px.
     */
    public static Bitmap getCompressed(String filePath) {
        return getCompressed(filePath, 80, 1280);
    }

    /**
     * Avatar variant with the same quality and a 480 px limit.
     */
    public static Bitmap getCompressedAvatar(String filePath) {
        return getCompressed(filePath, 80, 480);
    }

    /**
     * Reads the bounds, decodes with power-of-two subsampling, and draws the result scaled into an
     * ARGB_8888 bitmap. It then applies the EXIF rotation and overwrites filePath with a JPEG at
     * the given quality. Returns null when the target bitmap cannot be allocated, when the
     * bounds are not positive (e.g. the file is not an image), or when the full decode fails.
     */
    public static Bitmap getCompressed(String filePath, int quality, float maxWidthInPx) {
        int actualHeight;
        int actualWidth;
        float maxHeight;
        float maxWidth;
        float imgRatio;
        float maxRatio;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        Bitmap scaledBitmap = null;

        // With inJustDecodeBounds set, this pass only reads the header: it fills
        // outWidth/outHeight and returns null, so bmp is still null here.
        Bitmap bmp = BitmapFactory.decodeFile(filePath, options);

        actualHeight = options.outHeight;
        actualWidth = options.outWidth;
        Logger.i(TAG, "Actual Width: " + actualWidth + ", Actual Height: "  + actualHeight);
        // getSize returns the target box already in the image's proportion, so maxRatio matches
        // imgRatio except for integer truncation of the shorter side.
        float[] arraySize = getSize(actualWidth, actualHeight, maxWidthInPx);
        maxWidth = arraySize[0];
        maxHeight = arraySize[1];
        imgRatio = (float) actualWidth / (float) actualHeight;
        maxRatio = maxWidth / maxHeight;
        Logger.i(TAG, "Image Ratio: " + imgRatio + ", Max Ratio: " + maxRatio);

        // Shrinks along whichever side limits the box. When the ratios are exactly equal, both
        // sides take the box values. Continuing with 4000 x 3000 and a 1280 limit, both ratios are
        // 4/3 and the target becomes 1280 x 960.
        if (actualHeight > maxHeight || actualWidth > maxWidth) {
            if (imgRatio < maxRatio) {
                imgRatio = maxHeight / actualHeight;
                actualWidth = (int) (imgRatio * actualWidth);
                actualHeight = (int) maxHeight;
            } else if (imgRatio > maxRatio) {
                imgRatio = maxWidth / actualWidth;
                actualHeight = (int) (imgRatio * actualHeight);
                actualWidth = (int) maxWidth;
            } else {
                actualHeight = (int) maxHeight;
                actualWidth = (int) maxWidth;
            }
        }
        // outWidth/outHeight still hold the header size from the bounds pass at this point, which
        // calculateInSampleSize relies on.
        options.inSampleSize = calculateInSampleSize(options, actualWidth, actualHeight);
        options.inJustDecodeBounds = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inTempStorage = new byte[16 * 1024];
        // If this decode runs out of memory, the error goes to ErrorManager and bmp stays null
        // from the bounds pass. The check below then skips drawing and writing.
        try {
            bmp = BitmapFactory.decodeFile(filePath, options);
        } catch (OutOfMemoryError exception) {
            ErrorManager.exception(exception);
        }
        Logger.i(TAG, "Actual Width: " + actualWidth + ", Actual Height: "  + actualHeight);
        if (ErrorManager.check(actualHeight > 0 && actualWidth > 0 && bmp != null)) {
            try {

                scaledBitmap = Bitmap.createBitmap(actualWidth, actualHeight, Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError error) {
                ErrorManager.exception(error);
                return null;
            }
            // After the full decode, outWidth/outHeight describe the subsampled bitmap, so these
            // ratios map the decoded pixels onto the target. In the example the decoded width is
            // 2000 and ratioX is 1280 / 2000 = 0.64.
            float ratioX = actualWidth / (float) options.outWidth;
            float ratioY = actualHeight / (float) options.outHeight;
            float middleX = actualWidth / 2.0f;
            float middleY = actualHeight / 2.0f;

            Matrix scaleMatrix = new Matrix();
            scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

            Canvas canvas = new Canvas(scaledBitmap);
            canvas.setMatrix(scaleMatrix);
            // The bitmap is drawn centred on the target's middle while the canvas scales about
            // that middle, so its edges land on the target's edges. Example: x = 640 - 1000 = -360
            // maps to 640 + (-360 - 640) * 0.64 = 0. The filter flag smooths the downscale.
            canvas.drawBitmap(bmp, middleX - bmp.getWidth() / 2, middleY - bmp.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));
            ExifInterface exif = null;
            try {
                exif = new ExifInterface(filePath);

                // Only EXIF orientations 6, 3 and 8 add a rotation (90, 180 and 270 degrees). Any
                // other value, including the default 0, leaves an identity matrix.
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
                Logger.d("EXIF", "Exif: " + orientation);
                Matrix matrix = new Matrix();
                if (orientation == 6) {
                    matrix.postRotate(90);
                    Logger.d("EXIF", "Exif: " + orientation);
                } else if (orientation == 3) {
                    matrix.postRotate(180);
                    Logger.d("EXIF", "Exif: " + orientation);
                } else if (orientation == 8) {
                    matrix.postRotate(270);
                    Logger.d("EXIF", "Exif: " + orientation);
                }
                // Builds a rotated copy with filtering; width and height swap for 90 and 270
                // degrees. If reading EXIF throws, the unrotated bitmap is kept and is still
                // written below.
                scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0,
                        scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix,
                        true);
            } catch (IOException e) {

                ErrorManager.exception(e);
            }
            // Overwrites the source file at filePath with the new JPEG, so the original bytes are
            // replaced. An unopenable path is reported to ErrorManager, not thrown, and the bitmap
            // is returned either way.
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(filePath);
                scaledBitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            } catch (FileNotFoundException e) {

                ErrorManager.exception(e);
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        ErrorManager.exception(e);
                    }
                }
            }
        }
        return scaledBitmap;
    }

    /**
     * Expects outWidth/outHeight from a bounds-only decode and returns 1 when the image already
     * fits. Each doubling requires both halved sides divided by the current step to still exceed
     * the request, so the decoded size never drops below the request. Example: 4000 x 3000 against
     * 1280 x 960 gives halves 2000 and 1500. Step 1 passes and becomes 2; then 1500 / 2 = 750 is
     * not above 960, so the result is 2.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Same arithmetic as getSize on integer sizes, with the limit read in pixels from a dimension
     * resource. For 800 x 400 and a 300 px limit, perc is about 2.67 and the result is 300 x 150.
     * Scaling runs without filtering, and a bitmap already within the limit is passed at its own
     * size.
     */
    public static Bitmap createScaledBitmap(Bitmap original) {
        Resources r = Application.getInstance().getResources();
        float maxvalue = r.getDimension(R.dimen.adapter_image_message_box_size);
        int width = original.getWidth();
        int height = original.getHeight();
        int newwitdh = width, newheight = height;
        float perc = 0;
        if (width > maxvalue || height > maxvalue) {
            if (width >= height) {
                perc = width / maxvalue;
            } else {
                perc = height / maxvalue;
            }
            if (width >= height) {
                newwitdh = (int) maxvalue;
                newheight = (int) (height / perc);
            } else {
                newheight = (int) maxvalue;
                newwitdh = (int) (width / perc);
            }
        }
        Bitmap myBitmap = Bitmap.createScaledBitmap(original, newwitdh, newheight, false);
        Logger.d("createScaledBitmap " + "oriwidth[" + width + "]" + "oriheight[" + height + "]" + "newwitdh[" + newwitdh + "]" + "newheight[" + newheight + "]");
        return myBitmap;
    }

}
