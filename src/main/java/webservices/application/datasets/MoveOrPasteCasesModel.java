/*
 * Request body naming long source indexes, one long target index and an Operations constant; if
 * the JSON omits them, the operation and the vector stay null and the target is 0.
 */
package webservices.application.datasets;

import java.util.Vector;

public class MoveOrPasteCasesModel {

    /** What to do with the source cases; the JSON names the constant or its value. */
    public enum Operations {
        /**
         * Each value equals the constant's declaration position, which is what Jackson matches a
         * bare JSON number against by default, so a new constant must keep its value and its
         * position equal.
         */
        MOVECASES(0),
        PASTECASES(1);

        private final int value;

        Operations(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private Vector<Long> sourceIndexes;

    private long targetIndex;

    private Operations operation;

    public Vector<Long> getSourceIndexes() {
        return this.sourceIndexes;
    }

    public void setSourceIndexes(Vector<Long> sourceIndexes) {
        this.sourceIndexes = sourceIndexes;
    }

    public long getTargetIndex() {
        return this.targetIndex;
    }

    public void setTargetIndex(long targetIndex) {
        this.targetIndex = targetIndex;
    }

    public Operations getOperation() {
        return this.operation;
    }

    public void setOperation(Operations operation) {
        this.operation = operation;
    }
}
