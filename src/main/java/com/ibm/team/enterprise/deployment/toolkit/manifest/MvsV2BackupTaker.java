/*
 * Reads a version's deploy package manifest and container mapper, then checks every target dataset
 * and member of the added and deleted containers against what currently exists on the system, and
 * records the outcome as a delta manifest of created, updated and deleted containers. Existing
 * targets that the deployment would overwrite or delete are also collected as CpDataset entries,
 * merged by dataset name. takeBackup passes these to V2ScriptExecutor to build backup.zip and
 * writes backupDatasetProperties.xml, then writes deltaDeployed.xml. createDeltaManifest must run
 * before getCpDatasets is read, because it is what fills that list.
 */
package com.ibm.team.enterprise.deployment.toolkit.manifest;

import com.ibm.jzos.PdsDirectory;
import com.ibm.jzos.ZFile;
import com.ibm.jzos.ZFileException;
import com.ibm.team.enterprise.automation.CpDataset;
import com.ibm.team.enterprise.automation.v2.V2ScriptExecutor;
import com.ibm.team.enterprise.deployment.common.DeltaManifest;
import com.ibm.urbancode.zos.common.util.Console;
import com.ibm.urbancode.zos.common.util.FileHelper;
import com.ibm.urbancode.zos.dataset.util.DatasetHelper;
import com.ibm.urbancode.zos.xml.utils.common.ContainerType;
import com.ibm.urbancode.zos.xml.utils.common.CopyType;
import com.ibm.urbancode.zos.xml.utils.deploy.Container;
import com.ibm.urbancode.zos.xml.utils.deploy.PackageManifest;
import com.ibm.urbancode.zos.xml.utils.deploy.Resource;
import com.ibm.urbancode.zos.xml.utils.rollback.RollbackContainer;
import com.ibm.urbancode.zos.xml.utils.rollback.RollbackResource;
import com.torrotix.air.plugin.command.version.deployment.BackupDatasetPropertiesXml;
import com.torrotix.air.plugin.command.version.deployment.DeltaDeployedXml;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
* Builds the delta manifest and identifies existing resources that need to be backed up (ie. not newly added ones).
*/
public class MvsV2BackupTaker {
	/**
	 * Formats member modification dates into year-first, 24-hour text for the rollback resources.
	 */
	private static final SimpleDateFormat SIMPLE_DATE_FORMAT = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	/**
	 * Set by generateDeltaDeployedXmlFile for its own run only, and reset when that run ends, so a
	 * later takeBackup call in the same JVM still takes the backup.
	 */
	private static boolean skipBackup = false;
	/**
	 * Parsed deploy manifest whose added and deleted containers drive the whole comparison.
	 */
	private final PackageManifest packageManifest;
	/**
	 * Output built up by the process methods; one instance per taker, returned by
	 * createDeltaManifest.
	 */
	private final DeltaManifest deltaManifest;
	/**
	 * Datasets to back up, holding at most one entry per dataset name, because addToCpDatasets
	 * merges or rejects duplicates.
	 */
	private final List<CpDataset> cpDatasets = new ArrayList<>();

	public MvsV2BackupTaker(PackageManifest packageManifest) {
		this.packageManifest = packageManifest;
		this.deltaManifest = new DeltaManifest();
		// Copying the package version means the delta manifest names the same version it was
		// derived from.
		deltaManifest.setVersion(packageManifest.getVersion());

	}

	/**
	 * Runs the same comparison but writes only deltaDeployed.xml; the finally block clears the
	 * flag even when takeBackup throws.
	 */
	public static void generateDeltaDeployedXmlFile(String versionWorkDir) throws Exception {
		skipBackup = true;
		try {
			takeBackup(versionWorkDir);
		} finally {
			skipBackup = false;
		}
	}

