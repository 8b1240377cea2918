// Stand-in for the tag service (the maker's HTTP server, not to be had here): answers the app's
// routes /O/Ver, /U/bind, /D/Ld and /D/Gd with the versions and positions of a JSON file.
package standin;

import com.aldaria.library.base.util.DES3;
import com.aldaria.library.base.util.Md5Util;
import com.norvelio.citytag.util.DateUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The JSON file: {"version": {"appver", "flag", "appnote", "appnote_tc", "appnote_en", "fwver",
 * "fwpath", "fwnote", "file": the update file's name, beside the JSON file, served at /file/NAME},
 * "positions": {SN: [{"latitude", "longitude", "timestamp" (ms)}, ...]}}.
 */
public class TagService {
    private final JsonObject config;
    private final File folder;
    private final Map<String, JsonObject> bindings = new HashMap<>();
    private HttpServer server;

    public TagService(File json) throws IOException {
        config = JsonParser.parseString(new String(Files.readAllBytes(json.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        folder = json.getAbsoluteFile().getParentFile();
    }

    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String file = text(config.getAsJsonObject("version"), "file");
        if (!file.isEmpty() && path.equals("/file/" + file)) {
            send(exchange, 200, "application/octet-stream", Files.readAllBytes(new File(folder, file).toPath()));
            return;
        }
        if (!path.equals("/O/Ver") && !path.equals("/U/bind") && !path.equals("/D/Ld") && !path.equals("/D/Gd")) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        String sid = form(body).get("sid");
        String[] parts = sid == null ? new String[0] : sid.split("[-|]", 2);
        JsonObject answer;
        try {
            String key = Md5Util.getKey(parts[0]);
            JsonObject fields = JsonParser.parseString(DES3.des3DecodeECB(key, parts[1])).getAsJsonObject();
            synchronized (this) {
                answer = answer(path, fields, key);
            }
        } catch (Exception e) {
            answer = fail("1001", "请求无效", "請求無效", "Invalid request");
        }
        send(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private JsonObject answer(String path, JsonObject fields, String key) throws Exception {
        String sn = text(fields, "sn");
        JsonObject binding = bindings.get(sn);
        boolean bound = binding != null && text(fields, "unique").equals(text(binding, "unique"));
        JsonObject answer = new JsonObject();
        answer.addProperty("success", "true");
        if (path.equals("/O/Ver")) {
            JsonObject data = config.getAsJsonObject("version").deepCopy();
            if (data.has("file")) {
                data.addProperty("path", "http://127.0.0.1:" + getPort() + "/file/" + text(data, "file"));
                data.remove("file");
            }
            answer.add("data", data);
        } else if (path.equals("/U/bind")) {
            binding = new JsonObject();
            binding.addProperty("unique", Md5Util.randomKey());
            binding.addProperty("contact", fields.has("phone") ? text(fields, "phone") : text(fields, "email"));
            binding.addProperty("tagname", URLDecoder.decode(text(fields, "tagname"), "UTF-8"));
            binding.addProperty("tagtype", text(fields, "tagtype"));
            binding.addProperty("flag", "1");
            bindings.put(sn, binding);
            answer.addProperty("unique", text(binding, "unique"));
            answer.addProperty("time", DateUtils.getTimes());
        } else if (!bound) {
            return fail("1015", "设备未绑定", "設備未綁定", "The tag is not bound");
        } else if (path.equals("/D/Ld")) {
            if ("0".equals(text(fields, "flag"))) {
                bindings.remove(sn);
            } else {
                binding.addProperty("flag", text(fields, "flag"));
            }
        } else {
            List<JsonObject> list = new ArrayList<>();
            JsonObject positions = config.getAsJsonObject("positions");
            if (positions != null && positions.has(sn)) {
                for (JsonElement e : positions.getAsJsonArray(sn)) {
                    list.add(e.getAsJsonObject());
                }
            }
            list.sort((a, b) -> Long.compare(b.get("timestamp").getAsLong(), a.get("timestamp").getAsLong()));
            JsonArray array = new JsonArray();
            list.forEach(array::add);
            JsonObject data = new JsonObject();
            data.add("data", array);
            answer.addProperty("data", DES3.des3EncodeECB(key, data.toString()));
        }
        return answer;
    }

    private static JsonObject fail(String code, String msg, String msgTc, String msgEn) {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", "false");
        answer.addProperty("msg", msg);
        answer.addProperty("msg_en", msgEn);
        answer.addProperty("msg_tc", msgTc);
        answer.addProperty("msg_es", msgEn);
        answer.addProperty("msg_jp", msgEn);
        answer.addProperty("code", code);
        return answer;
    }

    private static String text(JsonObject object, String name) {
        return object.has(name) ? object.get(name).getAsString() : "";
    }

    private static Map<String, String> form(String body) throws IOException {
        Map<String, String> map = new HashMap<>();
        for (String pair : body.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                map.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        }
        return map;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        TagService service = new TagService(new File(args[0]));
        service.start(Integer.parseInt(args[1]));
        System.out.println("Tag service stand-in on http://127.0.0.1:" + service.getPort());
    }
}
