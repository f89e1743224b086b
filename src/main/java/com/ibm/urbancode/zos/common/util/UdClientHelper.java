package com.ibm.urbancode.zos.common.util;

import com.torrotix.ud.client.ResourceClient;

public final class UdClientHelper {
    public static ResourceClient getResourceClient() throws Exception { throw new UnsupportedOperationException("not written yet"); }
}
