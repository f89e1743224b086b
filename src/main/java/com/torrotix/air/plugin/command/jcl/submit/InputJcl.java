package com.torrotix.air.plugin.command.jcl.submit;

class InputJcl {
    InputJcl(String source, String value) { throw new UnsupportedOperationException("not written yet"); }
    String getSource() { throw new UnsupportedOperationException("not written yet"); }
    String getValue() { throw new UnsupportedOperationException("not written yet"); }
}
