// Stand-in for Connect SDK's com.connectsdk.service.command.ServiceCommandError.
package com.connectsdk.service.command;

/**
 * Extends Exception here, unlike Connect SDK's class, which extends Error.
 */
public class ServiceCommandError extends Exception {
    private final int code;

    public ServiceCommandError(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() { return code; }
}
