package com.torrotix.air.plugin.command.jcl.common.jes;

import java.util.Properties;

public class JmonInputs {
    public static JmonInputs getValidatedInputs(Properties inputProperties) { throw new UnsupportedOperationException("not written yet"); }
    public String getShowOutput() { throw new UnsupportedOperationException("not written yet"); }
    public int getTimeoutInSecs() { throw new UnsupportedOperationException("not written yet"); }
}
