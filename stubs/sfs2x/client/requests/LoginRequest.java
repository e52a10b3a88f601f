package sfs2x.client.requests;

import com.smartfoxserver.v2.entities.data.ISFSObject;

/**
 * Replacement for the SmartFox login request (not served), called members only: logs userName in
 * to zoneName, with params for the server's login handler.
 */
public class LoginRequest extends BaseRequest {
    public static final String NAME = "login";

    public LoginRequest(String userName, String password, String zoneName, ISFSObject params) {
        super(NAME);
        getMessage().putUtfString("user", userName);
        getMessage().putUtfString("password", password);
        getMessage().putUtfString("zone", zoneName);
        getMessage().putSFSObject("params", params);
    }
}
