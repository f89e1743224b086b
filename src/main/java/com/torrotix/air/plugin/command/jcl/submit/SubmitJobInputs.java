/*
 * Reads the step's input properties into final fields, with strings trimmed and the dataset name
 * upper-cased. Job monitor settings are delegated to JmonInputs. getValidatedInputs builds the
 * object and then checks cross-field rules, throwing MissingInputException or
 * InvalidInputException. Each key read with getProperty and then trimmed must be present;
 * runInParallel defaults to "false", and debugClasses is stored untrimmed with no default.
 */
package com.torrotix.air.plugin.command.jcl.submit;

import com.torrotix.air.plugin.command.jcl.common.jes.JmonInputs;
import com.torrotix.air.plugin.exceptions.InvalidInputException;
import com.torrotix.air.plugin.exceptions.MissingInputException;

import java.nio.file.Paths;
import java.util.Properties;

class SubmitJobInputs {
    public static final String PLUGIN_INPUT_PROPS = "PLUGIN_INPUT_PROPS";

    public static final String MVS_FILENAME = "mvsFilename";
    public static final String USS_FILENAME = "ussFilename";
    public static final String JCL_STRING = "jclString";
    public static final String JOB_CARD = "jobCard";
    public static final String EXPLICIT_TOKENS = "explicitTokens";
    public static final String EXPLICIT_TOKENS_FOREACH_JOB = "explicitTokensForeachJob";
    public static final String WAIT_FOR_JOB = "waitForJob";
    public static final String STOP_ON_FAIL = "stopOnFail";
    public static final String RUN_IN_PARALLEL = "runInParallel";
    public static final String OUTPUT_PAGINATION = "outputPagination";
    public static final String DEBUG_CLASSES = "debugClasses";

    private final String mvsFilename;
    private final String ussFilename;
    private final String jclString;
    private final String jobCard;
    private final String explicitTokens;
    private final String jclTokenGroups;
    private final boolean waitForJob;
    private final boolean stopOnFail;
    private final boolean runInParallel;
    private final boolean outputPagination;
    
    private final String inputPropsFilePath;
    
    private final JmonInputs jmonInputs;
    
    private final String classesForLoggingWithLogLevel;

    private SubmitJobInputs(Properties inputProperties) {
        this.mvsFilename = inputProperties.getProperty(MVS_FILENAME).trim().toUpperCase();
        this.ussFilename = inputProperties.getProperty(USS_FILENAME).trim();
        this.jclString = inputProperties.getProperty(JCL_STRING).trim();
        this.jobCard = inputProperties.getProperty(JOB_CARD).trim();
        this.explicitTokens = inputProperties.getProperty(EXPLICIT_TOKENS).trim();
        this.jclTokenGroups = inputProperties.getProperty(EXPLICIT_TOKENS_FOREACH_JOB).trim();
        // Boolean.parseBoolean gives true only for "true" in any letter case. For example, "TRUE"
        // becomes true and "yes" becomes false.
        this.waitForJob = Boolean.parseBoolean(inputProperties.getProperty(WAIT_FOR_JOB).trim());
        this.stopOnFail = Boolean.parseBoolean(inputProperties.getProperty(STOP_ON_FAIL).trim());
        this.runInParallel = Boolean.parseBoolean(inputProperties
                .getProperty(RUN_IN_PARALLEL, "false").trim());
        this.outputPagination = Boolean.parseBoolean(inputProperties.getProperty(OUTPUT_PAGINATION).trim());
        
        // Path of the input properties file, whose parent directory is where stdOut.txt is looked
        // up for pagination.
        this.inputPropsFilePath = inputProperties.getProperty(PLUGIN_INPUT_PROPS).trim();
        
        this.jmonInputs = JmonInputs.getValidatedInputs(inputProperties);
        
        this.classesForLoggingWithLogLevel = inputProperties.getProperty(DEBUG_CLASSES);
    }

    public static SubmitJobInputs getValidatedInputs(Properties inputProperties) {
        SubmitJobInputs submitJobInputs = new SubmitJobInputs(inputProperties);
        submitJobInputs.validate();
        return submitJobInputs;
    }
    
    /**
     * Requires at least one JCL source. Stop On Fail is rejected with parallel runs because the
     * parallel path never reads it.
     */
    private void validate() {
        boolean isNoJclInputsPassed = mvsFilename.isEmpty() 
                && ussFilename.isEmpty() && jclString.isEmpty();
        if (isNoJclInputsPassed) {
            throw new MissingInputException("At least one JCL input (JCL Dataset, JCL File or JCL) must be specified.");
        }
        if (runInParallel && stopOnFail) {
            throw new InvalidInputException("Stop On Fail must be disabled when Run in Parallel is enabled.");
        }
    }

    public String getMvsFilename() {
        return mvsFilename;
    }

    public String getUssFilename() {
        return ussFilename;
    }

    public String getJclString() {
        return jclString;
    }

    public String getJobCard() {
        return jobCard;
    }

    public String getExplicitTokens() {
        return explicitTokens;
    }

    public String getJclTokenGroups() {
        return jclTokenGroups;
    }

    public boolean isWaitForJob() {
        return waitForJob;
    }

    public boolean isStopOnFail() {
        return stopOnFail;
    }

    public boolean isRunInParallel() {
        return runInParallel;
    }

    public boolean isOutputPaginationEnabled() {
        return outputPagination;
    }
    
    /**
     * Get directory path in which stdOut.txt file will be located.
     */
    public String getStdOutFileDirectory() {
        // For example, "/tmp/step/input.props" gives "/tmp/step".
        return Paths.get(inputPropsFilePath).getParent().toString();
    }
    
    public JmonInputs getJmonInputs() {
        return jmonInputs;
    }

    public String getClassesForLoggingWithLogLevel() {
        return classesForLoggingWithLogLevel;
    }
}
