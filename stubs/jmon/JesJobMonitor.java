/*
 * Stand-in for the JES job monitor, the z/OS server that takes jobs for JES and reports their
 * status and spool. It listens on loopback at the port given as its argument and runs each job at
 * once in the plainest way: no JOB statement, or a statement whose operation is not JOB, EXEC or DD,
 * is a JCL ERROR; an EXEC PGM=IEFBR14 step ends CC 0000, any other program ABEND S806 (there are no
 * load libraries); the job ends with its worst step. Any user and password are accepted.
 * Protocol, UTF-8 lines: LOGON <user> + a password line; SUBMIT <n> + n JCL lines; STATUS <jobid>
 * ("<jobname> <status> <return info>"); DDS <jobid>; SPOOL <jobid> <dd>; QUIT. An answer is a line
 * count and that many lines, or "ERR <message>".
 * Start: java -cp zos-deployment-plugin.jar jmon.JesJobMonitor <port>
 */
package jmon;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JesJobMonitor {
    private static final Pattern PGM = Pattern.compile("PGM=([^,]+)");
    private final Map<String, String> statuses = new ConcurrentHashMap<>();
    private final Map<String, Map<String, String>> spools = new ConcurrentHashMap<>();
    private final AtomicInteger lastJobNumber = new AtomicInteger();

    public static void main(String[] args) throws IOException {
        ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress());
        System.out.println("JES job monitor stand-in listening on " + server.getLocalSocketAddress());
        new JesJobMonitor().serve(server);
    }

    /**
     * Serves each connection on its own thread until the server socket is closed.
     */
    public void serve(ServerSocket server) {
        try {
            while (true) {
                Socket socket = server.accept();
                new Thread(() -> session(socket)).start();
            }
        } catch (IOException e) {
            // The server socket was closed: stop serving.
        }
    }

    private void session(Socket socket) {
        try (Socket s = socket;
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
                PrintWriter out = new PrintWriter(new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8))) {
            String user = "";
            for (String line; (line = in.readLine()) != null && !line.equals("QUIT");) {
                String[] words = line.split(" ");
                List<String> answer = Collections.emptyList();
                try {
                    if (words[0].equals("LOGON")) {
                        user = words[1];
                        in.readLine(); // the password: any is accepted
                    } else {
                        answer = answer(words, in, user);
                    }
                    out.println(answer.size());
                    answer.forEach(out::println);
                } catch (RuntimeException e) {
                    out.println("ERR " + e);
                }
                out.flush();
            }
        } catch (IOException e) {
            // The client went away.
        }
    }

    private List<String> answer(String[] words, BufferedReader in, String user) throws IOException {
        switch (words[0]) {
            case "SUBMIT":
                List<String> jcl = new ArrayList<>();
                for (int n = Integer.parseInt(words[1]); n > 0; n--) {
                    jcl.add(in.readLine());
                }
                return Collections.singletonList(run(jcl, user));
            case "STATUS":
                return Collections.singletonList(job(statuses, words[1]));
            case "DDS":
                return new ArrayList<>(job(spools, words[1]).keySet());
            case "SPOOL":
                return Arrays.asList(job(spools, words[1]).get(words[2]).split("\n"));
            default:
                throw new IllegalArgumentException("unknown command " + words[0]);
        }
    }

    private static <T> T job(Map<String, T> jobs, String jobId) {
        T job = jobs.get(jobId);
        if (job == null) {
            throw new IllegalArgumentException("no job " + jobId);
        }
        return job;
    }

    private String run(List<String> jcl, String user) {
        String jobId = String.format("JOB%05d", lastJobNumber.incrementAndGet());
        String jobName = "";
        String error = null;
        List<String[]> steps = new ArrayList<>();
        StringBuilder jesJcl = new StringBuilder();
        boolean continued = false;
        int statement = 0;
        for (String line : jcl) {
            // Comments, delimiters and in-stream data are no statements.
            if (!line.startsWith("//") || line.startsWith("//*")) {
                continue;
            }
            jesJcl.append(String.format("%10d %s\n", ++statement, line));
            // Columns 72 to 80 are not part of a statement.
            String body = line.substring(2, Math.min(line.length(), 71));
            if (continued) {
                continued = field(body.trim()).endsWith(",");
                continue;
            }
            if (body.trim().isEmpty()) {
                break; // the null statement ends the job
            }
            String name = body.startsWith(" ") ? "" : field(body);
            String rest = body.substring(name.length()).trim();
            String operation = field(rest);
            String operands = field(rest.substring(operation.length()).trim());
            continued = operands.endsWith(",");
            if (operation.equals("EXEC")) {
                Matcher pgm = PGM.matcher(operands);
                steps.add(new String[] {name, pgm.find() ? pgm.group(1) : operands});
            } else if (operation.equals("JOB")) {
                jobName = jobName.isEmpty() ? name : jobName;
            } else if (!operation.equals("DD") && error == null) {
                error = "IEFC605I UNIDENTIFIED OPERATION FIELD ON STATEMENT " + statement;
            }
        }

        String prefix = new SimpleDateFormat("HH.mm.ss").format(new Date()) + " " + jobId + "  ";
        String log = prefix + "IRR010I  USERID " + user.toUpperCase() + " IS ASSIGNED TO THIS JOB.\n";
        String sysmsg = "";
        String info = "CC 0000";
        if (jobName.isEmpty() || error != null) {
            jobName = jobName.isEmpty() ? "NONAME" : jobName;
            info = "JCL ERROR";
            sysmsg = (error != null ? error : "IEFC607I JOB STATEMENT MISSING") + "\nIEFC452I " + jobName
                    + " - JOB NOT RUN - JCL ERROR";
            log += prefix + "$HASP396 " + jobName + " TERMINATED";
        } else {
            for (String[] step : steps) {
                if (step[1].equals("IEFBR14")) {
                    sysmsg += "IEF142I " + jobName + " " + step[0] + " - STEP WAS EXECUTED - COND CODE 0000\n";
                } else {
                    info = "ABEND S806";
                    sysmsg += "CSV003I REQUESTED MODULE " + step[1] + " NOT FOUND\nIEF450I " + jobName + " "
                            + step[0] + " - ABEND=S806 U0000 REASON=00000004\n";
                }
            }
            log += prefix + "$HASP373 " + jobName + " STARTED\n" + prefix + "$HASP395 " + jobName + " ENDED - "
                    + (info.equals("CC 0000") ? "RC=0000" : "ABEND=S806");
        }
        Map<String, String> spool = new LinkedHashMap<>();
        spool.put("JESMSGLG", log);
        spool.put("JESJCL", jesJcl.toString());
        spool.put("JESYSMSG", sysmsg);
        spools.put(jobId, spool);
        statuses.put(jobId, jobName + " OUTPUT " + info);
        return jobId;
    }

    // The leading field of text, up to a blank outside quotes.
    private static String field(String text) {
        boolean quoted = false;
        int i = 0;
        for (; i < text.length() && (quoted || text.charAt(i) != ' '); i++) {
            quoted ^= text.charAt(i) == '\'';
        }
        return text.substring(0, i);
    }
}
