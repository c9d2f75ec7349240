package com.obvavik.ld44;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.Audio;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.backends.headless.mock.input.MockInput;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.obvavik.ld44.input.InputHandler;
import com.obvavik.ld44.objects.Player;
import com.obvavik.ld44.objects.enemies.Devil;
import com.obvavik.ld44.states.Bossfight;
import com.obvavik.ld44.states.Endcutscene;
import com.obvavik.ld44.states.DevilShop;
import com.obvavik.ld44.states.Game;
import com.obvavik.ld44.states.ProloguePicture;
import com.obvavik.ld44.states.State;
import com.obvavik.ld44.transitions.TransitionHandler;

import java.lang.reflect.Field;
import java.nio.IntBuffer;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;
import java.util.function.BooleanSupplier;

/**
 * Test helper: runs the real Main on libGDX's headless backend. The GPU is a Mockito mock of GL20
 * that compiles every shader and completes every framebuffer; the display is 1920x1080, the
 * screen 800x480 and each frame lasts 1/60 s; keys and touches are scripted per frame.
 */
public class HeadlessGame {
    public static final int ScreenWidth = 800, ScreenHeight = 480;

    public final Main main = new Main();
    public final GL20 gl;
    public final Screen graphics = new Screen();
    public final Keys input = new Keys();

    public HeadlessGame(Main.Device device) {
        if(Gdx.app == null) {
            HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
            config.updatesPerSecond = -1;
            new HeadlessApplication(new ApplicationAdapter() {}, config);
            // Every sound is a mock, so tests can tell which ones played
            Gdx.audio = mock(Audio.class);
            when(Gdx.audio.newSound(any())).thenAnswer(call -> mock(Sound.class));
        }
        gl = mock(GL20.class);
        when(gl.glCreateShader(anyInt())).thenReturn(1);
        when(gl.glCreateProgram()).thenReturn(1);
        doAnswer(call -> ((IntBuffer) call.getArgument(2)).put(0, 1)).when(gl).glGetShaderiv(anyInt(), anyInt(), any());
        doAnswer(call -> ((IntBuffer) call.getArgument(2)).put(0, 1)).when(gl).glGetProgramiv(anyInt(), eq(GL20.GL_LINK_STATUS), any());
        when(gl.glCheckFramebufferStatus(anyInt())).thenReturn(GL20.GL_FRAMEBUFFER_COMPLETE);
        Gdx.gl = Gdx.gl20 = gl;
        Gdx.graphics = graphics;
        Gdx.input = input;

        // Every game starts fresh; the previous game's state and world are left behind, not disposed.
        set(State.class, "current", null);
        set(InputHandler.class, "first", null);
        TransitionHandler.setTransition(null, null);
        Main.Device = device;
        main.create();
        Main.Rnd = new Random(44);
    }

    public void frame() {
        main.render();
        graphics.frameId++;
        input.endFrame();
    }

    public void frames(int count) {
        for(int i = 0; i < count; i++) frame();
    }

    /** Runs frames until the condition holds; fails past the limit. */
    public void until(BooleanSupplier condition, int limit, String what) {
        for(int i = 0; !condition.getAsBoolean(); i++) {
            if(i >= limit) throw new AssertionError("not within " + limit + " frames: " + what);
            frame();
        }
    }

    /** Presses and releases a key within the next frame. */
    public void press(int key) {
        input.justPressed.add(key);
        frame();
    }

    public void tap(int x, int y) {
        input.touch(0, x, y);
        frame();
        input.release(0);
        frame();
    }

    /** From the menu through the prologue into level 0. */
    public void toLevel0() {
        frame();
        press(Input.Keys.SPACE);
        until(() -> state() instanceof ProloguePicture, 2, "prologue");
        press(Input.Keys.SPACE);
        press(Input.Keys.SPACE);
        press(Input.Keys.SPACE);
        until(() -> state() instanceof Game, 2, "level 0");
    }

    /** Holds a key until the condition holds, then lets it go. */
    public void hold(int key, BooleanSupplier condition, int limit, String what) {
        input.held.add(key);
        until(condition, limit, what);
        input.held.remove(key);
    }

    /** Walks right into the weapon's region on level 0 and buys it with Enter. */
    public void buyWeapon(String region) {
        Rectangle area = (Rectangle) field(Game.Instance, region + "_region");
        hold(Input.Keys.D, () -> area.contains(player().getPosition()), 300, region);
        press(Input.Keys.ENTER);
        until(() -> field(Game.Instance, "box") != null, 1, "weapon box");
        press(Input.Keys.ENTER);
        press(Input.Keys.ENTER);
    }

    /** Walks right to the goal and on through the exit transition into the shop. */
    public void toShop() {
        hold(Input.Keys.D, TransitionHandler::inTransition, 1200, "goal");
        until(() -> state() instanceof DevilShop, 600, "shop");
    }

    /** Walks through the shop without buying, answering its dialogue, into the next state. */
    public void leaveShop() {
        State shop = state();
        input.held.add(Input.Keys.D);
        for(int i = 0; state() == shop; i++) {
            if(i > 1200) throw new AssertionError("still in the shop");
            if(field(shop, "box") != null) press(Input.Keys.SPACE);
            else frame();
        }
        input.held.remove(Input.Keys.D);
    }

    /**
     * Plays level 0 with the gun and walks through every level and shop up to the given level (4 is
     * the boss fight), buying one upgrade in each shop where one is given.
     */
    public void toLevel(int level, Player.Upgrades... purchases) {
        toLevel0();
        buyWeapon("gun");
        while(Game.currentLevel < level) {
            toShop();
            enterRoom();
            // Each shop counts up the level on its way in
            if(Game.currentLevel <= purchases.length) buy(purchases[Game.currentLevel - 1]);
            leaveShop();
        }
    }

