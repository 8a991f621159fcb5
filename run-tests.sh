#!/bin/bash
# Builds every module and runs all tests.
set -e
cd "$(dirname "$0")"
mvn -B -q verify
