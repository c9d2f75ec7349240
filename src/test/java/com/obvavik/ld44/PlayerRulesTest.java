/*
 * Checks the player's movement and damage rules on real levels of a headless game. It covers one
 * extra jump in the air, landing on flat ground past a slope, and hearts lost to enemy shots
 * except while rolling or blinking. It also covers rebuilding the level after a fall or after
 * every heart is lost, and how each shot type ends when it hits an enemy. Physics values come from
 * the player's private Box2D body, read through field, and enemy shots are made right on the
 * player's position.
 */
package com.obvavik.ld44;

import static com.obvavik.ld44.HeadlessGame.field;
import static com.obvavik.ld44.HeadlessGame.player;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.utils.Array;
import com.obvavik.ld44.objects.Player;
import com.obvavik.ld44.objects.enemies.Enemy;
import com.obvavik.ld44.objects.shots.Arrow;
import com.obvavik.ld44.objects.shots.Bullet;
import com.obvavik.ld44.objects.shots.EnemyShot;
import com.obvavik.ld44.objects.shots.MagicShot;
import com.obvavik.ld44.objects.shots.Shot;
import com.obvavik.ld44.states.Game;

import com.badlogic.gdx.math.Vector2;

import org.junit.Test;

public class PlayerRulesTest {

    /**
     * A positive y means the player is moving up, since the tests expect it right after a jump.
     */
    private static float verticalSpeed() {
        return ((Body) field(player(), "body")).getLinearVelocity().y;
    }

    /** An enemy shot appears on the player for one frame. */
    private static void enemyShotAtPlayer(HeadlessGame game) {
        // The shot is disposed after its one frame, so each call counts as a single hit.
        Shot shot = new EnemyShot(player().getPosition(), new Vector2(1, 0));
        game.frame();
        shot.dispose();
    }

    @Test
    public void jumpsOnceMoreInTheAirUntilGrounded() {
        HeadlessGame game = new HeadlessGame(Main.Device.Desktop);
        game.toLevel0();
        // Sixty frames let the player come to rest on the ground before the first jump.
        game.frames(60);

        // The jump's force acts at the next physics step
        game.press(Input.Keys.SPACE);
        game.frame();
        assertTrue(verticalSpeed() > 0);
        game.until(() -> verticalSpeed() < 0, 120, "falling");
        // A jump while falling still gives upward speed: the first air jump is allowed.
        game.press(Input.Keys.SPACE);
        game.frame();
        assertTrue(verticalSpeed() > 0);
        game.until(() -> verticalSpeed() < 0, 120, "falling again");
        // A third jump before landing does nothing, and the speed stays downward.
        game.press(Input.Keys.SPACE);
        game.frame();
        assertTrue(verticalSpeed() < 0);

        // After 120 frames the player has landed, so the jump works again.
        game.frames(120);
        game.press(Input.Keys.SPACE);
        game.frame();
        assertTrue(verticalSpeed() > 0);
    }

    @Test
    public void onGroundTheFlattestContactSetsTheVerticalSpeed() {
        HeadlessGame game = new HeadlessGame(Main.Device.Desktop);
        game.toLevel0();
        game.frames(60);

        // Standing where a downward slope meets flat ground: the flat contact wins
        ((Array<Float>) field(player(), "collisions")).insert(0, -0.5f);
        // With -0.5 put in front of the collisions as a sloped contact, pressing D must still end
        // with upward speed.
        game.press(Input.Keys.D);
        assertTrue(verticalSpeed() > 0);
    }

    @Test
    public void enemyShotsCostAHeartButNotWhileRollingOrBlinking() {
        HeadlessGame game = new HeadlessGame(Main.Device.Desktop);
        game.toLevel0();
        game.frames(30);

        // The first hit costs one heart.
        enemyShotAtPlayer(game);
        assertEquals(Player.MaxHealth - 1, player().getHealth());
        // A hit 110 frames later costs nothing, because the player is still blinking.
        game.frames(110);
        enemyShotAtPlayer(game);
        assertEquals(Player.MaxHealth - 1, player().getHealth());

        game.frames(10);
        // SHIFT_LEFT starts a roll, and a hit during the roll costs nothing.
        game.press(Input.Keys.SHIFT_LEFT);
        enemyShotAtPlayer(game);
        assertEquals(Player.MaxHealth - 1, player().getHealth());

        // After 30 more frames, which is 151 frames since the first hit counting each helper
        // frame, the hit costs a second heart.
        game.frames(30);
        enemyShotAtPlayer(game);
        assertEquals(Player.MaxHealth - 2, player().getHealth());
    }

    @Test
    public void fallingOffOrLosingAllHeartsRebuildsTheLevel() {
        HeadlessGame game = new HeadlessGame(Main.Device.Desktop);
        game.toLevel0();
        Player first = player();
        // Holding A until the player object is replaced shows that a fall rebuilds the level, and
        // the new player stands at x ≈ 80.
        game.hold(Input.Keys.A, () -> player() != first, 300, "fall off the left edge");
        assertEquals(80, player().getPosition().x, 1);

        Player second = player();
        // MaxHealth hits, each followed by 125 frames so that blinking is over before the next,
        // empty every heart.
        for(int hit = 0; hit < Player.MaxHealth; hit++) {
            enemyShotAtPlayer(game);
            game.frames(125);
        }
        assertNotSame(second, player());
        assertEquals(Player.MaxHealth, player().getHealth());
        assertEquals(0, Game.currentLevel);
    }

    @Test
    public void bulletsAndMagicAreSpentOnHitWhileArrowsStick() {
        HeadlessGame game = new HeadlessGame(Main.Device.Desktop);
        // Level 2 is used because it has at least two enemies.
        game.toLevel(2);
        Array<Enemy> enemies = (Array<Enemy>) field(Game.Instance, "enemies");
        Enemy first = enemies.get(0), second = enemies.get(1);

        // A bullet is spent on the first enemy without killing it, and a magic shot then kills it.
        Shot bullet = new Bullet(first.getPosition(), new Vector2(1, 0));
        game.frame();
        assertTrue(bullet.disposeble);
        assertFalse(first.isDead());
        Shot magic = new MagicShot(first.getPosition(), new Vector2(1, 0));
        game.frame();
        assertTrue(magic.disposeble);
        assertTrue(first.isDead());

        // An arrow that hits the second enemy kills it, is not disposed, and stays landed.
        Arrow arrow = new Arrow(second.getPosition(), 1);
        game.frame();
        assertFalse(arrow.disposeble);
        assertTrue((Boolean) field(arrow, "landed"));
        assertTrue(second.isDead());
    }
}
