package com.torrotix.air.plugin.command.jcl.submit;

class JclTokenReplacer {
    JclTokenReplacer(String tokens) { throw new UnsupportedOperationException("not written yet"); }
    String getJclWithTokensReplaced(String jcl) { throw new UnsupportedOperationException("not written yet"); }
    int getNoOfReplaceOccurrences() { throw new UnsupportedOperationException("not written yet"); }
}
