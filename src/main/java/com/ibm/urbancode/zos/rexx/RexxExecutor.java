package com.ibm.urbancode.zos.rexx;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Runs a REXX exec on z/OS through the ISPF gateway program ISPZINT in the gateway folder.
 */
public class RexxExecutor {
    private final String tempDsnPrefix;
    private final String ispfGatewayBinPath;

    public RexxExecutor(String tempDsnPrefix, String ispfGatewayBinPath) {
        this.tempDsnPrefix = tempDsnPrefix;
        this.ispfGatewayBinPath = ispfGatewayBinPath;
    }

    /**
     * Prints what the gateway answers and throws when it ends with a non-zero return code.
     * The gateway's ISPF profile data sets are allocated under the temporary DSN prefix.
     */
    public void execute(String execPath, String arguments) throws Exception {
        ProcessBuilder processBuilder = new ProcessBuilder(
                new File(ispfGatewayBinPath, "ISPZINT").getPath(), execPath, arguments);
        processBuilder.environment().put("TEMP_DSN_PREFIX", tempDsnPrefix);
        processBuilder.redirectErrorStream(true);
        Process process = processBuilder.start();
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                System.out.println(line);
            }
        }
        int returnCode = process.waitFor();
        if (returnCode != 0) {
            throw new Exception("REXX exec " + execPath + " failed with return code " + returnCode + ".");
        }
    }
}
