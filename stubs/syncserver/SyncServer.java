// Stand-in for the company's sync web API (not to be had) that SyncData and RestClient call.
package syncserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * One HTTP server on 127.0.0.1 that answers the routes the app calls from the records it holds.
 * The records start as the JSON files of the data folder (one table per file, named after the
 * route that reads it: users.json for /Data/Users, avisos.json for /Avisos/Get...) and change as
 * the app posts. Any leading path is accepted, so an address may carry a company marker.
 */
public class SyncServer {

    /**
     * Routes that hand out work by operator: each entry is {id, type, payload key: record,...},
     * and the app confirms each one through Check.
     */
    private static final class Queue {
        final String payload, idCol, numCol, closedCol, stateCol, readCol, extraKey;
        final String[] operatorCols;

        Queue(String payload, String idCol, String numCol, String closedCol, String stateCol, String readCol, String extraKey, String... operatorCols) {
            this.payload = payload;
            this.idCol = idCol;
            this.numCol = numCol;
            this.closedCol = closedCol;
            this.stateCol = stateCol;
            this.readCol = readCol;
            this.extraKey = extraKey;
            this.operatorCols = operatorCols;
        }
    }

    private static final Map<String, Queue> QUEUES = new HashMap<>();

    static {
        QUEUES.put("avisos", new Queue("favi", "A_ID", "A_NUMAVI", "A_FECSOL", "AX_EST", "A_FECLEC", "numaviso",
                "A_CODOPE", "A_CODOPE2", "AX_CODOPE3", "AX_CODOPE4"));
        QUEUES.put("engrases", new Queue("feng", "L_ID", "L_NUMENG", "L_FECENG", null, "L_FECLEC", "idEng", "L_CODOPE"));
        QUEUES.put("ot", new Queue("fot", "O_ID", "O_NUMOT", "O_FECSOL", null, "O_FECLEC", "idOT", "O_CODOPE"));
    }

    /**
     * Posts whose form parameters name a record and change it: the table and the columns that
     * name the record (column=parameter), then the columns set (column=parameter, or
     * column='value' for the state the route gives). A parameter the app leaves out clears its
     * column (an Ares handed back has no operator).
     */
    private static final Map<String, String[][]> CHANGES = new HashMap<>();

    static {
        CHANGES.put("ot/changeuser", new String[][] {{"ot", "O_ID=idOT"}, {"O_CODOPE=codigoOperario"}});
        CHANGES.put("tareas/changeuser", new String[][] {{"tareas", "L_ID=id"}, {"L_OPEDES=codigoOperario"}});
        CHANGES.put("incidenciaspda/changeuser", new String[][] {{"incidenciaspda", "I_NUMINC=numIncidencia"}, {"I_CODOPE2=codigoOperario"}});
        CHANGES.put("recordatorios/changeuser", new String[][] {{"recordatorios", "L_NUMREC=numRecor"}, {"L_CODOPE=codigoOperario"}});
        CHANGES.put("ares/changeuser", new String[][] {{"ares", "idDorderel=idAres"}, {"codigoOperario=codigoOperario"}});
        CHANGES.put("aparatos/updatezona", new String[][] {{"aparatos", "codigoAparato=codigoAparato", "codigoZona=zonaActual"}, {"codigoZona=zonaNueva"}});
        CHANGES.put("avisos/markasstarted", new String[][] {{"avisos", "A_NUMAVI=numAvi"}, {"A_FECINI=fechaInicio", "AX_EST='EP'"}});
        CHANGES.put("avisos/markasjustificados", new String[][] {{"avisos", "A_NUMAVI=numAvi"}, {"A_JUSTIEMAVI=justificacion"}});
        CHANGES.put("atrapamientos/markasllegada", new String[][] {{"atrapamientos", "A_NUMATRAPA=numAtr"}, {"A_FECLLEG=readedDate"}});
    }

