package com.ibm.urbancode.zos.dataset.util;

import com.ibm.jzos.ZFile;
import com.ibm.jzos.ZFileException;

public final class DatasetHelper {
    private DatasetHelper() {
    }

    /**
     * @param dsn a fully qualified data set name, DSN or DSN(MEMBER)
     */
    public static boolean isDatasetExist(String dsn) throws ZFileException {
        return ZFile.dsExists(ZFile.getSlashSlashQuotedDSN(dsn, true));
    }

    public static boolean isDatasetNotExist(String dsn) throws ZFileException {
        return !isDatasetExist(dsn);
    }
}
