// Stand-in for Minecraft's member encoder.
package net.minecraft.network.codec;

@FunctionalInterface public interface StreamMemberEncoder<O, T> { void encode(T value, O buf); }
