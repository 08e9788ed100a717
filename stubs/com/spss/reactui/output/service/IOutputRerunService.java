// Stand-in for the host's service that runs the syntax of an output node again.
package com.spss.reactui.output.service;

import com.spss.reactui.output.dto.OutputRerunServiceModel;
import com.spss.reactui.utils.ReactException;

public interface IOutputRerunService {
    OutputRerunServiceModel rerun(String outputId, int uniqueId, int nodePath, int uniqueNodeKey, String command,
            int lineNumber) throws ReactException;

    String syncRerun(String outputId, int uniqueId, int nodePath, int uniqueNodeKey, String command, int lineNumber)
            throws ReactException;
}
