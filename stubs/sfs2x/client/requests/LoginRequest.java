package sfs2x.client.requests;

import com.smartfoxserver.v2.entities.data.ISFSObject;

// SKELETON: to be written
public class LoginRequest extends BaseRequest {
    public LoginRequest(String userName, String password, String zoneName, ISFSObject params) { throw new UnsupportedOperationException("TODO"); }
}
