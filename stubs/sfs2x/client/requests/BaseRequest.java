package sfs2x.client.requests;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

/**
 * Replacement for the SmartFox client's request base type (not served), called members only: a
 * request is one message to the server, an SFSObject whose "c" field names the request; the client
 * stand-in (sfs2x.client.SmartFox) sends it.
 */
public abstract class BaseRequest {
    private final ISFSObject message = new SFSObject();

    protected BaseRequest(String name) {
        message.putUtfString("c", name);
    }

    public ISFSObject getMessage() {
        return message;
    }
}
