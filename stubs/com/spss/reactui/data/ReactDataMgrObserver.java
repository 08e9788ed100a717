// Stand-in for the host's observer of the data manager, which hands the engine's answers to the
// threads that wait for them: here, the answer to a search for values.
package com.spss.reactui.data;

import com.spss.java_client.core.server.messages.DataEditorMsg.FindValuesMsg;

import java.util.Vector;
import java.util.concurrent.CountDownLatch;

public class ReactDataMgrObserver {
    private static final ReactDataMgrObserver INSTANCE = new ReactDataMgrObserver();

    private FindValuesMonitorThread findValuesThread;

    public static ReactDataMgrObserver getReactDataMgrObserver() {
        return INSTANCE;
    }

    public synchronized FindValuesMonitorThread RegisterFindValuesMonitorThread() {
        findValuesThread = new FindValuesMonitorThread();
        return findValuesThread;
    }

    public synchronized void UnregisterFindValuesMonitorThread() {
        findValuesThread = null;
    }

    /** Hands the columns found to the registered thread. */
    public synchronized void findValuesDone(Vector<FindValuesMsg.ColumnFind> columns) {
        if (findValuesThread != null) {
            findValuesThread.columnFinds = columns;
            findValuesThread.done.countDown();
        }
    }

    public static class FindValuesMonitorThread extends Thread {
        private final CountDownLatch done = new CountDownLatch(1);
        private Vector<FindValuesMsg.ColumnFind> columnFinds = new Vector<>();

        /** Returns once the columns found have been handed over. */
        @Override
        public void run() {
            try {
                done.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }

        public Vector<FindValuesMsg.ColumnFind> getColumnFinds() {
            return columnFinds;
        }
    }
}
