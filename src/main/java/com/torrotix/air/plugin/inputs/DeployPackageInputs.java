/*
 * Reads the deploy step's string properties into trimmed, typed values and checks them before use.
 * getValidatedInputs is the only way to build an instance: the private constructor parses each
 * property, then validateInputs rejects empty or unknown values and may rewrite the incremental
 * mode. validateHFSInputs is a separate public check that getValidatedInputs does not run. Apart
 * from that one rewrite of incrementalMode, the object is only read through its getters.
 */
package com.torrotix.air.plugin.inputs;

import com.ibm.jzos.ZFile;
import com.ibm.team.enterprise.automation.common.VersionType;
import com.ibm.urbancode.zos.xml.utils.common.DeployedVersion;
import com.torrotix.air.plugin.exceptions.InvalidInputException;
import com.torrotix.air.plugin.exceptions.MissingInputException;

import java.util.Arrays;
import java.util.Properties;

public class DeployPackageInputs {

    public static final String RESOURCE_ID = "resourceId";
    public static final String COMPONENT_ID = "componentId";
    public static final String COMPONENT_NAME = "componentName";
    public static final String VERSION_NAME = "versionName";
    public static final String VERSION_ID = "versionId";
    public static final String VERSION_TYPE = "versionType";
    public static final String DEPLOY_BASE_PATH = "deployBasePath";
    public static final String TEMP_DSN_PREFIX = "tempDsnPrefix";
    public static final String PDS_MAPPING = "pdsMapping";
    public static final String CHECK_ACCESS = "checkAccess";
    public static final String ALLOW_CREATE_DATASET = "allowCreateDataset";
    public static final String ALLOW_CREATE_DIRECTORY = "allowCreateDirectory";
    public static final String VERSION_MERGE = "versionMerge";
    public static final String PRINT_LOGS = "printLogs";
    public static final String DELETE_CURRENT_CONTENTS = "deleteCurrentContents";
    public static final String INCREMENTAL_MODE = "incrementalMode";
    public static final String CONTAINER_FILTER = "containerFilter";
    public static final String HFS_TARGET_DIR = "hfsTargetDir";
    public static final String DO_BACKUP = "doBackup";
    public static final String ENVIRONMENT_ID = "environmentId";
    public static final String REPLACE_PDS_MEMBER = "replacePdsMember";
    public static final String ISPF_GATEWAY_PATH = "ispfGatewayPath";
    public static final String CURRENT_VERSION_NAME = "currentVersionName";
    public static final String CURRENT_VERSION_TYPE = "currentVersionType";
    public static final String SKIP_DELETES = "skipDeletes";

    public static final String USE_DEPLOY_TIME = "useDeployTime";

    private final String resourceId;
    private final String componentId;
    private final String componentName;
    private final String versionName;
    private final String versionId;
    private final String versionType;

    private final String tempDsnPrefix;
    private final String pdsMapping;
    private final boolean isCheckAccessEnabled;
    private final boolean isCreateDatasetAllowed;
    private final boolean isCreateDirectoryAllowed;
    private final boolean isMergedVersion;
    private final boolean isPrintLogsEnabled;
    private final boolean isDeleteCurrentContentsEnabled;
    private final String fromVersionName;
    private final String fromVersionType;

    /**
     * Not final because validateIncrementalMode may replace INVENTORY with FULL after
     * construction.
     */
    private String incrementalMode;
    private final String containerFilter;
    private final String hfsMapping;
    private final String environmentId;
    private final boolean isReplacePdsMemberEnabled;
    private final String ispfGatewayBinPath;
    private final boolean skipDeletes;
    private final boolean useDeployTime;

    private boolean isBackupEnabled;

    /**
     * True when HfsMappingHelper finds no comma-separated mapping in hfsTargetDir. Only this flag
     * and the derived mapping are kept, not the raw value.
     */
    private final boolean isOldHfsMappingFormat;

    private final DeployedVersion deployedVersion;

