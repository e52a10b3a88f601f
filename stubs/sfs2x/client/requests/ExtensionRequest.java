package sfs2x.client.requests;

import com.smartfoxserver.v2.entities.data.ISFSObject;

/**
 * Replacement for the SmartFox extension request (not served), called members only: the server
 * extension's command extCmd with its params.
 */
public class ExtensionRequest extends BaseRequest {
    public static final String NAME = "ext";

    public ExtensionRequest(String extCmd, ISFSObject params) {
        super(NAME);
        getMessage().putUtfString("cmd", extCmd);
        getMessage().putSFSObject("params", params);
    }
}
