/*
 * Turns text into a barcode picture. ZXing encodes the contents into a grid of dark and light
 * modules, and each module becomes one black or white ARGB pixel of the returned bitmap.
 */
package it.wind.windtalk.Foundations.Utils;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

/**
 * Draws a barcode (e.g. a ticket's CODE_128 check code) with ZXing.
 */
public final class UtilsBarcode {

    private UtilsBarcode() {
    }

    public static Bitmap encodeAsBitmap(String contents, BarcodeFormat format, int width, int height) throws WriterException {
        // Null contents give a null bitmap, and ZXing is never called.
        if (contents == null) {
            return null;
        }
        BitMatrix matrix = new MultiFormatWriter().encode(contents, format, width, height);
        // The bitmap takes the matrix's own size, which the writer may make larger than the
        // requested width and height when the code needs more room.
        int matrixWidth = matrix.getWidth();
        int matrixHeight = matrix.getHeight();
        int[] pixels = new int[matrixWidth * matrixHeight];
        for (int y = 0; y < matrixHeight; y++) {
            for (int x = 0; x < matrixWidth; x++) {
                // Pixels are stored row by row: with a matrix 3 wide, x=1 and y=2 land at 2*3+1 =
                // 7.
                pixels[y * matrixWidth + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(matrixWidth, matrixHeight, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, matrixWidth, 0, 0, matrixWidth, matrixHeight);
        return bitmap;
    }
}
