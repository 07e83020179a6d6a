// Stand-in for FML's marker of mod-bus events: the mod bus accepts only these.
package net.neoforged.fml.event;

public interface IModBusEvent {}
