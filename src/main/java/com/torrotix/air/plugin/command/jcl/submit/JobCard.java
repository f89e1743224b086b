package com.torrotix.air.plugin.command.jcl.submit;

final class JobCard {
    static boolean hasNoJobStatement(String jcl) { throw new UnsupportedOperationException("not written yet"); }
    static String update(String jcl, String jobCard) { throw new UnsupportedOperationException("not written yet"); }
}
