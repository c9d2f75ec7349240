/*
 * Desktop start-up tests on the headless game: the first frames open a 1600x900 window on the menu
 * with a blinking PLAY label, a small display keeps the screen's own size, and F1 and F2 toggle
 * fullscreen and the physics debug lines.
 */
package com.obvavik.ld44;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.atLeastOnce;
import static org.mockito.Mockito.clearInvocations;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;

import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.obvavik.ld44.states.Menu;

import org.junit.Test;

public class DesktopStartTest {

    @Test
    public void startOpensTheWindowOnTheMenu() {
        HeadlessGame game = new HeadlessGame(Main.Device.Desktop);
        game.frames(5);

        assertTrue(HeadlessGame.state() instanceof Menu);
        assertEquals(1600, game.graphics.windowedMode.width);
        assertEquals(900, game.graphics.windowedMode.height);

        // PLAY blinks every 30 frames
        Label play = (Label) HeadlessGame.field(Menu.class, "play");
        // Counting the 5 frames above, frame 35 finds PLAY dark gray and frame 65 finds it white
        // again.
        game.frames(30);
        assertEquals(Color.DARK_GRAY, play.getColor());
        game.frames(30);
        assertEquals(Color.WHITE, play.getColor());
    }

    @Test
    public void aSmallDisplayKeepsTheWindowAtItsSize() {
        HeadlessGame game = new HeadlessGame(Main.Device.Desktop);
        // 1024x576 is smaller than the 1600x900 window chosen on the 1920x1080 display, so Width
        // and Heigth must end up at the 800x480 the headless screen reports.
        game.graphics.display = new Graphics.DisplayMode(1024, 576, 60, 24) {};
        Main.calculateWindowSize();
        assertEquals(HeadlessGame.ScreenWidth, Main.Width);
        assertEquals(HeadlessGame.ScreenHeight, Main.Heigth);
    }

    @Test
    public void functionKeysToggleFullscreenAndThePhysicsDebugView() {
        HeadlessGame game = new HeadlessGame(Main.Device.Desktop);
        game.toLevel0();
        game.press(Input.Keys.F1);
        assertSame(game.graphics.display, game.graphics.fullscreenMode);
        // Clearing the recorded window mode lets the next assertion prove that the second F1 sets
        // the 1600 px window again, rather than the first one lingering.
        game.graphics.windowedMode = null;
        game.press(Input.Keys.F1);
        assertEquals(1600, game.graphics.windowedMode.width);

        // The debug renderer draws the bodies' outlines as lines; nothing else does
        clearInvocations(game.gl);
        game.frame();
        verify(game.gl, never()).glDrawArrays(eq(GL20.GL_LINES), anyInt(), anyInt());
        game.press(Input.Keys.F2);
        verify(game.gl, atLeastOnce()).glDrawArrays(eq(GL20.GL_LINES), anyInt(), anyInt());
        game.press(Input.Keys.F2);
        clearInvocations(game.gl);
        game.frame();
        verify(game.gl, never()).glDrawArrays(eq(GL20.GL_LINES), anyInt(), anyInt());
    }
}