	public static void takeBackup(String versionWorkDir) throws Exception {
		// Both input files are expected directly inside versionWorkDir under these fixed names.
		String packageManifestPath = versionWorkDir + File.separator + "packageManifest_deploy.xml";
		String containerMapperPath = versionWorkDir + File.separator + "containerMapper.xml";
		PackageManifest packageManifest = PackageManifest.from(packageManifestPath, containerMapperPath);
		MvsV2BackupTaker mvsV2BackupTaker = new MvsV2BackupTaker(packageManifest);
		// Building the manifest fills the taker's CpDataset list as a side effect, so the list is
		// only meaningful after this call.
		DeltaManifest manifest = mvsV2BackupTaker.createDeltaManifest();
		String deltaDeployedXml = DeltaDeployedXml.from(manifest);
		// No backup is attempted when nothing existing would be overwritten or deleted, or when
		// called through generateDeltaDeployedXmlFile.
		if(!mvsV2BackupTaker.getCpDatasets().isEmpty() && !skipBackup) {
			printBackupDatasets(mvsV2BackupTaker.getCpDatasets());
			String backupDatasetsPropertiesXml = BackupDatasetPropertiesXml.generate(mvsV2BackupTaker.getCpDatasets());
			// The backup script runs before either XML file is written, so if it throws, neither
			// backupDatasetProperties.xml nor deltaDeployed.xml is produced.
			V2ScriptExecutor.execute(versionWorkDir, mvsV2BackupTaker.getCpDatasets(), "backup.zip");
			String backupDatasetPropertiesXmlFilePath = versionWorkDir + File.separator + "backupDatasetProperties.xml";
			FileHelper.writeStringToFile(backupDatasetsPropertiesXml, backupDatasetPropertiesXmlFilePath);
		}
		String deltaDeployedXmlFilePath = versionWorkDir + File.separator + "deltaDeployed.xml";
		FileHelper.writeStringToFile(deltaDeployedXml, deltaDeployedXmlFilePath);
	}

	/**
	 * Lists partitioned datasets that have at least one member first, then every sequential
	 * dataset.
	 */
	private static void printBackupDatasets(List<CpDataset> cpDatasets) {
		Console.printProcessOutput("Taking backup of below datasets - ");
		cpDatasets.stream().filter(cpDataset -> !cpDataset.isSequentialDataset()).filter(cpDataset -> !cpDataset.getMembers().isEmpty()).map(CpDataset::getName).forEach(Console::printProcessOutput);
		cpDatasets.stream().filter(CpDataset::isSequentialDataset).map(CpDataset::getName).forEach(Console::printProcessOutput);
	}

	/**
	 * Added containers are processed before deleted ones, and both feed the same cpDatasets list,
	 * so a target seen in both is merged if partitioned and rejected if sequential. A container
	 * that is neither sequential nor PDS is skipped.
	 */
	private DeltaManifest createDeltaManifest() throws IOException {
		for(Container container : packageManifest.getAddedContainers()) {
			if(container.isSequential()) {
				processSequentialContainer(container);
			} else if (container.isPds()) {
				processPdsContainer(container);
			}
		}
		for(Container container : packageManifest.getDeletedContainers()) {
			if(container.isSequential()) {
				processDeletedSequentialContainer(container);
			} else if (container.isPds()) {
				processDeletedPdsContainer(container);
			}
		}
		return deltaManifest;
	}

	/**
	 * An existing target is recorded as updated and backed up whole; a missing one is recorded as
	 * created and flagged missing, with no backup.
	 */
	private void processSequentialContainer(Container container) throws ZFileException {
		for(String targetDs : container.getTargetContainers()) {
			RollbackContainer deltaContainer = new RollbackContainer(targetDs, ContainerType.SEQUENTIAL);
			deltaContainer.setDeployType(container.getDeployType());
			if(DatasetHelper.isDatasetExist(targetDs)) {
				deltaManifest.addUpdatedContainer(deltaContainer);
				CpDataset cpDataset = createCpDatasetInstance(deltaContainer, container.getCopyType());
				addToCpDatasets(cpDataset);
			} else {
				Console.printProcessOutput("Dataset " + targetDs + " does not exist.");
				deltaContainer.setMissing();
				deltaManifest.addCreatedContainer(deltaContainer);
			}
		}
	}

