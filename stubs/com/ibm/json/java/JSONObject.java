// Stand-in for the host maker's JSON library (not available here): a JSON object as a map.
package com.ibm.json.java;

import java.util.HashMap;

public class JSONObject extends HashMap<String, Object> {
}
