// Stands in for the account server (the SDK's COP XML requests), the OAuth server and the
// feedback server: keeps the accounts, sign-in sessions and tokens and answers from them.
package standin.server;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

final class AccountServer {
    /** The code the SDK reads as an invalid or expired token (its own "Invalid Authentication Token" reply). */
    static final int AUTH_FAILED = 4003;
    /** Any other refusal; the code checks no other value. */
    static final int REQUEST_FAILED = 4001;
    static final long DAY = 24 * 60 * 60 * 1000L;
    static long accessTokenSeconds = 3600;
    static final String AVATAR_URL = "https://account.example/avatar/";

    /** A sign-in session, access token or refresh token handed out. */
    static final class Grant {
        final Account account;
        final String clientId;
        String refresh;
        String deviceId;
        long expires;

        Grant(Account account, String clientId, long expires) {
            this.account = account;
            this.clientId = clientId;
            this.expires = expires;
        }

        boolean valid() {
            return expires > System.currentTimeMillis() && accounts.containsValue(account);
        }
    }

    static final Map<String, Account> accounts = new LinkedHashMap<>();
    static final Map<String, Grant> sessions = new HashMap<>();
    static final Map<String, Grant> accessTokens = new HashMap<>();
    static final Map<String, Grant> refreshTokens = new HashMap<>();
    static final Set<String> weChatCodes = new HashSet<>();
    static String weChatOpenId;
    static final List<Map<String, String>> feedback = new ArrayList<>();
    private static int lastId;

    private static final Pattern THIRD_PARTY = Pattern.compile("/[^/]+/1/thirdpartycode/([^/]+)\\.xml");
    private static final Pattern APPS = Pattern.compile("/api/1/authorized_apps/([^/]+)(?:/([^/]+))?");

    private AccountServer() {
    }

    static Account newAccount(String email, String password) {
        Account a = new Account(String.format("U%010d", ++lastId));
        a.email = email;
        a.password = password;
        a.registrationKey = random();
        accounts.put(a.id, a);
        return a;
    }

    static Account byEmail(String email) {
        for (Account a : accounts.values()) if (a.email != null && a.email.equalsIgnoreCase(email)) return a;
        return null;
    }

    static void expire(Account a) {
        for (Grant g : sessions.values()) if (g.account == a) g.expires = 0;
        for (Grant g : accessTokens.values()) if (g.account == a) g.expires = 0;
    }

    /** The account of a valid Emily / OAuth / Bearer Authorization header, or null. */
    static Account authorized(Call c) {
        String auth = c.header("Authorization");
        if (auth == null) return null;
        Matcher m = Pattern.compile("Emily uuid=\"([^\"]*)\" token=\"([^\"]*)\"").matcher(auth);
        if (m.find()) return session(m.group(1), m.group(2));
        m = Pattern.compile("(?:OAuth token=\"|Bearer )([^\"\\s]*)").matcher(auth);
        if (!m.find()) return null;
        Grant g = accessTokens.get(m.group(1));
        return g != null && g.valid() ? g.account : null;
    }

    // ---- account server (COP) ----

