/*
 * Checks the devil shop in a headless game reached from level 0 with the gun bought. On the first
 * visit, entering the room turns the wall on and starts the devil's introduction. Only one upgrade
 * can be bought per visit. Agility changes the player's sprite and the hearts drawn, while
 * Strength swaps Bullets for MagicShot. Leaving the shop returns to Game at level 1, and a second
 * visit has no introduction.
 */
package com.obvavik.ld44;

import static com.obvavik.ld44.HeadlessGame.field;
import static com.obvavik.ld44.HeadlessGame.player;
import static com.obvavik.ld44.HeadlessGame.state;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.anyFloat;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.spy;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.utils.Array;
import com.obvavik.ld44.objects.Player;
import com.obvavik.ld44.objects.shots.MagicShot;
import com.obvavik.ld44.objects.shots.Shot;
import com.obvavik.ld44.res.UIMap;
import com.obvavik.ld44.states.Game;

import org.junit.Test;

public class ShopTest {

    @Test
    public void shopIntroducesTheDevilAndSellsOneUpgradeAVisit() {
        HeadlessGame game = new HeadlessGame(Main.Device.Desktop);
        game.toLevel0();
        game.buyWeapon("gun");
        game.toShop();
        // The shop's wall stays inactive until the player enters the room.
        Body wall = (Body) field(state(), "wall");
        assertFalse(wall.isActive());
        // enterRoom returns true here because the introduction plays, and it returns false on the
        // later visit.
        assertTrue(game.enterRoom());
        assertTrue(wall.isActive());
        assertTrue(game.devilSays().startsWith("Are you confused?"));

        game.buy(Player.Upgrades.Agility);
        assertTrue(Player.hasUpgrade(Player.Upgrades.Agility));
        // Agility swaps the player's sprite texture for the static agilitySkin.
        assertSame(field(Player.class, "agilitySkin"), ((Sprite) field(player(), "sprite")).getTexture());
        // UIBatch is spied so the next frame's draw calls can be counted: five hearts and one
        // stone heart.
        Main.UIBatch = spy(Main.UIBatch);
        game.frame();
        verify(Main.UIBatch, times(5)).draw(eq(UIMap.heart), anyFloat(), anyFloat());
        verify(Main.UIBatch).draw(eq(UIMap.stoneHeart), anyFloat(), anyFloat());

        // Walks to x = 427 + 156 + 32 = 615, where ENTER opens no box because an upgrade was
        // already bought this visit.
        game.walkTo(427 + 156 + 32);
        game.press(Input.Keys.ENTER);
        assertNull(field(state(), "box"));
        assertTrue(game.devilSays().startsWith("You already bought something."));

        game.leaveShop();
        assertTrue(state() instanceof Game);
        assertEquals(1, Game.currentLevel);

        // The introduction plays on the first visit only
        game.toShop();
        assertFalse(game.enterRoom());
    }

    @Test
    public void strengthReplacesTheWeaponWithMagicShots() {
        HeadlessGame game = new HeadlessGame(Main.Device.Desktop);
        game.toLevel0();
        game.buyWeapon("gun");
        game.toShop();
        game.enterRoom();
        // Strength adds its upgrade and removes Bullets.
        game.buy(Player.Upgrades.Strength);
        assertTrue(Player.hasUpgrade(Player.Upgrades.Strength));
        assertFalse(Player.hasUpgrade(Player.Upgrades.Bullets));

        game.leaveShop();
        // Thirty frames pass before L, and the shot fired is then a MagicShot.
        game.frames(30);
        game.press(Input.Keys.L);
        assertTrue(((Array<Shot>) field(Game.Instance, "shots")).first() instanceof MagicShot);
    }
}
