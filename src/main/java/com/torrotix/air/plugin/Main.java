/*
 * Runs one plugin step. It loads the input properties named by the second argument, dispatches on
 * the first argument to SubmitJob or DeployPackage, writes the output properties to the third, and
 * exits with the step's return code.
 */
package com.torrotix.air.plugin;

import com.torrotix.air.plugin.command.jcl.submit.SubmitJob;
import com.torrotix.air.plugin.command.version.deployment.DeployPackage;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;

/**
 * The start the agent runs: java -jar plugin.jar submitJob|deployPackage in.properties out.properties
 */
public class Main {

    public static void main(String[] args) throws IOException {
        // A wrong argument count exits with 2 before any file is read.
        if (args.length != 3) {
            System.err.println("Usage: java -jar <jar> submitJob|deployPackage <input.properties> <output.properties>");
            System.exit(2);
        }
        Properties inputProperties = new Properties();
        try (InputStream in = Files.newInputStream(Paths.get(args[1]))) {
            inputProperties.load(in);
        }
        // SubmitJobInputs finds stdOut.txt beside the input file through this property.
        inputProperties.setProperty("PLUGIN_INPUT_PROPS", new File(args[1]).getAbsolutePath());
        Properties outputProperties = new Properties();

        int returnCode;
        if ("submitJob".equals(args[0])) {
            returnCode = new SubmitJob(inputProperties, outputProperties).execute();
        } else if ("deployPackage".equals(args[0])) {
            returnCode = new DeployPackage(inputProperties).execute();
        } else {
            System.err.println("Unknown step: " + args[0]);
            // An unknown step still writes the output file, empty, before exiting with 2.
            returnCode = 2;
        }
        // Only SubmitJob is given the output properties, so for deployPackage the file is written
        // with none.
        try (OutputStream out = Files.newOutputStream(Paths.get(args[2]))) {
            outputProperties.store(out, null);
        }
        System.out.flush();
        System.exit(returnCode);
    }
}