	/**
	 * An existing PDS can yield two delta entries for the same target: a created container for its
	 * absent members and an updated container for its present ones. Member statistics are read
	 * only when the dataset exists.
	 */
	private void processPdsContainer(Container container) throws IOException {
		for(String targetDs : container.getTargetContainers()) {
			if(DatasetHelper.isDatasetExist(targetDs)) {
				addMissingPdsResourcesAsCreated(container, targetDs);
				Map<String, PdsDirectory.MemberInfo.Statistics> memberStats = getMemberStatsMap(targetDs);
				addUpdatedPdsResources(container, targetDs, memberStats);
			} else {
				Console.printProcessOutput("Dataset " + targetDs + " does not exist.");
				addCreatedPdsResources(container, targetDs);
			}
		}
	}

	/**
	 * Every deleted sequential target is recorded as deleted; only one that still exists is queued
	 * for backup, and a missing one is flagged instead.
	 */
	private void processDeletedSequentialContainer(Container container) throws ZFileException {
		for(String targetDs : container.getTargetContainers()) {
			RollbackContainer deltaContainer = new RollbackContainer(targetDs, ContainerType.SEQUENTIAL);
			deltaContainer.setDeployType(container.getDeployType());
			if(DatasetHelper.isDatasetNotExist(targetDs)) {
				deltaContainer.setMissing();
			} else {
				CpDataset cpDataset = createCpDatasetInstance(deltaContainer, container.getCopyType());
				addToCpDatasets(cpDataset);
			}
			deltaManifest.addDeletedContainer(deltaContainer);
		}
	}

	/**
	 * An existing PDS has its members checked one by one; for a missing PDS, all resources are
	 * recorded without any directory read.
	 */
	private void processDeletedPdsContainer(Container container) throws IOException {
		for(String targetDs : container.getTargetContainers()) {
			if (DatasetHelper.isDatasetExist(targetDs)) {
				Map<String, PdsDirectory.MemberInfo.Statistics> memberStats = getMemberStatsMap(targetDs);
				addDeletedPdsResourcesWithMissingAttribute(container, targetDs, memberStats);
			} else {
				addDeletedPdsResources(container, targetDs);
			}
		}
	}

	/**
	 * Each member is checked using the DSN(member) form, e.g. target A.B and resource X gives
	 * A.B(X). The created container is added only if at least one member is absent.
	 */
	private void addMissingPdsResourcesAsCreated(Container container, String targetDs) throws ZFileException {
		List<RollbackResource> createdResources = new ArrayList<>();
		RollbackContainer deltaContainer = new RollbackContainer(targetDs, ContainerType.PDS);
		deltaContainer.setDeployType(container.getDeployType());
		for(Resource resource : container.getResources()) {
			RollbackResource deltaResource = getRollbackResourceInstance(container, resource);
			String pdsMember = deltaContainer.getName() + "(" + resource.getName() + ")";
			if(DatasetHelper.isDatasetNotExist(pdsMember)) {
				Console.printProcessOutput(pdsMember + " does not exist.");
				createdResources.add(deltaResource);
			}
		}
		if(!createdResources.isEmpty()) {
			deltaContainer.addResources(createdResources);
			deltaManifest.addCreatedContainer(deltaContainer);
		}
	}

	/**
	 * A resource-level deploy type wins over the container's; when both are null, the deploy type
	 * is left unset.
	 */
	private RollbackResource getRollbackResourceInstance(Container container, Resource resource) {
		RollbackResource deltaResource = new RollbackResource(resource.getName(), resource.getType());
		if(resource.getResourceDeployType() != null) {
			deltaResource.setDeployType(resource.getResourceDeployType());
		} else if(container.getDeployType() != null) {
			deltaResource.setDeployType(container.getDeployType());
		}
		return deltaResource;
	}

