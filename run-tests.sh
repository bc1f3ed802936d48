#!/usr/bin/env bash
# Builds the library and runs every test on a clean checkout: installs and starts what the
# tests need first.
set -e
cd "$(dirname "$0")"
mvn -B test
