/*
 * Stand-in for the z/OS Java library's ZUtil, which no registry serves. Off z/OS the platform
 * encoding is the JVM's default charset.
 */
package com.ibm.jzos;

import java.nio.charset.Charset;

public final class ZUtil {
    private ZUtil() {
    }

    public static String getDefaultPlatformEncoding() {
        return Charset.defaultCharset().name();
    }
}
