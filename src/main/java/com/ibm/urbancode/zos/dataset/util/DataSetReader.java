package com.ibm.urbancode.zos.dataset.util;

import java.io.IOException;
import java.util.Map;

public class DataSetReader {
    public DataSetReader(String name) { throw new UnsupportedOperationException("not written yet"); }
    public Map<String, String> getDataSets() throws IOException { throw new UnsupportedOperationException("not written yet"); }
}
