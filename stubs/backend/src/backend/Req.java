// Stand-in for the app's backend, written for this project: one parsed request (query, JSON or
// multipart body, headers), read the way the Yii server read PHP's $_GET/$_POST/$_FILES.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses one request. Query pairs are URL-decoded into a map, and the route comes from "r". The
 * body is split as multipart (file parts to files, text parts to body) or else read as a JSON
 * object, and s falls back from body to query.
 */
final class Req {
    /** An uploaded file part. */
    record Part(String fileName, String type, byte[] bytes) {
    }

    final String route;
    final Map<String, String> query = new HashMap<>();
    /** JSON body, or the text parts of a multipart body keyed by their bracket content ("Users[userNo]" gives "userNo"). */
    final JsonObject body;
    final List<Part> files = new ArrayList<>();
    private final Headers headers;

    Req(String rawQuery, Headers headers, byte[] data) {
        this.headers = headers;
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                query.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        route = query.get("r");
        String type = headers.getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
            body = new JsonObject();
            Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
            if (b.find()) {
                multipart(data, b.group(1));
            }
        } else {
            String text = new String(data, StandardCharsets.UTF_8).trim();
            body = text.startsWith("{") ? JsonParser.parseString(text).getAsJsonObject() : new JsonObject();
        }
    }

    /** A body value (or, failing that, a query value) as text; objects and arrays come back as JSON text. */
    String s(String key) {
        JsonElement e = body.get(key);
        if (e == null || e.isJsonNull()) {
            return query.get(key);
        }
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    Integer i(String key) {
        return Store.toInt(s(key));
    }

    Integer qi(String key) {
        return Store.toInt(query.get(key));
    }

    JsonObject obj(String key) {
        JsonElement e = body.get(key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    JsonArray arr(String key) {
        JsonElement e = body.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    String header(String name) {
        return headers.getFirst(name);
    }

    Part file() {
        return files.isEmpty() ? null : files.get(0);
    }

    private void multipart(byte[] data, String boundary) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(data, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 >= data.length || (data[start] == '-' && data[start + 1] == '-')) {
                return;
            }
            start += 2;
            int next = indexOf(data, delim, start);
            int headEnd = indexOf(data, blank, start);
            if (next < 0 || headEnd < 0 || headEnd > next) {
                return;
            }
            String head = new String(data, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(data, headEnd + 4, Math.max(headEnd + 4, next - 2));
            String name = param(head, "name"), fileName = param(head, "filename");
            if (fileName != null) {
                Matcher t = Pattern.compile("(?im)^content-type:\\s*(\\S+)").matcher(head);
                files.add(new Part(fileName, t.find() ? t.group(1) : "application/octet-stream", content));
            } else if (name != null) {
                int open = name.indexOf('['), close = name.indexOf(']');
                // PHP would nest "Users[userNo]" as $_POST['Users']['userNo']; here only the
                // bracket content keys the flat body, so equal inner names from different groups
                // overwrite each other.
                String key = open >= 0 && close > open ? name.substring(open + 1, close) : name;
                body.addProperty(key, unquote(new String(content, StandardCharsets.UTF_8)));
            }
            pos = next;
        }
    }

    /** Text parts may arrive Gson-encoded ("text" with quotes and escapes); plain text passes through. */
    private static String unquote(String v) {
        if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"")) {
            try {
                return JsonParser.parseString(v).getAsString();
            } catch (RuntimeException e) {
                return v.substring(1, v.length() - 1);
            }
        }
        return v;
    }

    private static String param(String head, String key) {
        Matcher m = Pattern.compile("(?i)(?:^|[;\\s])" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pat, int from) {
        outer:
        for (int i = from; i <= data.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) {
                if (data[i + j] != pat[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
