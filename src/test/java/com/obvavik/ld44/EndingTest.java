/*
 * Ending tests that play the whole game headless: two upgrades lead to a farewell and a prologue
 * picture, while all three change the devil's shop talk, make Wisdom slow enemy and devil shots,
 * and send the wife running.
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
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.utils.Array;
import com.obvavik.ld44.objects.Player;
import com.obvavik.ld44.objects.Textbox;
import com.obvavik.ld44.objects.shots.DevilShot;
import com.obvavik.ld44.objects.shots.EnemyShot;
import com.obvavik.ld44.objects.shots.Shot;
import com.obvavik.ld44.states.Bossfight;
import com.obvavik.ld44.states.Game;
import com.obvavik.ld44.states.Menu;
import com.obvavik.ld44.states.ProloguePicture;

import org.junit.Test;

import java.util.function.Predicate;

public class EndingTest {

    @Test
    public void twoUpgradesEndInTheFarewellThenTheMenu() {
        HeadlessGame game = new HeadlessGame(Main.Device.Desktop);
        game.toEnding(Player.Upgrades.Agility, Player.Upgrades.Wisdom);
        assertEquals("Olaf? Is this you? What happened?", game.wifeSays());

        // Three presses of Space page through and close the picture's box; within two frames the
        // menu follows and the afterEnd flag is cleared again.
        game.until(() -> state() instanceof ProloguePicture, 900, "prologue");
        Textbox box = (Textbox) field(ProloguePicture.class, "box");
        assertTrue(((String[]) field(box, "pages"))[0].startsWith("I'm really sorry but I want a divorce."));
        game.press(Input.Keys.SPACE);
        game.press(Input.Keys.SPACE);
        game.press(Input.Keys.SPACE);
        game.until(() -> state() instanceof Menu, 2, "menu");
        assertFalse(ProloguePicture.afterEnd);
    }

    /**
     * Reads the shots of whatever state is current, so the helper serves levels and the boss fight
     * alike.
     */
    private static Array<Shot> shots() {
        return (Array<Shot>) field(state(), "shots");
    }

    /** Pixels that the newest shot of the given kind moves in the next frame. */
    private static float step(HeadlessGame game, Predicate<Shot> kind) {
        game.until(() -> shots().notEmpty() && kind.test(shots().peek()), 900, "a shot");
        Body shot = (Body) field(shots().peek(), "body");
        float x = shot.getPosition().x, y = shot.getPosition().y;
        game.frame();
        return shot.getPosition().dst(x, y) * 100;
    }

    @Test
    public void allThreeUpgradesMakeTheWifeRunAway() {
        HeadlessGame game = new HeadlessGame(Main.Device.Desktop);
        game.toLevel0();
        game.buyWeapon("gun");
        // Strength is bought in the first shop reached from level 0; each later upgrade leaves the
        // current shop first, so the three land in the first, second and third shops.
        for(Player.Upgrades upgrade : new Player.Upgrades[] {Player.Upgrades.Strength, Player.Upgrades.Agility, Player.Upgrades.Wisdom}) {
            if(upgrade != Player.Upgrades.Strength) game.leaveShop();
            game.toShop();
            game.enterRoom();
            game.buy(upgrade);
        }
        assertTrue(game.devilSays().startsWith("Congratulations! You bought every upgrade!"));

        // Wisdom lasts 5 s of a 10 s cycle and does not start again by itself
        game.press(Input.Keys.K);
        assertTrue(player().isWisdomActive());
        // 620 frames are over 10 s at 1/60 s, past the whole cycle, so Wisdom, off after its 5 s,
        // has not switched on again.
        game.frames(620);
        assertFalse(player().isWisdomActive());
        game.leaveShop();

        // Wisdom halves the enemies' shots' time step
        game.input.held.add(Input.Keys.D);
        assertEquals(5, step(game, shot -> shot instanceof EnemyShot), 0.01f);
        game.press(Input.Keys.K);
        assertTrue(player().isWisdomActive());
        assertEquals(2.5f, step(game, shot -> shot instanceof EnemyShot), 0.01f);
        game.input.held.clear();

        // The fourth shop has no devil to talk to
        game.toShop();
        game.enterRoom();
        assertNull(game.devilSays());
        game.leaveShop();

        // Wisdom also halves the devil's shots' time step
        assertTrue(state() instanceof Bossfight);
        game.enterRoom();
        game.press(Input.Keys.K);
        // The predicate also demands Wisdom active, so a devil shot that appears after the effect
        // ran out is not measured.
        assertEquals(2.5f, step(game, shot -> shot instanceof DevilShot && player().isWisdomActive()), 0.01f);

        game.winBossfight();
        assertEquals("AAAAAAAAAAAAAAAAAA!!!!! A monster!", game.wifeSays());
        float wife = (Float) field(state(), "wifePos");
        game.frames(10);
        // Her position falling over 10 frames shows she runs toward smaller x.
        assertTrue((Float) field(state(), "wifePos") < wife);
        game.until(() -> state() instanceof Menu, 600, "menu");
    }
}
