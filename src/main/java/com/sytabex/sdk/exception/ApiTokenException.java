/*
 * Unchecked exception whose fixed message says the API token is missing or invalid and names the
 * builder method that sets it.
 */
package com.sytabex.sdk.exception;

public final class ApiTokenException extends RuntimeException {

    public ApiTokenException() {
        super("Invalid or missing API Token.\n"
                + "Ensure you have called FreckleBuilder.setApiToken(final String api_token).");
    }

}
