// Stand-in for the host's syntax manager, which hands command syntax to the statistics engine.
package com.spss.java_client.core.documents.syntax;

public class SyntaxMgr {
    private static final SyntaxMgr INSTANCE = new SyntaxMgr();

    public static SyntaxMgr getSyntaxMgr() {
        return INSTANCE;
    }

    public boolean isConnected() {
        return true;
    }

    public boolean executeSynchronousSyntax(String syntax) {
        return false;
    }

    public boolean executeSynchronousSyntax(String syntax, int timeOut) {
        return executeSynchronousSyntax(syntax);
    }
}