    /**
     * The column that names a record where it is not "id": a device posted again replaces the
     * one the server holds.
     */
    private static final Map<String, String> KEYS = Map.of("aparatos", "codigoAparato");

    /**
     * Update routes whose answer the app reads as "1,<number the server gave>".
     */
    private static final Set<String> NUMBERED = new HashSet<>(List.of(
            "incidenciaspda/addnew", "incidenciaspda/update", "atrapamientos/update",
            "partes/update", "gastos/update",
            "anomalias/update", "recordatorios/update", "ot/addnew", "ot/update", "contactos/update",
            "repasos/addnew", "repasos/update", "tareas/update", "partematerial/addnew",
            "mandosmaber/addnew", "presupuestos/update", "pci/update", "materialesalmacen/update"));

    /**
     * The fields that OT/GetAll answers and the field of a work order as the app posts it.
     */
    private static final String[][] OT_FIELDS = {{"O_ID", "idOT"}, {"O_EJE", "ejercicio"}, {"O_NEG", "negocio"},
            {"O_NUMOT", "numOT"}, {"O_FECHA", "fechaOT"}, {"O_CODAPA", "codigoAparato"}, {"O_NOMAPA", "nombreAparato"},
            {"O_DOMAPA", "domicilioAparato"}, {"O_DPAPA", "codigoPostalAparato"}, {"O_POBAPA", "poblacionAparato"},
            {"O_REFAPA", "referenciaAparato"}, {"O_OBS", "observaciones"}, {"O_TRAREA", "descripcionTrabajos"}, {"Info", "info"},
            {"O_OBR", "nombreOT"}, {"O_NUM2APA", "num2Apa"}, {"O_PRI", "prioritaria"}, {"O_FECINIPRE", "fechaInicioPrevista"},
            {"O_TEL", "telefonoContacto"}, {"O_CODCOM", "codigoComercial"}, {"O_NOMCOM", "nombreComercial"},
            {"O_NOMCLI", "nombreCliente"}, {"O_PERCON", "perCon"}, {"O_CARCON", "carCon"}, {"O_EMA", "email"},
            {"O_POBCLI", "poblacionCliente"}, {"O_CODCLI", "codigoCliente"}, {"O_DOMCLI", "domicilioCliente"}};

    private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

    private final Map<String, JsonArray> tables = new HashMap<>();
    private final Set<String> delivered = new HashSet<>();
    private final HttpServer http;
    private int counter = 1000;

