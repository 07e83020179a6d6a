// Stand-in for taffy's FlexDirection style enum: flex layout values, accepted and kept.
package dev.vfyjxf.taffy.style;

public enum FlexDirection { ROW, COLUMN }
