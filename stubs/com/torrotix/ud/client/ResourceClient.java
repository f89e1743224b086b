package com.torrotix.ud.client;

import org.codehaus.jettison.json.JSONObject;

public class ResourceClient {
    public JSONObject getLatestVersionByResourceAndComponent(String resourceId, String componentId) throws Exception { throw new UnsupportedOperationException("not written yet"); }
}
