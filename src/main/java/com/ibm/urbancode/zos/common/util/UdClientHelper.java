package com.ibm.urbancode.zos.common.util;

import com.torrotix.ud.client.ResourceClient;

/**
 * The deployment server's client, from the settings the agent puts in a step's environment:
 * DEPLOY_SERVER_URL (the server's address) and DEPLOY_AUTH_TOKEN (the step's auth token).
 */
public final class UdClientHelper {
    public static ResourceClient getResourceClient() throws Exception {
        return new ResourceClient(System.getenv("DEPLOY_SERVER_URL"), System.getenv("DEPLOY_AUTH_TOKEN"));
    }
}
