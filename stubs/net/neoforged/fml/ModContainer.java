// Stand-in for FML's mod container: the loaded mod, handed to its constructor.
package net.neoforged.fml;

public class ModContainer {}
