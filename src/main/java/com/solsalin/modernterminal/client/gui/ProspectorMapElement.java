/*
 * Draws a top-down ore map over a square of chunks around the ProspectClientStore centre,
 * highlights the block column under the pointer with its ores as hover text, and toggles a minimap
 * waypoint on click. Each draw recomputes scale and offsets from the element size and saves them
 * in the last* fields. The mouse-move handler uses those saved values to turn the pointer into a
 * column offset in hoverGX/hoverGY, which the click handler and the hover text then read. Ore data
 * comes per chunk from ProspectClientStore.chunks() by chunkKey, as a list of columns whose cell
 * packs local x*16 + z.
 */
package com.solsalin.modernterminal.client.gui;

import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.event.UIEvent;
import com.lowdragmc.lowdraglib2.gui.ui.rendering.GUIContext;
import com.solsalin.modernterminal.client.prospect.ProspectClientStore;
import com.solsalin.modernterminal.gtm.GtmOreKey;
import com.solsalin.modernterminal.gtm.GtmProbe;
import com.solsalin.modernterminal.network.TerminalPayloads;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.levelgen.Heightmap;

import org.joml.Vector2f;

public class ProspectorMapElement extends UIElement {
    /**
     * ARGB colours: opaque dark fill for chunks without data, lighter fill for scanned chunks,
     * grid lines, the red player cross, and a half-transparent white hover cell.
     */
    private static final int UNSCANNED = 0xFF2A2A2A;
    private static final int SCANNED_BG = 0xFF6E6E6E;
    private static final int GRID = 0xFF101010;
    private static final int CROSS = 0xFFFF2020;
    private static final int HOVER = 0x80FFFFFF;

    /**
     * Layout from the most recent draw, read by onMove between draws; before the first draw, scale
     * 1 and zero offsets are used. lastCells is the map width in block columns.
     */
    private int lastScale = 1;
    private int lastOx, lastOy, lastCells;
    /**
     * Hovered column as whole-number offsets from the map's top-left corner, or -1 on both when
     * the pointer is off the map.
     */
    private float hoverGX = -1, hoverGY = -1;

    public ProspectorMapElement() {
        this.addEventListener("mouseMove", this::onMove);
        this.addEventListener("mouseClick", this::onClick);
    }

    @Override
    public void drawBackgroundAdditional(GUIContext ctx) {
        // The store's tick runs on every draw, before radius, centre and chunks are read below.
        ProspectClientStore.tick();
        GuiGraphics g = ctx.graphics;
        int x = (int) getPositionX(), y = (int) getPositionY();
        int w = (int) getSizeWidth(), h = (int) getSizeHeight();
        if (w <= 0 || h <= 0) return;

        int r = ProspectClientStore.radius();
        // Radius r covers 2r-1 chunks per side around the centre chunk; e.g. r = 3 gives 5 chunks,
        // so 80 block columns.
        int side = 2 * r - 1;
        int cells = side * 16;
        // Pixels per column: the largest whole number that fits the shorter side, clamped to 1..4;
        // e.g. 80 columns in a 400x300 element gives 300/80 = 3. At scale 1 the map can be larger
        // than the element, and the centring offsets then go negative.
        int scale = Math.max(1, Math.min(4, Math.min(w, h) / cells));
        int mapPx = cells * scale;
        int ox = x + (w - mapPx) / 2;
        int oy = y + (h - mapPx) / 2;
        lastScale = scale; lastOx = ox; lastOy = oy; lastCells = cells;

        g.fill(ox, oy, ox + mapPx, oy + mapPx, UNSCANNED);

        // Chunk coordinates of the top-left grid cell, r-1 chunks before the centre on each axis;
        // grid column gc adds to x and grid row gr adds to z.
        int baseCx = ProspectClientStore.centerX() - (r - 1);
        int baseCz = ProspectClientStore.centerZ() - (r - 1);
        for (int gr = 0; gr < side; gr++) {
            for (int gc = 0; gc < side; gc++) {
                List<TerminalPayloads.OreColumn> cols =
                        ProspectClientStore.chunks().get(ProspectClientStore.chunkKey(baseCx + gc, baseCz + gr));
                // Chunks with no data keep the unscanned fill.
                if (cols == null) continue;
                int rx0 = ox + gc * 16 * scale, ry0 = oy + gr * 16 * scale;
                g.fill(rx0, ry0, rx0 + 16 * scale, ry0 + 16 * scale, SCANNED_BG);
                for (TerminalPayloads.OreColumn col : cols) {
                    int color = pickColor(col.hits());
                    // pickColor returns 0 when no hit matches the selection, so such columns show
                    // only the scanned background.
                    if (color == 0) continue;
                    // Unpacks cell as local x*16 + z; e.g. cell 37 gives x 2, z 5.
                    int cx = col.cell() / 16, cz = col.cell() % 16;
                    int px = rx0 + cx * scale, py = ry0 + cz * scale;
                    // Alpha is forced to full because pickColor strips it.
                    g.fill(px, py, px + scale, py + scale, 0xFF000000 | color);
                }
            }
        }
        // side+1 lines per axis, so both outer edges get a border.
        for (int i = 0; i <= side; i++) {
            int lx = ox + i * 16 * scale; g.fill(lx, oy, lx + 1, oy + mapPx, GRID);
            int ly = oy + i * 16 * scale; g.fill(ox, ly, ox + mapPx, ly + 1, GRID);
        }
        drawPlayer(g, ox, oy, mapPx, scale, r);
        // The hover cell is drawn last, above the grid and the player cross.
        if (hoverGX >= 0 && hoverGY >= 0) {
            int hx = ox + (int) hoverGX * scale, hy = oy + (int) hoverGY * scale;
            g.fill(hx, hy, hx + scale, hy + scale, HOVER);
        }
    }

