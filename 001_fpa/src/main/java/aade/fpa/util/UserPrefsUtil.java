package aade.fpa.util;

import aade.fpa.models.Role;

import java.util.prefs.Preferences;

/**
 * Thin façade over {@link Preferences} for the current user's identity fields.
 * Password (and proxy password) are held in memory only — never written to the
 * OS prefs store. Setters are private; call {@link #setCreds} to populate.
 */
public class UserPrefsUtil {

    /**
     * All keys live directly in the per-OS-user root node.
     */
    private static Preferences preferences = Preferences.userRoot();

    // One-shot purge marker for purgeLegacySecretsOnce().
    private static final String PURGE_FLAG = "secretsPurged106";

    // In-memory secrets. Held only for the JVM's lifetime; never written to disk.
    private static String passwordInMemory = null;
    private static String proxyPwInMemory = null;

    // Getters

    public static String getUsername() {
        // The "No … defined" defaults act as absence markers. hasStoredIdentity, userIsRep and the
        // proxy form compare against this exact text, so changing it breaks those checks.
        return preferences.get("username", "No username defined");
    }

    public static String getPassword() {
        return passwordInMemory == null ? "No password defined" : passwordInMemory;
    }

    public static String getAfm() {
        return preferences.get("afm", "No afm defined");
    }

    public static String getRole() {
        return preferences.get("role", "No role defined");
    }

    public static String getIsRepresentative() {
        return preferences.get("isRepresentative", "No isRepresentative defined");
    }

    public static String getFullname() {
        return preferences.get("fullname", "No fullname defined");
    }

    public static String getProxyHost() {
        return preferences.get("proxyHost", "No proxyHost defined");
    }

    public static String getProxyPort() {
        return preferences.get("proxyPort", "No proxyPort defined");
    }

    public static String getProxyUsername() {
        return preferences.get("proxyUsername", "No proxyUsername defined");
    }

    public static String getProxyPw() {
        return proxyPwInMemory == null ? "No proxyPassword defined" : proxyPwInMemory;
    }

    // Setters (private — populated through setCreds)

    private static void setUsername(String username) {
        preferences.put("username", username);
    }

    private static void setPassword(String pass) {
        // An empty password is stored as null, so isUserLoggedIn treats it as no password.
        passwordInMemory = (pass == null || pass.isEmpty()) ? null : pass;
    }

    private static void setAfm(String afm) {
        preferences.put("afm", afm);
    }

    private static void setRole(Role role) {
        preferences.put("role", role.getRoleValue());
    }

    private static void setIsRepresentative(String isRepresentative) {
        preferences.put("isRepresentative", isRepresentative);
    }

    /**
     * A null or empty name is stored as "" rather than removed. hasStoredIdentity then still
     * counts it as present.
     */
    private static void setFullname(String fullname) {
        if (fullname != null && !fullname.isEmpty())
            preferences.put("fullname", fullname);
        else
            preferences.put("fullname", "");
    }

    /**
     * Writes the user creds. The password parameter is treated as
     * non-persistent — it's stored in memory only. A null role or
     * representative flag removes the stored value. The username field is
     * always written (even when password is null).
     */
    public static void setCreds(String username, String password, String afm, Role role,
                                String isRepresentative, String fullname) {
        // Preferences.put throws NullPointerException on a null value, so username and afm must be
        // non-null.
        setUsername(username);
        setPassword(password);
        setAfm(afm);
        // A null role removes the key, and getRole then returns its default text.
        if (role != null)
            setRole(role);
        else
            preferences.remove("role");
        if (isRepresentative != null)
            setIsRepresentative(isRepresentative);
        else
            preferences.remove("isRepresentative");
        setFullname(fullname);
    }

    /** Persists proxy host, port and username to disk; the password stays in memory only. */
    public static void setProxyCreds(String host, String port, String username, String pw) {
        // Host, port and username must be non-null for Preferences.put.
        preferences.put("proxyHost", host);
        preferences.put("proxyPort", port);
        preferences.put("proxyUsername", username);
        proxyPwInMemory = (pw == null || pw.isEmpty()) ? null : pw;
    }

    public static void clearProxyCreds() {
        preferences.remove("proxyHost");
        preferences.remove("proxyPort");
        preferences.remove("proxyUsername");
        proxyPwInMemory = null;
    }

    /**
     * Removes the legacy password keys from the preferences store.
     * Guarded by {@link #PURGE_FLAG} so this runs only once.
     */
    public static void purgeLegacySecretsOnce() {
        // Once the flag is stored, every later call returns here without touching the store.
        if (preferences.getBoolean(PURGE_FLAG, false)) return;
        preferences.remove("password");
        preferences.remove("passwordLocal");
        preferences.remove("proxyPassword");
        preferences.putBoolean(PURGE_FLAG, true);
        try {
            // A failed flush is ignored. The removals and the flag remain in the in-memory node
            // for this session.
            preferences.flush();
        } catch (Exception ignored) { /* flush best-effort */ }
    }

    /** Wipes the identity record and the proxy settings on logout. */
    public static void clearCreds() {
        // The JVM proxy system properties are left as they are here. Only the stored values and
        // the in-memory passwords are cleared.
        preferences.remove("username");
        passwordInMemory = null;
        preferences.remove("afm");
        preferences.remove("role");
        preferences.remove("isRepresentative");
        preferences.remove("fullname");
        clearProxyCreds();
    }

    public static boolean hasStoredIdentity() {
        return !getAfm().equals("No afm defined")
                && !getFullname().equals("No fullname defined");
    }

    /**
     * True only when the preferences hold an identity AND an in-memory password
     * has been set during this JVM session.
     */
    public static boolean isUserLoggedIn() {
        // After a restart this stays false until setCreds is called with a non-empty password.
        return hasStoredIdentity() && passwordInMemory != null;
    }

    public static boolean userIsRep() {
        // Any stored text counts, whatever it says. Only an absent key, as left by passing null to
        // setCreds, reads as not a representative.
        return !getIsRepresentative().equals("No isRepresentative defined");
    }
}
