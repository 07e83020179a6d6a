// Stand-in for Minecraft's block renderer: records what it is asked to draw.
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.level.block.state.BlockState;

public class BlockRenderDispatcher {
    public record Rendered(BlockState state, double x, double y, double z) {}

    /** Stand-in: every block drawn, in order. */
    public final List<Rendered> rendered = new ArrayList<>();

    public void renderSingleBlock(BlockState state, PoseStack pose, MultiBufferSource buffers, int packedLight, int packedOverlay) {
        rendered.add(new Rendered(state, pose.translationX(), pose.translationY(), pose.translationZ()));
    }
}
