#!/usr/bin/env bash
# Runs the Submit Job step as the agent would: input properties, a PDS of JCL served by the z/OS
# library stand-in, the JES job monitor stand-in on loopback. Build first: mvn package
set -euo pipefail
JAR=$(cd "$(dirname "$0")/.." && pwd)/target/zos-deployment-plugin.jar
WORK=$(mktemp -d)
PORT=${JMON_PORT:-16715}

# USER.JCL, a PDS: JOBA is complete, JOBB has no JOB statement and a token for its program.
mkdir -p "$WORK/datasets/USER.JCL"
printf '%s\n' "//JOBA JOB (ACCT),'EXAMPLE',CLASS=A" "//STEP1 EXEC PGM=IEFBR14" > "$WORK/datasets/USER.JCL/JOBA"
printf '%s\n' "//STEP1 EXEC PGM=@PROGRAM@" "//DD1 DD DUMMY" > "$WORK/datasets/USER.JCL/JOBB"

cat > "$WORK/in.properties" <<PROPERTIES
mvsFilename=USER.JCL(JOB*)
ussFilename=
jclString=
jobCard=//EXAMPLE JOB (ACCT),'JOB CARD',CLASS=A
explicitTokens=@PROGRAM@->IEFBR14
explicitTokensForeachJob=
waitForJob=true
stopOnFail=true
runInParallel=false
outputPagination=false
debugClasses=
host=127.0.0.1
port=$PORT
user=IBMUSER
password=secret
timeout=30
showOutput=JESMSGLG, JESYSMSG
PROPERTIES

java -cp "$JAR" jmon.JesJobMonitor "$PORT" & MONITOR=$!
trap 'kill $MONITOR' EXIT
sleep 2

cd "$WORK"
set +e
java -Dzos.datasets.root="$WORK/datasets" -jar "$JAR" submitJob in.properties out.properties | tee stdOut.txt
RC=${PIPESTATUS[0]}
set -e
echo "--- step ended with $RC; output properties:"
cat out.properties
