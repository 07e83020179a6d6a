/*
 * Draws a scrollable list of prospected ore resources, one 16-pixel row each, headed by an "all"
 * entry, and lets a left click set the selected key in ProspectClientStore. Rows are rebuilt by
 * orderedKeys on every draw and click, so the list follows the store's current contents. The
 * scroll offset is shared: onWheel changes it, drawBackgroundAdditional clamps it to the content
 * height, and onClick adds it to the mouse's local y to find the row index.
 */
package com.solsalin.modernterminal.client.gui;

import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.event.UIEvent;
import com.lowdragmc.lowdraglib2.gui.ui.rendering.GUIContext;
import com.solsalin.modernterminal.client.prospect.ProspectClientStore;
import com.solsalin.modernterminal.gtm.GtmOreKey;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

import org.joml.Vector2f;

public class ProspectorListElement extends UIElement {

    private static final int ROW_H = 16;
    private static final int NAME_COLOR = 0xFFE0E0E0;
    private static final int COUNT_COLOR = 0xFFA8A8A8;
    private static final int ALL_COLOR = 0xFFFFE080;
    private static final int SELECT_BORDER = 0xFFFFFFFF;

    /**
     * Pixel offset of the first visible row; only the draw clamps it from above, so it may exceed
     * the maximum until the next frame.
     */
    private int scroll = 0;

    public ProspectorListElement() {
        addEventListener("mouseWheel", this::onWheel);
        addEventListener("mouseDown", this::onClick);
    }

    @Override
    public void drawBackgroundAdditional(GUIContext ctx) {
        GuiGraphics g = ctx.graphics;
        int x = (int) getPositionX(), y = (int) getPositionY();
        int w = (int) getSizeWidth(), h = (int) getSizeHeight();
        if (w <= 0 || h <= 0) return;
        List<String> keys = orderedKeys();
        // Only content taller than the element can scroll; e.g. 10 keys with h 100 give 160 - 100
        // = 60.
        int maxScroll = Math.max(0, keys.size() * ROW_H - h);
        if (scroll > maxScroll) scroll = maxScroll;
        if (scroll < 0) scroll = 0;
        Font font = Minecraft.getInstance().font;
        for (int i = 0; i < keys.size(); i++) {
            int ry = y + i * ROW_H - scroll;
            // Rows only partly inside the element are skipped rather than clipped.
            if (ry < y || ry + ROW_H > y + h) continue;
            String key = keys.get(i);
            boolean sel = key.equals(ProspectClientStore.selected());
            if (sel) {
                g.fill(x, ry, x + w, ry + 1, SELECT_BORDER);
                g.fill(x, ry + ROW_H - 1, x + w, ry + ROW_H, SELECT_BORDER);
                g.fill(x, ry, x + 1, ry + ROW_H, SELECT_BORDER);
                g.fill(x + w - 1, ry, x + w, ry + ROW_H, SELECT_BORDER);
            }
            if (ProspectClientStore.SELECTED_ALL.equals(key)) {
                g.drawString(font, I18n.get("gui.modern_terminal.app.ore.all"), x + 3, ry + 4, ALL_COLOR, false);
            } else {
                ProspectClientStore.Resource r = ProspectClientStore.resources().get(key);
                // A key missing from resources draws nothing but still takes its row slot.
                if (r == null) continue;
                renderItem(g, r.reprBlock, x + 1, ry);
                g.drawString(font, GtmOreKey.displayName(key, r.reprBlock), x + 19, ry + 1, NAME_COLOR, false);
                g.drawString(font, "×" + r.count, x + 19, ry + 9, COUNT_COLOR, false);
            }
        }
    }

    // The "[all]" pseudo-entry always comes first, followed by the known resources.
    private List<String> orderedKeys() {
        List<String> keys = new ArrayList<>(ProspectClientStore.resources().size() + 1);
        keys.add(ProspectClientStore.SELECTED_ALL);
        keys.addAll(ProspectClientStore.resources().keySet());
        return keys;
    }

    private void renderItem(GuiGraphics g, String reprBlock, int x, int y) {
        if (reprBlock == null) return;
        try {
            // Any parse or lookup failure is swallowed, so a bad block id just leaves the icon
            // blank.
            Block b = BuiltInRegistries.BLOCK.get(ResourceLocation.parse(reprBlock));
            ItemStack st = new ItemStack(b);
            if (st.isEmpty()) return;
            g.renderItem(st, x, y);
            g.renderItemDecorations(Minecraft.getInstance().font, st, x, y);
        } catch (Throwable ignored) {
        }
    }

    private void onWheel(UIEvent e) {
        // A wheel deltaY of 1 moves 16 pixels toward the top; the lower bound is set here, the
        // upper one at draw time.
        scroll += (int) (-e.deltaY * ROW_H);
        if (scroll < 0) scroll = 0;
        e.stopPropagation();
    }

    private void onClick(UIEvent e) {
        if (e.button != 0) return;
        Vector2f l = getLocalMouse(e.x, e.y);
        float ly = l.y - getPositionY();
        // E.g. ly 20 with scroll 16 gives (20 + 16) / 16 = 2, the second resource after the all
        // row.
        int idx = (int) ((ly + scroll) / ROW_H);
        List<String> keys = orderedKeys();
        if (idx >= 0 && idx < keys.size()) {
            ProspectClientStore.setSelected(keys.get(idx));
        }
        e.stopPropagation();
    }
}
