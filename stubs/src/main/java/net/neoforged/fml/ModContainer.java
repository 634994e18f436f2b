// Stand-in for FML's ModContainer: the loaded mod's id as handed to its constructor.
package net.neoforged.fml;

public class ModContainer {
    private final String modId;

    public ModContainer(String modId) { this.modId = modId; }

}
