// Stand-in for the host's exception for a request of the web front end that cannot be done.
package com.spss.reactui.utils;

import com.fasterxml.jackson.databind.ObjectMapper;

public class ReactException extends Exception {
    private static final ObjectMapper MAPPER = new ObjectMapper();

    public ReactException(String message) {
        super(message);
    }

    public ReactException(String message, Throwable cause) {
        super(message, cause);
    }

    /** The message as a JSON object: {"message": ...}. */
    public String toJsonString() {
        return MAPPER.createObjectNode().put("message", getMessage()).toString();
    }
}
