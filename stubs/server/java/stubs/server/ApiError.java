/*
 * Stand-in of the app's backend (its real API cannot be had): a business error. The server answers
 * it with a non-2xx status and the body {"error": code, "message": text}, which the app reads as
 * ErrorMessageInfo.
 */
package stubs.server;

final class ApiError extends RuntimeException {

    private static final long serialVersionUID = 1L;

    final int status;
    final String code;

    ApiError(int status, String code, String message) {
        super(message);
        this.status = status;
        this.code = code;
    }

    /** A 400 reply. */
    static ApiError of(String code, String message) {
        return new ApiError(400, code, message);
    }
}