    /**
     * Every property read here must be present, because getProperty returns null for a missing key
     * and the chained trim() then throws NullPointerException. Flags use Boolean.parseBoolean, so
     * only "true" in any letter case yields true and anything else, such as "yes", yields false.
     */
    private DeployPackageInputs(Properties inputProperties) {
        resourceId = inputProperties.getProperty(RESOURCE_ID).trim();
        componentId = inputProperties.getProperty(COMPONENT_ID).trim();
        componentName = inputProperties.getProperty(COMPONENT_NAME).trim();
        versionName = inputProperties.getProperty(VERSION_NAME).trim();
        versionId = inputProperties.getProperty(VERSION_ID).trim();
        fromVersionName = inputProperties.getProperty(CURRENT_VERSION_NAME).trim();
        fromVersionType = inputProperties.getProperty(CURRENT_VERSION_TYPE).trim();
        versionType = inputProperties.getProperty(VERSION_TYPE).trim();

        // an empty prefix falls back to the default high-level qualifier
        String passedTempDsnPrefix = inputProperties.getProperty(TEMP_DSN_PREFIX).trim();
        tempDsnPrefix =
                passedTempDsnPrefix.isEmpty() ? ZFile.getDefaultHLQ() : passedTempDsnPrefix;
        // Upper-cased after trimming, so " hlq.load " becomes "HLQ.LOAD".
        pdsMapping = inputProperties.getProperty(PDS_MAPPING).trim().toUpperCase();
        incrementalMode = inputProperties.getProperty(INCREMENTAL_MODE).trim();
        containerFilter = inputProperties.getProperty(CONTAINER_FILTER).trim();
        ispfGatewayBinPath = inputProperties.getProperty(ISPF_GATEWAY_PATH).trim();
        environmentId = inputProperties.getProperty(ENVIRONMENT_ID).trim();

        String hfsTargetDir = inputProperties.getProperty(HFS_TARGET_DIR).trim();
        isOldHfsMappingFormat = !HfsMappingHelper.hasCommaSeparatedMapping(hfsTargetDir);
        hfsMapping = HfsMappingHelper.determineMapping(hfsTargetDir);

        isCheckAccessEnabled = Boolean.parseBoolean(inputProperties.getProperty(CHECK_ACCESS).trim());
        isCreateDatasetAllowed = Boolean.parseBoolean(inputProperties.getProperty(ALLOW_CREATE_DATASET).trim());
        isCreateDirectoryAllowed = Boolean.parseBoolean(inputProperties.getProperty(ALLOW_CREATE_DIRECTORY).trim());
        isMergedVersion = Boolean.parseBoolean(inputProperties.getProperty(VERSION_MERGE).trim());
        isPrintLogsEnabled = Boolean.parseBoolean(inputProperties.getProperty(PRINT_LOGS).trim());
        isDeleteCurrentContentsEnabled = Boolean.parseBoolean(inputProperties.getProperty(DELETE_CURRENT_CONTENTS).trim());
        isBackupEnabled = Boolean.parseBoolean(inputProperties.getProperty(DO_BACKUP).trim());
        isReplacePdsMemberEnabled = Boolean.parseBoolean(inputProperties.getProperty(REPLACE_PDS_MEMBER).trim());
        // DeployedVersion receives the whole Properties object rather than the trimmed values
        // above.
        deployedVersion = new DeployedVersion(inputProperties);

        skipDeletes = Boolean.parseBoolean(inputProperties.getProperty(SKIP_DELETES).trim());

        useDeployTime = Boolean.parseBoolean(inputProperties.getProperty(USE_DEPLOY_TIME).trim());
    }

    /**
     * Validation runs before the instance is returned, so callers never receive an unchecked
     * object. A failed check throws MissingInputException or InvalidInputException.
     */
    public static DeployPackageInputs getValidatedInputs(Properties inputProperties) {
        DeployPackageInputs inputs = new DeployPackageInputs(inputProperties);
        inputs.validateInputs();
        return inputs;
    }

    /**
     * The incremental mode is checked after the version type because its linked-version rewrite
     * reads versionType. The prefix length is checked on the value after the default-HLQ fallback,
     * so a fallback longer than 17 characters is rejected as well.
     */
    private void validateInputs() {
        InputsValidator.checkIfEmpty(componentId, "Component Id");
        InputsValidator.checkIfEmpty(versionId, "Version Id");
        validateVersionType(versionType);
        // The current version's type is checked only when a current version name was given. With
        // an empty name, fromVersionType may be empty or hold any text.
        if (!fromVersionName.isEmpty()) {
            validateVersionType(fromVersionType);
        }
        validateIncrementalMode();
        InputsValidator.checkIfEmpty(ispfGatewayBinPath, "ISPF Gateway Path");
        InputsValidator.checkIfEmpty(environmentId, "Environment Id");

        // A merged version combined with a non-empty container filter is rejected.
        if (isMergedVersion && hasContainerFilter()) {
            throw new InvalidInputException("Container Filters is not supported for a merged version");
        }
        InputsValidator.checkDsnPrefixLength(tempDsnPrefix);
    }

    /**
     * Throws when the derived HFS mapping is empty. It also throws when backup and
     * delete-current-contents are both on for a version whose type is not FULL. With a FULL
     * version, both flags together pass.
     */
    public void validateHFSInputs() {
        if (hfsMapping.isEmpty()) {
            throw new MissingInputException("Version contains HFS files. HFS Mapping is required.");
        }

        if (isBackupEnabled && isDeleteCurrentContentsEnabled && versionTypeIsNotFull()) {
            throw new InvalidInputException("Backup of the target directory cannot be taken since we are deleting the target directory contents." +
                    " Either the checkbox 'Delete the Target Directory contents' should be selected or the checkbox" +
                    " 'Backup for Rollback' checkbox should be selected." +
                    " Please make the necessary changes and rerun deployment.");
        }
    }