    public SyncServer(int port, File dataDir) throws IOException {
        File[] jsons = dataDir.listFiles((dir, name) -> name.endsWith(".json"));
        if (jsons == null)
            throw new IOException("No data folder " + dataDir.getAbsolutePath());
        for (File file : jsons) {
            String name = file.getName().substring(0, file.getName().length() - 5).toLowerCase(Locale.ROOT);
            tables.put(name, JsonParser.parseString(Files.readString(file.toPath())).getAsJsonArray());
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
    }

    public void start() {
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("syncserver.port", "8085"));
        File data = new File(args.length > 1 ? args[1] : System.getProperty("syncserver.data", "stubs/syncserver/data"));
        SyncServer server = new SyncServer(port, data);
        server.start();
        System.out.println("Sync server on http://127.0.0.1:" + server.getPort());
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String answer;
        int code = 200;
        try {
            Map<String, String> params = parseQuery(exchange.getRequestURI().getRawQuery());
            byte[] body = exchange.getRequestBody().readAllBytes();
            String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            String json = null;
            if (contentType.startsWith("multipart/"))
                json = parseMultipart(body, contentType.substring(contentType.indexOf("boundary=") + 9), params);
            else if (contentType.startsWith("application/x-www-form-urlencoded"))
                params.putAll(parseQuery(new String(body, StandardCharsets.UTF_8)));
            else if (body.length > 0)
                json = new String(body, StandardCharsets.UTF_8);

            String path = exchange.getRequestURI().getPath();
            String[] segments = path.split("/");
            if (path.contains("/deploy/")) {
                answer = version();
            } else if (segments.length < 2) {
                code = 404;
                answer = "";
            } else {
                String entity = segments[segments.length - 2].toLowerCase(Locale.ROOT);
                String action = segments[segments.length - 1].toLowerCase(Locale.ROOT);
                answer = route(entity, action, params, json);
                if (answer == null) {
                    code = 400;
                    answer = "{\"error\":\"invalid_grant\"}";
                }
            }
        } catch (Exception e) {
            code = 500;
            answer = String.valueOf(e);
        }
        byte[] out = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private String route(String entity, String action, Map<String, String> params, String json) throws ParseException {
        if (entity.equals("account") && action.equals("token"))
            return token(JsonParser.parseString(json).getAsJsonObject());
        String[][] change = CHANGES.get(entity + "/" + action);
        if (change != null)
            return change(change, params);
        Queue queue = QUEUES.get(entity);
        if (queue != null) {
            JsonArray rows = table(entity);
            switch (action) {
                case "get":
                case "getbyid":
                case "getsingle":
                    return queueGet(entity, queue, params);
                case "check":
                    delivered.add(entity + ":" + params.get("serverId"));
                    return "1";
                case "syncstate":
                    return syncState(queue, find(rows, queue.numCol, params.get("numAvi"), queue.idCol, params.get("id")));
                case "markasreaded":
                    return mark(find(rows, queue.numCol, params.get("numAvi"), queue.idCol, params.get("id")), queue.readCol, params.get("readedDate"));
                case "changeuser":
                    return mark(find(rows, queue.numCol, params.get("numAviso"), queue.idCol, params.get("idEngrase")), queue.operatorCols[0], params.get("codigoOperario"));
                case "checkstate":
                    JsonObject row = findEngrase(rows, params);
                    return row != null && isClosed(row, queue) ? "S" : "N";
                case "getnumolderpending":
                    return String.valueOf(countOpen(rows, queue, params, true));
                case "gettotalmes":
                    return "1," + countOpen(rows, queue, params, false);
                case "update":
                    if (entity.equals("avisos"))
                        return closeAviso(queue, json);
                    if (entity.equals("engrases"))
                        return closeEngrases(queue, json);
                    break;
                case "addnew":
                    if (entity.equals("avisos"))
                        return addAviso(json);
                    break;
                default:
                    break;
            }
        }
        if (entity.equals("pedidos") && action.equals("reservanumero"))
            return String.valueOf(++counter);
        if (entity.equals("fotos") && action.equals("exists"))
            return find(table("fotos"), "nombre", params.get("nombre"), null, null) != null ? "1" : "0";
        if (entity.equals("aparatos") && action.equals("notas")) {
            JsonObject aparato = find(table("aparatos"), "codigoAparato", params.get("codigoAparato"), null, null);
            return aparato == null || string(aparato, "notas") == null ? "" : string(aparato, "notas");
        }
        if (entity.equals("ot") && action.equals("getall"))
            return otGetAll(params).toString();
        if (entity.equals("mobile") && action.equals("query"))
            return query(table("query_" + String.valueOf(params.get("name")).toLowerCase(Locale.ROOT)), params.get("filter")).toString();
        if (entity.equals("mantenimientoplus") && json != null && (action.equals("update") || action.equals("addnew")))
            return mantenimientoPlus(action, json);
        if (json != null || isPost(action))
            return store(entity, entity + "/" + action, json);
        return filter(table(tableName(entity, action)), params).toString();
    }

    private static boolean isPost(String action) {
        return action.startsWith("update") || action.startsWith("addnew") || action.startsWith("markas")
                || action.startsWith("send") || action.equals("check") || action.equals("changeuser");
    }

    private static String tableName(String entity, String action) {
        if (entity.equals("data"))
            return action;
        return action.equals("get") ? entity : entity + "_" + action;
    }

    private JsonArray table(String name) {
        return tables.computeIfAbsent(name, k -> new JsonArray());
    }

    private String token(JsonObject login) {
        String user = string(login, "userName");
        for (JsonElement element : table("users")) {
            JsonObject row = element.getAsJsonObject();
            if (user != null && user.equalsIgnoreCase(string(row, "username"))
                    && String.valueOf(string(login, "password")).equals(string(row, "password"))) {
                JsonObject answer = new JsonObject();
                answer.addProperty("access_token", UUID.randomUUID().toString());
                answer.addProperty("token_type", "bearer");
                answer.addProperty("userName", string(row, "username"));
                answer.addProperty("password", string(row, "password"));
                return answer.toString();
            }
        }
        return null;
    }

    /**
     * The entries of the operator's records not yet confirmed (all of them with forceAll). A get
     * that names no operator (the app always names one) answers the table as the server holds
     * it, with what was posted to the route.
     */
    private String queueGet(String entity, Queue queue, Map<String, String> params) {
        boolean forceAll = "true".equals(params.get("forceAll"));
        String operator = params.get("codigoOperario");
        if (operator == null)
            return table(entity).toString();
        JsonArray answer = new JsonArray();
        for (JsonElement element : table(entity)) {
            JsonObject row = element.getAsJsonObject();
            String id = string(row, queue.idCol);
            if (id == null)
                continue;
            String wanted = params.containsKey("id") ? params.get("id") : params.get("idOT");
            if (wanted != null && !wanted.equals(id))
                continue;
            if (params.containsKey("codigoAparato") && findEngrase(single(row), params) == null)
                continue;
            if (!isFor(row, queue, operator) || (!forceAll && wanted == null && delivered.contains(entity + ":" + id)))
                continue;
            JsonObject entry = new JsonObject();
            entry.addProperty("id", Integer.parseInt(id));
            entry.addProperty("type", 1);
            entry.addProperty(queue.extraKey, queue.extraKey.equals("numaviso") ? string(row, queue.numCol) : id);
            entry.add(queue.payload, row);
            answer.add(entry);
        }
        return answer.toString();
    }

    private static JsonArray single(JsonObject row) {
        JsonArray array = new JsonArray();
        array.add(row);
        return array;
    }

    private static boolean isFor(JsonObject row, Queue queue, String operator) {
        for (String col : queue.operatorCols) {
            if (operator != null && operator.equals(string(row, col)))
                return true;
        }
        return false;
    }

    private static boolean isClosed(JsonObject row, Queue queue) {
        return string(row, queue.closedCol) != null;
    }

    /**
     * "1,<state>" where the records keep a state (a notice's PT, EP, FI...). Else "1,S,<date>" for
     * a closed record (the date as the app's database keeps dates), "1,N" for an open one, "1,B"
     * for one the server no longer holds.
     */
    private static String syncState(Queue queue, JsonObject row) throws ParseException {
        if (queue.stateCol != null)
            return row == null ? "0" : "1," + string(row, queue.stateCol);
        if (row == null)
            return "1,B";
        if (!isClosed(row, queue))
            return "1,N";
        Date closed = new SimpleDateFormat(DATE_FORMAT, Locale.ROOT).parse(string(row, queue.closedCol));
        return "1,S," + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSSSS", Locale.ROOT).format(closed);
    }

    /**
     * Finds the record that the parameters name (see CHANGES), sets its columns and answers "1";
     * "0" for a record the server does not hold. A changed record of a queue is handed out again,
     * so its operator learns it. Dates come as the app writes them and are kept as the server
     * keeps dates.
     */
    private String change(String[][] change, Map<String, String> params) throws ParseException {
        JsonObject found = null;
        for (JsonElement element : table(change[0][0])) {
            JsonObject row = element.getAsJsonObject();
            boolean named = true;
            for (int i = 1; i < change[0].length; i++) {
                String[] key = change[0][i].split("=");
                if (params.get(key[1]) == null || !params.get(key[1]).equals(string(row, key[0])))
                    named = false;
            }
            if (named) {
                found = row;
                break;
            }
        }
        if (found == null)
            return "0";
        for (String set : change[1]) {
            String[] column = set.split("=");
            String value = column[1].startsWith("'") ? column[1].substring(1, column[1].length() - 1) : params.get(column[1]);
            if (value != null && value.matches("\\d{2}/\\d{2}/\\d{4} \\d{2}:\\d{2}:\\d{2}"))
                value = new SimpleDateFormat(DATE_FORMAT, Locale.ROOT).format(new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.ROOT).parse(value));
            found.addProperty(column[0], value);
        }
        Queue queue = QUEUES.get(change[0][0]);
        if (queue != null)
            delivered.remove(change[0][0] + ":" + string(found, queue.idCol));
        return "1";
    }

