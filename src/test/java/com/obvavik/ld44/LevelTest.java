/*
 * Checks level 0 by running a headless game from the desktop device. Buying the gun and walking
 * right reaches the devil shop and sets Game.currentLevel to 1. Buying the bow turns off the
 * level's wall, and a fired arrow later leaves the shots array. Turning down the gun with other
 * keys leaves the wall in the way. Each test starts a fresh HeadlessGame and moves to level 0
 * before it reads private fields of Game.Instance through field.
 */
package com.obvavik.ld44;

import static com.obvavik.ld44.HeadlessGame.field;
import static com.obvavik.ld44.HeadlessGame.player;
import static com.obvavik.ld44.HeadlessGame.state;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.utils.Array;
import com.obvavik.ld44.objects.Player;
import com.obvavik.ld44.objects.shots.Arrow;
import com.obvavik.ld44.objects.shots.Shot;
import com.obvavik.ld44.states.DevilShop;
import com.obvavik.ld44.states.Game;

import org.junit.Test;

public class LevelTest {

    @Test
    public void levelZeroPlaysToTheShop() {
        HeadlessGame game = new HeadlessGame(Main.Device.Desktop);
        game.toLevel0();
        game.buyWeapon("gun");
        // D is held until the player passes x = 1000, which is beyond the camera's stop: 40 tiles
        // of 32 px give 1280 px, so the expected camera x is 1280 - 427 = 853.
        game.hold(Input.Keys.D, () -> player().getPosition().x > 1000, 600, "walk right");
        // The camera follows the player but stops at the map's right edge (40 tiles)
        assertEquals(40 * 32 - 427, Main.Camera.position.x, 0.01f);
        game.toShop();
        assertTrue(state() instanceof DevilShop);
        assertEquals(1, Game.currentLevel);
    }

    @Test
    public void enterAtAWeaponBuysItAndOpensTheWall() {
        HeadlessGame game = new HeadlessGame(Main.Device.Desktop);
        game.toLevel0();
        // The wall body is read before the purchase, so the same object can be checked once the
        // purchase is done.
        Body wall = (Body) field(Game.Instance, "wall");
        game.buyWeapon("bow");
        assertTrue(Player.hasUpgrade(Player.Upgrades.Arrows));
        // The wall is checked only after one more frame, so the test allows its deactivation to
        // happen in the frame update rather than at the moment of purchase.
        game.frame();
        assertFalse(wall.isActive());

        // With the Arrows upgrade bought, L puts an Arrow first in Game's shots array.
        game.press(Input.Keys.L);
        Array<Shot> shots = (Array<Shot>) field(Game.Instance, "shots");
        assertTrue(shots.first() instanceof Arrow);

        // It bounces on past the right edge, falls out of the level and is removed
        game.until(shots::isEmpty, 300, "arrow fallen out");
    }

    @Test
    public void anyOtherKeyLeavesTheWeaponUnbought() {
        HeadlessGame game = new HeadlessGame(Main.Device.Desktop);
        game.toLevel0();
        Rectangle gun = (Rectangle) field(Game.Instance, "gun_region");
        // Walks right until the player's position lies inside gun_region, where ENTER opens the
        // weapon's box.
        game.hold(Input.Keys.D, () -> gun.contains(player().getPosition()), 300, "gun");
        // ENTER opens the box and the two X presses answer it, yet box ends null and Bullets stays
        // unbought.
        game.press(Input.Keys.ENTER);
        game.press(Input.Keys.X);
        game.press(Input.Keys.X);
        assertNull(field(Game.Instance, "box"));
        assertFalse(Player.hasUpgrade(Player.Upgrades.Bullets));

        // The wall 50 px right of the gun still blocks the way
        game.input.held.add(Input.Keys.D);
        // After 120 frames of holding D, x must still be below 450.
        game.frames(120);
        assertTrue(player().getPosition().x < 450);
    }
}
