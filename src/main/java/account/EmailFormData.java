/*
 * Holds the text typed into one form's input cells, shared by all of that form's items, together
 * with a form number and the worlds loader given at build time. Every text field starts as an
 * empty string, so the listener's length checks work before any typing.
 */
package account;

import com.dorrefen.bk.ext.ILoginWorldsLoader;

/**
 * Stores the values entered into the e-mail account forms.
 */
public class EmailFormData {

    private String email = "";
    private String emailConfirm = "";
    private String newEmailConfirm = "";
    private String password = "";
    private String passwordConfirm = "";
    private String newPassword = "";
    /**
     * -1 matches none of the numbers the data source stores, so isSubType is false until
     * setSubType runs.
     */
    private int subType = -1;

    /**
     * Fixed by the constructor; the listener reloads worlds through it after a successful login,
     * registration or change.
     */
    private final ILoginWorldsLoader worldsLoader;

    public EmailFormData(ILoginWorldsLoader worldsLoader) {
        this.worldsLoader = worldsLoader;
    }

    /**
     * Returns the repeat of the e-mail address, which the forms compare with the address.
     */
    public String getNewEmailConfirm() {
        return newEmailConfirm;
    }

    public String getNewPassword() {
        return newPassword;
    }

    public String getEmail() {
        return email;
    }

    public String getEmailConfirm() {
        return emailConfirm;
    }

    public String getPassword() {
        return password;
    }

    public String getPasswordConfirm() {
        return passwordConfirm;
    }

    public ILoginWorldsLoader getWorldsLoader() {
        return worldsLoader;
    }

    /**
     * Compares against the number stored by setSubType; login form data answers true only for 2.
     */
    public boolean isSubType (int subType) {
        return (this.subType == subType);
    }

    public void setNewEmailConfirm(String email) {
        this.newEmailConfirm = email;
    }

    public void setNewPassword(String password) {
        this.newPassword = password;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setEmailConfirm(String emailConfirm) {
        this.emailConfirm = emailConfirm;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPasswordConfirm(String passwordConfirm) {
        this.passwordConfirm = passwordConfirm;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }
}
