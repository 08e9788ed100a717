// Stand-in for the host maker's JSON library (not available here): a JSON array as a list.
package com.ibm.json.java;

import java.util.ArrayList;

public class JSONArray extends ArrayList<Object> {
}
