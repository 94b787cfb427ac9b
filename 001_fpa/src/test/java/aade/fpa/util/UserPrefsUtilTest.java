/*
 * Checks UserPrefsUtil against the real user-root Preferences: what counts as a stored identity
 * and as a login, what clearCreds removes, and the one-time purge of legacy stored passwords. The
 * AfterEach removes the identity, the legacy password key and the purge marker, so each test, and
 * the purge test above all, starts fresh.
 */
package aade.fpa.util;

import aade.fpa.models.Role;

import java.util.prefs.Preferences;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class UserPrefsUtilTest {
    /**
     * The same node the program writes, so the tests read raw keys to confirm that secrets are not
     * written to it.
     */
    private final Preferences prefs = Preferences.userRoot();

    @AfterEach
    void clear() {
        UserPrefsUtil.clearCreds();
        prefs.remove("password");
        // Removing the marker lets the purge run again in the next test.
        prefs.remove("secretsPurged106");
    }

    @Test
    void identityNeedsAfmAndNameAndLoginNeedsPasswordInMemory() {
        // A null role and rep flag give the placeholder role and no rep.
        UserPrefsUtil.setCreds("user1", "", "094014201", null, null, null);
        assertTrue(UserPrefsUtil.hasStoredIdentity(), "an empty name is stored as present");
        assertFalse(UserPrefsUtil.isUserLoggedIn(), "an empty password is no password");
        assertEquals("No role defined", UserPrefsUtil.getRole());
        assertFalse(UserPrefsUtil.userIsRep());

        UserPrefsUtil.setCreds("user1", "pass1", "094014201", Role.BOTH, "isRep", "ΠΑΠΑΔΟΠΟΥΛΟΣ");
        assertTrue(UserPrefsUtil.isUserLoggedIn());
        assertEquals(Role.BOTH.getRoleValue(), UserPrefsUtil.getRole());
        assertTrue(UserPrefsUtil.userIsRep());
        assertNull(prefs.get("password", null), "the password is never stored");

        // Removing the name alone is enough to lose the stored identity.
        prefs.remove("fullname");
        assertFalse(UserPrefsUtil.hasStoredIdentity());
    }

    @Test
    void clearCredsWipesIdentityAndProxy() {
        UserPrefsUtil.setCreds("user1", "pass1", "094014201", Role.BUYER, "isRep", "ΠΑΠΑΔΟΠΟΥΛΟΣ");
        UserPrefsUtil.setProxyCreds("127.0.0.1", "3128", "proxyuser", "secret");
        assertEquals("secret", UserPrefsUtil.getProxyPw());
        // The proxy password can be read back from memory, but nothing is written under
        // proxyPassword.
        assertNull(prefs.get("proxyPassword", null));

        UserPrefsUtil.clearCreds();
        assertFalse(UserPrefsUtil.hasStoredIdentity());
        assertEquals("No username defined", UserPrefsUtil.getUsername());
        assertEquals("No password defined", UserPrefsUtil.getPassword());
        assertEquals("No proxyHost defined", UserPrefsUtil.getProxyHost());
        assertEquals("No proxyPassword defined", UserPrefsUtil.getProxyPw());
    }

    @Test
    void legacySecretsArePurgedOnlyOnce() {
        prefs.put("password", "old");
        UserPrefsUtil.purgeLegacySecretsOnce();
        assertNull(prefs.get("password", null));

        // With the marker set, a second call leaves a newly written password key in place.
        prefs.put("password", "again");
        UserPrefsUtil.purgeLegacySecretsOnce();
        assertEquals("again", prefs.get("password", null));
    }
}
