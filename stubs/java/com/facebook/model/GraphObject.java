// Stand-in for the Facebook SDK 3.x com.facebook.model.GraphObject (sign-in service): a Graph
// API answer, a JSON object.
package com.facebook.model;

import org.json.JSONObject;

public interface GraphObject {
    JSONObject getInnerJSONObject();
}
