package com.ibm.team.enterprise.automation.common;

/**
 * Type of a component version: a full package, a delta on an earlier version, or a version
 * linked to artifacts already on the system.
 */
public enum VersionType {
    FULL, INCREMENTAL, LINKED
}