	/**
	 * Only members that already exist are stamped and backed up, so the CpDataset lists just those
	 * members, not the whole PDS. Nothing is recorded when no member exists yet.
	 */
	private void addUpdatedPdsResources(Container container, String targetDs, Map<String, PdsDirectory.MemberInfo.Statistics> memberStatsMap) throws ZFileException {
		List<RollbackResource> updatedResources = new ArrayList<>();
		RollbackContainer deltaContainer = new RollbackContainer(targetDs, ContainerType.PDS);
		deltaContainer.setDeployType(container.getDeployType());
		for(Resource resource : container.getResources()) {
			RollbackResource deltaResource = getRollbackResourceInstance(container, resource);
			String pdsMember = deltaContainer.getName() + "(" + resource.getName() + ")";
			if(DatasetHelper.isDatasetExist(pdsMember)) {
				updateMemberModifiedUserTimestamp(memberStatsMap, deltaResource);
				updatedResources.add(deltaResource);
			}
		}
		if(!updatedResources.isEmpty()) {
			deltaContainer.addResources(updatedResources);
			deltaManifest.addUpdatedContainer(deltaContainer);
			CpDataset cpDataset = createCpDatasetInstance(deltaContainer, container.getCopyType());
			updatedResources.forEach(resource -> cpDataset.addMember(resource.getName()));
			addToCpDatasets(cpDataset);
		}
	}

	/**
	 * A member with no entry in the map, such as one skipped as an alias, keeps no user or
	 * timestamp. The user id is trimmed of surrounding blanks.
	 */
	private void updateMemberModifiedUserTimestamp(Map<String, PdsDirectory.MemberInfo.Statistics> memberStatsMap, RollbackResource resource) {
		PdsDirectory.MemberInfo.Statistics memberStats = memberStatsMap.get(resource.getName());
		if(memberStats != null) {
			resource.setModifiedUser(memberStats.userid.trim());
			resource.setModifiedTimestamp(SIMPLE_DATE_FORMAT.format(memberStats.modificationDate));
		}
	}

	/**
	 * The whole target PDS is absent, so the container is flagged missing and every resource is
	 * recorded as created, with no backup.
	 */
	private void addCreatedPdsResources(Container container, String targetDs) {
		RollbackContainer deltaContainer = new RollbackContainer(targetDs, ContainerType.PDS);
		deltaContainer.setDeployType(container.getDeployType());
		deltaContainer.setMissing();
		for(Resource resource : container.getResources()) {
			RollbackResource deltaResource = getRollbackResourceInstance(container, resource);
			deltaContainer.addResource(deltaResource);
		}
		deltaManifest.addCreatedContainer(deltaContainer);
	}

	/**
	 * Deleting from a PDS that does not exist: every resource is recorded under a container
	 * flagged missing, and nothing is backed up.
	 */
	private void addDeletedPdsResources(Container container, String targetDs) {
		RollbackContainer deltaContainer = new RollbackContainer(targetDs, ContainerType.PDS);
		deltaContainer.setDeployType(container.getDeployType());
		deltaContainer.setMissing();
		for(Resource resource : container.getResources()) {
			RollbackResource deltaResource = getRollbackResourceInstance(container, resource);
			deltaContainer.addResource(deltaResource);
		}
		deltaManifest.addDeletedContainer(deltaContainer);
	}

