// Stand-in for the host's output documents: one in-process store of outputs (ids Output1, Output2, ...),
// each a flat list of items addressed by their index (the node path), and the clipboard that node
// operations share. Callers hold LOCK while they read or change the store.
package com.spss.reactui.output.service;

import com.spss.reactui.utils.ReactException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

final class OutputStore {
    static final Object LOCK = new Object();
    private static final Map<String, Output> OUTPUTS = new LinkedHashMap<>();
    private static int sLastNumber;
    /** Items copied or cut; a paste inserts copies of them. */
    static List<Item> sClipboard = new ArrayList<>();

    private OutputStore() {
    }

    /** One output item; its int hash code is Object's, so it stays the same while the item lives. */
    static final class Item {
        String type;
        String title;
        String content;

        Item(String type, String title, String content) {
            this.type = type;
            this.title = title;
            this.content = content;
        }

        Item copy() {
            return new Item(type, title, content);
        }

        String asText() {
            return (title == null ? "" : title) + "\n" + (content == null ? "" : content) + "\n";
        }
    }

    static final class Output {
        final String id;
        String path;
        boolean panelOpen;
        final List<Item> items = new ArrayList<>();
        final List<String> undoActionIds = new ArrayList<>();

        Output(String id) {
            this.id = id;
        }

        Item item(int nodePath) throws ReactException {
            if (nodePath < 0 || nodePath >= items.size()) {
                throw new ReactException("No node " + nodePath + " in output " + id);
            }
            return items.get(nodePath);
        }

        /** The node paths named, each once, in ascending order; none when the list is null. */
        List<Integer> nodePaths(List<Integer> nodePaths) throws ReactException {
            TreeSet<Integer> sorted = new TreeSet<>();
            if (nodePaths != null) {
                for (Integer nodePath : nodePaths) {
                    item(nodePath == null ? -1 : nodePath);
                    sorted.add(nodePath);
                }
            }
            return new ArrayList<>(sorted);
        }

        /** Where new items go: before the target node (actionType 0) or after it (1). */
        int position(int targetPath, int actionType) throws ReactException {
            if (actionType != 0 && actionType != 1) {
                throw new ReactException("Unknown action type " + actionType);
            }
            int position = targetPath + actionType;
            if (position < 0 || position > items.size()) {
                throw new ReactException("No node " + targetPath + " in output " + id);
            }
            return position;
        }

        void addUndoAction(String undoActionId) {
            if (undoActionId != null && !undoActionIds.contains(undoActionId)) {
                undoActionIds.add(undoActionId);
            }
        }

        List<Map<String, Object>> structure() {
            List<Map<String, Object>> structure = new ArrayList<>();
            for (int i = 0; i < items.size(); i++) {
                Item item = items.get(i);
                Map<String, Object> node = new LinkedHashMap<>();
                node.put("nodePath", i);
                node.put("type", item.type);
                node.put("title", item.title);
                node.put("content", item.content);
                node.put("hashCode", item.hashCode());
                structure.add(node);
            }
            return structure;
        }

        Map<String, Object> summary() {
            Map<String, Object> summary = new LinkedHashMap<>();
            summary.put("id", id);
            summary.put("path", path);
            summary.put("panelOpen", panelOpen);
            summary.put("itemCount", items.size());
            summary.put("undoActionIds", new ArrayList<>(undoActionIds));
            return summary;
        }
    }

    static Output create() {
        sLastNumber++;
        Output output = new Output("Output" + sLastNumber);
        OUTPUTS.put(output.id, output);
        return output;
    }

    /** The output with that id, or null. */
    static Output find(String id) {
        return OUTPUTS.get(id);
    }

    static Output get(String id) throws ReactException {
        Output output = OUTPUTS.get(id);
        if (output == null) {
            throw new ReactException("No output " + id);
        }
        return output;
    }

    static void remove(String id) {
        OUTPUTS.remove(id);
    }

    static List<Output> all() {
        return new ArrayList<>(OUTPUTS.values());
    }
}
