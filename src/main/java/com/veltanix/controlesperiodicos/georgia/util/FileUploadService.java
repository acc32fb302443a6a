/*
 * Uploads every file in the pending-uploads directory to a web service by HTTP POST, and deletes
 * each file the server answers with status 200. onStartCommand starts a SubirFotosAsyncTask unless
 * this instance already has one, with lockObj guarding mTask. The task builds the base URL from
 * Settings, lists the directory once, and posts each file to that base URL plus the file name. It
 * stops the service in a finally block. An IOException while connecting or reading the status code
 * becomes ServerOfflineException, which ends the batch; other errors for a single file are logged
 * and the loop goes on to the next file.
 */
package com.veltanix.controlesperiodicos.georgia.util;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;

import com.veltanix.controlesperiodicos.georgia.ServerOfflineException;
import com.veltanix.controlesperiodicos.georgia.settings.Settings;
import com.veltanix.controlesperiodicos.georgia.util.logging.Logger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Hashtable;
import java.util.Locale;

/**
 * Sube las fotos que se encuentran en el directorio de pendientes de subir.
 */
public class FileUploadService extends Service {

    /**
     * Static, so the service and its inner task classes write to the same logger.
     */
    private static Logger logger = new Logger(  FileUploadService.class.getSimpleName());

    /**
     * Any Context can call this; every call reaches onStartCommand, which decides whether a new
     * upload starts.
     */
    public static void startService(Context terminal)
    {
        terminal.startService(new Intent(terminal, FileUploadService.class));
    }

    /**
     * Lets onStartCommand and onDestroy read and write mTask without racing each other.
     */
    private Object lockObj = new Object();

    /**
     * Set once an upload has started on this service instance and never reset to null, so later
     * start commands on the same instance only log and return.
     */
    private SubirFotosAsyncTask mTask = null;

    /**
     * Ejecuta el async task
     *
     * @return START_STICKY si el servicio ya se esta ejecutando, de otra manera START_NOT_STICKY
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        logger.logInformation("Iniciando servicio...");

        synchronized (lockObj)
        {
            if (mTask != null)
            {
                logger.logInformation("El servicio ya se encuentra ejecutandose...");
                return START_STICKY;
            }

            mTask = new SubirFotosAsyncTask();
            // The URL is read from Settings on every start and reaches doInBackground as
            // params[0].
            mTask.execute(new Settings(getBaseContext()).getFileUploadWebServiceUrl());
            return START_NOT_STICKY;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        logger.logInformation("Destruyendo servicio...");
        synchronized (lockObj)
        {
            if (mTask != null)
            {
                // cancel(true) interrupts the worker thread, and the loop checks isCancelled
                // before each file; a file already being sent either finishes or fails on the
                // interrupt.
                mTask.cancel(true);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service only runs through startService.
        return null;
    }

    private class SubirFotosAsyncTask extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            logger.logInformation("Comenzando a subir fotos...");
            try {
                String webServiceUrl = params[0];
                if (webServiceUrl.length() > 0 && webServiceUrl.indexOf("://") == -1) {
                    webServiceUrl = "http://" + webServiceUrl;
                }
                if (!webServiceUrl.endsWith("/")) {
                    webServiceUrl = webServiceUrl + "/";
                }

                int cantidadFotosSubidas = 0;
                // Null covers a missing directory, a failed listing and an empty directory.
                File[] fotos = obtenerProximasFotosParaSubir();
                if (fotos == null) {
                    logger.logInformation("No hay fotos para subir");
                    return null;
                } else {
                    while(fotos != null && fotos.length > 0) {
                        logger.logInformation("Subiendo batch de " + fotos.length + " fotos.");
                        for (File foto : fotos) {
                            // The break only leaves the for loop; the while loop then ends because
                            // fotos is set to null, and the count is still logged.
                            if (isCancelled()) {
                                logger.logInformation("Subida de fotos cancelada.");
                                break;
                            }
                            try {
                                // Only accepted files are deleted; any file that fails stays in
                                // the directory for the next run.
                                if (subirFoto(webServiceUrl, foto)) {
                                    eliminarFoto(foto);
                                    cantidadFotosSubidas++;
                                }
                            }
                            catch(ServerOfflineException e) {
                                //Si el servidor está offline, no se intentan subir el resto de las fotos
                                logger.logError("ERROR: Server offline. Se detiene el envio de imágenes.");
                                // The remaining files of the batch are not tried and stay on disk.
                                break;
                            }
                            catch (FileNotFoundException e)
                            {
                                //Si la foto no existe, se loguea pero se sigue adelante
                                logger.logError(e.toString());
                            }
                            catch (Exception e)
                            {
                                // Any other exception, for example a runtime error on one file, is
                                // logged and the loop moves to the next file.
                                logger.logError(e.toString());
                            }
                        }

                        //Se procesa un solo batch por ejecución.
                        fotos = null;
                    }
                }

                // The count includes every accepted upload, even when deleting the file afterwards
                // failed.
                logger.logInformation(String.format(Locale.getDefault(), "Fin de proceso de subida de foto(s). " +
                        "%d fotos subidas.", cantidadFotosSubidas));
            } finally {
                // Running this in finally stops the service after an exception and also after the
                // early return when there are no photos.
                stopService();
            }

            return null;
        }

        /**
         * listFiles returns every entry, subdirectories included, with no filtering or sorting.
         */
        private File[] obtenerProximasFotosParaSubir() {
            File[] fotos;
            File directorioPendientesDeSubir = new File(StorageUtil.recuperarPathAImagenesPendientesDeSubir());
            if (directorioPendientesDeSubir.exists() &&
                    ((fotos = directorioPendientesDeSubir.listFiles()) != null) && fotos.length != 0) {
                return fotos;
            }
            return null;
        }

