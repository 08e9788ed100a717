// Stand-in for the host's exception for syntax that the engine fails to run.
package com.spss.reactui.syntax.exceptions;

public class ExecutionSyntaxException extends Exception {

    public ExecutionSyntaxException(String message) {
        super(message);
    }
}
