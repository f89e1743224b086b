package com.torrotix.air.plugin.command.jcl.submit;

import com.ibm.urbancode.zos.common.util.StringHelper;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Replaces tokens given one "token->value" a line. A token listed twice takes its later value, so a
 * token set overrides the explicit tokens before it.
 */
class JclTokenReplacer {
    private final Map<String, String> tokens = new LinkedHashMap<>();
    private int noOfReplaceOccurrences;

    JclTokenReplacer(String tokens) {
        for (String line : tokens.split("\\r?\\n")) {
            String[] tokenAndValue = line.split("->", 2);
            // Lines without a token, like the blank one between explicit tokens and a set, are skipped.
            if (tokenAndValue.length == 2 && !tokenAndValue[0].trim().isEmpty()) {
                this.tokens.put(tokenAndValue[0].trim(), tokenAndValue[1].trim());
            }
        }
    }

    String getJclWithTokensReplaced(String jcl) {
        for (Map.Entry<String, String> token : tokens.entrySet()) {
            noOfReplaceOccurrences += StringHelper.countMatches(jcl, token.getKey());
            jcl = jcl.replace(token.getKey(), token.getValue());
        }
        return jcl;
    }

    int getNoOfReplaceOccurrences() {
        return noOfReplaceOccurrences;
    }
}
