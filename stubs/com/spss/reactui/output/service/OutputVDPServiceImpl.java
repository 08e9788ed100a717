// Stand-in for the host's service that names the items of an output for the front end's viewer: maps
// the item's hash code to its title.
package com.spss.reactui.output.service;

import com.ibm.json.java.JSONObject;
import com.spss.reactui.utils.ReactException;

public class OutputVDPServiceImpl implements IOutputVDPService {

    @Override
    public JSONObject getVDPNameMap(String outputId, int outputItemHashCode) throws ReactException {
        synchronized (OutputStore.LOCK) {
            for (OutputStore.Item item : OutputStore.get(outputId).items) {
                if (item.hashCode() == outputItemHashCode) {
                    JSONObject nameMap = new JSONObject();
                    nameMap.put(String.valueOf(outputItemHashCode), item.title);
                    return nameMap;
                }
            }
        }
        throw new ReactException("No item " + outputItemHashCode + " in output " + outputId);
    }
}
