// Stand-in for the host's exception for syntax that names a dataset that is not open.
package com.spss.reactui.syntax.exceptions;

public class NoSuchDataSetException extends Exception {

    public NoSuchDataSetException(String message) {
        super(message);
    }
}
