/*
 * Counts every line written through println, starting from the number of lines already in
 * stdOut.txt in the given directory, and passes all output on to the current standard output with
 * autoflush on. When a line carrying a "Submitting" or "Output" banner arrives, it first prints
 * enough blank lines to push that banner to the top of the next page. The first page holds 999
 * lines and each later page holds 1000. Text written through print alone is passed on but not
 * counted.
 */
package com.torrotix.air.plugin.command.jcl.submit;

import com.ibm.urbancode.zos.common.util.FileHelper;
import com.ibm.urbancode.zos.common.util.StringHelper;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;

/**
 * Custom PrintStream to support Output Pagination functionality.
 */
@SuppressWarnings("nls")
class PaginationPrintStream extends PrintStream {
    private static final String STDOUT_TXT = "stdOut.txt";
    private static final int MAX_LINE_COUNT_FOR_FIRST_PAGE = 999;
    private static final int MAX_LINE_COUNT_FOR_LATER_PAGES = 1000;
    private static final String NEW_LINE = "\n";
    /**
     * Running count of lines on standard output, seeded from stdOut.txt and only updated by
     * println.
     */
    private int stdOutFileLineCount;
    
    public PaginationPrintStream(String stdOutDirectoryPath) throws IOException {
        super(System.out, true);
        String stdOutFilePath = stdOutDirectoryPath + File.separator + STDOUT_TXT;
        this.stdOutFileLineCount = FileHelper.getFileLineCount(stdOutFilePath);
    }
    
    @Override
    public void print(String s) {
        super.print(s);
    }
    
    /**
     * Add blank lines for pagination before a page header so that the header
     * starts at the top of a new page.
     * 
     * @see java.io.PrintStream#println(java.lang.String)
     */
    @Override
    public void println(String str) {
        // A null line is printed as an empty line. A string with embedded newlines adds those
        // newlines to the count, and because of the else-if chain it is never checked for a
        // banner.
        if (str == null) {
            str = "";
        } else if (str.contains(NEW_LINE)) {
            this.stdOutFileLineCount += StringHelper.countMatches(str, NEW_LINE);
        } else if (str.contains("=================================== Submitting") || 
                str.contains("=================================== Output")) {
            int noOfBlankLinesToBeAdded = determineNoOfBlankLinesToBeAdded(this.stdOutFileLineCount);
            this.stdOutFileLineCount += noOfBlankLinesToBeAdded;
            super.print(getBlankLines(noOfBlankLinesToBeAdded));
        }
        // Counts the line terminator that super.println adds after str.
        this.stdOutFileLineCount++;
        super.println(str);
    }
    
    /**
     * Gives the blank lines needed to reach the next page start. For example, 500 gives
     * 999-500=499 and 999 gives 0. For 1200, the overflow is 201, so 1000-201=799. For 1999, the
     * overflow is 1000, which divides evenly, so 0.
     */
    private int determineNoOfBlankLinesToBeAdded(int stdOutFileLineCount) {
        if (stdOutFileLineCount <= MAX_LINE_COUNT_FOR_FIRST_PAGE) {
            return MAX_LINE_COUNT_FOR_FIRST_PAGE - stdOutFileLineCount;
        } else {
            int noOfLinesOverflowingFirstPage = stdOutFileLineCount 
                    - MAX_LINE_COUNT_FOR_FIRST_PAGE;
            boolean isLastPageCompletelyFilled = 
                    noOfLinesOverflowingFirstPage % MAX_LINE_COUNT_FOR_LATER_PAGES == 0;
            if (isLastPageCompletelyFilled) {
                return 0;
            } else {
                int noOfLinesFilledOnLastPage = noOfLinesOverflowingFirstPage 
                        % MAX_LINE_COUNT_FOR_LATER_PAGES;
                return MAX_LINE_COUNT_FOR_LATER_PAGES - noOfLinesFilledOnLastPage;
            }
        }
    }

    private String getBlankLines(int noOfBlankLinesToBeAdded) {
        StringBuilder stringBuilder = new StringBuilder(noOfBlankLinesToBeAdded);
        for(int i = 0; i < noOfBlankLinesToBeAdded; i++) {
            stringBuilder.append(NEW_LINE);
        }
        return stringBuilder.toString();
    }
}
