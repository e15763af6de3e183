#!/usr/bin/env python3
"""Writes the raw `build` resource: a binary property list {buildname, buildversion}.

Usage: python3 tools/make_build.py BUILDNAME OUTFILE
BUILDNAME: full (the default build), demo, mcg, demobuynow or demobuynow_verizon.
"""
import plistlib
import sys

if len(sys.argv) != 3:
	sys.exit(__doc__)
with open(sys.argv[2], "wb") as f:
	plistlib.dump({"buildname": sys.argv[1], "buildversion": "1"}, f, fmt=plistlib.FMT_BINARY)
