/*
 * Immutable pair of an HTTP status code and the response body as text.
 */
package net.rentarex;

public class HttpResponse {
    public final int code;
    public final String content;

    public HttpResponse(int code, String content) {
        this.code = code;
        this.content = content;
    }
}
