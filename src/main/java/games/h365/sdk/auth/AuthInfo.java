package games.h365.sdk.auth;

/**
 * Holds the userId and userSn from the last successful validate. Unset values read as empty
 * strings, never null.
 */
public class AuthInfo {

    private String userId;
    private String userSn;

    public AuthInfo() {
    }

    /**
     * Get userId
     *
     * @return userId for uniquely identify this H365 account
     */
    public String getUserId() {
        return userId == null ? "" : userId;
    }
    
    /**
     * Get userSn
     *
     * @return userSn for uniquely identify this H365 account
     */
    public String getUserSn() {
        return userSn == null ? "" : userSn;
    }
    
    
    /**
     * Called on logout so the getters return empty strings until the next validate.
     */
    void resetAuthInfo() {
        userId = "";
        userSn = "";
    }   


    void setUserId(String id) {
        userId = id;
    }
    
    void setUserSn(String sn) {
        userSn = sn;
    }
}
