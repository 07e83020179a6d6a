// Stand-in for taffy's AlignContent style enum: flex layout values, accepted and kept.
package dev.vfyjxf.taffy.style;

public enum AlignContent { FLEX_START, CENTER }
