// Stand-in for the com.lorvevio SDK (not served): error of a failed request, with its error texts.
package com.lorvevio.core.exception;

import java.util.List;

public class ResponseException extends Exception {
    public ResponseException(List<String> errors) {
        super(String.valueOf(errors));
    }
}
