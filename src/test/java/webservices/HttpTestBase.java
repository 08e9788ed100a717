/*
 * Gives the HTTP tests one lazily started server for the whole JVM, a helper that sends JSON
 * requests and returns the status and body, and a helper that opens a CSV through the datasets
 * endpoint. base() must run before any URL is built; call runs it itself, so tests never start the
 * server directly, and the server is never stopped.
 */
package webservices;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Starts the web services once per test run through Main.start and calls them over HTTP.
 */
public abstract class HttpTestBase {
    protected static final ObjectMapper JSON = new ObjectMapper();
    private static URI base;
    private static final HttpClient CLIENT = HttpClient.newHttpClient();

    public record Reply(int status, String body) {
        public JsonNode json() throws IOException {
            return JSON.readTree(body);
        }
    }

    protected static synchronized URI base() throws IOException {
        if (base == null) {
            int port;
            // Binding port 0 asks the OS for a free port; the socket is closed before Main.start
            // binds that same port.
            try (ServerSocket socket = new ServerSocket(0)) {
                port = socket.getLocalPort();
            }
            base = URI.create("http://127.0.0.1:" + port + "/");
            Main.start(base);
        }
        return base;
    }

    protected static Reply call(String method, String path, String jsonBody) throws Exception {
        HttpRequest.BodyPublisher body = jsonBody == null
                ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(jsonBody);
        // Content-Type is always JSON, even on GETs and DELETEs that carry no body.
        HttpRequest request = HttpRequest.newBuilder(base().resolve(path))
                .header("Content-Type", "application/json")
                .method(method, body).build();
        HttpResponse<String> response = CLIENT.send(request, HttpResponse.BodyHandlers.ofString());
        return new Reply(response.statusCode(), response.body());
    }

    /** Writes a CSV file into a new temporary folder and opens it; answers the new dataset's id. */
    protected static int openCsv(String csv) throws Exception {
        // A fresh temporary folder for each call lets every dataset use the same file name,
        // data.csv.
        Path file = Files.createTempDirectory("ws").resolve("data.csv");
        Files.writeString(file, csv);
        Reply reply = call("POST", "datasets", JSON.createObjectNode().put("path", file.toString()).toString());
        return reply.json().get("id").asInt();
    }
}
