/*
 * Checks the way from the menu into level 0. An X press that plays the select sound, or a tap at
 * the screen centre, leads to ProloguePicture. The prologue's text box types its text with a blip
 * sound, and SPACE first completes it and then closes it. One more SPACE starts Game at level 0
 * with no Arrows upgrade. The sounds are Mockito mocks, so plays can be verified.
 */
package com.obvavik.ld44;

import static com.obvavik.ld44.HeadlessGame.field;
import static com.obvavik.ld44.HeadlessGame.state;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.atLeastOnce;
import static org.mockito.Mockito.clearInvocations;
import static org.mockito.Mockito.verify;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.obvavik.ld44.objects.Player;
import com.obvavik.ld44.objects.Textbox;
import com.obvavik.ld44.res.Sounds;
import com.obvavik.ld44.states.Game;
import com.obvavik.ld44.states.ProloguePicture;

import org.junit.Test;

public class MenuAndPrologueTest {

    @Test
    public void keyWithSelectSoundOrTapLeavesTheMenu() {
        HeadlessGame game = new HeadlessGame(Main.Device.Desktop);
        // The first frame runs before the key press, and the state change is checked only after
        // the frame that follows the press.
        game.frame();
        game.press(Input.Keys.X);
        verify(Sounds.select).play();
        game.frame();
        assertTrue(state() instanceof ProloguePicture);

        // A new HeadlessGame starts at the menu again, so the tap path is tested from the same
        // point.
        game = new HeadlessGame(Main.Device.Desktop);
        game.tap(400, 240);
        game.frame();
        assertTrue(state() instanceof ProloguePicture);
    }

    @Test
    public void prologueTypesCompletesTurnsThenStartsLevelZero() {
        HeadlessGame game = new HeadlessGame(Main.Device.Desktop);
        game.frame();
        game.press(Input.Keys.SPACE);
        game.frame();
        // box and the blip sound are static fields, read by name from ProloguePicture and Textbox,
        // while lblText belongs to this box instance.
        Textbox box = (Textbox) field(ProloguePicture.class, "box");
        Label text = (Label) field(box, "lblText");
        Sound blip = (Sound) field(Textbox.class, "text");
        // Earlier plays are cleared, so the verify below counts only plays made during the next 20
        // frames.
        clearInvocations(blip);

        game.frames(20);
        // Twenty frames of typing show exactly 9 characters, which fixes the typing rate.
        assertEquals(9, text.getText().length);
        verify(blip, atLeastOnce()).play();

        // SPACE while the text is still typing shows the whole text at once, ending in "if you
        // want."
        game.press(Input.Keys.SPACE);
        game.frame();
        assertTrue(text.getText().toString().endsWith("if you want."));

        // SPACE on a completed text closes the box at once, with no frame needed, and the state
        // stays ProloguePicture until the next SPACE and frame.
        game.press(Input.Keys.SPACE);
        assertNull(field(ProloguePicture.class, "box"));
        assertTrue(state() instanceof ProloguePicture);
        game.press(Input.Keys.SPACE);
        game.frame();
        assertTrue(state() instanceof Game);
        assertEquals(0, Game.currentLevel);
        assertFalse(Player.hasUpgrade(Player.Upgrades.Arrows));
    }
}
