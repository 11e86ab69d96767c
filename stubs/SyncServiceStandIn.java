// Stand-in for the shop's sync print service (HTTP), which PrintSyncInfoRequest calls.
// Run: java stubs/SyncServiceStandIn.java PORT RECORDS_FILE
// RECORDS_FILE holds one record a line, a JSON object {guid, fstrShopGuid, fstrPrintConent}.
//   queryMasterService?Android=ID        {"data":"ID"} of the first device that ever asked
//   setMasterService?Android=ID          sets the master device, answers like queryMasterService
//   getPrintSyncInfo                     {"success":true,"data":RECORD} with the next record not
//                                        yet deleted, or {"success":true,"data":null}
//   finishPrintingLogicalDelete?guid=G   marks G deleted: {"data":"1"}, or {"data":"0"} if unknown
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SyncServiceStandIn {

    private static final Pattern GUID = Pattern.compile("\"guid\"\\s*:\\s*\"([^\"]*)\"");

    private static final Map<String, String> records = new LinkedHashMap<>();
    private static String master;

    public static void main(String[] args) throws Exception {
        for (String line : Files.readAllLines(Path.of(args[1]))) {
            Matcher guid = GUID.matcher(line);
            if (guid.find()) {
                records.put(guid.group(1), line.trim());
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(Integer.parseInt(args[0])), 0);
        server.createContext("/", SyncServiceStandIn::handle);
        server.start();
        System.out.println("sync service stand-in on port " + args[0] + ", " + records.size() + " records");
    }

    private static synchronized void handle(HttpExchange exchange) throws java.io.IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        System.out.println("request: " + exchange.getRequestURI());
        String body;
        if (path.endsWith("/queryMasterService") || path.endsWith("/setMasterService")) {
            if (master == null || path.endsWith("/setMasterService")) {
                master = query.get("Android");
            }
            body = "{\"data\":" + (master == null ? "null" : "\"" + master + "\"") + "}";
        } else if (path.endsWith("/getPrintSyncInfo")) {
            body = "{\"success\":true,\"data\":" + records.values().stream().findFirst().orElse("null") + "}";
        } else if (path.endsWith("/finishPrintingLogicalDelete")) {
            body = "{\"data\":\"" + (records.remove(query.get("guid")) != null ? "1" : "0") + "\"}";
        } else {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        System.out.println("answer: " + body);
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] nameValue = pair.split("=", 2);
                query.put(nameValue[0], nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }
}
