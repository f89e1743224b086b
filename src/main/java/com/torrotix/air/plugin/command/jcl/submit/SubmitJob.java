/*
 * Runs a plugin step that submits JCL jobs, each through its own JMConnection, and records job IDs
 * and return values in the output properties. execute validates the inputs and can swap System.out
 * for a PaginationPrintStream. It takes JCL from a dataset, a USS file or an inline string, with
 * the first non-empty source winning, and pairs every token group with every JCL to form the job
 * list. Jobs are then either submitted and waited on one at a time, or all submitted first and
 * polled once a second until they finish or time out. A job's connection stays open after
 * submission until waitAndProcessJob or a cleanup path disconnects it.
 */
package com.torrotix.air.plugin.command.jcl.submit;

import com.ibm.jzos.ZUtil;
import com.ibm.urbancode.zos.common.util.EmptyFileException;
import com.ibm.urbancode.zos.common.util.FileHelper;
import com.ibm.urbancode.zos.common.util.LogConfigurator;
import com.ibm.urbancode.zos.dataset.util.DataSetReader;
import com.torrotix.air.plugin.command.jcl.common.jes.JESJob;
import com.torrotix.air.plugin.command.jcl.common.jes.JMConnection;
import com.torrotix.air.plugin.exceptions.InvalidInputException;
import com.torrotix.air.plugin.exceptions.MissingInputException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class SubmitJob {
    private final Properties inputProperties;
    /**
     * Filled as jobs run: each value goes under a key with the job number appended and under the
     * bare key, which ends up holding the last job's value.
     */
    private final Properties outputProperties;

    public SubmitJob(Properties inputProperties, Properties outputProperties) { 
        this.inputProperties = inputProperties;
        this.outputProperties = outputProperties;
    }

    /**
     * Submits the JCL job(s) given in the input properties, optionally waits for them,
     * and sets the job details as output properties.
     * @return Int - Status Code for the step (0 - success, 1 - failure).
     */
    public int execute() {
        // The step returns 0 only when no job was counted as failed. Any exception, including the
        // JobFailureException thrown below, is caught and printed, and the step returns 1.
        try {
            SubmitJobInputs pluginInputs = SubmitJobInputs.getValidatedInputs(inputProperties);
            
            String inputClassesForLogging = pluginInputs.getClassesForLoggingWithLogLevel();
            if (!inputClassesForLogging.isEmpty()) {
                LogConfigurator.addClassesToLoggerMap(inputClassesForLogging);
            }
            
            // If pagination is opted, we need to configure the PaginationPrintStream,
            // which can add required blank lines before the header start of a page. 
            if (pluginInputs.isOutputPaginationEnabled()) {
                // Set before the banners below are printed so that they, and every later job
                // heading, are counted and padded by the new stream.
                System.setOut(new PaginationPrintStream(pluginInputs.getStdOutFileDirectory()));
            }
            
            List<InputJcl> jcls = getJcls(pluginInputs);
            List<String> explicitTokenGroups = TokensUtil.loadTokenGroupsIntoList(pluginInputs.getJclTokenGroups());
            // An empty placeholder group makes the submit loops run once using only the explicit
            // tokens.
            if (explicitTokenGroups.isEmpty()) {
                explicitTokenGroups.add("");
            }
            // The job total is JCL count times token-group count, and only one of the two may
            // exceed 1. For example, 3 dataset members with 1 group gives 3 jobs.
            if (jcls.size() > 1 && explicitTokenGroups.size() > 1) {
                throw new InvalidInputException("Replace Token Sets For Each Job must be used with a single JCL.");
            }
            
            if (jcls.size() > 1) {
                System.out.println("=================================== Total " 
                        + jcls.size() + " jobs to submit ============================================================");
            } else if (explicitTokenGroups.size() > 1) {
                System.out.println("=================================== Total " 
                        + explicitTokenGroups.size() + " jobs to submit ============================================================");
            }
            
            if (pluginInputs.isOutputPaginationEnabled()) {
                System.out.println("                    [ Please look at next page for job outputs. "
                        + "You can switch off pagination in this plugin step. ]  ");
            }
            
            JobSubmissionResult result;
            if (pluginInputs.isRunInParallel()) {
                result = submitJobsInParallel(jcls, explicitTokenGroups, pluginInputs);
            } else {
                result = submitJobsSequentially(jcls, explicitTokenGroups, pluginInputs);
            }
            
            int jobCount = result.getJobCount();
            int failedJobCount = result.getFailedJobCount();
            if (pluginInputs.isWaitForJob()) {
                System.out.println(jobCount + " job(s) completed. "); 
            } else {
                System.out.println(jobCount + " job(s) submitted. ");
            }
            // Not reached when the sequential path stops on a failure, because that path throws
            // before a result exists.
            outputProperties.setProperty("jobCount", Integer.toString(jobCount));
            
            // The JobFailureException is caught by the first catch below, which prints its message
            // and returns 1.
            if (failedJobCount > 0) {
                // Throws runtime exception to immediate step failure.
                throw new JobFailureException(failedJobCount + " job(s) failed. ");
            }
            return 0;
        } catch (InvalidInputException | EmptyFileException | FileNotFoundException
                | MissingInputException | JobFailureException runtimeException) {
            System.out.println(" [Error] " + runtimeException.getMessage());
        } catch (Exception e) {
            System.out.println("Error Running Job: " + e.getMessage());
            e.printStackTrace();
        }
        return 1;
    }

    /**
     * A dataset input can yield several JCLs, one per entry that DataSetReader returns. A USS file
     * yields one JCL and is rejected if it holds only whitespace. An inline string yields one JCL
     * labelled "Step JCL". Validation ensures at least one source is non-empty.
     */
    private List<InputJcl> getJcls(SubmitJobInputs pluginInputs) throws IOException {
        List<InputJcl> jcls = new ArrayList<>();

        if (!pluginInputs.getMvsFilename().isEmpty()) {
            DataSetReader dsr = new DataSetReader(pluginInputs.getMvsFilename());
            for(Map.Entry<String, String> jclEntry : dsr.getDataSets().entrySet()) {
                jcls.add(new InputJcl(jclEntry.getKey(), jclEntry.getValue()));
            }
        } else if (!pluginInputs.getUssFilename().isEmpty()) {
            String fileData = FileHelper.getFileContent(pluginInputs.getUssFilename());
            if (fileData.trim().isEmpty()) {
                throw new EmptyFileException(" File " + pluginInputs.getUssFilename() + " is empty");
            }
            jcls.add(new InputJcl(pluginInputs.getUssFilename(), fileData));
        } else if (!pluginInputs.getJclString().isEmpty()) {
            jcls.add(new InputJcl("Step JCL", pluginInputs.getJclString()));
        }
        
        return jcls;
    }

    /**
     * For job 2, this sets JobId2 and JobJCL2 and overwrites the bare JobId and JobJCL keys.
     */
    private SubmittedJob submitJobToJmon(String sourceOfJcl, String jcl, SubmitJobInputs pluginInputs, int jobNumber) throws Exception {
        // A connection is opened per job and left open. waitAndProcessJob or the parallel cleanup
        // disconnects it; a failed submission disconnects it here.
        JMConnection jmConnection = JMConnection.getInstance(pluginInputs.getJmonInputs());
        String jobId;
        try {
            jobId = jmConnection.submitJob(jcl);
        } catch (Exception e) {
            // Disconnects here because the caller never receives a SubmittedJob for a failed
            // submission and could not release the connection itself.
            jmConnection.disconnect();
            throw e;
        }
        outputProperties.setProperty("JobId" + jobNumber, jobId);
        outputProperties.setProperty("JobJCL" + jobNumber, sourceOfJcl);
        // Also set without the job number suffix; the latest job's value is kept.
        outputProperties.setProperty("JobId", jobId);
        outputProperties.setProperty("JobJCL", sourceOfJcl);
        System.out.println(" [Info] Job-" + jobNumber + " submitted with JobId: " + jobId);
        
        return new SubmittedJob(jmConnection, sourceOfJcl, jobNumber);
    }

    /**
     * Returns true when waiting is off, false on a JCL error, and otherwise the result of
     * waitForJob. The jobCount parameter is the job number used for output property keys. The
     * finally block releases the connection on every path.
     */
    private boolean waitAndProcessJob(JMConnection jmConnection, SubmitJobInputs pluginInputs,
            int jobCount) throws Exception {
        try {
            if (!pluginInputs.isWaitForJob()) {
                System.out.println(" [Info] Wait for job is not set, skipping wait.");
                return true;
            }
            
            // Checked before waiting so that a job rejected for a JCL error is reported with its
            // log at once and counted as a failure.
            if(jmConnection.isJobFailedWithJclError()) {
                System.out.println("\n [Error] Job failed with JCL Error.\n");
                JESJob jesJob = jmConnection.getJob();
                setJobReturnValuesAsOutputProperties(jobCount, jesJob);
                jmConnection.printJobLog();
                return false;
            }

            boolean isJobSuccessfullyCompleted = jmConnection.waitForJob();
            JESJob jesJob = jmConnection.getJob();
            setJobReturnValuesAsOutputProperties(jobCount, jesJob);
            if(jesJob.isCompleted()) {
                System.out.println("Job Completed");
                jmConnection.printJobDetails();
            }

            // Print job log
            String showOutput = pluginInputs.getJmonInputs().getShowOutput();
            // Any value other than "ALL" is treated as a comma-separated list of DD names. For
            // example, "SYSPRINT,SYSOUT" prints only those two DDs.
            if (showOutput.equals("ALL")) {
                jmConnection.printJobLog();
            } else {
                String[] ddList = showOutput.split(",");
                jmConnection.printOnlyGivenDDs(ddList);
            }

            return isJobSuccessfullyCompleted;
        } finally {
            // Always release the connection, whatever the outcome.
            jmConnection.disconnect();
        }
    }

    /**
     * Tokens are replaced before the JOB statement check, so a JOB statement produced by a token
     * counts. The job card is added only when no JOB statement is found.
     */
    private String prepareJcl(String mergedTokens, SubmitJobInputs pluginInputs, String jcl)
            throws Exception {
        if (!mergedTokens.isEmpty()) {
            jcl = replaceTokensInJcl(jcl, mergedTokens);
        }

        if (JobCard.hasNoJobStatement(jcl)) {
            System.out.println(" [Info] No JOB statement found in the JCL.");
            jcl = JobCard.update(jcl, pluginInputs.getJobCard());
        }
        
        return jcl;
    }

    /**
     * Both banner forms contain "=================================== Submitting", which makes
     * PaginationPrintStream start a new page when pagination is on.
     */
    private static void printHeadingForSubmittingJob(InputJcl inputJcl, boolean isMultipleJobs, int jobCount) {
        if (isMultipleJobs) {
            System.out.println("=================================== Submitting job-" 
                    + jobCount + " : " + inputJcl.getSource() 
                    + " ==================================================================");
        } else {
            System.out.println("=================================== Submitting job : " 
                    + inputJcl.getSource() 
                    + " ==================================================================");
        }
    }
    
    /**
     * Job numbers run across all token groups and JCLs. For example, 3 token groups and 1 JCL give
     * jobs 1, 2 and 3. Each job is submitted, waited on and disconnected before the next one is
     * prepared.
     */
    private JobSubmissionResult submitJobsSequentially(List<InputJcl> jcls, List<String> explicitTokenGroups,
            SubmitJobInputs pluginInputs) throws Exception {
        int jobCount = 0;
        int failedJobCount = 0;
        
        for (String tokenGroup : explicitTokenGroups) {
            // Explicit tokens come first, then the group's tokens. Trimming turns the empty
            // placeholder group with no explicit tokens into "", which makes prepareJcl skip
            // replacement.
            String mergedTokens = pluginInputs.getExplicitTokens() + "\n" + tokenGroup;
            mergedTokens = mergedTokens.trim();

            for (InputJcl inputJcl : jcls) {
                jobCount++;
                
                boolean isMultipleJobs = explicitTokenGroups.size() > 1 
                        || jcls.size() > 1;
                printHeadingForSubmittingJob(inputJcl, isMultipleJobs, jobCount);
                
                String jcl = prepareJcl(mergedTokens, pluginInputs, inputJcl.getValue());

                SubmittedJob submittedJob = submitJobToJmon(inputJcl.getSource(), 
                        jcl, pluginInputs, jobCount);
                
                // Each job's process starts after its previous job's process is complete.
                boolean isJobSuccessfullyCompleted = waitAndProcessJob(submittedJob.getJmConnection(), 
                        pluginInputs, jobCount);
                if (!isJobSuccessfullyCompleted) {
                    failedJobCount++;
                    // Jobs after this one are never submitted. The step ends through execute's
                    // catch without setting jobCount.
                    if (pluginInputs.isStopOnFail()) {
                        // Stop further job submission and exit.
                        // Throws runtime exception to immediate step failure.
                        throw new JobFailureException("Step failed because Stop On Fail is turned on and job-" 
                                + jobCount + " : " + inputJcl.getSource() + " failed.");
                    }
                }
            }
        }
        return new JobSubmissionResult(jobCount, failedJobCount);
    }

    /**
     * Every job is submitted before any is waited on, and each one's open connection is kept in
     * submittedJobs for the wait phase or for cleanup.
     */
    private JobSubmissionResult submitJobsInParallel(List<InputJcl> jcls, List<String> explicitTokenGroups,
            SubmitJobInputs pluginInputs) throws Exception {
        int jobCount = 0;
        List<SubmittedJob> submittedJobs = new ArrayList<>();
        
        try {
            for (String tokenGroup : explicitTokenGroups) {
                String mergedTokens = pluginInputs.getExplicitTokens() + "\n" + tokenGroup;
                mergedTokens = mergedTokens.trim();

                for (InputJcl inputJcl : jcls) {
                    jobCount++;
                    
                    boolean isMultipleJobs = explicitTokenGroups.size() > 1 
                            || jcls.size() > 1;
                    printHeadingForSubmittingJob(inputJcl, isMultipleJobs, jobCount);
                    
                    String jcl = prepareJcl(mergedTokens, pluginInputs, inputJcl.getValue());

                    // Submit job and add to list, but don't wait yet
                    SubmittedJob submittedJob = submitJobToJmon(inputJcl.getSource(), jcl, 
                            pluginInputs, jobCount);
                    submittedJobs.add(submittedJob);
                }
            }
        } catch (Exception e) {
            // if an exception occurs, disconnect all submitted jobs and rethrow
            for (SubmittedJob job : submittedJobs) {
                job.getJmConnection().disconnect();
            }
            throw e;
        }

        // if wait for job is not set, disconnect all and return success
        if (!pluginInputs.isWaitForJob()) {
            System.out.println("\n=================================== All " + jobCount 
                    + " jobs submitted. Wait for job is not set, skipping wait. " 
                    + "============================================");
            for (SubmittedJob job : submittedJobs) {
                job.getJmConnection().disconnect();
            }
            return new JobSubmissionResult(jobCount, 0);
        }

        System.out.println("\n=================================== All " + jobCount 
                + " jobs submitted. Waiting for completion. " 
                + "============================================");

        // Wait for all jobs - process each as it completes.
        int failedJobCount = waitForJobsAndCountFailures(pluginInputs, submittedJobs);
        return new JobSubmissionResult(jobCount, failedJobCount);
    }

    /**
     * Each pass takes the first completed job in list order, processes it, and polls again without
     * sleeping. The loop sleeps one second only when nothing has completed. The timeout therefore
     * counts idle seconds only, so with a timeout of 60 the loop ends after 60 sleeps, however
     * long output processing takes. A timeout of 0 or less skips the loop, and every job is
     * treated as timed out.
     */
    private int waitForJobsAndCountFailures(SubmitJobInputs pluginInputs,
            List<SubmittedJob> submittedJobs) throws Exception {
        List<SubmittedJob> pendingJobs = new ArrayList<>(submittedJobs);
        int timeoutInSecs = pluginInputs.getJmonInputs().getTimeoutInSecs();
        int elapsedTimeInSecs = 0;
        int failedJobCount = 0;
        try {
            while (!pendingJobs.isEmpty() && elapsedTimeInSecs < timeoutInSecs) {
                SubmittedJob completedJob = null;
                // Check each job for completion
                for (SubmittedJob job : pendingJobs) {
                    if (job.getJmConnection().isJobCompleted()) {
                        completedJob = job;
                        break;
                    }
                }

                if (completedJob != null) {
                    // Removed before processing because waitAndProcessJob disconnects it in its
                    // finally block, and the catch below then releases only the jobs still
                    // pending.
                    pendingJobs.remove(completedJob);
                    System.out.println("=================================== Output for job-" 
                            + completedJob.getJobNumber() + " : " 
                            + completedJob.getSourceOfJcl() 
                            + " ==================================================================");
                    boolean isJobSuccessfullyCompleted = waitAndProcessJob(completedJob.getJmConnection(), 
                            pluginInputs, completedJob.getJobNumber());
                    if (!isJobSuccessfullyCompleted) {
                        failedJobCount++;
                    }
                } else {
                    Thread.sleep(1000L);    // 1sec sleep
                    elapsedTimeInSecs++;
                }
            }
        } catch (Exception e) {
            // A failed poll or job leaves the pending jobs' connections open: release them and rethrow.
            for (SubmittedJob job : pendingJobs) {
                job.getJmConnection().disconnect();
            }
            throw e;
        }

        // Jobs still pending after the loop are reported, disconnected and each counted as one
        // failure.
        for (SubmittedJob timedOutJob : pendingJobs) {
            System.out.println("Timeout waiting for job-" + timedOutJob.getJobNumber() 
                    + " : " + timedOutJob.getSourceOfJcl() + " to complete. Timeout=" 
                    + timeoutInSecs + " seconds.");
            timedOutJob.getJmConnection().disconnect();
            failedJobCount++;
        }
        
        return failedJobCount;
    }

    /**
     * jobCount is the job number, so job 3's values land under JobReturnCode3, JobReturnInfo3 and
     * JobReturnStatus3, and under the bare keys.
     */
    private void setJobReturnValuesAsOutputProperties(int jobCount, JESJob jesJob) {
        setOutputProperty("JobReturnCode", jobCount, jesJob.getReturnCode());
        setOutputProperty("JobReturnInfo", jobCount, jesJob.getReturnInfo());
        setOutputProperty("JobReturnStatus", jobCount, jesJob.getReturnStatus());
    }

    private void setOutputProperty(String key, int jobCount, String value) {
        // make sure we don't pass null to UCD
        String safeValue = value == null ? "" : value;
        
        outputProperties.setProperty(key + jobCount, safeValue);
        // Also set without the job number suffix; the latest job's value is kept.
        outputProperties.setProperty(key, safeValue);
    }

    /**
     * Replace tokens in JCL and format the result for display.
     * 
     * @param jcl JCL content
     * @param tokensToBeReplaced Tokens to be replaced
     * @return Formatted JCL with replaced tokens
     * @throws Exception 
     */
    private String replaceTokensInJcl(String jcl, String tokensToBeReplaced) throws Exception {
        JclTokenReplacer tokenReplacer = new JclTokenReplacer(tokensToBeReplaced);
        String jclWithTokensReplaced = tokenReplacer.getJclWithTokensReplaced(jcl);
        System.out.println("  [replace] Replaced " + tokenReplacer.getNoOfReplaceOccurrences() + " occurrences.");
        
        // The formatter receives both the original and the replaced JCL. Its output, not
        // jclWithTokensReplaced, is returned, so the formatted text is what gets submitted.
        JclFormatter jclFormatter = new JclFormatter(ZUtil.getDefaultPlatformEncoding());
        String formattedJcl = jclFormatter.getFormattedJcl(jcl, jclWithTokensReplaced);
        System.out.println("========================================================================================================================");
        System.out.println("JCL after replacing token.");
        System.out.println("========================================================================================================================");
        System.out.println(formattedJcl);
        return formattedJcl;
    }
}
