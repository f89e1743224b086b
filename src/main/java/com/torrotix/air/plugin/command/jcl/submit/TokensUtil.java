package com.torrotix.air.plugin.command.jcl.submit;

import java.util.ArrayList;
import java.util.List;

final class TokensUtil {
    private TokensUtil() {
    }

    /**
     * Token sets are separated by blank lines. The list is mutable: SubmitJob adds an empty set when
     * there is none.
     */
    static List<String> loadTokenGroupsIntoList(String tokenGroups) {
        List<String> groups = new ArrayList<>();
        for (String group : tokenGroups.split("\\n\\s*\\n")) {
            if (!group.trim().isEmpty()) {
                groups.add(group.trim());
            }
        }
        return groups;
    }
}
