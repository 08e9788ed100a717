// Stand-in for the host's service that runs syntax in the engine, through the syntax manager.
package com.spss.reactui.syntax.services;

import com.spss.reactui.syntax.exceptions.ExecutionSyntaxException;
import com.spss.reactui.syntax.exceptions.NoSuchDataSetException;

public class SyntaxExecutionServiceImpl implements ISyntaxExecutionService {

    public void syncExecuteSyntax(String syntax, String outputRoom, Object listener, int timeOut)
            throws NoSuchDataSetException, ExecutionSyntaxException {
    }
}
