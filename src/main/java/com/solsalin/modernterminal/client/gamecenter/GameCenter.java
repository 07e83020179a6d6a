package com.solsalin.modernterminal.client.gamecenter;

import com.lowdragmc.lowdraglib2.gui.sync.bindings.impl.SupplierDataSource;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Label;
import com.lowdragmc.lowdraglib2.gui.ui.rendering.GUIContext;
import com.solsalin.modernterminal.client.gamecenter.games.controls.Button;
import com.solsalin.modernterminal.client.gamecenter.games.graphics.Renderer;
import com.solsalin.modernterminal.client.gamecenter.games.util.GameStage;
import com.solsalin.modernterminal.client.gamecenter.games.util.ParticleLevel;

import dev.vfyjxf.taffy.style.FlexDirection;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

/**
 * The game app: one small grid game. The dot moves one cell per arrow key; a red cell ends the
 * round (DIED), the green goal wins it (WON). Z/Space = BUTTON1, X = BUTTON2; either action button
 * starts play and, after a round, a new one.
 */
public final class GameCenter {

    private GameCenter() {}

    public static UIElement createContent() {
        return new GridGame();
    }

    /** Map: P start, # hazard, G goal. Safe way: up, up, right x7, down, down. */
    private static final String[] MAP = {
            "........",
            ".##.###.",
            "P.#...#G",
            ".####...",
            "....#.#.",
    };
    /**
     * Pixels per grid cell. Tiles are drawn CELL-1 = 11 wide, leaving a 1-pixel gap as grid lines.
     * The 7-pixel player drawn at +2 sits centred in its 11-pixel tile.
     */
    private static final int CELL = 12;

    /** A filled square of one colour, drawn at a position. */
    private static final class Box extends Renderer {
        final int size;
        final int color;

        Box(int size, int color) { this.size = size; this.color = color; }

        @Override
        public void render(GuiGraphics g, int x, int y) { g.fill(x, y, x + size, y + size, color); }
    }

    private static final Renderer FLOOR = new Box(CELL - 1, 0xFF303438);
    private static final Renderer HAZARD = new Box(CELL - 1, 0xFFC03030);
    private static final Renderer GOAL = new Box(CELL - 1, 0xFF30C050);
    private static final Renderer PLAYER = new Box(CELL - 5, 0xFFFFFFFF);

    /** Short-lived spark; its level says in which stages it shows. */
    private record Particle(int x, int y, ParticleLevel level, Renderer look, int[] life) {}

    private static Label line(Supplier<String> text) {
        Label label = new Label();
        label.bindDataSource(SupplierDataSource.of(() -> Component.literal(text.get())));
        label.layout(l -> l.widthPercent(100).height(12));
        return label;
    }

    private static final class GridGame extends UIElement {
        private GameStage stage = GameStage.START;
        private int px, py, score;
        private final List<Particle> particles = new ArrayList<>();

        GridGame() {
            // The start cell is where 'P' is found in MAP, which holds exactly one.
            reset();
            layout(l -> l.flexDirection(FlexDirection.COLUMN).widthPercent(100).heightPercent(100).paddingAll(6).gapAll(2));
            // The stage and score are labels, so they show as text in a frame; the board is drawn below.
            addChild(line(() -> stage.name() + "  " + I18n.get("gui.modern_terminal.game.score", score)));
            addChild(line(() -> I18n.get("gui.modern_terminal.game.hint." + stage.name().toLowerCase())));
            // A click focuses the game, so the key events below reach it.
            addEventListener("mouseDown", e -> focus());
            addEventListener("keyDown", e -> {
                Button b = button(e.keyCode);
                // Only keys the game uses stop here. Every other key keeps bubbling to the parent
                // elements.
                if (b != null) { press(b); e.stopPropagation(); }
            });
        }