    /**
     * Returns the RGB colour of the first hit in list order that matches the selected key, or of
     * the first hit at all when SELECTED_ALL is selected; 0 means nothing to draw.
     */
    private int pickColor(List<TerminalPayloads.OreHit> hits) {
        String sel = ProspectClientStore.selected();
        for (var hit : hits) {
            if (ProspectClientStore.SELECTED_ALL.equals(sel) || hit.key().equals(sel))
                return GtmOreKey.colorFor(hit.key(), hit.reprBlock()) & 0xFFFFFF;
        }
        return 0;
    }

    /**
     * Uses the first hit of the hovered column, not the selected ore. World x/z are the grid
     * origin in blocks plus the hover offset; e.g. centreX 10 and r 3 give origin chunk 8, block
     * 128, and hoverGX 20 gives wx 148.
     */
    private void onClick(UIEvent e) {
        if (hoverGX < 0 || hoverGY < 0) return;
        var mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null) return;
        int r = ProspectClientStore.radius();
        int wx = (ProspectClientStore.centerX() - (r - 1)) * 16 + (int) hoverGX;
        int wz = (ProspectClientStore.centerZ() - (r - 1)) * 16 + (int) hoverGY;
        int gc = (int) (hoverGX / 16), gr = (int) (hoverGY / 16);
        var cols = ProspectClientStore.chunks().get(ProspectClientStore.chunkKey(ProspectClientStore.centerX() - (r - 1) + gc, ProspectClientStore.centerZ() - (r - 1) + gr));
        if (cols == null) return;
        TerminalPayloads.OreColumn target = null;
        // Same packing as the draw loop: local x*16 + local z.
        for (var col : cols) if (col.cell() == (int) hoverGX % 16 * 16 + (int) hoverGY % 16) { target = col; break; }
        if (target == null || target.hits().isEmpty()) return;
        TerminalPayloads.OreHit hit = target.hits().get(0);
        String name = GtmOreKey.displayName(hit.key(), hit.reprBlock());
        int color = GtmOreKey.colorFor(hit.key(), hit.reprBlock()) & 0xFFFFFF;
        // Height comes from the client level's WORLD_SURFACE heightmap at that column.
        int wy = mc.level.getHeight(Heightmap.Types.WORLD_SURFACE, wx, wz);
        // Dimension id plus x/z, so clicking the same column in the same dimension hits the same
        // waypoint key and toggles it.
        String key = "modern_terminal:" + mc.player.level().dimension().location() + ":" + wx + "_" + wz;
        Boolean added = GtmProbe.toggleMinimapWaypoint(key, name, color, mc.player.level().dimension(), wx, wy, wz);
        // A null result is reported as no minimap available; otherwise true means added and false
        // means removed.
        if (added == null) mc.player.displayClientMessage(Component.translatable("gui.modern_terminal.prospector.waypoint_no_minimap"), false);
        else mc.player.displayClientMessage(Component.translatable(added ? "gui.modern_terminal.prospector.waypoint_added" : "gui.modern_terminal.prospector.waypoint_removed", name, wx, wz), false);
        // The click is consumed only when a waypoint was toggled; every early return lets it
        // propagate.
        e.stopPropagation();
    }

    /**
     * Draws a full-size red cross through the player's position plus a short heading line; nothing
     * is drawn when the player lies outside the mapped square.
     */
    private void drawPlayer(GuiGraphics g, int ox, int oy, int mapPx, int scale, int r) {
        var mc = Minecraft.getInstance();
        if (mc.player == null) return;
        int baseCx = ProspectClientStore.centerX() - (r - 1);
        int baseCz = ProspectClientStore.centerZ() - (r - 1);
        // Player offset in blocks from the grid's top-left corner, then scaled to pixels.
        double gcx = mc.player.getX() - baseCx * 16.0;
        double gcz = mc.player.getZ() - baseCz * 16.0;
        int sx = ox + (int) (gcx * scale);
        int sy = oy + (int) (gcz * scale);
        if (sx < ox || sy < oy || sx >= ox + mapPx || sy >= oy + mapPx) return;
        g.fill(ox, sy, ox + mapPx, sy + 1, CROSS);
        g.fill(sx, oy, sx + 1, oy + mapPx, CROSS);
        // Heading from yaw: yaw 0 gives (0, 1), pointing down the map toward +z; yaw 90 gives (-1,
        // 0), pointing left toward -x.
        double dx = -Math.sin(Math.toRadians(mc.player.getYRot()));
        double dy = Math.cos(Math.toRadians(mc.player.getYRot()));
        int len = 3 * scale;
        for (int t = 1; t <= len; t++) {
            int nx = sx + (int) (dx * t);
            int ny = sy + (int) (dy * t);
            g.fill(nx, ny, nx + 1, ny + 1, CROSS);
        }
    }

    private void onMove(UIEvent e) {
        Vector2f l = getLocalMouse(e.x, e.y);
        float gx = (l.x - lastOx) / lastScale;
        float gy = (l.y - lastOy) / lastScale;
        if (gx < 0 || gy < 0 || gx >= lastCells || gy >= lastCells) {
            hoverGX = -1; hoverGY = -1;
            ProspectClientStore.setHoverText(null);
            return;
        }
        // Floored to whole columns; e.g. local x 47 with offset 10 and scale 3 gives 12.33, so
        // column 12.
        hoverGX = (float) Math.floor(gx);
        hoverGY = (float) Math.floor(gy);
        updateHoverText();
    }

    /**
     * Sets the hover text to every hit of the hovered column as "name ×count", joined by commas.
     * It is cleared when the chunk has no data or the column has no entry.
     */
    private void updateHoverText() {
        int r = ProspectClientStore.radius();
        int gc = (int) (hoverGX / 16), gr = (int) (hoverGY / 16);
        int chunkX = ProspectClientStore.centerX() - (r - 1) + gc;
        int chunkZ = ProspectClientStore.centerZ() - (r - 1) + gr;
        List<TerminalPayloads.OreColumn> cols = ProspectClientStore.chunks().get(ProspectClientStore.chunkKey(chunkX, chunkZ));
        if (cols == null) { ProspectClientStore.setHoverText(null); return; }
        // The hovered column's position inside its chunk, matching the cell packing x*16 + z.
        int cx = (int) hoverGX % 16, cz = (int) hoverGY % 16;
        for (TerminalPayloads.OreColumn col : cols) {
            if (col.cell() == cx * 16 + cz) {
                StringBuilder sb = new StringBuilder();
                for (var hit : col.hits()) {
                    if (sb.length() > 0) sb.append(", ");
                    sb.append(GtmOreKey.displayName(hit.key(), hit.reprBlock())).append(" ×").append(hit.count());
                }
                ProspectClientStore.setHoverText(sb.toString());
                return;
            }
        }
        ProspectClientStore.setHoverText(null);
    }
}
