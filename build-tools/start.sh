#!/usr/bin/env bash
# Starts the app in Robolectric from its manifest (see README): the server stand-in, the Application,
# the launcher activity; prints the visible texts and saves a screenshot under target/start/.
set -euo pipefail
cd "$(dirname "$0")/.."
if grep -q '<exclude>com/cs/glive/activity/SplashActivity.java</exclude>' pom.xml; then
  echo "The start does not compile yet: SplashActivity and the classes it reaches are still left out of the build (pom.xml <excludes>)." >&2
  exit 1
fi
mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -Dstart.screen="${1:-}"
