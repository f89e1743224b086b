package com.torrotix.air.plugin.command.jcl.submit;

import java.util.regex.Pattern;

final class JobCard {
    // A name from column 3 (not a //* comment), then JOB as the operation.
    private static final Pattern JOB_STATEMENT = Pattern.compile("^//[^*\\s]\\S*\\s+JOB(\\s|$)",
            Pattern.MULTILINE);

    private JobCard() {
    }

    static boolean hasNoJobStatement(String jcl) {
        return !JOB_STATEMENT.matcher(jcl).find();
    }

    static String update(String jcl, String jobCard) {
        return jobCard + "\n" + jcl;
    }
}
