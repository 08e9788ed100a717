// Stand-in for the host's service that changes the items (nodes) of an output document. A node path
// is the item's index; new, pasted or moved items go before the target node (action type 0) or after
// it (1). Each change notes the undo action it was made under with the output.
package com.spss.reactui.output.service;

import com.spss.reactui.utils.ReactException;

import java.util.ArrayList;
import java.util.List;

public class OutputNodeServiceImpl implements IOutputNodeService {
    public static final int COPY = 0;
    public static final int CUT = 1;
    public static final int PASTE = 2;
    public static final int MOVE = 3;

    @Override
    public void delete(String outputId, String undoActionId, List<Integer> nodesPath) throws ReactException {
        synchronized (OutputStore.LOCK) {
            OutputStore.Output output = OutputStore.get(outputId);
            removeAll(output, output.nodePaths(nodesPath));
            output.addUndoAction(undoActionId);
        }
    }

    @Override
    public void operate(String outputId, String undoActionId, int targetPath, int operation, int actionType,
            List<Integer> sourcePaths) throws ReactException {
        synchronized (OutputStore.LOCK) {
            OutputStore.Output output = OutputStore.get(outputId);
            switch (operation) {
                case COPY: {
                    List<OutputStore.Item> copies = new ArrayList<>();
                    for (int nodePath : output.nodePaths(sourcePaths)) {
                        copies.add(output.items.get(nodePath).copy());
                    }
                    OutputStore.sClipboard = copies;
                    return;
                }
                case CUT:
                    OutputStore.sClipboard = removeAll(output, output.nodePaths(sourcePaths));
                    break;
                case PASTE: {
                    List<OutputStore.Item> copies = new ArrayList<>();
                    for (OutputStore.Item item : OutputStore.sClipboard) {
                        copies.add(item.copy());
                    }
                    output.items.addAll(output.position(targetPath, actionType), copies);
                    break;
                }
                case MOVE: {
                    List<Integer> moved = output.nodePaths(sourcePaths);
                    int position = output.position(targetPath, actionType);
                    for (int nodePath : moved) {
                        if (nodePath < position) {
                            position--;
                        }
                    }
                    output.items.addAll(position, removeAll(output, moved));
                    break;
                }
                default:
                    throw new ReactException("Unknown node operation " + operation);
            }
            output.addUndoAction(undoActionId);
        }
    }

    @Override
    public void insert(String outputId, String undoActionId, int targetPath, int actionType, String nodeType,
            String content) throws ReactException {
        synchronized (OutputStore.LOCK) {
            OutputStore.Output output = OutputStore.get(outputId);
            output.items.add(output.position(targetPath, actionType), new OutputStore.Item(nodeType, nodeType, content));
            output.addUndoAction(undoActionId);
        }
    }

    @Override
    public void updateContent(String outputId, String undoActionId, int nodePath, String newContent, boolean isTitle)
            throws ReactException {
        synchronized (OutputStore.LOCK) {
            OutputStore.Output output = OutputStore.get(outputId);
            OutputStore.Item item = output.item(nodePath);
            if (isTitle) {
                item.title = newContent;
            } else {
                item.content = newContent;
            }
            output.addUndoAction(undoActionId);
        }
    }

    /** The node's content; null for an unknown output or node. refreshOutput changes nothing here. */
    @Override
    public String getContent(String outputId, int nodePath, boolean refreshOutput) {
        synchronized (OutputStore.LOCK) {
            OutputStore.Output output = OutputStore.find(outputId);
            if (output == null || nodePath < 0 || nodePath >= output.items.size()) {
                return null;
            }
            return output.items.get(nodePath).content;
        }
    }

    @Override
    public void deleteUndoAction(String outputId, String undoActionId) {
        synchronized (OutputStore.LOCK) {
            OutputStore.Output output = OutputStore.find(outputId);
            if (output != null) {
                output.undoActionIds.remove(undoActionId);
            }
        }
    }

    /** Removes the items at the ascending node paths and answers them in that order. */
    private static List<OutputStore.Item> removeAll(OutputStore.Output output, List<Integer> nodePaths) {
        List<OutputStore.Item> removed = new ArrayList<>();
        for (int i = nodePaths.size() - 1; i >= 0; i--) {
            removed.add(0, output.items.remove((int) nodePaths.get(i)));
        }
        return removed;
    }
}
