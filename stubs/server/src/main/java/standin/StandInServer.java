// Stand-in for the company's JSON-RPC web service, for development and tests; not the real server.
// It serves only what the app calls (login, getControlesPeriodicosGeorgia, publishObject and the
// photo upload), from data.json; sessions and published objects live in memory until it stops.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StandInServer {

    private final JSONObject data;
    private final Path uploads;
    private final Map<String, String> sessions = new HashMap<>();
    /** Published inspections by id, as the app sent them (with "fotos" and "equipo"). */
    private final Map<Integer, JSONObject> published = new LinkedHashMap<>();
    private int nextId;

    /** Arguments: [port (8099)] [data file (data.json)] [upload folder (uploads)]. */
    public static void main(String[] args) throws Exception {
        // The jar is in target/, so the server's folder is two levels up from it.
        Path home = Paths.get(StandInServer.class.getProtectionDomain().getCodeSource().getLocation().toURI())
                .getParent().getParent();
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8099;
        Path dataFile = args.length > 1 ? Paths.get(args[1]) : home.resolve("data.json");
        Path uploads = args.length > 2 ? Paths.get(args[2]) : home.resolve("uploads");

        StandInServer server = new StandInServer(new JSONObject(Files.readString(dataFile)), uploads);
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", server::handle);
        http.start();
        log("listening on http://127.0.0.1:" + port + " (data " + dataFile + ", uploads " + uploads + ")");
    }

    StandInServer(JSONObject data, Path uploads) {
        this.data = data;
        this.uploads = uploads;
        this.nextId = maxInt(data) + 1;
    }

    // ---- HTTP ----

    /** POST /upload/NAME stores the body as a photo; every other path is JSON-RPC. */
    private void handle(HttpExchange exchange) throws IOException {
        try {
            byte[] body = exchange.getRequestBody().readAllBytes();
            // The raw text: a ws_url ending in "/" gives "//upload/...", which URI would read as a host.
            String path = exchange.getRequestURI().toString().replaceAll("[?#].*", "").replaceAll("/+", "/");
            if (path.startsWith("/upload/")) {
                String name = path.substring("/upload/".length());
                if (name.isEmpty() || name.contains("/") || name.startsWith(".")) {
                    reply(exchange, 400, "text/plain", "bad file name");
                    return;
                }
                Files.createDirectories(uploads);
                Files.write(uploads.resolve(name), body);
                log("upload " + name + " (" + body.length + " bytes)");
                reply(exchange, 200, "text/plain", "OK");
            } else {
                reply(exchange, 200, "application/json", rpc(new String(body, StandardCharsets.UTF_8)).toString());
            }
        } catch (Exception e) {
            log("error: " + e);
            reply(exchange, 500, "text/plain", e.toString());
        } finally {
            exchange.close();
        }
    }

    private static void reply(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
    }

    // ---- JSON-RPC ----

    JSONObject rpc(String text) {
        JSONObject reply = new JSONObject().put("jsonrpc", "2.0");
        JSONObject request;
        try {
            request = new JSONObject(text);
        } catch (JSONException e) {
            return reply.put("id", JSONObject.NULL).put("error", error(-32700, "Parse error"));
        }
        reply.put("id", request.has("id") ? request.get("id") : JSONObject.NULL);
        String method = request.optString("method");
        JSONObject params = request.optJSONObject("params");
        if (params == null)
            params = new JSONObject();
        log(method);
        try {
            switch (method) {
                case "login":
                    return reply.put("result", login(params));
                case "getControlesPeriodicosGeorgia":
                    return reply.put("result", download(params));
                case "publishObject":
                    return reply.put("result", publish(params));
                default:
                    return reply.put("error", error(-32601, "Method not found: " + method));
            }
        } catch (RpcError e) {
            return reply.put("error", error(e.code, e.getMessage()));
        } catch (JSONException e) {
            return reply.put("error", error(-32602, "Invalid params: " + e.getMessage()));
        }
    }

    private static JSONObject error(int code, String message) {
        return new JSONObject().put("code", code).put("message", message);
    }

    /** Compares the hash the app sends with the stored one; gives a new session id. */
    private String login(JSONObject params) throws RpcError {
        String usuario = params.optString("usuario");
        String password = params.optString("password");
        for (JSONObject user : objects(data.getJSONArray("users"))) {
            if (user.getString("usuario").equals(usuario) && user.getString("password").equalsIgnoreCase(password)) {
                String session = UUID.randomUUID().toString();
                sessions.put(session, usuario);
                log("login " + usuario);
                return session;
            }
        }
        throw new RpcError(-4, "Usuario o password incorrecto");
    }

    private String sessionUser(JSONObject params) throws RpcError {
        String usuario = sessions.get(params.optString("session_id"));
        if (usuario == null)
            throw new RpcError(-1, "Sesión caducada o inválida");
        return usuario;
    }

    /** The session's user's controls with their client and branch, their pending inspections, and the equipos of those branches. */
    private JSONObject download(JSONObject params) throws RpcError {
        String usuario = sessionUser(params);
        JSONArray controles = new JSONArray();
        Set<String> branches = new HashSet<>();
        for (JSONObject control : objects(data.getJSONArray("controles"))) {
            if (!control.getString("usuario").equals(usuario))
                continue;
            int codCli = control.getInt("cod_Cli");
            int idSucursal = control.getInt("idSucursal");
            JSONObject out = copyWithout(control, "usuario", "cod_Cli", "idSucursal", "inspecciones");
            out.put("cliente", copyWithout(cliente(codCli), "sucursales"));
            out.put("sucursal", sucursal(codCli, idSucursal));
            JSONArray pendientes = new JSONArray();
            for (JSONObject inspeccion : objects(control.getJSONArray("inspecciones")))
                if (!published.containsKey(inspeccion.getInt("idInspeccion")))
                    pendientes.put(inspeccion);
            out.put("inspecciones", pendientes);
            controles.put(out);
            branches.add(codCli + "/" + idSucursal);
        }
        JSONArray equipos = new JSONArray();
        for (JSONObject equipo : objects(data.getJSONArray("equipos")))
            if (branches.contains(equipo.getInt("cod_Cli") + "/" + equipo.getInt("idSucursal")))
                equipos.put(equipo);
        return new JSONObject()
                .put("parametros", data.getJSONObject("parametros"))
                .put("tiposEquipo", data.getJSONArray("tiposEquipo"))
                .put("marcasEquipo", data.getJSONArray("marcasEquipo"))
                .put("capacidades", data.getJSONArray("capacidades"))
                .put("equipos", equipos)
                .put("controles", controles);
    }

    /** Creates or updates the object by its "_class_"; answers codError 0 and the object's id as "[id]". */
    private JSONObject publish(JSONObject params) throws RpcError {
        sessionUser(params);
        JSONObject obj = params.getJSONObject("obj");
        String clase = obj.optString("_class_");
        int id;
        try {
            switch (clase) {
                case "Equipo":
                    id = publishEquipo(obj);
                    break;
                case "Sector":
                    id = publishSector(obj);
                    break;
                case "PuestoExtintor":
                case "PuestoBIE":
                case "PuestoSector":
                    id = publishPuesto(obj);
                    break;
                case "ControlPeriodicoIFCI":
                    id = publishControl(obj);
                    break;
                case "CPInspeccionExtintor":
                case "CPInspeccionBIEGeorgia":
                case "CPInspeccionSectorGeorgia":
                    id = publishInspeccion(obj);
                    break;
                default:
                    throw new Rejected("Clase desconocida: '" + clase + "'");
            }
        } catch (Rejected e) {
            log("publish " + clase + " rejected: " + e.getMessage());
            return new JSONObject().put("codError", 1).put("msjeError", e.getMessage()).put("primarykey", "");
        }
        log("publish " + clase + " " + id);
        return new JSONObject().put("codError", 0).put("msjeError", "").put("primarykey", "[" + id + "]");
    }

    private int publishEquipo(JSONObject obj) throws Rejected {
        JSONObject equipo;
        if (obj.has("id")) {
            equipo = find(data.getJSONArray("equipos"), "elemento_id", obj.getInt("id"));
            if (equipo == null)
                throw new Rejected("No existe el equipo " + obj.getInt("id"));
        } else {
            if (sucursal(obj.optInt("cod_Cli"), obj.optInt("idSucursal")) == null)
                throw new Rejected("No existe la sucursal " + obj.optInt("idSucursal") + " del cliente " + obj.optInt("cod_Cli"));
            equipo = new JSONObject().put("elemento_id", nextId++);
            data.getJSONArray("equipos").put(equipo);
        }
        for (String key : obj.keySet())
            if (!List.of("_class_", "id", "idCliente", "idPuesto", "idSector").contains(key))
                equipo.put(key, obj.get(key));
        // The app sends no date it does not have, but reads both back as objects.
        for (String key : List.of("vencimientoDePH", "vencimientoDeCarga"))
            if (!equipo.has(key))
                equipo.put(key, new JSONObject().put("_class_", "date").put("value", ""));
        return equipo.getInt("elemento_id");
    }

    private int publishSector(JSONObject obj) throws Rejected {
        JSONObject sector;
        if (obj.has("idSector")) {
            sector = find(sectores(), "idSector", obj.getInt("idSector"));
            if (sector == null)
                throw new Rejected("No existe el sector " + obj.getInt("idSector"));
        } else {
            JSONObject sucursal = sucursal(obj.optInt("cod_Cliente"), obj.optInt("idSucursal"));
            if (sucursal == null)
                throw new Rejected("No existe la sucursal " + obj.optInt("idSucursal") + " del cliente " + obj.optInt("cod_Cliente"));
            sector = new JSONObject().put("idSector", nextId++).put("p_puestosIFCI", new JSONArray());
            sucursal.getJSONArray("sectores").put(sector);
        }
        sector.put("numero", obj.optString("numero")).put("nombre", obj.optString("nombre"));
        return sector.getInt("idSector");
    }

    private int publishPuesto(JSONObject obj) throws Rejected {
        JSONObject puesto;
        if (obj.has("idPuesto")) {
            puesto = find(puestos(), "idPuesto", obj.getInt("idPuesto"));
            if (puesto == null)
                throw new Rejected("No existe el puesto " + obj.getInt("idPuesto"));
        } else {
            JSONObject sector = find(sectores(), "idSector", obj.optInt("idSector"));
            if (sector == null)
                throw new Rejected("No existe el sector " + obj.optInt("idSector"));
            puesto = new JSONObject().put("idPuesto", nextId++);
            sector.getJSONArray("p_puestosIFCI").put(puesto);
        }
        for (String key : obj.keySet())
            if (!key.equals("idSector"))
                puesto.put(key, obj.get(key));
        return puesto.getInt("idPuesto");
    }

    private int publishControl(JSONObject obj) throws Rejected {
        JSONObject control = find(data.getJSONArray("controles"), "id", obj.optInt("id"));
        if (control == null)
            throw new Rejected("No existe el control " + obj.optInt("id"));
        control.put("observaciones", obj.optString("observaciones"));
        return control.getInt("id");
    }

    /** Records the inspection; a known one stops being pending, one without "id" is new (made on the device). */
    private int publishInspeccion(JSONObject obj) throws Rejected {
        int id;
        if (obj.has("id")) {
            id = obj.getInt("id");
            if (find(inspecciones(), "idInspeccion", id) == null)
                throw new Rejected("No existe la inspección " + id);
        } else {
            if (find(puestos(), "idPuesto", obj.optInt("idPuesto")) == null)
                throw new Rejected("No existe el puesto " + obj.optInt("idPuesto"));
            id = nextId++;
        }
        published.put(id, obj);
        List<String> fotos = new ArrayList<>();
        JSONArray fotosJson = obj.optJSONArray("fotos");
        if (fotosJson != null)
            for (JSONObject foto : objects(fotosJson))
                fotos.add(foto.optString("filename"));
        log("inspection " + id + " of puesto " + obj.opt("idPuesto") + ", control " + obj.opt("idControlPeriodico")
                + ", fotos " + fotos + ", equipo " + obj.opt("equipo"));
        return id;
    }

    // ---- data ----

    private JSONObject cliente(int id) {
        return find(data.getJSONArray("clientes"), "id", id);
    }

    private JSONObject sucursal(int codCli, int idSucursal) {
        JSONObject cliente = cliente(codCli);
        return cliente == null ? null : find(cliente.getJSONArray("sucursales"), "idSucursal", idSucursal);
    }

    private JSONArray sectores() {
        JSONArray list = new JSONArray();
        for (JSONObject cliente : objects(data.getJSONArray("clientes")))
            for (JSONObject sucursal : objects(cliente.getJSONArray("sucursales")))
                list.putAll(sucursal.getJSONArray("sectores"));
        return list;
    }

    private JSONArray puestos() {
        JSONArray list = new JSONArray();
        for (JSONObject sector : objects(sectores()))
            list.putAll(sector.getJSONArray("p_puestosIFCI"));
        return list;
    }

    private JSONArray inspecciones() {
        JSONArray list = new JSONArray();
        for (JSONObject control : objects(data.getJSONArray("controles")))
            list.putAll(control.getJSONArray("inspecciones"));
        return list;
    }

    private static JSONObject find(JSONArray array, String key, int id) {
        for (JSONObject item : objects(array))
            if (item.optInt(key, Integer.MIN_VALUE) == id)
                return item;
        return null;
    }

    private static List<JSONObject> objects(JSONArray array) {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++)
            list.add(array.getJSONObject(i));
        return list;
    }

    private static JSONObject copyWithout(JSONObject source, String... keys) {
        JSONObject copy = new JSONObject(source.toString());
        for (String key : keys)
            copy.remove(key);
        return copy;
    }

    /** The largest whole number anywhere in the data, so new ids are above every id in it. */
    private static int maxInt(Object value) {
        int max = 0;
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            for (String key : object.keySet())
                max = Math.max(max, maxInt(object.get(key)));
        } else if (value instanceof JSONArray) {
            for (Object item : (JSONArray) value)
                max = Math.max(max, maxInt(item));
        } else if (value instanceof Integer) {
            max = (Integer) value;
        }
        return max;
    }

    private static void log(String message) {
        System.out.println(LocalDateTime.now().withNano(0) + " " + message);
    }

    private static class RpcError extends Exception {
        final int code;

        RpcError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private static class Rejected extends Exception {
        Rejected(String message) {
            super(message);
        }
    }
}
