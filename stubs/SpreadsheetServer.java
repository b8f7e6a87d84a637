/*
 * Stand-in for Google's spreadsheet export service, which can't be reached from here. It serves
 * <folder>/<sheet id>.csv for GET /spreadsheets/d/<sheet id>/export?format=csv on the loopback
 * address, and 404 for anything else.
 *
 * Run: java stubs/SpreadsheetServer.java <port> <folder>
 */
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SpreadsheetServer {
    private static final Pattern EXPORT_PATH = Pattern.compile("/spreadsheets/d/([\\w-]+)/export");

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        Path folder = Paths.get(args[1]);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            Matcher matcher = EXPORT_PATH.matcher(exchange.getRequestURI().getPath());
            Path sheet = matcher.matches() ? folder.resolve(matcher.group(1) + ".csv") : null;
            // The query must be exactly format=csv, so a request adding parameters such as gid
            // gets 404 in this stub, whereas Google's export service accepts gid to pick a tab.
            boolean found = "GET".equals(exchange.getRequestMethod())
                    && "format=csv".equals(exchange.getRequestURI().getQuery())
                    && sheet != null && Files.isRegularFile(sheet);
            byte[] body = found ? Files.readAllBytes(sheet) : "Not found\n".getBytes("UTF-8");
            exchange.getResponseHeaders().set("Content-Type", (found ? "text/csv" : "text/plain") + "; charset=utf-8");
            exchange.sendResponseHeaders(found ? 200 : 404, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.out.println("Spreadsheet stand-in on http://localhost:" + port + "/spreadsheets/d/<sheet id>, sheets from " + folder);
    }
}
