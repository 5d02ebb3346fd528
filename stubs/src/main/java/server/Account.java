/* Replacement server (own code): one account as the replacement server keeps it in memory. */
package server;

import java.util.LinkedHashMap;
import java.util.Map;

/** An account of the replacement server. The server owns it; a test reads it. */
public final class Account {
    public final String uid;
    /** Lower-cased email, or null while none is bound. */
    public String email;
    /** The password string exactly as the client sent it, or null. */
    public String password;
    public boolean isGuest;
    public boolean deleted;
    public boolean prereg;
    /** openType code ("6", "8", ...) to the third-party account id bound to it. */
    public final Map<String, String> binds = new LinkedHashMap<>();
    /** openType code to the third-party account name sent with the bind. */
    public final Map<String, String> bindNames = new LinkedHashMap<>();
    /** Invite code given at registration or through activePlayer, or null. */
    public String inviteCode;
    /** Heartbeats (asyUonline) received. */
    public int heartbeats;
    public String regIp;
    String name;
    String lastOpenType = "";

    Account(String uid, String name) {
        this.uid = uid;
        this.name = name;
    }

    /** The user name the client sees: the email once one is bound. */
    public String username() {
        return email != null ? email : name;
    }
}
