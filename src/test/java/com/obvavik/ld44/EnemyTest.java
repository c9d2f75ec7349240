/*
 * Level 1 test: walking right brings the shooter in range, it fires EnemyShots, moves and hits the
 * player; the player then duels it with the gun until it dies and is removed.
 */
package com.obvavik.ld44;

import static com.obvavik.ld44.HeadlessGame.field;
import static com.obvavik.ld44.HeadlessGame.player;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.obvavik.ld44.objects.Player;
import com.obvavik.ld44.objects.enemies.Enemy;
import com.obvavik.ld44.objects.shots.EnemyShot;
import com.obvavik.ld44.objects.shots.Shot;
import com.obvavik.ld44.states.Game;

import org.junit.Test;

public class EnemyTest {

    private static Array<Enemy> enemies() {
        return (Array<Enemy>) field(Game.Instance, "enemies");
    }

    @Test
    public void shooterChasesFiresAndDiesFromShots() {
        HeadlessGame game = new HeadlessGame(Main.Device.Desktop);
        game.toLevel(1);
        Array<Shot> shots = (Array<Shot>) field(Game.Instance, "shots");
        Enemy shooter = enemies().first();
        Vector2 start = shooter.getPosition();

        game.hold(Input.Keys.D, () -> player().getPosition().x > 500, 300, "in range");
        game.until(() -> shots.size > 0, 10, "enemy shot");
        assertTrue(shots.first() instanceof EnemyShot);
        game.frames(30);
        // After 30 more frames it stands more than 1 away from where it was when the level began.
        assertTrue(shooter.getPosition().dst(start) > 1);
        game.until(() -> player().getHealth() < Player.MaxHealth, 600, "player hit");

        // Keeps some distance and shoots at it; a death rebuilds the level with a new shooter
        for(int i = 0; i < 600 && !enemies().first().isDead(); i++) {
            float dx = enemies().first().getPosition().x - player().getPosition().x;
            // Walks toward the shooter when it is more than 80 px away and away from it when
            // closer: dx 120 holds D, dx 50 holds A, dx -120 holds A.
            game.input.held.add(dx > 0 == Math.abs(dx) > 80 ? Input.Keys.D : Input.Keys.A);
            game.frame();
            game.input.held.clear();
            // Fires only from beyond 80 px, pressing L on the frame after the move.
            if(Math.abs(dx) > 80) game.press(Input.Keys.L);
        }
        assertTrue(enemies().first().isDead());
        // 31 frames after its death the dead shooter has left the enemy list.
        game.frames(31);
        assertEquals(0, enemies().size);
    }
}
