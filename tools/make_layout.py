#!/usr/bin/env python3
"""Writes res/raw/layout, the binary property list (bplist00) the game reads through
com.welronix.system.layout.Layout, from the readable source tools/layout.json.

Usage: python3 tools/make_layout.py [SOURCE.json] [OUTFILE]

The source is one screen-size group; the root written is an array holding it. Keys starting with
"_" are comments and are dropped. A key "name#0" or "name#1" holding a list becomes the keys
name0.. or name1... resources.images maps an R drawable prefix to image keys ("rock{1-5}") and
becomes the images filemap {"rock1.png": "<prefix>rock1.png", ...}; every name is checked against
R.java. JSON ints stay ints and floats stay reals.
"""
import json
import os
import plistlib
import re
import sys

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
R_JAVA = os.path.join(ROOT, "src/main/java/com/welronix/anthill_full/R.java")


def expand(value):
	if isinstance(value, dict):
		out = {}
		for key, item in value.items():
			if key.startswith("_"):
				continue
			m = re.fullmatch(r"(.+)#([01])", key)
			if m:
				for i, point in enumerate(item):
					out[m.group(1) + str(i + int(m.group(2)))] = expand(point)
			else:
				out[key] = expand(item)
		return out
	if isinstance(value, list):
		return [expand(v) for v in value]
	return value


def image_filemap(prefixes):
	with open(R_JAVA) as f:
		drawables = set(re.findall(r"int (\w+) = 0x7f02", f.read()))
	filemap = {}
	for prefix, words in prefixes.items():
		for word in words.split():
			m = re.fullmatch(r"(.*)\{(\d+)-(\d+)\}(.*)", word)
			names = [m.group(1) + str(i) + m.group(4) for i in range(int(m.group(2)), int(m.group(3)) + 1)] if m else [word]
			for name in names:
				if prefix + name not in drawables:
					sys.exit("not an R drawable: " + prefix + name)
				if name + ".png" in filemap:
					sys.exit("image key mapped twice: " + name)
				filemap[name + ".png"] = prefix + name + ".png"
	return filemap


def main():
	source = sys.argv[1] if len(sys.argv) > 1 else os.path.join(ROOT, "tools/layout.json")
	outfile = sys.argv[2] if len(sys.argv) > 2 else os.path.join(ROOT, "res/raw/layout")
	with open(source) as f:
		group = expand(json.load(f))
	resources = group["resources"]
	resources["images"] = {"filemap": image_filemap(resources["images"])}
	drawable_dir = os.path.join(ROOT, "res/drawable")
	missing = [v for v in resources["images"]["filemap"].values() if not os.path.exists(os.path.join(drawable_dir, v))]
	if missing:
		print("warning: %d mapped images not in res/drawable yet, e.g. %s" % (len(missing), missing[0]), file=sys.stderr)
	with open(outfile, "wb") as f:
		plistlib.dump([group], f, fmt=plistlib.FMT_BINARY, sort_keys=True)


if __name__ == "__main__":
	main()