    /** Waits for the shop's or the boss fight's fade-in and walk-in, then answers the devil's talk where it plays. */
    public boolean enterRoom() {
        until(() -> (Float) field(state(), "alpha") == 1 && !TransitionHandler.inTransition(), 300, "fade-in");
        frame();
        boolean talk = TransitionHandler.inTransition();
        while(TransitionHandler.inTransition()) press(Input.Keys.SPACE);
        return talk;
    }

    /** Walks to within 10 px of the given x. */
    public void walkTo(float x) {
        int key = player().getPosition().x < x ? Input.Keys.D : Input.Keys.A;
        hold(key, () -> Math.abs(player().getPosition().x - x) < 10, 300, "walk to " + x);
    }

    /** In the shop, walks to the upgrade's pedestal and buys it with Enter. */
    public void buy(Player.Upgrades upgrade) {
        walkTo(427 + 32 + (upgrade == Player.Upgrades.Strength ? -100 : upgrade == Player.Upgrades.Agility ? 28 : 156));
        press(Input.Keys.ENTER);
        press(Input.Keys.ENTER);
        press(Input.Keys.ENTER);
    }

    /** Plays into the boss fight and wins it. */
    public void toEnding(Player.Upgrades... purchases) {
        toLevel(4, purchases);
        winBossfight();
    }

    /** Enters the boss fight, deals the devil the finishing blow and answers its last line. */
    public void winBossfight() {
        enterRoom();
        ((Devil) field(state(), "devil")).hit(100);
        until(() -> field(state(), "box") != null, 2, "last line");
        press(Input.Keys.SPACE);
        press(Input.Keys.SPACE);
        until(() -> state() instanceof Endcutscene, 600, "ending");
    }

    /** Walks to the devil in the shop, talks to it and returns the first page of its answer, or null. */
    public String devilSays() {
        walkTo(200);
        press(Input.Keys.ENTER);
        Object box = field(state(), "box");
        if(box == null) return null;
        press(Input.Keys.SPACE);
        press(Input.Keys.SPACE);
        return ((String[]) field(box, "pages"))[0];
    }

    /** Waits for the wife's line in the ending, answers it and returns its first page. */
    public String wifeSays() {
        until(() -> field(state(), "open") != null, 900, "the wife's line");
        String line = ((String[]) field(field(state(), "open"), "pages"))[0];
        while(field(state(), "open") != null) press(Input.Keys.SPACE);
        return line;
    }

    public static Player player() {
        State state = state();
        return state instanceof Game ? ((Game) state).getPlayer()
                : state instanceof Bossfight ? ((Bossfight) state).getPlayer() : (Player) field(state, "player");
    }

    public static State state() {
        return State.getCurrentState();
    }

    /** Reads a private field of the object, or a static one where the owner is a class. */
    public static Object field(Object owner, String name) {
        for(Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner);
            } catch(NoSuchFieldException e) {
                // look further up
            } catch(IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no field " + name);
    }

    /** Sets a private field of the object, or a static one where the owner is a class. */
    public static void set(Object owner, String name, Object value) {
        try {
            Field field = (owner instanceof Class ? (Class<?>) owner : owner.getClass()).getDeclaredField(name);
            field.setAccessible(true);
            field.set(owner, value);
        } catch(ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static class Screen extends MockGraphics {
        public long frameId = 1;
        public Graphics.DisplayMode windowedMode, fullscreenMode;
        public Graphics.DisplayMode display = new Graphics.DisplayMode(1920, 1080, 60, 24) {};

        @Override public DisplayMode getDisplayMode() { return display; }
        @Override public int getWidth() { return ScreenWidth; }
        @Override public int getHeight() { return ScreenHeight; }
        @Override public float getDeltaTime() { return 1 / 60f; }
        @Override public long getFrameId() { return frameId; }
        @Override public boolean setWindowedMode(int width, int height) {
            windowedMode = new Graphics.DisplayMode(width, height, 60, 24) {};
            return true;
        }
        @Override public boolean setFullscreenMode(DisplayMode mode) {
            fullscreenMode = mode;
            return true;
        }
    }

    /** Scripted keyboard and two touch pointers in screen pixels (y down). */
    public static class Keys extends MockInput {
        public final Set<Integer> held = new HashSet<>(), justPressed = new HashSet<>();
        private final Vector2[] points = {new Vector2(), new Vector2()};
        private final boolean[] touched = new boolean[2];
        private boolean justTouched;

        public void touch(int pointer, int x, int y) {
            justTouched |= !touched[pointer];
            touched[pointer] = true;
            points[pointer].set(x, y);
        }

        public void release(int pointer) {
            touched[pointer] = false;
        }

        void endFrame() {
            justPressed.clear();
            justTouched = false;
        }

        @Override public boolean isKeyPressed(int key) {
            return key == Input.Keys.ANY_KEY ? !held.isEmpty() : held.contains(key) || justPressed.contains(key);
        }
        @Override public boolean isKeyJustPressed(int key) {
            return key == Input.Keys.ANY_KEY ? !justPressed.isEmpty() : justPressed.contains(key);
        }
        @Override public boolean isTouched() { return touched[0]; }
        @Override public boolean isTouched(int pointer) { return pointer < 2 && touched[pointer]; }
        @Override public boolean justTouched() { return justTouched; }
        @Override public int getX() { return (int) points[0].x; }
        @Override public int getX(int pointer) { return (int) points[pointer].x; }
        @Override public int getY() { return (int) points[0].y; }
        @Override public int getY(int pointer) { return (int) points[pointer].y; }
    }
}