    private static String mark(JsonObject row, String col, String value) {
        if (row == null)
            return "0";
        row.addProperty(col, value);
        return "1";
    }

    private static JsonObject find(JsonArray rows, String col, String value, String col2, String value2) {
        for (JsonElement element : rows) {
            JsonObject row = element.getAsJsonObject();
            if ((value != null && value.equals(string(row, col))) || (value2 != null && value2.equals(string(row, col2))))
                return row;
        }
        return null;
    }

    private static JsonObject findEngrase(JsonArray rows, Map<String, String> params) {
        for (JsonElement element : rows) {
            JsonObject row = element.getAsJsonObject();
            if (String.valueOf(params.get("codigoAparato")).equals(string(row, "L_CODAPA"))
                    && String.valueOf(params.get("ejercicio")).equals(string(row, "L_EJEENG"))
                    && String.valueOf(params.get("mes")).equals(string(row, "L_MESENG")))
                return row;
        }
        return null;
    }

    /**
     * Open visits of the operator: before the given year and month when older is set, else in the
     * current month.
     */
    private static int countOpen(JsonArray rows, Queue queue, Map<String, String> params, boolean older) {
        String[] now = new SimpleDateFormat("yyyy M", Locale.ROOT).format(new Date()).split(" ");
        int year = Integer.parseInt(older ? params.get("ejercicio") : now[0]);
        int month = Integer.parseInt(older ? params.get("mes") : now[1]);
        int count = 0;
        for (JsonElement element : rows) {
            JsonObject row = element.getAsJsonObject();
            if (isClosed(row, queue) || !isFor(row, queue, params.get("codigoOperario")))
                continue;
            if (older && !String.valueOf(params.get("codigoAparato")).equals(string(row, "L_CODAPA")))
                continue;
            int rowYear = Integer.parseInt(string(row, "L_EJEENG"));
            int rowMonth = Integer.parseInt(string(row, "L_MESENG"));
            if (older ? rowYear * 12 + rowMonth < year * 12 + month : rowYear == year && rowMonth == month)
                count++;
        }
        return count;
    }

