package games.h365.sdk;

/**
 * Outcome of one platform HTTP call. data and exception read as "" until set, so an empty
 * exception means the call succeeded.
 */
public class HttpResult {
    public int statusCode;
    public String data = "";
    public String exception = "";
}
