// Stands in for the outside library com.axhive (logging), which is not served.
package com.axhive.logging;

/**
 * The file logger whose files are kept in plain text, for the settings screen and the log upload.
 */
public class ToFileLoggerNoEncrypt extends ToFileLogger {
    public ToFileLoggerNoEncrypt() {
        super("plainlog");
    }
}
