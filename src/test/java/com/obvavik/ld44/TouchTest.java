/*
 * Plays the game by touch on the Android device, in which the 800x480 screen is split into columns
 * and the on-screen buttons are drawn at 96x96. The helpers hold pointer 0 or tap at fixed points
 * to move, shoot, jump, roll and answer text boxes. Tests go from the menu to level 0 and buy the
 * gun, then walk through rooms by holding the right column until the state changes. A UIBatch spy
 * counts button draws in a single frame. The tests cover playing a level, buying Wisdom in the
 * shop and fighting the boss.
 */
package com.obvavik.ld44;

import static com.obvavik.ld44.HeadlessGame.field;
import static com.obvavik.ld44.HeadlessGame.player;
import static com.obvavik.ld44.HeadlessGame.state;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.anyFloat;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.clearInvocations;
import static org.mockito.Mockito.mockingDetails;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.spy;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.utils.Array;
import com.obvavik.ld44.objects.Player;
import com.obvavik.ld44.objects.enemies.Devil;
import com.obvavik.ld44.objects.shots.Bullet;
import com.obvavik.ld44.objects.shots.Shot;
import com.obvavik.ld44.res.UIMap;
import com.obvavik.ld44.states.Bossfight;
import com.obvavik.ld44.states.DevilShop;
import com.obvavik.ld44.states.Game;
import com.obvavik.ld44.states.ProloguePicture;
import com.obvavik.ld44.states.State;
import com.obvavik.ld44.transitions.TransitionHandler;

import org.junit.Test;

import java.util.function.BooleanSupplier;

/**
 * Touch play as on a phone: Main.Device is Android and the screen of 800x480 is split into eighth
 * columns of 100 px; y runs down from the top, so the lowest quarter starts at y = 360.
 */
public class TouchTest {
    /**
     * Left and Right lie in the first two columns, and Roll and Action in the last two. Lower
     * (420) is in the lowest quarter, and Upper (100) is near the top: Action at Upper shoots or
     * opens a box, Action at Lower jumps, and Roll at Lower rolls.
     */
    private static final int Left = 50, Right = 150, Roll = 650, Action = 750, Upper = 100, Lower = 420;

    /**
     * Holds pointer 0 at mid-height until the condition holds or the limit runs out, then releases
     * it and runs one frame so the release takes effect before the caller checks anything.
     */
    private static void holdTouch(HeadlessGame game, int x, BooleanSupplier condition, int limit) {
        game.input.touch(0, x, 240);
        game.until(condition, limit, "touch at " + x);
        game.input.release(0);
        game.frame();
    }

    /** Taps through the menu and the prologue into level 0. */
    private static HeadlessGame toLevel0() {
        // The Android device selects touch controls and the on-screen buttons.
        HeadlessGame game = new HeadlessGame(Main.Device.Android);
        game.tap(400, 240);
        game.frame();
        assertTrue(state() instanceof ProloguePicture);
        // Taps the right half once per step, at most 10 times, until the prologue gives way to
        // Game.
        game.until(() -> { game.tap(600, 240); return state() instanceof Game; }, 10, "level 0");
        return game;
    }

    /** Buys the gun on level 0: a tap in the right column opens its box, a tap on the left half buys. */
    private static void buyGun(HeadlessGame game) {
        // Each tap takes effect at once: Action at Upper opens the box, the right-half tap at 600
        // advances its text, and the left-half tap at 100 buys.
        Rectangle gun = (Rectangle) field(Game.Instance, "gun_region");
        holdTouch(game, Right, () -> gun.contains(player().getPosition()), 300);
        game.tap(Action, Upper);
        assertNotNull(field(Game.Instance, "box"));
        game.tap(600, 240);
        game.tap(100, 240);
        assertNull(field(Game.Instance, "box"));
        assertTrue(Player.hasUpgrade(Player.Upgrades.Bullets));
    }

    /** Holds the right column until the state changes, tapping the right half through any text. */
    private static void walkOn(HeadlessGame game) {
        // The loop ends as soon as the state differs from the room it started in, and it fails
        // after 2400 steps.
        State room = state();
        for(int i = 0; state() == room; i++) {
            if(i > 2400) throw new AssertionError("still in " + room);
            // When a text box is open, the held touch is released first, so the tap at 600 is read
            // on its own.
            if(field(room, "box") != null) {
                game.input.release(0);
                game.tap(600, 240);
            } else {
                game.input.touch(0, Right, 240);
                game.frame();
            }
        }
        game.input.release(0);
    }