    /**
     * Keeps the posted line of a notice; a finished line closes the notice, which is then handed
     * out again so the devices learn it.
     */
    private String closeAviso(Queue queue, String json) {
        JsonObject linea = JsonParser.parseString(json).getAsJsonObject();
        JsonObject aviso = find(table("avisos"), queue.numCol, string(linea, "numAviso"), null, null);
        if (aviso == null)
            return "0";
        table("avisos_lineas").add(linea);
        if (Boolean.parseBoolean(string(linea, "finalizado")) || string(linea, "fechaFin") != null) {
            aviso.addProperty(queue.closedCol, now());
            aviso.addProperty(queue.stateCol, "FI");
            delivered.remove("avisos:" + string(aviso, queue.idCol));
        }
        return "1," + string(aviso, queue.numCol) + "," + (++counter);
    }

    /**
     * A notice raised on the device becomes a notice of the server, numbered, and is handed out
     * by the next get.
     */
    private String addAviso(String json) {
        JsonObject aviso = JsonParser.parseString(json).getAsJsonObject();
        int id = ++counter;
        JsonObject row = new JsonObject();
        row.addProperty("A_ID", id);
        row.addProperty("A_NUMAVI", "AV-" + id);
        row.addProperty("A_FECREC", string(aviso, "fechaAviso") != null ? string(aviso, "fechaAviso") : now());
        String[][] columns = {{"A_CODOPE", "codigoOperario"}, {"A_CODAPA", "codigoAparato"}, {"A_NOMAPA", "nombreAparato"},
                {"A_DOMAPA", "domicilioAparato"}, {"A_POBAPA", "poblacionAparato"}, {"A_PERCON", "personaContacto"},
                {"A_TELCON", "telefonoContacto"}, {"A_MOT", "motivo"}, {"A_OBSAVI", "observacionesAviso"}};
        for (String[] column : columns)
            row.addProperty(column[0], string(aviso, column[1]));
        row.addProperty("AX_EST", "PT");
        table("avisos").add(row);
        return "1," + string(row, "A_NUMAVI");
    }

