package com.veltanix.controlesperiodicos.georgia.util;

import android.graphics.Bitmap;

import com.veltanix.controlesperiodicos.georgia.ControlesPeriodicosApplication;
import com.veltanix.controlesperiodicos.georgia.modelo.ContenedorDeFotos;
import com.veltanix.controlesperiodicos.georgia.modelo.Foto;
import com.veltanix.controlesperiodicos.georgia.util.logging.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.StreamCorruptedException;
import java.util.ConcurrentModificationException;
import java.util.Locale;
import java.util.UUID;

/**
 * Utilidad para guardar datos en el storage interno o externo del dispositivo.
 * <p/>
 * Esta clase también encapsula un {@link ImageCache}.
 */
public final class StorageUtil {

    private static final Logger logger = new Logger(StorageUtil.class.getSimpleName());

    /**
     * Devuelve el path a un directorio donde deben guardarse las imagenes pendientes de subir
     */
    public static String recuperarPathAImagenesPendientesDeSubir() {
        File basePath = ControlesPeriodicosApplication.instance().getAppBasePath();
        File uploadDir = new File(basePath, "uploads");
        return uploadDir.getAbsolutePath();
    }

    /**
     * @return El path a la imagen persistida o null en caso de haber error.
     */
    public static String guardarImagen(String username, String imageName, Bitmap image) {
        if (username == null || username.length() == 0)
            throw new IllegalArgumentException("El nombre de usuario no puede ser vacío.");

        // Recuperamos el directorio de imagenes del usuario
        String path = recuperarPathParaImagenesDeUsuario(username);

        // Asegurarse que exista el directorio
        File dir = new File(path);
        if (!dir.exists() && !dir.mkdirs()) {
            logger.logError(String.format("Error al guardar una imagen. No se pudo crear el directorio '%s'.", dir.getAbsolutePath()));
            return null;
        }

        String newImageName = obtenerNuevoNombreParaImagen(imageName);

        // Armamos el File destino. El path lo levantamos haciendo getAbsolutePath dentro
        File absolutePathFile = new File(dir, newImageName);

        // Si se pudo guardar la imagen, devolvemos el path de la imagen
        return internalGuardarImagen(absolutePathFile.getAbsolutePath(), image) ? absolutePathFile.getAbsolutePath() : null;
    }

    /**
     * Elimina la imagen con el path especificado.
     *
     * @param absolutePath El path a la imagen.
     */
    public static void eliminarImagen(String absolutePath) {
        File archivoImagen = new File(absolutePath);

        if (archivoImagen.exists() && archivoImagen.isFile() && !archivoImagen.delete()) {
            logger.logWarning("Error al eliminar la imagen " + absolutePath + ". La misma deberá ser eliminada manualmente.");
        }
    }

    /**
     * Guarda la imagen especificada en el directorio de imagenes de la app
     *
     * @param absolutePath El path absoluto de la imagen destino
     * @param image        El {@link Bitmap} de la imagen
     * @return True si se pudo guardar la imagen, false en otro caso.
     */
    private static boolean internalGuardarImagen(String absolutePath, Bitmap image) {
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(absolutePath);
        } catch (FileNotFoundException e) {
            logger.logError("FileNotFoundException al guardar imagen.", e);
            return false;
        }

        if (!image.compress(Bitmap.CompressFormat.JPEG, 95, fos)) {
            logger.logError("Bitmap.compress() no pudo guardar la imagen.");
            try {
                fos.close();
            } catch (IOException ignore) {
            }
            return false;
        }

        try {
            fos.flush();
            fos.close();
        } catch (IOException e) {
            logger.logError("IOException al guardar una imagen.", e);
            return false;
        }

