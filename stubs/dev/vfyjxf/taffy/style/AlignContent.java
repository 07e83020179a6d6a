// Stand-in for taffy's AlignContent style enum: flex layout values, accepted and kept.
package dev.vfyjxf.taffy.style;

public enum AlignContent { FLEX_START, FLEX_END, CENTER, STRETCH, SPACE_BETWEEN, SPACE_AROUND }
