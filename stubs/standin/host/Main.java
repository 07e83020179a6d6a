// Stand-in launcher (the host's part): the README's start command, a player launching the game with the mod.
package standin.host;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public final class Main {
    private Main() {}

    public static void main(String[] args) {
        GameHost host = GameHost.start();
        host.hold(new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse("modern_terminal:terminal"))));
        host.useItem();
        host.tick();
        System.out.println(host.screenText());
    }
}
