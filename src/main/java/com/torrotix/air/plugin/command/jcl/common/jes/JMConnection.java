/*
 * Talks to the JES job monitor over one socket. The constructor connects, getInstance logs on, and
 * submitJob sends the JCL and keeps the returned job id. The status, DD and spool queries all
 * embed that id, so submitJob must come first. Every exchange goes through request, which writes a
 * command and its data lines and then reads a counted answer; disconnect sends QUIT and closes the
 * socket.
 */
package com.torrotix.air.plugin.command.jcl.common.jes;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.logging.Logger;

/**
 * One connection to the JES job monitor for one job. Line protocol: a command, then the data lines
 * it announces; the answer is a line count and that many lines, or "ERR <message>". Exchanges are
 * logged at FINE under this class's name (debugClasses turns them on).
 */
public class JMConnection {
    private static final Logger LOGGER = Logger.getLogger(JMConnection.class.getName());
    private final JmonInputs jmonInputs;
    private final Socket socket;
    private final BufferedReader in;
    private final PrintWriter out;
    /**
     * Null until submitJob runs; an earlier query would send the text null as the id.
     */
    private String jobId;

    private JMConnection(JmonInputs jmonInputs) throws IOException {
        this.jmonInputs = jmonInputs;
        this.socket = new Socket(jmonInputs.getHost(), jmonInputs.getPort());
        this.in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
        // The writer does not flush by itself, so request flushes once after the command and its
        // data.
        this.out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8));
    }

    public static JMConnection getInstance(JmonInputs jmonInputs) throws Exception {
        JMConnection connection = new JMConnection(jmonInputs);
        // The password goes as a data line, which is not logged.
        connection.request("LOGON " + jmonInputs.getUser(), Collections.singletonList(jmonInputs.getPassword()));
        return connection;
    }

    public String submitJob(String jcl) throws Exception {
        // Lines are split on LF or CRLF, and split drops trailing empty strings. So "A\nB\n\n"
        // sends SUBMIT 2 with lines A and B.
        List<String> lines = Arrays.asList(jcl.split("\\r?\\n"));
        jobId = request("SUBMIT " + lines.size(), lines).get(0);
        return jobId;
    }

    public boolean isJobFailedWithJclError() throws Exception {
        return "JCL ERROR".equals(getJob().getReturnInfo());
    }

    public boolean isJobCompleted() throws Exception {
        return getJob().isCompleted();
    }

    /**
     * Polls once a second until the job completes or the timeout passes.
     * @return whether the job completed with CC 0004 or lower.
     */
    public boolean waitForJob() throws Exception {
        JESJob job = getJob();
        // waited counts one-second sleeps. With a timeout of 3, the status is fetched four times,
        // at about 0, 1, 2 and 3 seconds, before giving up.
        for (int waited = 0; !job.isCompleted(); waited++) {
            if (waited >= jmonInputs.getTimeoutInSecs()) {
                System.out.println(" [Error] Job " + jobId + " did not complete within "
                        + jmonInputs.getTimeoutInSecs() + " seconds.");
                return false;
            }
            Thread.sleep(1000L);
            job = getJob();
        }
        // CC 0004 yields 0004, which parses as 4, so the result is true. ABEND S806 and JCL ERROR
        // fail the prefix test before parseInt runs.
        return job.getReturnInfo().startsWith("CC ") && Integer.parseInt(job.getReturnCode()) <= 4;
    }

    public JESJob getJob() throws Exception {
        return new JESJob(request("STATUS " + jobId, Collections.<String>emptyList()).get(0));
    }

    public void printJobDetails() throws Exception {
        JESJob job = getJob();
        System.out.println(" [Info] JobId: " + jobId + ", JobName: " + job.getName() + ", Status: "
                + job.getReturnStatus() + ", Return: " + job.getReturnInfo());
    }

    public void printJobLog() throws Exception {
        for (String dd : getDDs()) {
            printDD(dd);
        }
    }

    public void printOnlyGivenDDs(String[] ddNames) throws Exception {
        List<String> dds = getDDs();
        for (String ddName : ddNames) {
            // Names are trimmed. A blank entry is skipped silently, and a name the job's DD list
            // lacks draws a warning.
            String dd = ddName.trim();
            if (dds.contains(dd)) {
                printDD(dd);
            } else if (!dd.isEmpty()) {
                System.out.println(" [Warning] DD " + dd + " is not in the output of job " + jobId + ".");
            }
        }
    }

    public void disconnect() {
        // No reply to QUIT is read.
        out.println("QUIT");
        out.flush();
        try {
            socket.close();
        } catch (IOException e) {
            // Already closed: nothing left to release.
        }
    }

    private List<String> getDDs() throws IOException {
        return request("DDS " + jobId, Collections.<String>emptyList());
    }

    private void printDD(String dd) throws IOException {
        List<String> lines = request("SPOOL " + jobId + " " + dd, Collections.<String>emptyList());
        System.out.println("------------------------------ " + dd + " ------------------------------");
        System.out.println(String.join("\n", lines));
    }

    private List<String> request(String command, List<String> data) throws IOException {
        // Only the command is logged, not the data lines.
        LOGGER.fine("> " + command);
        out.println(command);
        for (String line : data) {
            out.println(line);
        }
        out.flush();
        String head = in.readLine();
        // A null head means the server closed the stream. Any head starting with ERR becomes the
        // exception message.
        if (head == null || head.startsWith("ERR")) {
            throw new IOException("JES job monitor: " + (head == null ? "connection closed" : head));
        }
        List<String> answer = new ArrayList<>();
        // Any other head must be a decimal count, or parseInt throws. A head of 2 reads exactly
        // two more lines; lines left unread would be misread by the next request.
        for (int n = Integer.parseInt(head); n > 0; n--) {
            answer.add(in.readLine());
        }
        LOGGER.fine("< " + head + (answer.isEmpty() ? "" : "\n< " + String.join("\n< ", answer)));
        return answer;
    }
}
