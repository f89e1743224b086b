package com.torrotix.air.plugin.inputs;

/**
 * Delta deploy modes: deploy everything, deploy what the inventory lacks, or decide at runtime.
 */
public enum IncrementalMode {
    FULL, INVENTORY, RUNTIME
}