        return true;
    }

    /**
     * Recupera la imagen (full-screen) especificada. Si es necesario, la mantiene cacheada en memoria
     * para futuras interacciones.
     *
     * @param path El path de la imagen.
     */
    public static Bitmap recuperarImagen(String path) {
        return ImageCache.recuperarImagen(path);
    }

    /**
     * Recupera el thumbnail de la imagen especificada. Si es necesario, la mantiene cacheada en memoria
     * para futuras interacciones.
     *
     * @param path El path de la imagen.
     */
    public static Bitmap recuperarThumbnail(String path) {
        return ImageCache.recuperarThumbnail(path);
    }

    public static boolean copiarFotosACarpetaDeUpload(ContenedorDeFotos contenedor) {
        // Exportamos las imagenes a la carpeta de uploads
        String pathUploads = recuperarPathAImagenesPendientesDeSubir();
        File dirUploads = new File(pathUploads);
        if (!dirUploads.exists() && !dirUploads.mkdirs()) {
            logger.logWarning(String.format("No se pudo crear la carpeta '%s'. No se copian las fotos.", pathUploads));
            return false;
        }

        boolean exportacionExitosa = false;
        for (Foto fotografia : contenedor.getFotos()) {
            File archivoOrigen = new File(fotografia.getPath());
            File archivoDestino = new File(pathUploads, archivoOrigen.getName());

            if (!archivoOrigen.exists())
                continue;

            if (archivoDestino.exists()) {
                logger.logInformation(String.format("Ya existe el archivo '%s'. No se vuelve a copiar.", archivoDestino.getAbsolutePath()));
                exportacionExitosa = true;
            } else if (archivoOrigen.renameTo(archivoDestino)) {
                exportacionExitosa = true;
            } else {
                logger.logWarning(String.format("No se pudo mover el archivo '%s' a '%s'.", archivoOrigen.getAbsolutePath(), archivoDestino.getAbsolutePath()));
            }
        }

        return exportacionExitosa;
    }

    /**
     * Elimina la persistencia de la sesión.
     *
     * @param username El nombre de usuario que está logueado en este momento
     */
    public static void eliminarSesionPersistida(String username) {
        logger.logInformation("Eliminando sesión de usuario " + username);

        if (eliminarDirectorio(recuperarPathParaUsuario(username))) {
            logger.logInformation("Sesión eliminada correctamente!");
        } else {
            logger.logInformation("Sesión no eliminada");
        }
    }

    private static boolean eliminarDirectorio(File directorio) {
        File[] archivos = directorio.listFiles();
        // null when the directory does not exist or cannot be read: nothing is deleted.
        if (archivos == null)
            return false;
        boolean resultado = true;
        for (File temp : archivos) {
            if (temp.isFile())
                resultado &= temp.delete();
            else if (temp.isDirectory())
                resultado &= eliminarDirectorio(temp);
        }

        if (resultado) {
            resultado &= directorio.delete();
        }

        return resultado;
    }

    /**
     * Carga la sesión persistida en disco.
     *
     * @return La sesión persistida o null si no existe o no pudo leerse.
     */
    public static SesionData cargarSesionPersistida(String username) {
        logger.logDebug("Cargando sesión de usuario " + username);

        File userDir = recuperarPathParaUsuario(username);
        File sessionDataFile = new File(userDir, "session.data");
        logger.logDebug("Path sesion usuario: " + sessionDataFile.getAbsolutePath());

        if (!sessionDataFile.exists()) {
            logger.logDebug("Archivo de sesion de usuario no existe");
            return null;
        }

        // Abrimos el archivo para lectura
        FileInputStream streamHaciaArchivo;
        try {
            streamHaciaArchivo = new FileInputStream(sessionDataFile);
        } catch (FileNotFoundException e) {
            logger.logError("FileNotFoundException al leer archivo de sesion.", e);
            return null;
        }

        // Ahora abrimos el ObjectInputStream que nos va a permitir deserializar
        // propiamente el objeto.
        ObjectInputStream objectInputStream;
        try {
            objectInputStream = new ObjectInputStream(streamHaciaArchivo);
        } catch (StreamCorruptedException e) {
            try {
                streamHaciaArchivo.close();
            } catch (IOException ignore) {

            }

            logger.logError("StreamCorruptedException al leer archivo de sesion.", e);
            return null;
        } catch (IOException e) {
            try {
                streamHaciaArchivo.close();
            } catch (IOException ignore) {

            }

            logger.logError("IOException al leer archivo de sesion.", e);
            return null;
        }

        // Tratamos de deserializar propiamente
        try {
            return (SesionData) objectInputStream.readObject();
        } catch (OptionalDataException e) {
            logger.logError("OptionalDataException al leer archivo de sesion.", e);
        } catch (ClassNotFoundException e) {
            logger.logError("ClassNotFoundException al leer archivo de sesion.", e);
        } catch (IOException e) {
            logger.logError("IOException al deserializar objeto de sesion.", e);
        } catch (Exception e) {
            logger.logError("Exception al leer archivo de sesion Posiblemente haya sido guardado en un formato viejo.", e);
        } finally {
            try {
                objectInputStream.close();
            } catch (IOException ignore) {

            }
        }

        return null;
    }

    /**
     * Persiste los datos de la sesión en disco.
     *
     * @throws IOException
     * @throws ConcurrentModificationException
     */
    public static void persistirSesion(SesionData data) throws IOException {
        logger.logDebug("Guardando sesión de usuario " + data.getUsername());

        File userDataDir = recuperarPathParaUsuario(data.getUsername());

        if (!userDataDir.exists() && !userDataDir.mkdirs()) {
            logger.logError(String.format("Error al guardar el archivo de sesion. No se pudo crear el directorio '%s'.", userDataDir.getAbsolutePath()));
            throw new IOException("No se pudo crear el directorio " + userDataDir.getAbsolutePath());
        }

        // Persistimos
        String uidForTmpFile = UUID.randomUUID().toString() + ".tmpdata";
        File tmpSessionDataFile = new File(userDataDir, uidForTmpFile);

        FileOutputStream streamHaciaArchivo;
        try {
            streamHaciaArchivo = new FileOutputStream(tmpSessionDataFile);
        } catch (FileNotFoundException e) {
            logger.logError("FileNotFoundException al crear archivo de sesion.", e);

            if (tmpSessionDataFile.exists()) {
                tmpSessionDataFile.delete();
            }

            throw e;
        }

        // Ahora abrimos el ObjectOutputStream que nos va a permitir serializar
        // propiamente el objeto.
        ObjectOutputStream objectOutputStream;
        try {
            objectOutputStream = new ObjectOutputStream(streamHaciaArchivo);
        } catch (IOException e) {
            try {
                streamHaciaArchivo.close();
            } catch (IOException ignore) {
            }

            tmpSessionDataFile.delete();

            logger.logError("IOException al crear ObjectOutputStream del archivo de sesion.", e);
            throw e;
        }

        try {
            objectOutputStream.writeObject(data);
        } catch (IOException e) {
            tmpSessionDataFile.delete();

            logger.logError("IOException al escribir en el archivo de sesion.", e);
            throw e;
        } catch (ConcurrentModificationException e) {
            tmpSessionDataFile.delete();
            logger.logError("ConcurrentModificationException al escribir en el archivo de sesion.", e);
            throw e;
        } finally {
            try {
                objectOutputStream.close();
            } catch (IOException ignore) {
            }
        }

        // Ahora la eliminacion del path que exista
        File sessionDataFile = new File(userDataDir, "session.data");

        if (sessionDataFile.exists()) {
            sessionDataFile.delete();
        }

        logger.logDebug("Path de archivo real de sesión de usuario " + sessionDataFile.getAbsolutePath());
        // Y ahora que no existe, movemos el temporal al nombre definitivo.
        if (!tmpSessionDataFile.renameTo(sessionDataFile)) {
            logger.logError("File.renameTo falló y no se guardó la sesion. Verificar que haya espacio en disco.");
            logger.logInformation("Espacio libre: " + tmpSessionDataFile.getUsableSpace() + " bytes.");

            if (tmpSessionDataFile.exists()) {
                tmpSessionDataFile.delete();
            }

            throw new IOException("No fue posible guardar los datos de la sesión. Posiblemente se deba a que no hay espacio suficiente en el dispositivo.");
        }
    }

    public static void persistirCredencialesDeUsuario(String username, String password) {
        String absolutePath = recuperarPathParaCredencialesDeUsuario(username);

        File archivoLogin = new File(absolutePath);
        File dirLogin = archivoLogin.getParentFile();

        if (!dirLogin.exists()) {
            if (!dirLogin.mkdirs()) {
                logger.logError(String.format("Error al guardar el archivo de login. No se pudo crear el directorio '%s'.", dirLogin.getAbsolutePath()));
                return;
            }
        } else {
            archivoLogin.delete();
        }

        FileOutputStream fileOutputStream;
        try {
            fileOutputStream = new FileOutputStream(archivoLogin);
        } catch (FileNotFoundException e) {
            logger.logError("FileNotFoundException al crear archivo de login.", e);
            archivoLogin.delete();
            return;
        }

        try {
            fileOutputStream.write(password.getBytes());
        } catch (IOException e) {
            logger.logError("IOException al crear archivo de login.", e);
            archivoLogin.delete();
        } finally {
            try {
                fileOutputStream.close();
            } catch (IOException e) {
                archivoLogin.delete();
            }
        }
    }

    /**
     * Carga las credenciales persistidas para el usuario, si las hubiere.
     *
     * @return Las credenciales persistidas o una cadena vacía
     */
    public static String cargarCredencialesDeUsuario(String username) {
        String absolutePath = recuperarPathParaCredencialesDeUsuario(username);
        File archivoLogin = new File(absolutePath);

        if (!archivoLogin.exists()) {
            return "";
        }

        FileInputStream fileInputStream;
        try {
            fileInputStream = new FileInputStream(archivoLogin);
        } catch (FileNotFoundException e) {
            logger.logError("FileNotFoundException al leer archivo de login.", e);
            return "";
        }

        // Asumimos que no van a ser contraseñas mas grandes de 100 caracteres
        byte[] clave = new byte[100];
        int len;
        try {
            len = fileInputStream.read(clave);
        } catch (IOException e) {
            logger.logError("IOException al leer archivo de login.", e);
            return "";
        } finally {
            try {
                fileInputStream.close();
            } catch (IOException ignore) {
            }
        }

        // Archivo vacío: read devuelve -1
        if (len < 0) {
            return "";
        }

        return new String(clave, 0, len);
    }

    /**
     * Elimina la persistencia de las credenciales para el usuario especificado.
     */
    public static void eliminarCredencialesDeUsuario(String username) {
        String absolutePath = recuperarPathParaCredencialesDeUsuario(username);
        File archivo = new File(absolutePath);
        archivo.delete();
    }

    /**
     * Devuelve el path a los datos de usuario.
     *
     * @param username El nombre de usuario que se está logueando en este momento.
     * @return El path donde se deben guardar los datos del usuario.
     */
    private static File recuperarPathParaUsuario(String username) {
        // Obtenemos el path
        File basePath = ControlesPeriodicosApplication.instance().getAppBasePath();
        File userDataPath = new File(basePath, "userdata");

        // Path propio para el usuario
        return new File(userDataPath, username.toLowerCase(Locale.US));
    }

    private static String recuperarPathParaCredencialesDeUsuario(String username) {
        File dirUsuario = recuperarPathParaUsuario(username);

        File archivoLogin = new File(dirUsuario, username + ".login");

        return archivoLogin.getAbsolutePath();
    }

    /**
     * Devuelve el path a las imagenes del usuario.
     *
     * @param username El nombre de usuario.
     * @return El path donde se deben guardar las imagenes del usuario.
     */
    private static String recuperarPathParaImagenesDeUsuario(String username) {
        File dirUsuario = recuperarPathParaUsuario(username);

        File picsDir = new File(dirUsuario, "pics");

        return picsDir.getAbsolutePath();
    }

    private static String obtenerNuevoNombreParaImagen(String nombreOriginal) {
        // Por ahora hacemos esto para evitar tener problemas con nombres de archivos repetidos.
        return "img_" + System.currentTimeMillis() + ".jpeg";
    }
}