        private boolean subirFoto(String webServiceUrl, File foto) throws FileNotFoundException, ServerOfflineException {
            logger.logInformation("Subiendo imágen '" + foto.getAbsolutePath() + "'...");

            webServiceUrl = webServiceUrl + foto.getName();

            HttpWSHelper httpWSHelper = new HttpWSHelper();
            String response;
            // Any non-null body counts as success, even an empty one; its content is not checked.
            if ((response = httpWSHelper.subirImagen(webServiceUrl, foto)) != null) {
                return true;
            }

            return false;
        }

        private class HttpWSHelper {

            /**
             * Returns the response body. It returns null for a malformed URL, a failed connection
             * setup, a status other than 200 or a failure reading the body. An IOException from
             * connect or getResponseCode is rethrown as ServerOfflineException.
             */
            public String subirImagen(String webServiceUrl, File foto) throws FileNotFoundException, ServerOfflineException {
                URL url;
                try {
                    url = new URL(webServiceUrl);
                } catch (MalformedURLException e) {
                    logger.logError("URL inválida", e);
                    return null;
                }

                // The request body has already been written when this call returns; headers is
                // null, so Content-Type is the only request property set.
                HttpURLConnection httpUrlConnection = crearHttpURLConnectionParaEnvioDeImagen(url, null, foto);

                if (httpUrlConnection == null) {
                    logger.logError("Error al realizar un request a '" + webServiceUrl + "': HttpUrlConnection == null.");
                    return null;
                }

                try {
                    // connect() is ignored when getOutputStream has already opened the connection,
                    // so an IOException here or from getResponseCode means the server could not be
                    // reached.
                    httpUrlConnection.connect();
                } catch (IOException e) {
                    throw new ServerOfflineException("Ocurrió un problema al conectarse con el servidor.", e);
                }

                try {
                    int httpStatusCode = httpUrlConnection.getResponseCode();
                    // Only 200 is accepted; any other code, such as 201 or 500, returns null and
                    // the file is kept.
                    if (httpStatusCode != HttpURLConnection.HTTP_OK) {
                        logger.logError("Error al realizar un request a '" + webServiceUrl + "': HttpStatusCode: " + httpStatusCode);
                        return null;
                    }
                } catch (IOException e) {
                    throw new ServerOfflineException("Ocurrió un problema al conectarse con el servidor.", e);
                }

                try {
                    InputStream inputStream = httpUrlConnection.getInputStream();
                    return readStream(inputStream);
                } catch (IOException e) {
                    logger.logError("Error al obtener la respuesta de un request a '" + webServiceUrl + "'", e);
                    return null;
                }
            }

            /**
             * Reads the whole file into memory, opens a POST connection, writes the bytes and
             * returns the connection ready for its response. A missing file raises
             * FileNotFoundException, which is an IOException, so the catch below logs it and
             * returns null.
             */
            private HttpURLConnection crearHttpURLConnectionParaEnvioDeImagen(URL url, Hashtable<String, String> headers, File file) throws FileNotFoundException {
                HttpURLConnection httpUrlConnection;
                //Obtenemos los bytes de la imágen
                int size = (int) file.length();
                byte[] bytes = new byte[size];

                try (BufferedInputStream buf = new BufferedInputStream(new FileInputStream(file))) {
                    buf.read(bytes, 0, bytes.length);
                } catch (IOException e) {
                    logger.logError("Error serializando imagen", e);
                    return null;
                }

                try {
                    httpUrlConnection = (HttpURLConnection) url.openConnection();
                    httpUrlConnection.setRequestMethod("POST");

                    httpUrlConnection.setDoInput(true);
                    httpUrlConnection.setDoOutput(true);

                    // The file bytes are sent raw as the body, not as a multipart form.
                    httpUrlConnection.setRequestProperty("Content-Type", "binary/octet-stream");

                    if (headers != null) {
                        for (String key : headers.keySet()) {
                            String value = headers.get(key);
                            httpUrlConnection.setRequestProperty(key, value);
                        }
                    }
                } catch (ProtocolException e) {
                    logger.logError("Error configurando conexión.", e);
                    return null;
                } catch (IOException e) {
                    logger.logError("Error abriendo una conexión.", e);
                    return null;
                }

                //Escribimos los datos.
                OutputStream output = null;

                try {
                    output = httpUrlConnection.getOutputStream();
                    output.write(bytes, 0, bytes.length);
                } catch (IOException e) {
                    logger.logError("Error configurando conexión.", e);
                } finally {
                    if (output != null)
                        try {
                            output.close();
                        } catch (IOException ignore) {
                        }
                }

                return httpUrlConnection;
            }


            /**
             * Decodes the body as UTF-8 in chunks of up to 1024 chars until end of stream; an
             * empty body gives "".
             */
            private String readStream(InputStream stream) throws IOException {
                Reader reader = new InputStreamReader(stream, "UTF-8");
                char[] rawBuffer = new char[1024];
                StringBuffer buffer = new StringBuffer();

                int readSize;
                while ((readSize = reader.read(rawBuffer)) != -1)
                    buffer.append(rawBuffer, 0, readSize);

                return buffer.toString();
            }
        }

        private void eliminarFoto(File foto) {
            // If the delete fails, the file stays in the directory and is uploaded again on the
            // next run.
            if (foto.exists())
                if (!foto.delete())
                    logger.logWarning("No se pudo eliminar la imagen '" + foto.getAbsolutePath() + "'");
        }

        private void stopService() {
            // stopSelf on the enclosing service leads to onDestroy, which cancels this task while
            // it is already finishing.
            FileUploadService.this.stopSelf();
        }
    }
}
