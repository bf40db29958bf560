/*
 * Stand-in (not the maker's code): the HTTP exchange of the stand-in clients (PCSClient, SVSClient,
 * the RA SDK) with the stand-in server: a JSON request posted, a JSON answer read.
 */
package cn.com.ixvolio.standin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

public final class StandInClient {

    private static final HttpClient CLIENT = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1)
            .connectTimeout(Duration.ofSeconds(10)).build();

    private StandInClient() {
    }

    /** A JSON object from name, value pairs; null values are left out. */
    public static JsonObject json(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return new Gson().toJsonTree(map).getAsJsonObject();
    }

    public static String str(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : null;
    }

    /**
     * Posts the JSON body with the header name, value pairs; answers the JSON answer with the HTTP
     * status added as "status". IOException when the server cannot be reached or answers no JSON.
     */
    public static JsonObject post(String url, String body, String... headers) throws IOException {
        HttpResponse<String> response;
        try {
            HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(url)).timeout(Duration.ofSeconds(30))
                    .header("Content-Type", "application/json;charset=utf-8")
                    .POST(HttpRequest.BodyPublishers.ofString(body, StandardCharsets.UTF_8));
            for (int i = 0; i < headers.length; i += 2) {
                request.header(headers[i], headers[i + 1]);
            }
            response = CLIENT.send(request.build(), HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException("interrupted", e);
        } catch (IllegalArgumentException e) {
            throw new IOException("bad address " + url, e);
        }
        try {
            JsonObject answer = JsonParser.parseString(response.body()).getAsJsonObject();
            answer.addProperty("status", response.statusCode());
            return answer;
        } catch (RuntimeException e) {
            throw new IOException("no JSON answer from " + url + " (HTTP " + response.statusCode() + ")");
        }
    }
}
