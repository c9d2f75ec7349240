package com.obvavik.ld44;

import static com.obvavik.ld44.HeadlessGame.field;
import static com.obvavik.ld44.HeadlessGame.player;
import static com.obvavik.ld44.HeadlessGame.set;
import static com.obvavik.ld44.HeadlessGame.state;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.anyFloat;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.atLeastOnce;
import static org.mockito.Mockito.spy;
import static org.mockito.Mockito.verify;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.utils.Array;
import com.obvavik.ld44.objects.Player;
import com.obvavik.ld44.objects.enemies.Devil;
import com.obvavik.ld44.objects.shots.DevilShot;
import com.obvavik.ld44.objects.shots.Shot;
import com.obvavik.ld44.res.Sounds;
import com.obvavik.ld44.res.UIMap;
import com.obvavik.ld44.states.Bossfight;
import com.obvavik.ld44.states.Endcutscene;
import com.obvavik.ld44.states.Menu;

import org.junit.Test;

public class BossfightTest {

    /** Checks the fade-in and walk-in and answers the devil's dialogue. */
    private static void enter(HeadlessGame game) {
        assertEquals(0f, (Float) field(Bossfight.Instance, "alpha"), 0);
        assertTrue(game.enterRoom());
        assertTrue(((Body) field(Bossfight.Instance, "walls")).isActive());
        assertTrue(player().getPosition().x > 0);
    }

    @Test
    public void devilFightsIsHurtKillsAndDiesIntoTheEnding() {
        HeadlessGame game = new HeadlessGame(Main.Device.Desktop);
        game.toLevel(4);
        assertTrue(state() instanceof Bossfight);
        enter(game);

        Devil devil = (Devil) field(Bossfight.Instance, "devil");
        Array<Shot> shots = (Array<Shot>) field(Bossfight.Instance, "shots");
        game.press(Input.Keys.L);
        game.until(() -> devil.getHealthPercentage() == 0.99f, 60, "devil hit");
        Main.UIBatch = spy(Main.UIBatch);
        game.frame();
        verify(Main.UIBatch).draw(eq(UIMap.devilHealthBar), anyFloat(), anyFloat(), eq(692 * devil.getHealthPercentage()), eq(13f));

        // A volley is three shots: one at the player, the others turned 30 degrees either way
        game.until(() -> shots.notEmpty() && shots.peek() instanceof DevilShot, 600, "volley");
        Vector2 aim = ((Vector2) field(shots.get(shots.size - 3), "direction")).cpy();
        assertEquals(30, ((Vector2) field(shots.get(shots.size - 2), "direction")).angleDeg(aim), 0.5f);
        assertEquals(330, ((Vector2) field(shots.get(shots.size - 1), "direction")).angleDeg(aim), 0.5f);

        // The shots' animation plays: 10 frames in, the second of their seven frames shows
        TextureRegion second = ((TextureRegion[]) field(DevilShot.class, "shotAnim"))[1];
        Main.Batch = spy(Main.Batch);
        game.frames(10);
        verify(Main.Batch, atLeastOnce()).draw(eq(second), anyFloat(), anyFloat(), anyFloat(), anyFloat(), anyFloat(), anyFloat(), anyFloat(), anyFloat(), anyFloat());

        // The shooting ends on the frame its timer reaches the shooting time exactly
        assertEquals("Shooting", field(devil, "currentState").toString());
        set(devil, "animTimer", (Float) field(Devil.class, "ShootAnimTime") - 1 / 60f);
        game.frame();
        assertEquals("Idle", field(devil, "currentState").toString());

        // The player's death restarts the fight with its walk-in and dialogue
        Player fighter = player();
        game.until(() -> player() != fighter, 3600, "player killed");
        enter(game);

        // Below 66 health the devil fights in stage 2, below 33 in stage 3
        Devil restarted = (Devil) field(Bossfight.Instance, "devil");
        restarted.hit(34);
        assertEquals(1, field(restarted, "stage"));
        restarted.hit(1);
        assertEquals(2, field(restarted, "stage"));
        restarted.hit(33);
        assertEquals(3, field(restarted, "stage"));

        // The finishing blow
        restarted.hit(100);
        verify(Sounds.demon).play();
        game.until(() -> field(Bossfight.Instance, "box") != null, 2, "last line");
        game.press(Input.Keys.SPACE);
        game.press(Input.Keys.SPACE);
        game.frame();
        assertFalse(((Body) field(Bossfight.Instance, "walls")).isActive());
        game.until(() -> state() instanceof Endcutscene, 600, "ending");

        // Without upgrades she thanks him, kisses him and they walk off; then the menu
        assertEquals("You saved me!", game.wifeSays());
        game.until(() -> state() instanceof Menu, 600, "menu");
    }
}