    private static void verifyButtons(HeadlessGame game, boolean drawn, boolean wisdom) {
        // An existing spy is cleared, and otherwise UIBatch is wrapped, so the counts cover only
        // the next frame.
        if(mockingDetails(Main.UIBatch).isSpy()) clearInvocations(Main.UIBatch);
        else Main.UIBatch = spy(Main.UIBatch);
        game.frame();
        for(TextureRegion button : new TextureRegion[] {UIMap.left, UIMap.right, UIMap.jump, UIMap.dash, UIMap.shoot}) {
            // Each of the five buttons must be drawn exactly once at 96x96 when drawn is true, and
            // never when it is false.
            verify(Main.UIBatch, drawn ? times(1) : never()).draw(eq(button), anyFloat(), anyFloat(), eq(96f), eq(96f));
        }
        // The wisdom button is drawn only once that upgrade is owned.
        verify(Main.UIBatch, wisdom ? times(1) : never()).draw(eq(UIMap.wisdom), anyFloat(), anyFloat(), eq(96f), eq(96f));
    }

    @Test
    public void touchPlaysALevel() {
        HeadlessGame game = toLevel0();
        verifyButtons(game, true, false);
        buyGun(game);

        game.tap(Action, Upper);
        // peek takes the newest shot, which the shooting tap has just added.
        assertTrue(((Array<Shot>) field(Game.Instance, "shots")).peek() instanceof Bullet);
        game.tap(Action, Lower);
        assertTrue(((Body) field(player(), "body")).getLinearVelocity().y > 0);
        game.frames(60);
        game.tap(Roll, Lower);
        // A roll tap sets rollTimer above zero.
        assertTrue((Float) field(player(), "rollTimer") > 0);
        game.frames(30);
        float x = player().getPosition().x;
        // Holding the left column must move the player more than 50 px left within 60 frames.
        holdTouch(game, Left, () -> player().getPosition().x < x - 50, 60);

        // Walking right until a transition starts, then checking that no button is drawn during
        // that transition.
        holdTouch(game, Right, TransitionHandler::inTransition, 600);
        verifyButtons(game, false, false);
    }

    @Test
    public void touchBuysInTheShop() {
        HeadlessGame game = toLevel0();
        buyGun(game);
        walkOn(game);
        assertTrue(state() instanceof DevilShop);
        game.until(() -> field(state(), "box") != null, 120, "introduction");
        // Taps through the introduction until the transition ends, at most 20 times.
        game.until(() -> { game.tap(600, 240); return !TransitionHandler.inTransition(); }, 20, "introduction answered");

        // Walks to x > 427 + 156 + 24 = 607, next to the Wisdom offer.
        holdTouch(game, Right, () -> player().getPosition().x > 427 + 156 + 24, 300);
        // The box opened here is answered with two right-half taps, which decline, so Wisdom stays
        // unbought.
        game.tap(Action, Upper);
        game.tap(600, 240);
        game.tap(600, 240);
        assertFalse(Player.hasUpgrade(Player.Upgrades.Wisdom));
        // Opening the box again, advancing once and tapping the left half buys Wisdom.
        game.tap(Action, Upper);
        game.tap(600, 240);
        game.tap(100, 240);
        assertTrue(Player.hasUpgrade(Player.Upgrades.Wisdom));
        verifyButtons(game, true, true);
        walkOn(game);
        assertEquals(1, Game.currentLevel);
    }

    @Test
    public void touchFightsTheBoss() {
        HeadlessGame game = toLevel0();
        buyGun(game);
        while(!(state() instanceof Bossfight)) walkOn(game);
        game.until(() -> field(state(), "box") != null, 600, "dialogue");
        game.until(() -> { game.tap(600, 240); return !TransitionHandler.inTransition(); }, 20, "dialogue answered");

        Devil devil = (Devil) field(Bossfight.Instance, "devil");
        game.tap(Action, Upper);
        // One shot must lower the devil's health percentage below 1 within 60 frames.
        game.until(() -> devil.getHealthPercentage() < 1, 60, "devil hit");
        float x = player().getPosition().x;
        holdTouch(game, Right, () -> player().getPosition().x > x + 50, 60);
        game.tap(Action, Lower);
        assertTrue(((Body) field(player(), "body")).getLinearVelocity().y > 0);
    }
}
