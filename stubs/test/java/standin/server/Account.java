// Stands in for one user account as the account and data servers keep it (in memory).
package standin.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Account {
    public final String id;
    public String email;
    public String password;
    public boolean verified;
    public String registrationKey;
    /** An unverified email may still sign in until then (ms); a fresh sign-up signs in at once. */
    public long signInGraceUntil;
    public String weChatOpenId;
    public int verificationRequests;
    public int passwordResetRequests;

    /** User data as last put: element name of each child of COP/User -> that element as XML. */
    public final Map<String, String> userData = new LinkedHashMap<>();
    public byte[] avatar;

    /** Band id -> the band as the band list answers it (JSON object text). */
    public final Map<String, String> bands = new LinkedHashMap<>();
    public String goals;
    public String timeZone;
    /** Device token -> store. */
    public final Map<String, String> deviceTokens = new LinkedHashMap<>();
    /** Social app id -> its entry (JSON object text). */
    public final Map<String, String> socialSettings = new LinkedHashMap<>();
    public String facebookToken;
    public final List<String[]> handshakes = new ArrayList<>();
    public int migration;

    /** Uploaded files: storage key -> bytes. */
    public final Map<String, byte[]> uploads = new LinkedHashMap<>();
    /** Band id -> minute (unix s) -> {steps, active minutes, calories, distance}. */
    public final Map<String, TreeMap<Long, int[]>> fitness = new TreeMap<>();
    /** Band id -> model, as the uploads named it. */
    public final Map<String, String> fitnessModels = new TreeMap<>();
    /** Sleep start (unix s) -> {start, end, data (one state digit a minute)}. */
    public final TreeMap<Long, String[]> sleeps = new TreeMap<>();
    /** Third-party client id -> name, for the apps this user authorized. */
    public final Map<String, String> authorizedApps = new LinkedHashMap<>();

    Account(String id) {
        this.id = id;
    }
}
