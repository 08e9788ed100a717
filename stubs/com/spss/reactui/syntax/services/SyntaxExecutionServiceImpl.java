// Stand-in for the host's service that runs syntax in the engine, through the syntax manager.
package com.spss.reactui.syntax.services;

import com.spss.java_client.core.documents.syntax.SyntaxMgr;
import com.spss.reactui.syntax.exceptions.ExecutionSyntaxException;
import com.spss.reactui.syntax.exceptions.NoSuchDataSetException;

public class SyntaxExecutionServiceImpl implements ISyntaxExecutionService {

    /** The output room and listener are not used: the stand-in engine shows no output. */
    public void syncExecuteSyntax(String syntax, String outputRoom, Object listener, int timeOut)
            throws NoSuchDataSetException, ExecutionSyntaxException {
        SyntaxMgr mgr = SyntaxMgr.getSyntaxMgr();
        synchronized (mgr) {
            if (mgr.executeSynchronousSyntax(syntax, timeOut)) {
                return;
            }
            String command = mgr.getFailedCommand();
            if (command.matches("(?is)DATASET\\s+ACTIVATE\\b.*")) {
                throw new NoSuchDataSetException("No open dataset is named in: " + command);
            }
            throw new ExecutionSyntaxException("The engine can't run: " + command);
        }
    }
}
