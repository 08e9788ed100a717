// Stand-in for the host's service that lists the open output documents.
package com.spss.reactui.output.service;

import java.util.List;
import java.util.Map;

public interface IOutputListService {
    List<Map<String, Object>> listOutputs();
}
