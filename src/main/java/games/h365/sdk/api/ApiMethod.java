/*
 * Enum of the two HTTP request methods, GET and POST.
 */
package games.h365.sdk.api;

public enum ApiMethod {
    GET,
    POST
}
