package com.ibm.urbancode.zos.dataset.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class TempDsnNameHelper {
    private TempDsnNameHelper() {
    }

    /**
     * A unique name under the prefix for the data set the package is received into, e.g.
     * PREFIX.D261217.T1530124 (time to a tenth of a second). A qualifier holds at most 8
     * characters; the two take 17, which with a prefix of at most 17 keeps the name within 44.
     */
    public static String getReceiveDataset(String tempDsnPrefix) {
        return tempDsnPrefix + new SimpleDateFormat("'.D'yyMMdd'.T'HHmmssSSS").format(new Date()).substring(0, 17);
    }
}
