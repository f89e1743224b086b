/*
 * JUnit tests for JCL submission against a local job monitor, which JesJobMonitor serves on a
 * loopback socket from a daemon thread started once for the class. Data sets are read from files
 * under zos.datasets.root, and System.out is captured for each test so printed logs can be
 * checked. inputs gives every input a default that a test can override. The tests cover member
 * wildcards, token sets, JCL line continuation, job card insertion, failure handling and output
 * pagination.
 */
package com.torrotix.air.plugin.command.jcl.submit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import jmon.JesJobMonitor;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SubmitJobTest {
    private static ServerSocket jobMonitor;
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final PrintStream stdOut = System.out;
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    @BeforeClass
    public static void startJobMonitor() throws IOException {
        // Port 0 lets the system choose a free port, which inputs later reads from the socket.
        jobMonitor = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(() -> new JesJobMonitor().serve(jobMonitor));
        // A daemon thread does not keep the JVM alive once the tests end.
        thread.setDaemon(true);
        thread.start();
    }

    @AfterClass
    public static void stopJobMonitor() throws IOException {
        jobMonitor.close();
    }

    @Before
    public void captureOutput() {
        // Autoflush is on so each printed line reaches the buffer at once.
        System.setOut(new PrintStream(printed, true));
    }

    @After
    public void restore() {
        System.setOut(stdOut);
        // Clears the data set root so one test's setting cannot reach the next.
        System.clearProperty("zos.datasets.root");
    }

    private Properties inputs(String... keysAndValues) {
        Properties in = new Properties();
        // These inputs start as empty strings rather than absent, so the step sees a blank value
        // for each option a test does not set.
        for (String key : ("mvsFilename ussFilename jclString jobCard explicitTokens explicitTokensForeachJob"
                + " stopOnFail outputPagination debugClasses showOutput").split(" ")) {
            in.setProperty(key, "");
        }
        in.setProperty("waitForJob", "true");
        in.setProperty("host", "127.0.0.1");
        in.setProperty("port", Integer.toString(jobMonitor.getLocalPort()));
        in.setProperty("user", "me");
        in.setProperty("password", "pw");
        in.setProperty("timeout", "5");
        in.setProperty("PLUGIN_INPUT_PROPS", new File(tmp.getRoot(), "in.properties").getPath());
        // Pairs are applied after the defaults, so a test can override timeout, waitForJob or any
        // other default.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            in.setProperty(keysAndValues[i], keysAndValues[i + 1]);
        }
        return in;
    }

    @Test
    public void submitsEachMatchingMember() throws IOException {
        File pds = tmp.newFolder("USER.JCL");
        // JOBB runs MYPGM, which the monitor cannot find, while the others run IEFBR14; OTHER does
        // not match job* and is never submitted.
        for (String member : new String[] {"JOBB", "JOBA", "OTHER"}) {
            String pgm = member.equals("JOBB") ? "MYPGM" : "IEFBR14";
            Files.write(new File(pds, member).toPath(), ("//" + member + " JOB 1\n//S1 EXEC PGM=" + pgm).getBytes());
        }
        System.setProperty("zos.datasets.root", tmp.getRoot().getPath());
        Properties out = new Properties();
        // The lowercase pattern still matches the uppercase members; showOutput names two outputs,
        // and debugClasses sets FINE logging for JMConnection, whose lines then appear in the log.
        int rc = new SubmitJob(inputs("mvsFilename", "user.jcl(job*)", "showOutput", "JESJCL, JESYSMSG",
                "debugClasses", "com.torrotix.air.plugin.command.jcl.common.jes.JMConnection=FINE"), out).execute();

        // JOBB's program is not found: ABEND S806 fails the step.
        assertEquals(1, rc);
        // Properties are numbered by job in name order, JOBA first although JOBB was written
        // first, and the unnumbered keys hold the last job's values: JobJCL equals the second
        // job's source.
        assertEquals("2", out.getProperty("jobCount"));
        assertEquals("USER.JCL(JOBA)", out.getProperty("JobJCL1"));
        assertEquals("USER.JCL(JOBB)", out.getProperty("JobJCL"));
        assertTrue(out.getProperty("JobId2").matches("JOB\\d{5}"));
        assertEquals("0000", out.getProperty("JobReturnCode1"));
        assertEquals("CC 0000", out.getProperty("JobReturnInfo1"));
        assertEquals("S806", out.getProperty("JobReturnCode2"));
        assertEquals("ABEND S806", out.getProperty("JobReturnInfo"));
        assertEquals("OUTPUT", out.getProperty("JobReturnStatus2"));
        String log = printed.toString();
        // JOBA's step message is printed, and the one failed job is summed up in the error line.
        assertTrue(log.contains("IEF142I JOBA S1 - STEP WAS EXECUTED") && log.contains(" [Error] 1 job(s) failed."));
        // With showOutput limited to JESJCL and JESYSMSG, no $HASP lines are printed.
        assertFalse(log.contains("$HASP"));
        assertTrue(log.contains("JMConnection: > SUBMIT 2"));
    }

    @Test
    public void tokenSetsAndReplacementCount() {
        List<String> sets = TokensUtil.loadTokenGroupsIntoList("@A@->1\n\n  \n@A@->2\n@B@->x");
        // Blank lines, even ones holding only spaces, separate sets; each set is trimmed and empty
        // ones are dropped, and the second set keeps its inner newline.
        assertEquals(Arrays.asList("@A@->1", "@A@->2\n@B@->x"), sets);
        // The returned list must accept add.
        sets.add("");
        // Empty text gives an empty list rather than one empty set.
        assertTrue(TokensUtil.loadTokenGroupsIntoList("").isEmpty());

        // A set's token overrides the explicit one before it.
        JclTokenReplacer replacer = new JclTokenReplacer("@A@->1\n\n@A@->2\n@B@ -> x");
        // The later @A@->2 wins over @A@->1, and blanks around -> are accepted for @B@; the count
        // is three, one for each occurrence replaced.
        assertEquals("2 2 x", replacer.getJclWithTokensReplaced("@A@ @A@ @B@"));
        assertEquals(3, replacer.getNoOfReplaceOccurrences());
    }

    @Test
    public void lengthenedLineIsContinued() throws Exception {
        String longComment = "//* an unchanged comment line that is longer than seventy-one columns ...";
        String original = "//DD1 DD DSN=@HLQ@.DATA,DISP=SHR,UNIT=SYSDA\n" + longComment;
        String replaced = original.replace("@HLQ@", "A.VERY.LONG.HIGH.LEVEL.QUALIFIER.FOR");
        // Only the line that grew past column 71 is split, after its last comma that fits
        // (DISP=SHR, ends at column 64 of a 74-column line), and the rest continues at column 16
        // behind //; the comment line did not change and stays whole although it is long.
        assertEquals("//DD1 DD DSN=A.VERY.LONG.HIGH.LEVEL.QUALIFIER.FOR.DATA,DISP=SHR,\n"
                + "//             UNIT=SYSDA\n" + longComment, new JclFormatter("UTF-8").getFormattedJcl(original, replaced));

        // Columns are bytes of the encoding: 71 characters, one of two bytes in UTF-8.
        String value = "\u00e9" + new String(new char[48]).replace('\0', 'A');
        // A 22-character prefix plus é and 48 A make 71 characters: 72 bytes in UTF-8, so the line
        // is split before DSN=, but 71 bytes in ISO-8859-1, so it is left whole.
        String line = "//DD1 DD DISP=SHR,DSN=" + value;
        assertEquals("//DD1 DD DISP=SHR,\n//             DSN=" + value,
                new JclFormatter("UTF-8").getFormattedJcl("//DD1 DD DISP=SHR,DSN=@V@", line));
        assertEquals(line, new JclFormatter("ISO-8859-1").getFormattedJcl("//DD1 DD DISP=SHR,DSN=@V@", line));
    }

    @Test
    public void jobCardIsPutFirstWhenNoJobStatement() {
        assertTrue(JobCard.hasNoJobStatement("//* MYJOB JOB IS A COMMENT\n//S1 EXEC PGM=JOB"));
        // Extra blanks between the name and JOB still match, and the statement need not be on the
        // first line.
        assertFalse(JobCard.hasNoJobStatement("//S1 EXEC PGM=X\n//MYJOB   JOB (A),CLASS=A"));
        // The card goes first, followed by a newline and the JCL unchanged.
        assertEquals("//J JOB 1\n//S1 EXEC PGM=X", JobCard.update("//S1 EXEC PGM=X", "//J JOB 1"));
    }

    @Test
    public void failedJobs() {
        // Stop On Fail: job 2 has a JCL error, job 3 is never submitted.
        Properties out = new Properties();
        // The same JCL runs once for each token set; the second set makes the operation BAD, which
        // gives a JCL error.
        int rc = new SubmitJob(inputs("jclString", "//S1 @OP@ PGM=IEFBR14", "jobCard", "//J JOB 1",
                "explicitTokensForeachJob", "@OP@->EXEC\n\n@OP@->BAD\n\n@OP@->EXEC", "stopOnFail", "true"), out).execute();
        assertEquals(1, rc);
        assertEquals("CC 0000", out.getProperty("JobReturnInfo1"));
        assertEquals("JCL ERROR", out.getProperty("JobReturnInfo2"));
        // A JCL error leaves the return code empty and is reported in the return info instead.
        assertEquals("", out.getProperty("JobReturnCode2"));
        assertNull(out.getProperty("JobId3"));
        // Stopping early leaves no job-3 properties and no jobCount.
        assertNull(out.getProperty("jobCount"));
        assertTrue(printed.toString().contains("Stop On Fail is turned on and job-2"));

        // In parallel, jobs still pending at the timeout count as failed.
        out.clear();
        // The JCL already holds a JOB statement and has no A token; the two sets only make two
        // jobs, and with timeout 0 both are still pending.
        rc = new SubmitJob(inputs("jclString", "//J JOB 1\n//S1 EXEC PGM=IEFBR14", "runInParallel", "true",
                "timeout", "0", "explicitTokensForeachJob", "A->1\n\nA->2"), out).execute();
        assertEquals(1, rc);
        // Unlike the stop-on-fail run, jobCount is set here.
        assertEquals("2", out.getProperty("jobCount"));
        assertTrue(printed.toString().contains(" [Error] 2 job(s) failed."));
    }

    @Test
    public void paginationPutsEachHeaderAtTheTopOfAPage() throws IOException {
        // stdOut.txt already holds three lines, which count toward the first page, so the expected
        // indexes subtract 3 and then 1 for the zero-based array.
        Files.write(new File(tmp.getRoot(), "stdOut.txt").toPath(), "1\n2\n3\n".getBytes());
        PaginationPrintStream pages = new PaginationPrintStream(tmp.getRoot().getPath());
        pages.println("=================================== Submitting job-1");
        pages.println("a\nb");
        pages.println("=================================== Output for job-1");
        String[] lines = printed.toString().split("\n");
        // The first page has 999 lines, later pages 1000: headers land on lines 1000 and 2000.
        assertEquals("=================================== Submitting job-1", lines[1000 - 3 - 1]);
        assertEquals("=================================== Output for job-1", lines[2000 - 3 - 1]);
        assertEquals(2000 - 3, lines.length);
    }
}
