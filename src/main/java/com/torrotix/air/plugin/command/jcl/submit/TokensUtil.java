package com.torrotix.air.plugin.command.jcl.submit;

import java.util.List;

final class TokensUtil {
    static List<String> loadTokenGroupsIntoList(String tokenGroups) { throw new UnsupportedOperationException("not written yet"); }
}
