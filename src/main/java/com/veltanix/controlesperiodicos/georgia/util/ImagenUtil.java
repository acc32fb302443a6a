/*
 * Turns image files into Bitmaps, either at full size or downsampled for thumbnails, and rotates
 * bitmaps. A thumbnail read decodes the file twice: first only the bounds, to pick a sample size
 * from the smaller side, then the pixels at that size. A missing or undecodable file gives null.
 */
package com.veltanix.controlesperiodicos.georgia.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public final class ImagenUtil {

    /**
     * Target size in pixels for both sides of a thumbnail.
     */
    private static final int THUMBNAIL_SIZE = 400;

    public static Bitmap rotarImagen(Bitmap source, float angle)
    {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        // With filter set to true the rotated pixels are smoothed; the new bitmap has the size of
        // the rotated bounds.
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    public static Bitmap leerImagenDeDisco(String path)
    {
        File file = new File(path);
        if (file.exists())
        {
            InputStream stream = null;
            try {
                stream = new FileInputStream(file);
                // decodeStream returns null for data it cannot decode. An OutOfMemoryError on a
                // large image is caught below and also gives null.
                Bitmap bitmap = BitmapFactory.decodeStream(stream, null, null);
                return bitmap;
            } catch (FileNotFoundException e) {
                return null;
            }
            catch (OutOfMemoryError e)
            {
                return null;
            }
            finally {
                if (stream != null)
                {
                    try {
                        stream.close();
                    } catch (IOException ignore) {

                    }
                }
            }
        }
        return null;
    }

    public static Bitmap leerThumbnailDeDisco(String path) {
        File file = new File(path);
        if (file.exists()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            {
                //Se obtienen las dimensiones de la imagen sin crear el objeto Bitmap
                options.inJustDecodeBounds = true;
                InputStream stream = null;
                try {
                    stream = new FileInputStream(file);
                    // With inJustDecodeBounds set, only outWidth and outHeight are filled and no
                    // pixel memory is allocated.
                    BitmapFactory.decodeStream(stream, null, options);
                }
                catch(FileNotFoundException e) { }
                finally {
                    if (stream != null)
                    {
                        try {
                            stream.close();
                        } catch (IOException e) {
                            //No podemos hacer nada
                        }
                    }
                }
            }

            //Se calcula el valor necesario para el inSampleSize
            //Se crea el bitmap
            InputStream stream = null;
            options.inJustDecodeBounds = false;
            // Example: a 4000x3000 image gives a sample size of 8, so the decode produces 500x375.
            options.inSampleSize = calculateInSampleSize(options, THUMBNAIL_SIZE, THUMBNAIL_SIZE);
            try {
                stream = new FileInputStream(file);
                Bitmap bitmap = BitmapFactory.decodeStream(stream, null, options);
                return bitmap;
            } catch (FileNotFoundException e) {
                return null;
            }
            finally {
                if (stream != null)
                {
                    try {
                        stream.close();
                    } catch (IOException ignore) {

                    }
                }
            }
        }

        return null;
    }

    /**
     * Divides the smaller side by the target size and rounds the result. Example: 4000x3000 gives
     * round(3000/400 = 7.5) = 8. For 600x500, round(500/400 = 1.25) = 1, so the image is decoded
     * at full size. An image within 400x400 keeps 1.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight)
    {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth)
        {
            //Se calcula el inSampleSize con el tamaño más chico
            if (width > height)
            {
                // When width is larger, height is the smaller side, so the smaller side of the
                // thumbnail ends up near 400 pixels.
                inSampleSize =  Math.round((float)height / (float)reqHeight);
            }
            else
            {
                inSampleSize = Math.round((float)width / (float)reqWidth);
            }
        }

        return inSampleSize;
    }

}