    /**
     * The value is upper-cased before VersionType.valueOf, so "linked" matches LINKED. An empty
     * value yields MissingInputException first. An unknown name makes valueOf throw
     * IllegalArgumentException, which is turned into InvalidInputException listing every
     * VersionType constant.
     */
    private void validateVersionType(String versionType) {
        InputsValidator.checkIfEmpty(versionType, "Version Type");
        try {
            VersionType.valueOf(versionType.toUpperCase());
        } catch (IllegalArgumentException e) {
            throw new InvalidInputException("Invalid version type - " +
                    versionType + ". Valid Version Types are " + Arrays.toString(VersionType.values()));
        }
    }

    /**
     * Unlike the version type, the mode is passed to IncrementalMode.valueOf unchanged, so it must
     * match a constant name exactly. "FULL" passes but "full" is rejected, even though the
     * incrementalModeIs methods compare ignoring case.
     */
    private void validateIncrementalMode() {
        InputsValidator.checkIfEmpty(incrementalMode, "Delta Deploy");
        try {
            IncrementalMode.valueOf(incrementalMode);
        } catch (IllegalArgumentException e) {
            throw new InvalidInputException("Invalid delta deploy - " + incrementalMode +
                    ". Valid delta deploy values are " + Arrays.toString(IncrementalMode.values()));
        }

        // For a linked version, INVENTORY is replaced by FULL. Afterwards
        // incrementalModeIsInventory returns false and incrementalModeIsFull returns true for that
        // input.
        if (isLinkedVersion() && incrementalModeIsInventory()) {
            incrementalMode = IncrementalMode.FULL.name();
        }
    }

    /**
     * Compares against FULL ignoring case and is called from validateHFSInputs.
     */
    private boolean versionTypeIsNotFull() {
        return !versionType.equalsIgnoreCase(VersionType.FULL.name());
    }

    public boolean incrementalModeIsRuntime() {
        return incrementalMode.equalsIgnoreCase(IncrementalMode.RUNTIME.name());
    }

    public boolean incrementalModeIsInventory() {
        return incrementalMode.equalsIgnoreCase(IncrementalMode.INVENTORY.name());
    }

    public boolean incrementalModeIsFull() {
        return incrementalMode.equalsIgnoreCase(IncrementalMode.FULL.name());
    }

    public String getResourceId() {
        return resourceId;
    }

    public String getComponentId() {
        return componentId;
    }

    public String getComponentName() {
        return componentName;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getVersionId() {
        return versionId;
    }

    public String getVersionType() {
        return versionType;
    }

    public boolean isCheckAccessEnabled() {
        return isCheckAccessEnabled;
    }

    public String getPdsMapping() {
        return pdsMapping;
    }

    public String getTempDsnPrefix() {
        return tempDsnPrefix;
    }

    public boolean isCreateDirectoryAllowed() {
        return isCreateDirectoryAllowed;
    }

    public boolean isCreateDatasetAllowed() {
        return isCreateDatasetAllowed;
    }

    public boolean isMergedVersion() {
        return isMergedVersion;
    }

    public boolean isPrintLogsEnabled() {
        return isPrintLogsEnabled;
    }

    public boolean isDeleteCurrentContentsEnabled() {
        return isDeleteCurrentContentsEnabled;
    }

    public String getContainerFilter() {
        return containerFilter;
    }

    public boolean hasContainerFilter() {
        return !containerFilter.isEmpty();
    }

    public String getHfsMapping() {
        return hfsMapping;
    }

    public boolean isOldHfsMappingFormat() {
        return isOldHfsMappingFormat;
    }

    public boolean isBackupEnabled() {
        return isBackupEnabled;
    }

    public String getEnvironmentId() {
        return environmentId;
    }

    /**
     * Returns the negation of the parsed replacePdsMember flag, so a false or unparseable input
     * yields true here.
     */
    public boolean isReplacePdsMemberDisabled() {
        return !isReplacePdsMemberEnabled;
    }

    public String getIspfGatewayBinPath() {
        return ispfGatewayBinPath;
    }

    public DeployedVersion getDeployedVersion() {
        return deployedVersion;
    }

    /**
     * Matches the version type against LINKED ignoring case, so "Linked" counts.
     */
    public boolean isLinkedVersion() {
        return versionType.equalsIgnoreCase(VersionType.LINKED.name());
    }

    public String getFromVersionName() {
        return fromVersionName;
    }

    public String getFromVersionType() {
        return fromVersionType;
    }

    public boolean shouldSkipDeletes() {
        return skipDeletes;
    }

    public boolean useDeployTime() {
        return useDeployTime;
    }
}
