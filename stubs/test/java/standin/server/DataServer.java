// Stands in for the data servers (bands, settings, goals, uploads, fitness and sleep reads, the
// app catalogue) and for the storage that takes the policy-form uploads.
package standin.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class DataServer {
    static final String BUCKET = "standin-bucket";
    static final String STORAGE_URL = "https://localhost/" + BUCKET;
    private static final String INVALID_TOKEN = "{\"error\":\"invalid_token\",\"error_description\":\"Invalid or expired token\"}";
    private static final String OK = "{\"status\":1}";
    private static final long DAY = 86400;
    private static final ObjectMapper JSON = new ObjectMapper();

    /** Band id -> settings XML as last put. */
    static final Map<String, String> bandSettings = new HashMap<>();
    /** Upload key -> {account id, policy}, until the file arrives. */
    static final Map<String, String[]> tickets = new HashMap<>();
    static String appList = "[]";
    private static int lastHandshake;

    private DataServer() {
    }

    static void data(Call c) throws Exception {
        String m = c.method;
        String p = c.path;
        Map<String, String> q = c.query;
        if (m.equals("GET") && (p.equals("/apps") || p.equals("/apps-cn"))) {
            c.json(200, appList);
            return;
        }
        Account a = AccountServer.authorized(c);
        Matcher x;
        if (a == null) {
            c.json(401, INVALID_TOKEN);
        } else if (m.equals("POST") && p.equals("/api/handshake")) {
            a.handshakes.add(new String[]{c.form().get("band_id1"), c.form().get("band_id2")});
            c.json(200, "{\"handshake_id\":" + ++lastHandshake + ",\"status\":1}");
        } else if ((x = match("/api/band_setting/([^/]+)\\.xml", p)) != null) {
            if (m.equals("PUT")) {
                bandSettings.put(x.group(1), c.text());
                c.xml(200, "<response><status>1</status></response>");
            } else if (bandSettings.containsKey(x.group(1))) {
                c.xml(200, bandSettings.get(x.group(1)));
            } else {
                c.json(404, "{\"error\":\"not_found\"}");
            }
        } else if ((x = match("/api/goal/([^/]+)\\.json", p)) != null && x.group(1).equals(a.id)) {
            if (m.equals("PUT")) {
                a.goals = JSON.readTree(c.text()).toString();
                c.json(200, OK);
            } else if (a.goals != null) {
                c.json(200, a.goals);
            } else {
                c.json(404, "{\"error\":\"not_found\"}");
            }
        } else if (m.equals("POST") && p.equals("/api/facebook_token.json")) {
            a.facebookToken = JSON.readTree(c.text()).toString();
            ObjectNode facebook = social(a).get("facebook");
            facebook.put("has_token", 1);
            a.socialSettings.put("facebook", facebook.toString());
            c.json(200, OK);
        } else if (m.equals("DELETE") && (x = match("/api/sleep/([^/]+)\\.json", p)) != null && x.group(1).equals(a.id)) {
            long from = Long.parseLong(c.form().get("start_time"));
            long to = Long.parseLong(c.form().get("end_time"));
            a.sleeps.values().removeIf(s -> within(s, from, to));
            c.json(200, OK);
        } else if (m.equals("POST") && p.equals("/api/sleep.json")) {
            for (JsonNode s : JSON.readTree(c.text())) {
                long start = s.path("start_time").asLong();
                a.sleeps.put(start, new String[]{String.valueOf(start), s.path("end_time").asText(), s.path("data").asText()});
            }
            c.json(200, OK);
        } else if (m.equals("GET") && p.equals("/api/sleep.json")) {
            ArrayNode list = JSON.createArrayNode();
            long from = Long.parseLong(q.get("start_time"));
            long to = Long.parseLong(q.get("end_time"));
            for (String[] s : a.sleeps.values()) {
                if (within(s, from, to)) {
                    list.addObject().put("start_time", Long.parseLong(s[0])).put("end_time", Long.parseLong(s[1]))
                            .put("band_id", "").put("model", "").put("data", s[2]).put("data_in_minutes", s[2]);
                }
            }
            c.json(200, list.toString());
        } else if (m.equals("GET") && p.equals("/api/sleep_history.json")) {
            c.json(200, sleepHistory(a, q).toString());
        } else if (m.equals("POST") && p.equals("/api/timezone.json")) {
            a.timeZone = c.form().get("tz");
            c.json(200, OK);
        } else if (m.equals("POST") && p.equals("/api/band/migrate_nabux")) {
            // uploaded data starts a migration (9004, download later); the next call finds it
            // done (9003); after that, or with no data, there is nothing to migrate (9001)
            int code = a.migration == 1 ? 9003 : a.migration == 0 && !a.fitness.isEmpty() ? 9004 : 9001;
            a.migration = code == 9004 ? 1 : 2;
            c.json(200, "[{\"code\":" + code + ",\"message\":\"" + (code == 9004 ? "Migration started"
                    : code == 9003 ? "Data migrated" : "No data to migrate") + "\"}]");
        } else if ((x = match("/api/setting/([^/]+)\\.json", p)) != null && x.group(1).equals(a.id)) {
            if (m.equals("PUT")) {
                for (JsonNode app : JSON.readTree(c.text())) a.socialSettings.put(app.path("app_id").asText(), app.toString());
                c.json(200, OK);
            } else {
                ArrayNode list = JSON.createArrayNode();
                list.addAll(social(a).values());
                c.json(200, list.toString());
            }
        } else if (m.equals("POST") && p.equals("/api/upload")) {
            notifyUpload(c, a);
        } else if (m.equals("GET") && p.equals("/api/band/details.json")) {
            ArrayNode list = JSON.createArrayNode();
            for (String band : a.bands.values()) {
                ObjectNode b = (ObjectNode) JSON.readTree(band);
                TreeMap<Long, int[]> minutes = a.fitness.get(b.path("band_id").asText());
                b.put("last_data_time", minutes == null || minutes.isEmpty() ? 0 : minutes.lastKey());
                list.add(b);
            }
            c.json(200, list.toString());
        } else if ((x = match("/api/band/([^/]+)\\.json", p)) != null && m.equals("PUT")) {
            Map<String, String> f = c.form();
            ObjectNode b = JSON.createObjectNode().put("band_id", x.group(1)).put("model", c.header("Nabu-Model"))
                    .put("serial_number", f.get("serial_no")).put("hardware_version", f.get("hardware_version"))
                    .put("firmware_version", f.get("firmware_version")).put("passcode", f.get("passcode"))
                    .put("mac_address", f.get("mac_address")).put("last_data_time", 0).put("last_merge_time", 0);
            for (Account other : AccountServer.accounts.values()) other.bands.remove(x.group(1));
            a.bands.put(x.group(1), b.toString());
            c.json(200, OK);
        } else if (x != null && m.equals("DELETE")) {
            c.json(200, a.bands.remove(x.group(1)) != null ? OK : "{\"status\":0}");
        } else if (m.equals("POST") && p.equals("/api/device_token")) {
            a.deviceTokens.put(c.form().get("device_token"), c.form().get("store"));
            c.json(200, OK);
        } else if (m.equals("GET") && p.equals("/api/fitness.json")) {
            ArrayNode list = JSON.createArrayNode();
            long from = Long.parseLong(q.get("start_time"));
            long to = Long.parseLong(q.get("end_time"));
            for (Map.Entry<String, TreeMap<Long, int[]>> band : a.fitness.entrySet()) {
                if (q.containsKey("band_id") && !q.get("band_id").equals(band.getKey())) continue;
                band.getValue().subMap(from, true, to, true).forEach((t, d) -> list.addObject().put("record_time", t)
                        .put("band_id", band.getKey()).put("model", a.fitnessModels.get(band.getKey()))
                        .putArray("data").add(d[0]).add(d[1]).add(d[2]).add(d[3]));
            }
            c.json(200, list.toString());
        } else if (m.equals("GET") && p.equals("/api/fitness_history.json")) {
            c.json(200, fitnessHistory(a, q).toString());
        } else {
            c.json(404, "{\"error\":\"not_found\"}");
        }
    }

    /** The storage target: a policy-form POST of one file under the key and policy of its ticket. */
    static void storage(Call c) throws Exception {
        Map<String, byte[]> parts = c.multipart();
        String key = parts.containsKey("key") ? new String(parts.get("key"), StandardCharsets.UTF_8) : null;
        String[] ticket = key == null ? null : tickets.get(key);
        Account a = ticket == null ? null : AccountServer.accounts.get(ticket[0]);
        if (!c.method.equals("POST") || a == null || parts.get("file") == null
                || !ticket[1].equals(new String(parts.get("policy"), StandardCharsets.UTF_8))) {
            c.xml(403, "<Error><Code>AccessDenied</Code><Message>Invalid according to Policy</Message></Error>");
            return;
        }
        tickets.remove(key);
        a.uploads.put(key, parts.get("file"));
        String etag = "\"" + md5(parts.get("file")) + "\"";
        c.exchange.getResponseHeaders().set("ETag", etag);
        c.xml(201, "<PostResponse>" + AccountServer.tag("Location", STORAGE_URL + "/" + key) + AccountServer.tag("Bucket", BUCKET)
                + AccountServer.tag("Key", key) + AccountServer.tag("ETag", etag) + "</PostResponse>");
    }

    /** The notify step: reads the stored file as the app wrote it (fitness: 16-byte minute records). */
    private static void notifyUpload(Call c, Account a) throws Exception {
        Map<String, String> f = c.form();
        byte[] file = a.uploads.get(f.get("key"));
        String etag = f.get("etag") == null ? "" : f.get("etag").replace("\"", "");
        if (file == null || !md5(file).equalsIgnoreCase(etag)) {
            c.json(400, "{\"error\":\"invalid_request\",\"error_description\":\"No such upload\"}");
            return;
        }
        if ("fitness".equals(f.get("data_type"))) {
            String band = f.get("band_id");
            if (c.header("Nabu-Model") != null) a.fitnessModels.put(band, c.header("Nabu-Model"));
            TreeMap<Long, int[]> minutes = a.fitness.computeIfAbsent(band, k -> new TreeMap<>());
            // a record: yy mo dd hh mi (band time, read as GMT like Utility.getDateInSeconds),
            // then steps, distance, calories, active minutes as 2-byte big-endian counters;
            // a first byte <= 0 marks a record without a date, which the app keeps apart
            for (int i = 0; i + 16 <= file.length; i += 16) {
                if (file[i] <= 0) continue;
                Calendar time = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
                time.clear();
                time.set(2000 + file[i], file[i + 1] - 1, file[i + 2], file[i + 3], file[i + 4], 0);
                minutes.put(time.getTimeInMillis() / 1000,
                        new int[]{u16(file, i + 5), u16(file, i + 11), u16(file, i + 9), u16(file, i + 7)});
            }
        }
        c.json(200, OK);
    }

    /** Day totals (GMT days of the band time) of the minutes: steps, active seconds, calories, distance. */
    private static ArrayNode fitnessHistory(Account a, Map<String, String> q) {
        long[] range = days(q);
        ArrayNode list = JSON.createArrayNode();
        for (Map.Entry<String, TreeMap<Long, int[]>> band : a.fitness.entrySet()) {
            if (q.containsKey("band_id") && !q.get("band_id").equals(band.getKey())) continue;
            TreeMap<Long, int[]> totals = new TreeMap<>();
            band.getValue().subMap(range[0], true, range[1], true).forEach((t, d) -> {
                int[] day = totals.computeIfAbsent(t - Math.floorMod(t, DAY), k -> new int[4]);
                day[0] += d[0];
                day[1] += d[1] * 60;
                day[2] += d[2];
                day[3] += d[3];
            });
            totals.forEach((day, d) -> list.addObject().put("record_date", day).put("band_id", band.getKey())
                    .put("model", a.fitnessModels.get(band.getKey())).putArray("data").add(d[0]).add(d[1]).add(d[2]).add(d[3]));
        }
        return list;
    }

    /** Day totals of the sleeps, each counted on the day it ends, as the app counts them. */
    private static ArrayNode sleepHistory(Account a, Map<String, String> q) {
        long[] range = days(q);
        TreeMap<Long, int[]> totals = new TreeMap<>();
        for (String[] s : a.sleeps.values()) {
            long end = Long.parseLong(s[1]);
            if (end < range[0] || end > range[1]) continue;
            int[] day = totals.computeIfAbsent(end - Math.floorMod(end, DAY), k -> new int[4]);
            char previous = '0';
            for (char state : s[2].toCharArray()) {
                if (state >= '0' && state <= '2') day[state - '0']++;
                if (state == '2' && previous != '2') day[3]++;
                previous = state;
            }
        }
        ArrayNode list = JSON.createArrayNode();
        totals.forEach((day, d) -> list.addObject().put("record_date", day).put("band_id", "").put("model", "")
                .put("efficiency", d[0] + d[1] + d[2] == 0 ? 0f : 100f * (d[0] + d[1]) / (d[0] + d[1] + d[2]))
                .put("good", d[0]).put("bad", d[1]).put("awake", d[2]).put("awake_count", d[3]));
        return list;
    }

    /** The whole days a history read covers, in unix s: days=N up to now, or those the range touches. */
    private static long[] days(Map<String, String> q) {
        long now = System.currentTimeMillis() / 1000;
        if (q.containsKey("days")) {
            return new long[]{now - Math.floorMod(now, DAY) - (Long.parseLong(q.get("days")) - 1) * DAY, Long.MAX_VALUE};
        }
        long from = Long.parseLong(q.get("start_time"));
        long to = Long.parseLong(q.get("end_time"));
        return new long[]{from - Math.floorMod(from, DAY), to - Math.floorMod(to, DAY) + DAY - 1};
    }

    /** The social apps of the settings, the two the app shows first. */
    private static Map<String, ObjectNode> social(Account a) throws Exception {
        Map<String, ObjectNode> apps = new java.util.LinkedHashMap<>();
        for (String id : new String[]{"facebook", "twitter"}) {
            apps.put(id, JSON.createObjectNode().put("app_id", id).put("status", 0).put("has_token", 0).put("name", id));
        }
        for (Map.Entry<String, String> e : a.socialSettings.entrySet()) apps.put(e.getKey(), (ObjectNode) JSON.readTree(e.getValue()));
        return apps;
    }

    static String appName(String clientId) throws Exception {
        for (JsonNode app : JSON.readTree(appList)) {
            if (clientId.equals(app.path("client_id").asText())) return app.path("name").asText(clientId);
        }
        return clientId;
    }

    private static boolean within(String[] sleep, long from, long to) {
        long start = Long.parseLong(sleep[0]);
        long end = Long.parseLong(sleep[1]);
        return (start >= from && start <= to) || (end >= from && end <= to);
    }

    private static Matcher match(String regex, String path) {
        Matcher m = Pattern.compile(regex).matcher(path);
        return m.matches() ? m : null;
    }

    private static int u16(byte[] b, int i) {
        return (b[i] & 0xff) << 8 | (b[i + 1] & 0xff);
    }

    static String md5(byte[] data) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
    }
}