    /**
     * Keeps the posted report and closes each visit its lines name.
     */
    private String closeEngrases(Queue queue, String json) {
        JsonObject parte = JsonParser.parseString(json).getAsJsonObject();
        table("engrases_partes").add(parte);
        JsonElement lineas = get(parte, "lineas");
        if (lineas != null && lineas.isJsonArray()) {
            for (JsonElement linea : lineas.getAsJsonArray()) {
                JsonElement visita = get(linea.getAsJsonObject(), "engrase");
                JsonObject engrase = visita == null ? null : find(table("engrases"), queue.idCol, string(visita.getAsJsonObject(), "idEngrase"), null, null);
                if (engrase != null)
                    engrase.addProperty(queue.closedCol, now());
            }
        }
        int numero = ++counter;
        return "1," + numero + "/" + numero;
    }

    /**
     * A maintenance line posted by the app is kept (GET /MantenimientoPlus/Lineas lists them);
     * the answer names its notice, numbered here for one raised on the device, and the report
     * the server made of it: "1,<aviso>,<parte>". A new maintenance (kept with the Altas) is
     * answered with its notice and id: "1,<aviso>,<id>".
     */
    private String mantenimientoPlus(String action, String json) {
        JsonObject posted = JsonParser.parseString(json).getAsJsonObject();
        int numero = ++counter;
        String aviso = string(posted, "numAviso");
        if (aviso == null || aviso.equals("ALTA"))
            aviso = "MP-" + numero;
        posted.addProperty("numAviso", aviso);
        posted.addProperty("numParteDorderel", String.valueOf(numero));
        table(action.equals("update") ? "mantenimientoplus_lineas" : "mantenimientoplus_altas").add(posted);
        return "1," + aviso + "," + numero;
    }

    /**
     * Keeps what the app posts in the route's table, replacing a record of the same id (or key,
     * see KEYS), so that the route's get returns it.
     */
    private String store(String name, String route, String json) {
        JsonArray rows = table(name);
        String answer = "1";
        if (json != null) {
            JsonElement posted = JsonParser.parseString(json);
            String key = KEYS.getOrDefault(name, "id");
            for (JsonElement element : posted.isJsonArray() ? posted.getAsJsonArray() : single(posted.getAsJsonObject())) {
                JsonObject record = element.getAsJsonObject();
                JsonObject old = find(rows, key, string(record, key), null, null);
                if (old != null)
                    rows.remove(old);
                rows.add(record);
            }
        }
        if (NUMBERED.contains(route))
            answer = "1," + (++counter);
        return answer;
    }

    /**
     * The records whose fields named like a parameter hold its value; parameters that name no
     * field of a record do not filter it.
     */
    private static JsonArray filter(JsonArray rows, Map<String, String> params) {
        JsonArray answer = new JsonArray();
        for (JsonElement element : rows) {
            JsonObject row = element.getAsJsonObject();
            boolean keep = true;
            for (Map.Entry<String, String> param : params.entrySet()) {
                JsonElement value = get(row, param.getKey());
                if (value != null && !value.isJsonNull() && !value.getAsString().equals(param.getValue()))
                    keep = false;
            }
            if (keep)
                answer.add(row);
        }
        return answer;
    }

