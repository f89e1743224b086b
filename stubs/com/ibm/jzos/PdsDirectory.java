/*
 * Stand-in for the z/OS Java library's PdsDirectory, which no registry serves: lists the members
 * of a PDS folder of the stand-in ZFile. An alias is a symbolic link; a member's statistics are
 * its file's owner and modification time.
 */
package com.ibm.jzos;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class PdsDirectory {
    private final List<MemberInfo> members = new ArrayList<>();

    public PdsDirectory(String slashSlashQuotedDsn) throws IOException {
        File pds = ZFile.toFile(slashSlashQuotedDsn);
        File[] files = pds.listFiles();
        if (files == null) {
            throw new ZFileException("PDS " + slashSlashQuotedDsn + " not found.");
        }
        Arrays.sort(files);
        for (File file : files) {
            // Every member gets statistics here, taken from its file's owner and modification
            // time, whereas in the JZOS library getStatistics gives null for a member that has no
            // ISPF statistics.
            MemberInfo.Statistics statistics = new MemberInfo.Statistics();
            statistics.userid = Files.getOwner(file.toPath()).getName().toUpperCase();
            statistics.modificationDate = new Date(file.lastModified());
            members.add(new MemberInfo(file.getName(), Files.isSymbolicLink(file.toPath()), statistics));
        }
    }

    public Iterator<MemberInfo> iterator() {
        return members.iterator();
    }

    public void close() {
        members.clear();
    }

    public static class MemberInfo {
        private final String name;
        private final boolean alias;
        private final Statistics statistics;

        MemberInfo(String name, boolean alias, Statistics statistics) {
            this.name = name;
            this.alias = alias;
            this.statistics = statistics;
        }

        public String getName() {
            return name;
        }

        public boolean isAlias() {
            return alias;
        }

        public Statistics getStatistics() {
            return statistics;
        }

        public static class Statistics {
            public String userid;
            public Date modificationDate;
        }
    }
}
