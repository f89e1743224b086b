package com.ibm.urbancode.zos.xml.utils.common;

/**
 * Kind of a manifest container: a sequential data set, a partitioned data set, or an HFS
 * directory.
 */
public enum ContainerType {
    SEQUENTIAL, PDS, DIRECTORY
}
