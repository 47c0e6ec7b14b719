// Stand-in for Samsung MultiScreen's com.samsung.multiscreen.Error.
package com.samsung.multiscreen;

public class Error {
    /**
     * Holds only a message here; the SDK's Error also carries a numeric code and a name.
     */
    private final String message;

    public Error(String message) { this.message = message; }

    public String getMessage() { return message; }

    @Override
    public String toString() { return "Error: " + message; }
}
