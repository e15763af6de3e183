#!/bin/sh
# Writes the 33 placeholder sounds of Anthill.soundFiles as res/raw/NAME.ogg: one sine tone each,
# a semitone apart in soundFiles order, mono Ogg Vorbis at 8 kHz. Looped sounds (Anthill.loops)
# last 1 s, the others 0.3 s; all stay far below the 5000 ms at which utility.Sound switches from
# SoundPool to MediaPlayer.
# Needs sox and oggenc (Debian: apt-get install -y sox vorbis-tools).
# Run from the repository root: sh tools/make-sounds.sh [resDir]
set -e
RES=${1:-res}
mkdir -p "$RES/raw"
TMP=$(mktemp -d)
trap 'rm -rf "$TMP"' EXIT
i=0
# name:loop, in the order of Anthill.soundFiles
for entry in eating_strawberry:0 building_hill:1 button_click_mini:0 glass_burning2:1 \
	burning_ant2:0 burned_crushed1:0 button_click:0 move_rock:1 rockdrop:0 rock_groundhit:0 \
	strawberry_groundhit:0 ant_killed_by_ant:0 flame_whoosh2:0 hill_complete2:0 rock_hit_rock:0 \
	antometer:1 explosion:0 armmine:0 beep:0 warning:0 fuse:0 flamethrower:1 laserstart:0 \
	laserloop:1 laserdie:0 zap:0 freezeray:1 freeze:0 fan:1 rain:1 lightning:0 fizzle:0 \
	antsgomarching:1; do
	name=${entry%:*}
	if [ "${entry#*:}" = 1 ]; then len=1.0; else len=0.3; fi
	freq=$(awk "BEGIN { printf \"%.1f\", 220 * 2 ^ ($i / 12) }")
	sox -R -D -n -r 8000 -c 1 -b 16 "$TMP/$name.wav" synth "$len" sine "$freq" fade 0.02 "$len" 0.02 vol 0.5
	oggenc -Q -q 0 --serial $((i + 1)) -o "$RES/raw/$name.ogg" "$TMP/$name.wav"
	i=$((i + 1))
done
echo "$i sounds written to $RES/raw"
