/*
 * Immutable record of five values set once in the constructor and read back through plain getters;
 * the class itself checks and converts none of them.
 */
package pelnefen;

import java.util.Date;

/**
 * The player's age verification: the age range given, the install it was given on, the user
 * status and when it was approved. Its values go with every login.
 */
public class UnitCountMap {

    /**
     * The constructor does not check that ageLower is at most ageUpper; both are stored exactly as
     * passed.
     */
    private final int ageLower;
    private final int ageUpper;
    private final String installId;
    private final int userStatus;
    /**
     * The Date reference is stored and returned as given, so a caller that changes that Date
     * object also changes what getApprovalDate returns.
     */
    private final Date approvalDate;

    public UnitCountMap(int ageLower, int ageUpper, String installId, int userStatus, Date approvalDate) {
        this.ageLower = ageLower;
        this.ageUpper = ageUpper;
        this.installId = installId;
        this.userStatus = userStatus;
        this.approvalDate = approvalDate;
    }

    public int getAgeLower() {
        return ageLower;
    }

    public int getAgeUpper() {
        return ageUpper;
    }

    public String getInstallId() {
        return installId;
    }

    public int getUserStatus() {
        return userStatus;
    }

    public Date getApprovalDate() {
        return approvalDate;
    }
}
