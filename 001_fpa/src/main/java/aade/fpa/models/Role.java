package aade.fpa.models;

/**
 * The role the user acts in towards the service. The value is what UserPrefsUtil stores.
 */
public enum Role {
    BUYER("buyer"),
    SUPPLIER("supplier"),
    BOTH("both");

    private final String roleValue;

    Role(String roleValue) {
        this.roleValue = roleValue;
    }

    public String getRoleValue() {
        return roleValue;
    }
}
