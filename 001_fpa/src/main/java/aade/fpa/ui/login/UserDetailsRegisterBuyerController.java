package aade.fpa.ui.login;

import aade.fpa.models.Role;

/**
 * Controller of the buyer registration view; it keeps the credentials handed over by the user
 * details form.
 */
@Deprecated
public class UserDetailsRegisterBuyerController {
    private String uname;
    private String pword;
    private String afm;
    private Role role;

    public void setTempCreds(String uname, String pword, String afm, Role role) {
        this.uname = uname;
        this.pword = pword;
        this.afm = afm;
        this.role = role;
    }
}