    /**
     * The records of a query (the table named after it) that meet every condition of its filter,
     * [{property, value, operator, type}]: equal, or for operator gte/lte on or after/before the
     * value (type date compares the days).
     */
    private static JsonArray query(JsonArray rows, String filter) {
        JsonArray conditions = filter == null ? new JsonArray() : JsonParser.parseString(filter).getAsJsonArray();
        JsonArray answer = new JsonArray();
        for (JsonElement element : rows) {
            JsonObject row = element.getAsJsonObject();
            boolean keep = true;
            for (JsonElement condition : conditions) {
                JsonObject c = condition.getAsJsonObject();
                String value = string(c, "value"), held = string(row, string(c, "property"));
                if ("date".equals(string(c, "type")) && held != null)
                    held = held.substring(0, Math.min(10, held.length()));
                int compared = held == null ? -1 : held.compareTo(String.valueOf(value));
                String operator = String.valueOf(string(c, "operator"));
                if (held == null || (operator.equals("gte") ? compared < 0 : operator.equals("lte") ? compared > 0 : compared != 0))
                    keep = false;
            }
            if (keep)
                answer.add(row);
        }
        return answer;
    }

    /**
     * The work orders held (as the server keeps them or as the app posted them) whose fields
     * contain the typed text, of the delegation when one is named (an order without one is not
     * left out), in the fields the app reads.
     */
    private JsonArray otGetAll(Map<String, String> params) {
        String text = String.valueOf(params.get("filter")).toLowerCase(Locale.ROOT), delegacion = params.get("delegacion");
        JsonArray answer = new JsonArray();
        for (JsonElement element : table("ot")) {
            JsonObject row = element.getAsJsonObject(), ot = new JsonObject();
            for (String[] field : OT_FIELDS)
                ot.add(field[0], get(row, field[0]) != null ? get(row, field[0]) : get(row, field[1]));
            String held = string(row, "O_CODDEL");
            if (delegacion != null && held != null && !held.equals(delegacion.trim()))
                continue;
            for (JsonElement value : ot.asMap().values()) {
                if (value.isJsonPrimitive() && value.getAsString().toLowerCase(Locale.ROOT).contains(text)) {
                    answer.add(ot);
                    break;
                }
            }
        }
        return answer;
    }

    /**
     * "versionCode,changes" of the first record of version.json.
     */
    private String version() {
        JsonObject row = table("version").get(0).getAsJsonObject();
        return string(row, "versionCode") + "," + string(row, "changes");
    }

    private static JsonElement get(JsonObject object, String key) {
        for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
            if (entry.getKey().equalsIgnoreCase(key))
                return entry.getValue();
        }
        return null;
    }

    private static String string(JsonObject object, String key) {
        JsonElement value = key == null ? null : get(object, key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static String now() {
        return new SimpleDateFormat(DATE_FORMAT, Locale.ROOT).format(new Date());
    }

    private static Map<String, String> parseQuery(String query) {
        Map<String, String> params = new HashMap<>();
        if (query == null || query.isEmpty())
            return params;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return params;
    }

    /**
     * Puts the text parts in params (files are not kept); returns the "data" part, the record
     * the app sends this way.
     */
    private String parseMultipart(byte[] body, String boundary, Map<String, String> params) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary)) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0)
                continue;
            String headers = part.substring(0, headerEnd);
            String content = part.substring(headerEnd + 4, part.lastIndexOf("\r\n"));
            int nameAt = headers.indexOf("name=\"") + 6;
            String name = headers.substring(nameAt, headers.indexOf('"', nameAt));
            if (!headers.contains("filename=\""))
                params.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
        return params.remove("data");
    }
}
