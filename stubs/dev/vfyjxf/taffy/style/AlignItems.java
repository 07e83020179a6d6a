// Stand-in for taffy's AlignItems style enum: flex layout values, accepted and kept.
package dev.vfyjxf.taffy.style;

public enum AlignItems { CENTER }