        @Nullable
        private static Button button(int key) {
            return switch (key) {
                case GLFW.GLFW_KEY_UP -> Button.UP;
                case GLFW.GLFW_KEY_DOWN -> Button.DOWN;
                case GLFW.GLFW_KEY_LEFT -> Button.LEFT;
                case GLFW.GLFW_KEY_RIGHT -> Button.RIGHT;
                case GLFW.GLFW_KEY_Z, GLFW.GLFW_KEY_SPACE -> Button.BUTTON1;
                case GLFW.GLFW_KEY_X -> Button.BUTTON2;
                default -> null;
            };
        }

        private void reset() {
            // reset does not touch stage; every caller sets it.
            for (int y = 0; y < MAP.length; y++) {
                int x = MAP[y].indexOf('P');
                if (x >= 0) { px = x; py = y; }
            }
            score = 0;
            particles.clear();
        }

        private void press(Button b) {
            switch (stage) {
                // Directions do nothing until an action button starts play.
                case START -> { if (b.isActionButton()) stage = GameStage.PLAYING; }
                case DIED, WON -> {
                    if (!b.isActionButton()) return;
                    // The board is laid out again, then play resumes at once.
                    reset();
                    stage = GameStage.PLAYING;
                }
                // PLAYING and any other stage not listed above move the dot.
                default -> move(b);
            }
        }

        private void move(Button b) {
            int nx = px + (b == Button.RIGHT ? 1 : b == Button.LEFT ? -1 : 0);
            int ny = py + (b == Button.DOWN ? 1 : b == Button.UP ? -1 : 0);
            // Action buttons give no step, and a step off the board is ignored. The row bound is
            // checked per row.
            if ((nx == px && ny == py) || ny < 0 || ny >= MAP.length || nx < 0 || nx >= MAP[ny].length()) return;
            // A trail spark at the old cell: 3 pixels, at +4 so it is centred in the 11-pixel
            // tile, lasting 10 frames.
            particles.add(new Particle(px * CELL + 4, py * CELL + 4, ParticleLevel.RUNNING_GAME, new Box(3, 0x80FFFFFF), new int[]{10}));
            px = nx;
            py = ny;
            // Score counts steps, the fatal one included. The safe way shown above is 11 steps, so
            // a win scores 11.
            score++;
            char c = MAP[py].charAt(px);
            if (c == '#') {
                stage = GameStage.DIED;
                burst(ParticleLevel.OVERLAY, 0xFFFF6040);
            } else if (c == 'G') {
                stage = GameStage.WON;
                burst(ParticleLevel.GAME, 0xFFFFE040);
            }
        }

        private void burst(ParticleLevel level, int color) {
            for (int i = 0; i < 8; i++) {
                // Eight directions 45° apart at radius 9. i=0 gives (9,0), i=1 gives (6,6) (6.36
                // rounded), i=2 gives (0,9).
                int dx = (int) Math.round(Math.cos(i * Math.PI / 4) * 9), dy = (int) Math.round(Math.sin(i * Math.PI / 4) * 9);
                particles.add(new Particle(px * CELL + 4 + dx, py * CELL + 4 + dy, level, new Box(3, color), new int[]{30}));
            }
        }

        @Override
        public void drawBackgroundAdditional(GUIContext ctx) {
            super.drawBackgroundAdditional(ctx);
            GuiGraphics g = ctx.graphics;
            // +6 is the padding. +34 clears the labels: 6 padding + 12 label + 2 gap + 12 label +
            // 2 gap.
            int bx = (int) getPositionX() + 6, by = (int) getPositionY() + 34;
            for (int y = 0; y < MAP.length; y++) {
                for (int x = 0; x < MAP[y].length(); x++) {
                    char c = MAP[y].charAt(x);
                    (c == '#' ? HAZARD : c == 'G' ? GOAL : FLOOR).render(g, bx + x * CELL, by + y * CELL);
                }
            }
            PLAYER.render(g, bx + px * CELL + 2, by + py * CELL + 2);
            // Particles age one step per frame; only those whose level fits the stage are drawn.
            particles.removeIf(p -> --p.life()[0] < 0);
            for (Particle p : particles) {
                if (p.level().isFor(stage)) p.look().render(g, bx + p.x(), by + p.y());
            }
        }
    }
}
