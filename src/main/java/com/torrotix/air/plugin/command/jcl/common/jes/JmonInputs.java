package com.torrotix.air.plugin.command.jcl.common.jes;

import com.torrotix.air.plugin.inputs.InputsValidator;

import java.util.Properties;

/**
 * Where the JES job monitor is, who signs in, how long to wait for a job and which spool DDs to
 * print, read and trimmed from the step's input properties.
 */
public class JmonInputs {
    private final String host;
    private final int port;
    private final String user;
    private final String password;
    private final int timeoutInSecs;
    private final String showOutput;

    private JmonInputs(Properties inputProperties) {
        this.host = required(inputProperties, "host");
        this.port = positiveInteger(inputProperties, "port");
        this.user = required(inputProperties, "user");
        this.password = required(inputProperties, "password");
        this.timeoutInSecs = positiveInteger(inputProperties, "timeout");
        // ALL, or a comma list of DD names; empty prints no DD.
        this.showOutput = inputProperties.getProperty("showOutput", "").trim();
    }

    public static JmonInputs getValidatedInputs(Properties inputProperties) {
        return new JmonInputs(inputProperties);
    }

    // An absent key reads as empty, so the check names it.
    private static String required(Properties inputProperties, String key) {
        String value = inputProperties.getProperty(key, "").trim();
        InputsValidator.checkIfEmpty(value, key);
        return value;
    }

    private static int positiveInteger(Properties inputProperties, String key) {
        String value = required(inputProperties, key);
        InputsValidator.checkForPositiveInteger(value, key);
        return Integer.parseInt(value);
    }

    String getHost() {
        return host;
    }

    int getPort() {
        return port;
    }

    String getUser() {
        return user;
    }

    String getPassword() {
        return password;
    }

    public String getShowOutput() {
        return showOutput;
    }

    public int getTimeoutInSecs() {
        return timeoutInSecs;
    }
}
