// Stand-in for the host's service that opens output files.
package com.spss.reactui.output.service;

import com.spss.reactui.output.dto.OutputOpenServiceModel;
import com.spss.reactui.utils.ReactException;

public interface IOutputOpenService {
    OutputOpenServiceModel openOutput(String outputId, String path) throws ReactException;
}
