/*
 * Stand-in server (not the maker's services): answers the SMS SDK's SendSms call. It checks the
 * access key id, writes each message to its outbox (memory, stdout and a file) and answers the
 * JSON the SDK reads. A plain socket serves it: the SDK looks for the header "Content-Type" spelt
 * just so, which the JDK's HttpServer would rewrite.
 */
package cn.com.ixvolio.standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;

class StandInSms {

    static final String ACCESS_KEY = "standin-access-key";

    final Path outbox;
    private final ServerSocket socket;
    private final List<Map<String, String>> sent = new ArrayList<>();

    StandInSms(int port, Path outbox, ExecutorService executor) throws IOException {
        this.outbox = outbox;
        socket = new ServerSocket(port, 50, InetAddress.getByName(StandInServer.HOST));
        executor.execute(() -> {
            while (!socket.isClosed()) {
                try {
                    Socket s = socket.accept();
                    executor.execute(() -> serve(s));
                } catch (Exception e) {
                    // closed by stop()
                }
            }
        });
    }

    int port() {
        return socket.getLocalPort();
    }

    void stop() {
        try {
            socket.close();
        } catch (IOException ignored) {
            // already closed
        }
    }

    synchronized List<Map<String, String>> sent() {
        return new ArrayList<>(sent);
    }

    synchronized String lastCode(String phone) {
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (sent.get(i).get("phone").equals(phone)) {
                try {
                    String params = sent.get(i).get("templateParam");
                    return StandInClient.str(JsonParser.parseString(params).getAsJsonObject(), "code");
                } catch (RuntimeException e) {
                    return null;
                }
            }
        }
        return null;
    }

    /** One GET request, its parameters in the query, one answer, then the connection closes. */
    private void serve(Socket s) {
        try (s) {
            s.setSoTimeout(10_000);
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
            String[] line = in.readLine().split(" ");
            for (String h = in.readLine(); h != null && !h.isEmpty(); h = in.readLine()) {
                // headers: nothing needed from them
            }
            Map<String, String> params = new TreeMap<>();
            for (String part : line[1].replaceFirst("^[^?]*\\??", "").split("&")) {
                String[] kv = part.split("=", 2);
                if (kv.length == 2) {
                    params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                            URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
                }
            }
            JsonObject out = new JsonObject();
            int status = sendSms(params, out);
            out.addProperty("RequestId", UUID.randomUUID().toString().toUpperCase());
            byte[] bytes = out.toString().getBytes(StandardCharsets.UTF_8);
            s.getOutputStream().write(("HTTP/1.1 " + status + (status == 200 ? " OK" : " Error")
                    + "\r\nContent-Type: application/json;charset=utf-8\r\nContent-Length: " + bytes.length
                    + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            s.getOutputStream().write(bytes);
        } catch (Exception e) {
            System.err.println("SMS stand-in: bad request: " + e);
        }
    }

    private int sendSms(Map<String, String> params, JsonObject out) throws Exception {
        String error = !ACCESS_KEY.equals(params.get("AccessKeyId")) ? "InvalidAccessKeyId.NotFound"
                : !"SendSms".equals(params.get("Action")) ? "InvalidAction.NotFound"
                : params.getOrDefault("PhoneNumbers", "").isEmpty() ? "MissingPhoneNumbers" : null;
        out.addProperty("Code", error == null ? "OK" : error);
        out.addProperty("Message", error == null ? "OK" : error + " (stand-in SMS service)");
        if (error != null) {
            return error.endsWith("NotFound") ? 404 : 400;
        }
        Map<String, String> message = new LinkedHashMap<>();
        message.put("time", Instant.now().toString());
        message.put("phone", params.get("PhoneNumbers"));
        message.put("templateCode", params.get("TemplateCode"));
        message.put("templateParam", params.get("TemplateParam"));
        message.put("signName", params.get("SignName"));
        synchronized (this) {
            sent.add(message);
            System.out.println("SMS " + message);
            if (outbox != null) {
                Files.writeString(outbox, "SMS " + message + System.lineSeparator(), StandardCharsets.UTF_8,
                        StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            }
        }
        out.addProperty("BizId", Long.toString(System.nanoTime()));
        return 200;
    }
}
