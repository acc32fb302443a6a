/*
 * Sends JSON-RPC 2.0 calls over HttpURLConnection and returns the parsed reply. ejecutarRequest
 * builds the connection through crearJsonRequest, which assembles the envelope, numbers it and
 * writes the body. It then connects, checks the status, reads the text and parses it. Only one
 * request is tracked, in the static mCurrentConnection. cancelarRequestEnEjecucion clears that
 * field and disconnects it from another thread, and a null field after an IOException is how
 * ejecutarRequest tells a cancel from a server failure.
 */
package com.veltanix.controlesperiodicos.georgia.contexto;

import com.veltanix.controlesperiodicos.georgia.ServerOfflineException;
import com.veltanix.controlesperiodicos.georgia.util.logging.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Hashtable;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

class JsonWSHelper {
	private static Logger logger = new Logger(JsonWSHelper.class.getSimpleName());
	/**
	 * Counter behind getNextRequestId; the first request sent gets id 1, the next gets 2, and so
	 * on.
	 */
	static int _lastRequestId = 0;

	/**
	 * Connection of the request in progress; it is null when idle or after a cancel.
	 */
	static HttpURLConnection mCurrentConnection;

	private static JSONObject getBaseJson20RequestObject(String metodo, Integer id) {
		JSONObject requestObject = new JSONObject();
		try {
			requestObject.put("jsonrpc", "2.0");
			// org.json drops a key put with null, so params is absent unless crearJsonRequest
			// later adds non-empty parameters.
			requestObject.put("params", null);
			requestObject.put("id", id);
			requestObject.put("method", metodo);

			return requestObject;
		} catch (JSONException e) {
			return null;
		}
	}

	private static JSONObject getJsonParamsFromHashtable(Hashtable<String, Object> parametros) {
		JSONObject params = new JSONObject();

		// Copies each entry; an entry org.json refuses is logged and left out, while the rest are
		// still sent.
		Set<String> keys = parametros.keySet();
		for (String key : keys) {
			try {
				params.put(key, parametros.get(key));
			} catch (JSONException e) {
				logger.logError("Error creando parametros para json request. Se ignora parametro: " + key + "." ,e);
			}
		}

		return params;
	}

	private static int getNextRequestId() {
		_lastRequestId++;

		return _lastRequestId;
	}

