package sfs2x.client.requests;

/**
 * Replacement for the SmartFox logout request (not served), called members only: logs the user
 * out of the zone, keeping the connection.
 */
public class LogoutRequest extends BaseRequest {
    public static final String NAME = "logout";

    public LogoutRequest() {
        super(NAME);
    }
}
