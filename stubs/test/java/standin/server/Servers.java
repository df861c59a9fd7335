// Stands in for every server the app talks to, on 127.0.0.1:443 (https) and :80 (http), by Host
// header and path (host names mapped here and TLS key from tools/test-hosts.sh, see pom's argLine).
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class Servers {
    private static HttpsServer https;
    private static HttpServer http;

    private Servers() {
    }

    public static synchronized void start() throws Exception {
        if (https != null) return;
        char[] password = System.getProperty("javax.net.ssl.keyStorePassword", "").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.keyStore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);

        InetAddress loopback = InetAddress.getByAddress(new byte[]{127, 0, 0, 1});
        HttpsServer s = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
        s.setHttpsConfigurator(new HttpsConfigurator(tls));
        s.createContext("/", Servers::handle);
        HttpServer p = HttpServer.create(new InetSocketAddress(loopback, 80), 0);
        p.createContext("/", Servers::handle);
        s.start();
        p.start();
        https = s;
        http = p;
    }

    public static synchronized void stop() {
        if (https == null) return;
        https.stop(0);
        http.stop(0);
        https = null;
        http = null;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            Call call = new Call(exchange);
            synchronized (Servers.class) {
                switch (call.host) {
                    case "account.example": AccountServer.cop(call); break;
                    case "auth.example": AccountServer.oauth(call); break;
                    case "feedback.example": AccountServer.feedback(call); break;
                    case "localhost": DataServer.storage(call); break;
                    default: DataServer.data(call); break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    // ---- for tests: arrange and inspect what the stand-ins keep ----

    /** Registers an account as a sign-up would; an unverified one gets its registration key at sign-in. */
    public static synchronized Account register(String email, String password, boolean verified) {
        Account a = AccountServer.newAccount(email, password);
        a.verified = verified;
        return a;
    }

    public static synchronized Account account(String email) {
        return AccountServer.byEmail(email);
    }

    public static synchronized void verify(String email) {
        AccountServer.byEmail(email).verified = true;
    }

    /** Expires the account's sign-in sessions and access tokens (refresh tokens stay valid). */
    public static synchronized void expireTokens(String email) {
        AccountServer.expire(AccountServer.byEmail(email));
    }

    /** How long the access tokens handed out from now on last (3600 s unless set). */
    public static synchronized void setAccessTokenSeconds(long seconds) {
        AccountServer.accessTokenSeconds = seconds;
    }

    /** The open id that new WeChat SDK codes map to; null gives each new code a new WeChat user. */
    public static synchronized void setWeChatOpenId(String openId) {
        AccountServer.weChatOpenId = openId;
    }

    /** The band settings XML as last put for that band, or null. */
    public static synchronized String bandSettings(String bandId) {
        return DataServer.bandSettings.get(bandId);
    }

    /** The app catalogue the app list answers: a JSON array of apps. */
    public static synchronized void setAppList(String json) {
        DataServer.appList = json;
    }

    /** The feedback reports received, in order; a report's id is its index + 1. */
    public static synchronized List<Map<String, String>> feedback() {
        return new ArrayList<>(AccountServer.feedback);
    }
}
