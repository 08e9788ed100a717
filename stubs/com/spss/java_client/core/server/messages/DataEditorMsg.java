// Stand-in for the host's data editor messages to the engine: here, those of a search for values.
package com.spss.java_client.core.server.messages;

import java.util.ArrayList;

public class DataEditorMsg {

    public static class FindValueMsg {
        public enum SearchType { exact, contains, startsWith, endsWith }

        public enum ActionE { findAll }
    }

    public static class FindValuesMsg {

        /** The rows of one variable (by its id) whose values matched. */
        public static class ColumnFind {
            private final int column;
            private final ArrayList<Long> rows = new ArrayList<>();

            public ColumnFind(int column) {
                this.column = column;
            }

            public int getColumn() {
                return column;
            }

            public ArrayList<Long> getRows() {
                return rows;
            }
        }
    }

    /** Rows from start up to, not including, end. */
    public static class RowRange {
        private final long start;
        private final long end;

        public RowRange(long start, long end) {
            this.start = start;
            this.end = end;
        }

        public long getStart() {
            return start;
        }

        public long getEnd() {
            return end;
        }
    }
}
