package sfs2x.client.requests;

import com.smartfoxserver.v2.entities.data.ISFSObject;

// SKELETON: to be written
public class ExtensionRequest extends BaseRequest {
    public ExtensionRequest(String extCmd, ISFSObject params) { throw new UnsupportedOperationException("TODO"); }
}
