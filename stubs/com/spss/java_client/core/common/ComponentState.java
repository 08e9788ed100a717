// Stand-in for the host's component state, whose trace1 writes the host's trace log; here it does nothing.
package com.spss.java_client.core.common;

public class ComponentState {

    public static void trace1(String message, int category) {
    }
}
