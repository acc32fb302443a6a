package com.veltanix.controlesperiodicos.georgia.util;

import com.veltanix.controlesperiodicos.georgia.modelo.Foto;

import java.io.File;
import java.text.ParseException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonHelper {

    /**
     * Obtiene una fecha desde un objeto perteneciente a un objeto JSON
     * El formato de la fecha debe ser dd/mm/yyyy.
     * @param jsonObject Objeto perteneciente a un objeto JSON. Debe tener el formato {"value": "", "_class_": "date"}
     * @return La fecha o null si hubo un error.
     */
    public static Date obtenerFechaDeJsonObject(JSONObject jsonObject)
    {
        // A missing "value" or a string that does not match Constants.DMYformatter also gives
        // null, never an exception.
        if (jsonObject == null) return null;
        try {
            String fechaStr = jsonObject.getString("value");
            return Constants.DMYformatter.parse(fechaStr);
        } catch (JSONException |ParseException e) {
            return null;
        }
    }

              /**
     * Retorna un jsonobject con el formato: { "_class_" : "date", "value" : "dd/mm/yyyy" }
     * @param fecha Fecha a agregar al objeto JSON
     * @return JsonObject
     */
    public static JSONObject convertirFechaAJsonObject(Date fecha) throws JSONException
    {
        JSONObject fechaJson = new JSONObject();
        fechaJson.put("_class_", "date");
        fechaJson.put("value", Constants.DMYformatter.format(fecha));
        return fechaJson;
    }

    /**
     * Retorna un jsonobject con el formato: { "_class_" : "datetime", "value" : "dd/mm/yyyy HH:MM:SS" }
     * @param fechaYHora Fecha y hora a agregar al objeto JSON
     * @return JsonObject
     */
    public static JSONObject convertirFechaYHoraAJsonObject(Date fechaYHora) throws JSONException
    {
        JSONObject fechaJson = new JSONObject();
        fechaJson.put("_class_", "datetime");
        fechaJson.put("value", Constants.DMYHMSformatter.format(fechaYHora));
        return fechaJson;
    }

    /**
     * Genera un objeto JSON a partir de una foto.
     * Nota. Al generarse el objeto JSON, el valor que se obtiene de la foto, "filename" es Path.getName
     * @return JSONObject que representa la foto
     * @throws JSONException
     */
    public static JSONObject convertirFotoAJsonObject(final Foto foto, final String centroEmisor) throws JSONException
    {
        JSONObject fotoObj = new JSONObject();
        fotoObj.put("_class_", "CPFotoIFCI");
        fotoObj.put("descripcion", foto.getDescripcion());

        if (centroEmisor != null && centroEmisor.length() > 0)
            fotoObj.put("categoria", centroEmisor);

        File fotoFile = new File(foto.getPath());
        fotoObj.put("filename", fotoFile.getName());
        return fotoObj;
    }

    /**
     * Obtiene la informacion de la direccion a partir de un objeto JSON
     * @param direccionStr La direccion base, solamente el nombre y la numeracion de la calle
     * @param direccionJson El objeto json a parsear con la siguiente estructura:
     *                      {
           "provincia": {                      //Si la provincia es null, el departamento tiene un valor y la provincia no
               "k": "161",
               "_class_": "provincia",
               "provincia": "LA PAMPA",
               "id": "c74a98cd-aa65-4869-9d86-bf818d21bf45"
           },

           "departamento": "ALSINA",           //Si el departamento es null, el departamento de la provincia es un valor
           //asociado a la localización, la provincia no es null
           "localidad": "Villa AlsinaX"        //El nombre de la localidad
        }
     * @return String direccion completa
     * @throws JSONException
     */
    public static String obtenerDireccionDeJsonObject(String direccionStr, JSONObject direccionJson) throws JSONException
    {
        // A null direccionJson returns direccionStr unchanged. A missing "localidad" throws
        // JSONException.
        if (direccionJson != null)
        {
            StringBuffer direccionStrBuf = new StringBuffer();
            direccionStrBuf.append(direccionStr);
            direccionStrBuf.append(", ");
            direccionStrBuf.append(direccionJson.getString("localidad"));

            JSONObject provinciaJson = direccionJson.optJSONObject("provincia");
            // A provincia object takes precedence. The departamento is used only when no provincia
            // object exists, and optString gives "" when it is absent.
            if (provinciaJson != null)
            {
                direccionStrBuf.append(", ");
                direccionStrBuf.append(provinciaJson.getString("provincia"));
            }
            else
            {
                String departamento = direccionJson.optString("departamento");
                if (departamento.length() > 0)
                {
                    direccionStrBuf.append(", ");
                    direccionStrBuf.append(departamento);
                }
            }
            direccionStr = direccionStrBuf.toString();
        }

        return direccionStr;
    }
}
