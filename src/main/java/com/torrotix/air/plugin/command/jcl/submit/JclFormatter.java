package com.torrotix.air.plugin.command.jcl.submit;

class JclFormatter {
    JclFormatter(String encoding) { throw new UnsupportedOperationException("not written yet"); }
    String getFormattedJcl(String originalJcl, String replacedJcl) throws Exception { throw new UnsupportedOperationException("not written yet"); }
}
