// Stand-in for the host's service that names the items of an output for the front end's viewer.
package com.spss.reactui.output.service;

import com.ibm.json.java.JSONObject;
import com.spss.reactui.utils.ReactException;

public interface IOutputVDPService {
    JSONObject getVDPNameMap(String outputId, int outputItemHashCode) throws ReactException;
}
