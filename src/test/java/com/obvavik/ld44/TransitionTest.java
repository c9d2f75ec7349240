/*
 * Checks TransitionHandler and the way Main respects it. A transition lasts until its step
 * function reports that it is over and its end check also returns true. While a transition runs,
 * Main neither sends key presses to the state nor swaps a state marked disposeable.
 */
package com.obvavik.ld44;

import static com.obvavik.ld44.HeadlessGame.state;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;

import com.badlogic.gdx.Input;
import com.obvavik.ld44.res.Sounds;
import com.obvavik.ld44.states.Menu;
import com.obvavik.ld44.states.ProloguePicture;
import com.obvavik.ld44.transitions.TransitionHandler;

import org.junit.Test;

public class TransitionTest {

    @Test
    public void transitionRunsUntilItsStepIsOverAndItsEndAgrees() {
        float[] time = {0};
        boolean[] ended = {false};
        // The step adds each delta to time and reports true once the total reaches 1, and ended
        // decides whether the transition may finish.
        TransitionHandler.setTransition(delta -> (time[0] += delta) >= 1, () -> ended[0]);
        assertTrue(TransitionHandler.inTransition());
        TransitionHandler.update(0.5f);
        assertTrue(TransitionHandler.inTransition());
        TransitionHandler.update(0.5f);
        // After 1.0 in total the step is over, but the end check is still false, so the transition
        // goes on.
        assertTrue(TransitionHandler.inTransition());
        ended[0] = true;
        // The third update finishes it, and time reaching 1.5 shows that the step ran on every
        // update.
        TransitionHandler.update(0.5f);
        assertFalse(TransitionHandler.inTransition());
        assertEquals(1.5f, time[0], 0);
    }

    @Test
    public void mainNeitherUpdatesNorSwitchesTheStateDuringATransition() {
        HeadlessGame game = new HeadlessGame(Main.Device.Desktop);
        game.frame();
        boolean[] over = {false};
        // The step reports over only once over[0] is set, and the end check always agrees.
        TransitionHandler.setTransition(delta -> over[0], () -> true);
        game.press(Input.Keys.SPACE);
        // SPACE during the transition plays no select sound, so the menu never saw the key.
        verify(Sounds.select, never()).play();

        Menu menu = (Menu) state();
        // Marking the menu disposeable would normally switch the state, but during the transition
        // the menu stays.
        menu.disposeable = true;
        game.frame();
        assertTrue(state() == menu);
        over[0] = true;
        // Two frames run after the step reports over, and only then must the state be
        // ProloguePicture.
        game.frame();
        game.frame();
        assertTrue(state() instanceof ProloguePicture);
    }
}
