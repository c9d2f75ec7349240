package com.obvavik.ld44;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Input;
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

        game.press(Input.Keys.F1);
        assertSame(game.graphics.display, game.graphics.fullscreenMode);
    }
}