    static void cop(Call c) throws Exception {
        if (c.method.equals("GET")) {
            Matcher code = THIRD_PARTY.matcher(c.path);
            if (code.matches()) {
                weChatLogin(c, code.group(1));
            } else if (c.path.startsWith("/avatar/") && avatarOf(c.path) != null) {
                c.reply(200, "image/png", avatarOf(c.path));
            } else {
                c.reply(404, null, null);
            }
            return;
        }
        Element root;
        try {
            root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(c.body)).getDocumentElement();
        } catch (Exception e) {
            c.reply(400, null, null);
            return;
        }
        Element user = child(root, "User");
        switch (c.path) {
            case "/1/login/get": {
                Account a = byEmail(text(user, "ID"));
                login(c, a != null ? a : accounts.get(text(user, "ID")), text(user, "Password"));
                break;
            }
            case "/5/login/get":
                login(c, byEmail(text(user, "email")), text(user, "password"));
                break;
            case "/5/token/get":
                tokenGet(c, user);
                break;
            case "/7/user/put":
                register(c, user);
                break;
            case "/5/accountmerge/put":
                merge(c, user, child(child(root, "merge"), "account"));
                break;
            case "/5/user/post":
                updateLogin(c, user);
                break;
            case "/5/loginverification/put":
                requestVerification(c, user);
                break;
            case "/5/loginverification/post":
                sendVerification(c, user);
                break;
            case "/7/user/get":
                userGet(c, user);
                break;
            case "/7/user/post":
                userPut(c, user);
                break;
            case "/1/logout/get":
                logout(c, user);
                break;
            case "/5/passwordreset/put":
                passwordReset(c, user);
                break;
            case "/1/upload/get":
                uploadTicket(c, user);
                break;
            default:
                c.reply(404, null, null);
        }
    }

    private static void login(Call c, Account a, String password) throws Exception {
        if (a == null || a.email == null || !a.password.equals(password)) {
            c.xml(200, fail(AUTH_FAILED, "Invalid login ID or password", null));
        } else if (!signInAllowed(a)) {
            c.xml(200, fail(REQUEST_FAILED, "Login ID not verified", tag("registration-key", a.registrationKey)));
        } else {
            c.xml(200, ok(tag("ID", a.id) + tag("Token", newSession(a))));
        }
    }

    private static void tokenGet(Call c, Element user) throws Exception {
        Grant g = accessTokens.get(text(user, "access-token"));
        if (g == null || !g.valid() || !g.account.id.equals(text(user, "ID"))) {
            c.xml(200, fail(AUTH_FAILED, "Invalid Authentication Token", null));
        } else if (!signInAllowed(g.account)) {
            c.xml(200, fail(REQUEST_FAILED, "Login ID not verified", tag("registration-key", g.account.registrationKey)));
        } else {
            c.xml(200, ok(tag("ID", g.account.id) + tag("Token", newSession(g.account))));
        }
    }

    /** The WeChat SDK code: each is good once; it maps to the WeChat user of its open id. */
    private static void weChatLogin(Call c, String code) throws Exception {
        if (!weChatCodes.add(code)) {
            c.xml(200, fail(REQUEST_FAILED, "Invalid code", null));
            return;
        }
        String openId = weChatOpenId != null ? weChatOpenId : "wx" + random();
        Account a = null;
        for (Account x : accounts.values()) if (openId.equals(x.weChatOpenId)) a = x;
        if (a == null) {
            // a WeChat user with no email yet; the app adds one with the old password "wechat"
            a = newAccount(null, "wechat");
            a.weChatOpenId = openId;
        }
        c.xml(200, ok(tag("ID", a.id) + tag("Token", newSession(a))));
    }

    private static void register(Call c, Element user) throws Exception {
        String email = text(user, "email");
        if (email == null || email.isEmpty() || byEmail(email) != null) {
            c.xml(200, fail(REQUEST_FAILED, "Email already registered", null));
            return;
        }
        Account a = newAccount(email, text(user, "password"));
        a.signInGraceUntil = System.currentTimeMillis() + DAY;
        for (Element e : children(user)) {
            if (!e.getTagName().equals("email") && !e.getTagName().equals("password")) {
                a.userData.put(e.getTagName(), serialize(e));
            }
        }
        c.xml(200, ok(tag("registration-key", a.registrationKey)));
    }

    /** Merges the current account into the primary one: the primary keeps its login and gets the rest. */
    private static void merge(Call c, Element user, Element merged) throws Exception {
        Account primary = session(text(user, "ID"), text(user, "Token"));
        Account other = merged == null ? null : session(text(merged, "ID"), text(merged, "Token"));
        if (primary == null || other == null) {
            c.xml(200, fail(AUTH_FAILED, "Invalid Authentication Token", null));
            return;
        }
        if (primary != other) {
            if (primary.weChatOpenId == null) primary.weChatOpenId = other.weChatOpenId;
            other.bands.forEach(primary.bands::putIfAbsent);
            other.fitness.forEach(primary.fitness::putIfAbsent);
            other.fitnessModels.forEach(primary.fitnessModels::putIfAbsent);
            other.sleeps.forEach(primary.sleeps::putIfAbsent);
            other.uploads.forEach(primary.uploads::putIfAbsent);
            accounts.remove(other.id);
        }
        c.xml(200, ok(tag("ID", primary.id)));
    }

    private static void updateLogin(Call c, Element user) throws Exception {
        Account a = session(text(user, "ID"), text(user, "Token"));
        if (a == null) {
            c.xml(200, fail(AUTH_FAILED, "Invalid Authentication Token", null));
            return;
        }
        String password = text(user, "password");
        Element login = child(user, "login");
        String email = text(login, "email");
        String method = text(login, "method");
        Account holder = email == null ? null : byEmail(email);
        if (password != null && !password.equals(a.password)) {
            c.xml(200, fail(REQUEST_FAILED, "Wrong password", null));
        } else if (email == null || (holder != null && holder != a)) {
            c.xml(200, fail(REQUEST_FAILED, "Login ID not available", null));
        } else if ("add".equals(method)) {
            a.email = email;
            a.verified = false;
            a.signInGraceUntil = System.currentTimeMillis() + DAY;
            if (password != null) a.password = text(user, "new-password");
            c.xml(200, ok(null));
        } else if ("remove".equals(method) && holder == a) {
            a.email = null;
            c.xml(200, ok(null));
        } else {
            c.xml(200, fail(REQUEST_FAILED, "Invalid request", null));
        }
    }

    private static void requestVerification(Call c, Element user) throws Exception {
        String key = text(user, "registration-key");
        Account a = null;
        if (key != null) {
            for (Account x : accounts.values()) if (key.equals(x.registrationKey)) a = x;
        } else {
            a = session(text(user, "ID"), text(user, "Token"));
            if (a == null) {
                c.xml(200, fail(AUTH_FAILED, "Invalid Authentication Token", null));
                return;
            }
        }
        if (a == null || a.email == null || !a.email.equalsIgnoreCase(text(user, "email"))) {
            c.xml(200, fail(REQUEST_FAILED, "Unknown login ID", null));
            return;
        }
        a.verificationRequests++;
        c.xml(200, ok(null));
    }

    private static void sendVerification(Call c, Element user) throws Exception {
        Account a = byEmail(text(user, "email"));
        if (a == null || !a.registrationKey.equals(text(user, "verification-key"))) {
            c.xml(200, fail(REQUEST_FAILED, "Invalid verification key", null));
            return;
        }
        a.verified = true;
        c.xml(200, ok(null));
    }

    private static void userGet(Call c, Element user) throws Exception {
        Account a = session(text(user, "ID"), text(user, "Token"));
        if (a == null) {
            c.xml(200, fail(AUTH_FAILED, "Invalid Authentication Token", null));
            return;
        }
        StringBuilder data = new StringBuilder(tag("ID", a.id));
        for (String e : a.userData.values()) data.append(e);
        data.append("<login><emails>");
        if (a.email != null) {
            data.append("<email>").append(tag("address", a.email))
                    .append(tag("status", a.verified ? "verified" : "unverified")).append("</email>");
        }
        data.append("</emails>");
        if (a.weChatOpenId != null) {
            data.append("<thirdparty><wechat>").append(tag("union-id", a.weChatOpenId))
                    .append(tag("status", "verified")).append(tag("primary", a.email == null ? "1" : "0"))
                    .append("</wechat></thirdparty>");
        }
        data.append("</login>");
        c.xml(200, ok(data.toString()));
    }

    private static void userPut(Call c, Element user) throws Exception {
        Account a = session(text(user, "ID"), text(user, "Token"));
        if (a == null) {
            c.xml(200, fail(AUTH_FAILED, "Invalid Authentication Token", null));
            return;
        }
        for (Element e : children(user)) {
            String name = e.getTagName();
            if (name.equals("ID") || name.equals("Token") || name.equals("login")) continue;
            if (name.equals("Avatar") && !e.getTextContent().trim().isEmpty() && !e.getTextContent().trim().startsWith("http")) {
                a.avatar = Base64.getMimeDecoder().decode(e.getTextContent().trim());
                a.userData.put(name, tag(name, AVATAR_URL + a.id + ".png"));
            } else {
                a.userData.put(name, serialize(e));
            }
        }
        c.xml(200, ok(null));
    }

    private static void logout(Call c, Element user) throws Exception {
        if (session(text(user, "ID"), text(user, "Token")) == null) {
            c.xml(200, fail(AUTH_FAILED, "Invalid Authentication Token", null));
            return;
        }
        sessions.remove(text(user, "Token"));
        c.xml(200, ok(null));
    }

    private static void passwordReset(Call c, Element user) throws Exception {
        Account a = byEmail(text(user, "email"));
        if (a == null) {
            c.xml(200, fail(REQUEST_FAILED, "Unknown login ID", null));
            return;
        }
        a.passwordResetRequests++;
        c.xml(200, ok(null));
    }

    /** The upload ticket, in the reply shape the app reads with Simple (COPResponse). */
    private static void uploadTicket(Call c, Element user) throws Exception {
        Account a = session(text(user, "ID"), text(user, "Token"));
        long now = System.currentTimeMillis();
        String status = tag("Timestamp", String.valueOf(now)) + tag("Server", "127.0.0.1");
        if (a == null) {
            c.xml(200, "<COP><RequestStatus><Errno>" + AUTH_FAILED + "</Errno><Message>Invalid Authentication Token</Message>"
                    + status + "</RequestStatus><Status><Errno>-1</Errno><Message>Failed</Message></Status></COP>");
            return;
        }
        String key = a.id + "/" + random() + ".bin";
        String policy = random();
        DataServer.tickets.put(key, new String[]{a.id, policy});
        String version = text(child(user.getOwnerDocument().getDocumentElement(), "ApiVersion"), null);
        // The upload fields only look like an S3 POST form: Signature and X-Amz-Signature repeat
        // the random policy and X-Amz-Credential is a fixed word. X-Amz-Date is also given in Unix
        // seconds. Real AWS Signature Version 4 form fields differ: the policy is a base64 JSON
        // document, the signature is a hex HMAC-SHA256 over it, and the date takes the basic ISO
        // 8601 form.
        c.xml(200, "<COP><RequestStatus><Errno>0</Errno><Message>OK</Message>" + status + "</RequestStatus>"
                + "<Status><Errno>0</Errno><Message>OK</Message></Status><Upload>"
                + tag("ApiVersion", version == null ? "1" : version) + tag("URL", DataServer.STORAGE_URL)
                + tag("AWSAccessKeyId", "standin") + tag("Key", key) + tag("Policy", policy) + tag("Signature", policy)
                + tag("SuccessActionStatus", "201") + tag("ContentType", "application/octet-stream")
                + tag("MaxContentLength", "10485760") + tag("X-Amz-Credential", "standin")
                + tag("X-Amz-Algorithm", "AWS4-HMAC-SHA256") + tag("X-Amz-Date", String.valueOf(now / 1000))
                + tag("X-Amz-Signature", policy) + "</Upload></COP>");
    }

    // ---- OAuth server ----

    static void oauth(Call c) throws Exception {
        Map<String, String> form = c.form();
        Matcher apps = APPS.matcher(c.path);
        if (c.method.equals("POST") && c.path.equals("/token")) {
            Account a = null;
            String refresh = null;
            if ("password".equals(form.get("grant_type"))) {
                a = session(form.get("uuid"), form.get("token"));
            } else if ("refresh_token".equals(form.get("grant_type"))) {
                Grant r = refreshTokens.get(form.get("refresh_token"));
                if (r != null && r.valid()) {
                    a = r.account;
                    refresh = form.get("refresh_token");
                }
            }
            if (a == null) {
                c.json(401, "{\"error\":\"invalid_token\",\"error_description\":\"Invalid or expired token\"}");
            } else {
                c.json(200, token(a, form.get("client_id"), refresh, form.get("scope")));
            }
        } else if (c.method.equals("POST") && c.path.equals("/misoauth")) {
            Grant r = refreshTokens.get(form.get("refresh_token"));
            if (r == null || !r.valid() || form.get("client_id") == null) {
                c.json(401, "{\"error\":\"invalid_token\",\"error_description\":\"Invalid or expired token\"}");
                return;
            }
            r.account.authorizedApps.put(form.get("client_id"), DataServer.appName(form.get("client_id")));
            c.json(200, token(r.account, form.get("client_id"), null, form.get("scope")));
        } else if (c.path.equals("/revoke")) {
            String refresh = c.method.equals("GET") ? c.query.get("refresh_token") : form.get("refresh_token");
            Grant r = refreshTokens.get(refresh);
            if (r != null && c.method.equals("GET")) {
                revoke(g -> g == r || refresh.equals(g.refresh));
            } else if (r != null) {
                // the device's earlier sign-ins end; this one stays
                String device = form.get("device_id");
                revoke(g -> g.account == r.account && device != null && device.equals(g.deviceId) && g != r);
                r.deviceId = device;
            }
            c.reply(200, null, null);
        } else if (c.method.equals("GET") && c.path.equals("/tokeninfo")) {
            Grant g = accessTokens.get(c.query.get("access_token"));
            if (g == null || !g.valid()) {
                c.json(401, "{\"error\":\"invalid_token\",\"error_description\":\"Invalid or expired token\"}");
            } else {
                c.json(200, "{\"access_token\":" + q(c.query.get("access_token")) + ",\"expires_in\":"
                        + (g.expires - System.currentTimeMillis()) / 1000 + ",\"client_id\":" + q(g.clientId)
                        + ",\"uuid\":" + q(g.account.id) + ",\"token_type\":\"Bearer\"}");
            }
        } else if (apps.matches()) {
            Account a = authorized(c);
            if (a == null || !a.id.equals(apps.group(1))) {
                c.json(401, "{\"error\":\"invalid_token\",\"error_description\":\"Invalid or expired token\"}");
            } else if (c.method.equals("GET") && apps.group(2) == null) {
                StringBuilder list = new StringBuilder("[");
                a.authorizedApps.forEach((id, name) -> list.append(list.length() > 1 ? "," : "")
                        .append("{\"client_id\":").append(q(id)).append(",\"client_name\":").append(q(name)).append("}"));
                c.json(200, list.append("]").toString());
            } else if (c.method.equals("DELETE") && apps.group(2) != null) {
                String client = apps.group(2);
                a.authorizedApps.remove(client);
                revoke(g -> g.account == a && client.equals(g.clientId));
                c.json(200, "{\"status\":1}");
            } else {
                c.reply(404, null, null);
            }
        } else {
            c.reply(404, null, null);
        }
    }

    private static String token(Account a, String clientId, String refresh, String scope) {
        long now = System.currentTimeMillis();
        if (refresh == null) {
            refresh = random();
            refreshTokens.put(refresh, new Grant(a, clientId, Long.MAX_VALUE));
        }
        String access = random();
        Grant g = new Grant(a, clientId, now + accessTokenSeconds * 1000);
        g.refresh = refresh;
        accessTokens.put(access, g);
        return "{\"access_token\":" + q(access) + ",\"refresh_token\":" + q(refresh) + ",\"expires_in\":"
                + accessTokenSeconds + ",\"token_type\":\"Bearer\",\"scope\":" + q(scope == null ? "cop fitness" : scope) + "}";
    }

    private static void revoke(java.util.function.Predicate<Grant> which) {
        for (Map<String, Grant> tokens : List.of(refreshTokens, accessTokens)) {
            for (Iterator<Grant> i = tokens.values().iterator(); i.hasNext(); ) if (which.test(i.next())) i.remove();
        }
    }

    // ---- feedback server ----

    static void feedback(Call c) throws Exception {
        if (!c.method.equals("POST") || !c.path.equals("/report/submit")) {
            c.reply(404, null, null);
            return;
        }
        Map<String, String> report = new LinkedHashMap<>();
        c.multipart().forEach((k, v) -> report.put(k, new String(v, StandardCharsets.UTF_8)));
        feedback.add(report);
        c.reply(200, "text/plain; charset=utf-8", String.valueOf(feedback.size()).getBytes(StandardCharsets.UTF_8));
    }

    // ---- helpers ----

    private static boolean signInAllowed(Account a) {
        return a.verified || a.email == null || System.currentTimeMillis() < a.signInGraceUntil;
    }

    private static Account session(String id, String token) {
        Grant g = token == null ? null : sessions.get(token);
        return g != null && g.valid() && g.account.id.equals(id) ? g.account : null;
    }

    private static String newSession(Account a) {
        String token = random();
        sessions.put(token, new Grant(a, null, System.currentTimeMillis() + DAY));
        return token;
    }

    private static byte[] avatarOf(String path) {
        Account a = accounts.get(path.substring("/avatar/".length()).replace(".png", ""));
        return a == null ? null : a.avatar;
    }

    private static String ok(String user) {
        return envelope("0", "OK", null, user);
    }

    private static String fail(int code, String message, String user) {
        return envelope("-1", message, "<ErrorList><Error><ErrorCode>" + code + "</ErrorCode></Error></ErrorList>", user);
    }

    private static String envelope(String errno, String message, String errors, String user) {
        return "<COP>\n  <Status>" + tag("Errno", errno) + tag("Message", message) + "</Status>\n"
                + "  <RequestStatus>" + tag("Errno", errno) + tag("Message", message) + (errors == null ? "" : errors)
                + tag("Timestamp", String.valueOf(System.currentTimeMillis())) + tag("Server", "127.0.0.1") + "</RequestStatus>\n"
                + (user == null ? "" : "  <User>" + user + "</User>\n") + "</COP>\n";
    }

    static String tag(String name, String value) {
        return "<" + name + ">" + value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</" + name + ">";
    }

    static String q(String s) {
        return s == null ? "null" : "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static String random() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static Element child(Element parent, String name) {
        if (parent == null) return null;
        for (Element e : children(parent)) if (e.getTagName().equals(name)) return e;
        return null;
    }

    private static List<Element> children(Element parent) {
        List<Element> list = new ArrayList<>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) list.add((Element) n);
        }
        return list;
    }

    /** The text of the named child, or of the element itself for a null name; null if absent. */
    private static String text(Element parent, String name) {
        Element e = name == null ? parent : child(parent, name);
        return e == null ? null : e.getTextContent().trim();
    }

    private static String serialize(Element e) throws Exception {
        Transformer t = TransformerFactory.newInstance().newTransformer();
        t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        StringWriter out = new StringWriter();
        t.transform(new DOMSource(e), new StreamResult(out));
        return out.toString();
    }
}
