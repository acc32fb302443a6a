package com.veltanix.controlesperiodicos.georgia.util;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Hashtable;

/**
 * Maneja el cache de las imagenes
 * Mantiene un Hashtable con los thumbnails cacheados.
 */
public class ImageCache {

    /**
     * This static table is shared by all callers for the life of the process. Entries are removed
     * only through quitarImagen.
     */
    private static Hashtable<String, InfoImagen> mCache = new Hashtable<String, InfoImagen>();

    /**
     * Recupera la imagen desde disco según el path
     * @param path Path a la imagen
     * @return Bitmap o null si la imagen no existe en disco
     */
    public static Bitmap recuperarImagen(String path)
    {
        return ImagenUtil.leerImagenDeDisco(path);
    }

    /**
     * Recupera el thumbnail de la imagen desde el cache (y desde disco si es que no se encuentra en el cache)
     * @param path Path a la imagen
     * @return Bitmap del thumbnail o null si no existe la imagen o no se puede generar el thumbnail
     */
    public static Bitmap recuperarThumbnail(String path)
    {
        if (path == null) return null;

        InfoImagen infoImagen;
        // A path that failed to decode is never stored, so each call retries reading it from disk.
        if (mCache.containsKey(path))
            infoImagen = mCache.get(path);
        else
            infoImagen = agregarThumbnailACache(path);

        if (infoImagen == null) return null;
        if (infoImagen.thumbnail == null)
            agregarThumbnailACache(path);

        return infoImagen.thumbnail;
    }

    /**
     * Reuses an existing entry or creates a new one. It stores the entry only when the thumbnail
     * decodes, and otherwise returns null and leaves the cache as it was.
     */
    private static InfoImagen agregarThumbnailACache(String path)
    {
        if (path == null) return null;

        InfoImagen infoImagen;
        if (mCache.containsKey(path))
        {
            infoImagen = mCache.get(path);
        }
        else {
            infoImagen = new InfoImagen();
            infoImagen.path = path;
        }
        Bitmap bitmap = ImagenUtil.leerThumbnailDeDisco(path);

        if (bitmap == null) return null;

        infoImagen.thumbnail = bitmap;
        mCache.put(infoImagen.path, infoImagen);

        return infoImagen;
    }

    /**
     * Recupera la imágen como cadena Base64 desde disco
     * @param path Path a la imagen
     * @return String en formato base64 o null si no existe la imagen en disco
     */
    public static String recuperarImagenComoBase64(String path)
    {
        Bitmap imagen = recuperarImagen(path);

        if (imagen == null) return null;

        //El tamaño inicial del array es el tamaño de la imágen.
        //Si fuese necesario se redimensionaría.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(imagen.getByteCount());
        imagen.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);

        byte[] buffer = byteArrayOutputStream.toByteArray();
        try {
            byteArrayOutputStream.close();
        } catch (IOException ignore) {
        }

        String base64 = Base64.encodeToString(buffer, Base64.DEFAULT);
        return base64;
    }

    /**
     * Call this after the file at the path changes or is deleted, so no stale thumbnail is
     * returned.
     */
    public static void quitarImagen(String path)
    {
        mCache.remove(path);
    }

    /**
     * Objeto que contiene la informacion relativa a una imagen del cache
     * thumbnail: Bitmap del thumbnail generado, o null 
     * path: Path a la imagen
     */
    private static class InfoImagen
    {
        public Bitmap thumbnail = null;
        public String path = "";
    }
}
