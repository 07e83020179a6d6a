// Stand-in for taffy's FlexWrap style enum: flex layout values, accepted and kept.
package dev.vfyjxf.taffy.style;

public enum FlexWrap { WRAP }