	private static HttpURLConnection crearJsonRequest(URL url, String metodo, Hashtable<String, Object> parametros) {
		JSONObject requestObject = getBaseJson20RequestObject(metodo, getNextRequestId());

		// Null or empty parametros leave the request without a params member.
		if (parametros != null && !parametros.isEmpty()) {
			JSONObject params = getJsonParamsFromHashtable(parametros);
			try {
				requestObject.put("params", params);
			} catch (JSONException e) {
				logger.logError("Error creando json request", e);
				return null;
			}
		}

		logger.logDebug("Creando json request:");
		logger.logDebug(requestObject.toString());

		byte[] postData = null;
		try {
			postData = requestObject.toString().getBytes("utf-8");
		} catch (UnsupportedEncodingException e) {
			logger.logError("Error convirtiendo json request a string", e);
			return null;
		}

		HttpURLConnection conexion = null;
		try {
			conexion = (HttpURLConnection) url.openConnection();
			// The 10000 ms limit applies to connecting only; no read timeout is set here.
			conexion.setConnectTimeout(10000);
			conexion.setRequestMethod("GET");
			conexion.setRequestProperty("Accept", "application/json");
			conexion.setRequestProperty("Content-type", "application/json; charset=utf8");

			conexion.setDoInput(true);
			conexion.setDoOutput(true);
		} catch (ProtocolException e) {
			logger.logError("Error configurando conexión.", e);
			return null;
		} catch (IOException e) {
			logger.logError("Error abriendo una conexión.", e);
			return null;
		}

		// Registered before the body is written, so a cancel can already abort the write.
		mCurrentConnection = conexion;

		OutputStream os = null;
		try {
			os = conexion.getOutputStream();
			// A failed write is only logged; the connection is still returned, so ejecutarRequest
			// goes on to connect with it.
			os.write(postData, 0, postData.length);
		} catch (IOException e) {
			logger.logError("Error configurando conexión.", e);
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
				}
			}
		}

		return conexion;
	}

	/**
	 * Returns null for a malformed URL, a request that could not be built, a status other than
	 * 200, an unreadable body or a reply that is not a JSON object. An IOException becomes
	 * RequestCanceladoException if the shared field was cleared, else ServerOfflineException.
	 */
	static JSONObject ejecutarRequest(String urlWS, String metodo, Hashtable<String, Object> parametros) throws ServerOfflineException, RequestCanceladoException {
		URL url;
		try {
			url = new URL(urlWS);
		} catch (MalformedURLException e) {
			logger.logError("URL inválida", e);
			return null;
		}

		HttpURLConnection conexion = crearJsonRequest(url, metodo, parametros);
		if (conexion == null) {
			return null;
		}

		JSONObject jsonReceived;
		String jsonReceivedString;
		try {
			// The local reference is used: a cancel on another thread nulls the shared field.
			conexion.connect();

			int statusCode = conexion.getResponseCode();
			// Any status but 200 is a failure, so even 201 or 204 returns null.
			if (statusCode != HttpURLConnection.HTTP_OK) {
				logger.logError("Error al realizar un request a '" + urlWS + "': HttpStatusCode: " + statusCode);
				return null;
			}

			try {
				InputStream is = conexion.getInputStream();
				jsonReceivedString = readStream(is);
			}
			catch (IOException e) {
				// Checked first, so a read broken by a cancel is reported as a cancel rather than
				// logged as an error.
				if (mCurrentConnection == null) {
					logger.logInformation("Request a url '" + urlWS + "' cancelado");
					throw new RequestCanceladoException(urlWS);
				}

				logger.logError("Error al obtener la respuesta de un request a '" + urlWS + "'", e);
				return null;
			}

			logger.logDebug("Json response:");
			logger.logDebug(jsonReceivedString);

			try {
				// The body must be a JSON object; a bare array or plain text fails here and yields
				// null.
				jsonReceived = new JSONObject(jsonReceivedString);
			} catch (JSONException e) {
				logger.logError("Error al parsear la respuesta del método json rpc " + metodo, e);
				logger.logWarning(String.format("Respuesta:\r\n%s", jsonReceivedString));
				return null;
			}
		} catch (IOException e) {
			if (mCurrentConnection == null) {
				logger.logInformation("Request a url '" + urlWS + "' cancelado");
				throw new RequestCanceladoException(urlWS);
			}

			throw new ServerOfflineException("Ocurrió un problema al conectarse con el servidor.", e);
		}
		finally {
			// Disconnects whatever the field still holds; after a cancel it is already null and
			// the cancel has already disconnected.
			HttpURLConnection currentConnection = mCurrentConnection;
			if (currentConnection != null) {
				currentConnection.disconnect();
			}

			// Clearing ends this request's registration, so a later cancel does nothing.
			mCurrentConnection = null;
		}

		return jsonReceived;
	}

	public static void cancelarRequestEnEjecucion() {
		// The field is nulled before disconnecting so that the IOException this disconnect causes
		// in ejecutarRequest finds it null and is reported as a cancel.
		HttpURLConnection currentConnection = mCurrentConnection;
		if (currentConnection == null) {
			return;
		}

		mCurrentConnection = null;

		currentConnection.disconnect();
	}

	private static String readStream(InputStream is) throws IOException {
		Reader reader = null;
		reader = new InputStreamReader(is, "UTF-8");

		final char[] buffer = new char[1024];
		final StringBuffer out = new StringBuffer();
		// Reads at most 1024 chars per call until read returns -1, appending each chunk; a
		// 2500-char body takes at least three reads.
		for (; ; ) {
			int rsz = reader.read(buffer);
			if (rsz < 0)
				break;
			out.append(buffer, 0, rsz);
		}

		return out.toString();
	}
}