	/**
	 * Every resource is recorded as deleted. Present members are stamped and queued for backup;
	 * absent ones are flagged missing on the resource itself.
	 */
	private void addDeletedPdsResourcesWithMissingAttribute(Container container, String targetDs, Map<String, PdsDirectory.MemberInfo.Statistics> memberStatsMap) throws ZFileException {
		RollbackContainer deltaContainer = new RollbackContainer(targetDs, ContainerType.PDS);
		deltaContainer.setDeployType(container.getDeployType());
		CpDataset cpDataset = createCpDatasetInstance(deltaContainer, container.getCopyType());
		for(Resource resource : container.getResources()) {
			RollbackResource deltaResource = getRollbackResourceInstance(container, resource);
			String pdsMember = deltaContainer.getName() + "(" + resource.getName() + ")";
			if(DatasetHelper.isDatasetExist(pdsMember)) {
				updateMemberModifiedUserTimestamp(memberStatsMap, deltaResource);
				cpDataset.addMember(resource.getName());
			} else {
				Console.printProcessOutput(pdsMember + " does not exist.");
				deltaResource.setMissing();
			}
			deltaContainer.addResource(deltaResource);
		}
		// The backup entry is kept only if at least one member actually exists.
		if(!cpDataset.getMembers().isEmpty()) {
			addToCpDatasets(cpDataset);
		}
		deltaManifest.addDeletedContainer(deltaContainer);
	}

	/**
	 * For a partitioned name already present, the new members are appended to the existing entry,
	 * e.g. X from an added container and Y from a deleted one end up in one entry. A sequential
	 * entry whose name is already present throws IllegalArgumentException.
	 */
	private void addToCpDatasets(CpDataset newCpDataset) {
		Optional<CpDataset> cpDatasetOptional = getExistingCpDataset(newCpDataset);
		if(cpDatasetOptional.isPresent()) {
			if(newCpDataset.isSequentialDataset()) {
				throw new IllegalArgumentException("Target dataset " + newCpDataset.getName() + " mapped twice for different source datasets");
			}
			CpDataset existingCpDataset = cpDatasetOptional.get();
			existingCpDataset.addMembers(newCpDataset.getMembers());
		} else {
			cpDatasets.add(newCpDataset);
		}
	}

	/**
	 * Linear scan with exact, case-sensitive name equality; returns the first match.
	 */
	private Optional<CpDataset> getExistingCpDataset(CpDataset newCpDataset) {
		return cpDatasets.stream().filter(cpDataset -> cpDataset.getName().equals(newCpDataset.getName()))
																		 .findFirst();
	}

	private CpDataset createCpDatasetInstance(RollbackContainer deltaContainer, CopyType copyType) {
		// The type string comes from ContainerType's toString, and the copy option comes from the
		// container's copy type.
		return new CpDataset(deltaContainer.getName(), deltaContainer.getType().toString(), copyType.getCpOption());
	}

	/**
	 * Reads the PDS directory through JZOS and keys each non-alias member's statistics by member
	 * name. Aliases are excluded so that only primary members get stamped, and the directory is
	 * closed in finally even if iteration fails.
	 */
	private Map<String, PdsDirectory.MemberInfo.Statistics> getMemberStatsMap(String dataset) throws IOException {
		String slashSlashQuotedDsn = ZFile.getSlashSlashQuotedDSN(dataset, true);
		Map<String, PdsDirectory.MemberInfo.Statistics> memberStatsMap = new HashMap<>();
		PdsDirectory pdsDirectory = new PdsDirectory(slashSlashQuotedDsn);
		try {
			Iterator<?> pdsMemberIterator = pdsDirectory.iterator();
			while(pdsMemberIterator.hasNext()) {
				PdsDirectory.MemberInfo memberInfo = (PdsDirectory.MemberInfo) pdsMemberIterator.next();
				if(!memberInfo.isAlias()) {
					memberStatsMap.put(memberInfo.getName(), memberInfo.getStatistics());
				}
			}
		} finally {
			pdsDirectory.close();
		}
		return memberStatsMap;
	}

	/**
	 * Returns the live list held by this taker rather than a copy.
	 */
	public List<CpDataset> getCpDatasets() {
		return cpDatasets;
	}
}
