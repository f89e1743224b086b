#!/usr/bin/env bash
# Runs the Deploy Package step as the agent would: the version's working folder its artifact
# download lays out, the target data sets served by the z/OS library stand-in, the ISPF gateway
# stand-in, and a deployment server inventory for the stand-in client. Build first: mvn package
set -euo pipefail
ROOT=$(cd "$(dirname "$0")/.." && pwd)
JAR=$ROOT/target/zos-deployment-plugin.jar
WORK=$(mktemp -d)
VERSION_DIR=$WORK/res1/1.1

# The target system: PROD.LOAD holds PGM1 and OLDPGM, which the deploy replaces and deletes.
mkdir -p "$WORK/datasets/PROD.LOAD" "$WORK/target/bin" "$WORK/deployed"
echo "old PGM1" > "$WORK/datasets/PROD.LOAD/PGM1"
echo "old OLDPGM" > "$WORK/datasets/PROD.LOAD/OLDPGM"
echo "echo old" > "$WORK/target/bin/run.sh"

# The version: two data sets and an HFS folder, packed in package.zip (a tar).
mkdir -p "$VERSION_DIR/pkg/APP.LOAD" "$VERSION_DIR/pkg/HFS/bin"
echo "new PGM1" > "$VERSION_DIR/pkg/APP.LOAD/PGM1"
echo "new PGM2" > "$VERSION_DIR/pkg/APP.LOAD/PGM2"
echo "PARM=1" > "$VERSION_DIR/pkg/APP.PARMS"
echo "echo new" > "$VERSION_DIR/pkg/HFS/bin/run.sh"
tar -cf "$VERSION_DIR/package.zip" -C "$VERSION_DIR/pkg" APP.LOAD APP.PARMS HFS
rm -r "$VERSION_DIR/pkg"
cat > "$VERSION_DIR/packageManifest.xml" <<'MANIFEST'
<manifest version="1.1" format="2" linked="false">
  <container name="APP.LOAD" type="PDS" deployType="LOAD" copyType="LOAD">
    <property name="RECFM" value="U"/>
    <resource name="PGM1" type="PDSMember"/>
    <resource name="PGM2" type="PDSMember"/>
  </container>
  <container name="APP.PARMS" type="SEQUENTIAL" deployType="DATA" copyType="TEXT"/>
  <container name="bin" type="DIRECTORY" copyType="BINARY"><resource name="run.sh" type="FILE"/></container>
  <deletions>
    <container name="APP.LOAD" type="PDS" copyType="LOAD"><resource name="OLDPGM" type="PDSMember"/></container>
  </deletions>
</manifest>
MANIFEST
cp "$VERSION_DIR/packageManifest.xml" "$VERSION_DIR/packageManifest_deploy.xml"
cat > "$VERSION_DIR/containerMapper.xml" <<'MAPPER'
<containerMapper>
  <container source="APP.LOAD" target="PROD.LOAD"/>
  <container source="APP.PARMS" target="PROD.PARMS"/>
</containerMapper>
MAPPER
echo "<containerMapper><container source=\"bin\" target=\"$WORK/target/bin\"/></containerMapper>" \
    > "$VERSION_DIR/containerMapperHFS.xml"

# The deployment server's inventory: 1.0 is the latest version deployed, so a backup is taken.
echo '{"res1": {"comp1": {"version": {"name": "1.0"}}}}' > "$WORK/inventory.json"
export DEPLOY_SERVER_URL=file://$WORK/inventory.json

cat > "$WORK/in.properties" <<PROPERTIES
resourceId=res1
componentId=comp1
componentName=APP
versionName=1.1
versionId=ver-11
versionType=INCREMENTAL
deployBasePath=$WORK/deployed
environmentId=env1
tempDsnPrefix=DEPLOY.TEMP
pdsMapping=
checkAccess=false
allowCreateDataset=true
allowCreateDirectory=true
versionMerge=false
printLogs=false
deleteCurrentContents=false
incrementalMode=RUNTIME
containerFilter=
hfsTargetDir=bin,$WORK/target/bin
doBackup=true
replacePdsMember=true
ispfGatewayPath=$ROOT/stubs/ispf-gateway
currentVersionName=
currentVersionType=
skipDeletes=false
useDeployTime=false
PROPERTIES

cd "$WORK"
set +e
java -Dzos.datasets.root="$WORK/datasets" -jar "$JAR" deployPackage in.properties out.properties | tee stdOut.txt
RC=${PIPESTATUS[0]}
set -e
echo "--- step ended with $RC; output properties:"
cat out.properties
echo "--- stored for rollback in $WORK/deployed/env1/comp1/ver-11:"
ls "$WORK/deployed/env1/comp1/ver-11"
