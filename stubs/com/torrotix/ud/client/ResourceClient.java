/*
 * Stand-in for the deployment server's client, which no registry serves. The server URL points
 * at a local JSON inventory file (a file: URL) of the latest version of each component on each
 * resource: {"<resourceId>": {"<componentId>": {"version": {"name": "1.0"}}}}. The auth token,
 * which the real client sends to the server, is not needed here.
 */
package com.torrotix.ud.client;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.codehaus.jettison.json.JSONObject;

public class ResourceClient {
    private final String serverUrl;

    public ResourceClient(String serverUrl, String authToken) {
        this.serverUrl = serverUrl;
    }

    /**
     * @return {"version": {...}} of the component's latest version on the resource, or null
     */
    public JSONObject getLatestVersionByResourceAndComponent(String resourceId, String componentId) throws Exception {
        String inventory = new String(Files.readAllBytes(Paths.get(new URI(serverUrl))), StandardCharsets.UTF_8);
        JSONObject resource = new JSONObject(inventory).optJSONObject(resourceId);
        return resource == null ? null : resource.optJSONObject(componentId);
    }
}
