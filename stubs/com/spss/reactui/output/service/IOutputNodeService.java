// Stand-in for the host's service that changes the items (nodes) of an output document.
package com.spss.reactui.output.service;

import com.spss.reactui.utils.ReactException;

import java.util.List;

public interface IOutputNodeService {
    void delete(String outputId, String undoActionId, List<Integer> nodesPath) throws ReactException;

    void operate(String outputId, String undoActionId, int targetPath, int operation, int actionType,
            List<Integer> sourcePaths) throws ReactException;

    void insert(String outputId, String undoActionId, int targetPath, int actionType, String nodeType,
            String content) throws ReactException;

    void updateContent(String outputId, String undoActionId, int nodePath, String newContent, boolean isTitle)
            throws ReactException;

    String getContent(String outputId, int nodePath, boolean refreshOutput);

    void deleteUndoAction(String outputId, String undoActionId);
}
