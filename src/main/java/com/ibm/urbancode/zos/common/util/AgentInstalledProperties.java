/*
 * Loads the agent's installed.properties once per JVM and serves trimmed z/OS allocation values
 * from it. getInstance builds the single instance on first call, and each getter falls back to an
 * empty string.
 */
package com.ibm.urbancode.zos.common.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Properties;

/**
 * z/OS allocation settings from the agent's installed properties:
 * $AGENT_HOME/conf/agent/installed.properties. A missing file or key gives an empty value.
 */
public final class AgentInstalledProperties {
    private static AgentInstalledProperties instance;
    private final Properties properties = new Properties();

    private AgentInstalledProperties() {
        String agentHome = System.getenv("AGENT_HOME");
        // Without AGENT_HOME the path is resolved against the current directory.
        File file = new File(agentHome == null ? "." : agentHome, "conf/agent/installed.properties");
        // A missing file or a directory at that path leaves the properties empty, so every getter
        // returns "".
        if (file.isFile()) {
            try (InputStream in = Files.newInputStream(file.toPath())) {
                properties.load(in);
            } catch (IOException e) {
                // A read error escapes unchecked and no instance is stored, so the next
                // getInstance call tries again.
                throw new UncheckedIOException(e);
            }
        }
    }

    /**
     * Synchronized so that concurrent first calls still build one instance.
     */
    public static synchronized AgentInstalledProperties getInstance() {
        if (instance == null) {
            instance = new AgentInstalledProperties();
        }
        return instance;
    }

    public String getTempUnit() {
        return properties.getProperty("zos.temp.unit", "").trim();
    }

    public String getTempVolser() {
        return properties.getProperty("zos.temp.volser", "").trim();
    }

    public String getSysoutClass() {
        return properties.getProperty("zos.sysout.class", "").trim();
    }
}
