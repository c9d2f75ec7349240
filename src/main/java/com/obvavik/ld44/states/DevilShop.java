/*
 * Runs a shop room entered between levels, in which the player can trade for one of three upgrades
 * per visit. init raises Game.currentLevel, loads the shared textures once, places the player
 * off-screen on the left and builds a static wall and floor in the physics world. update first
 * plays a fade-in that walks the player in, then shows the devil's intro once while showDialogue
 * is set. After that, each frame steps physics, input, the player and the shots, and a fade-out
 * starts when the player reaches the right edge. A purchase is made by opening a Textbox with
 * handleDialogue at a pedestal, then closing it with Enter or a left-half tap; alpha drives both
 * the fades and the tint used when drawing.
 */
package com.obvavik.ld44.states;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.utils.Array;
import com.obvavik.ld44.Main;
import com.obvavik.ld44.objects.Player;
import com.obvavik.ld44.objects.Textbox;
import com.obvavik.ld44.objects.shots.Arrow;
import com.obvavik.ld44.objects.shots.Bullet;
import com.obvavik.ld44.objects.shots.MagicShot;
import com.obvavik.ld44.objects.shots.Shot;
import com.obvavik.ld44.physics.Physics;
import com.obvavik.ld44.res.UIMap;

import static com.obvavik.ld44.Main.Camera;
import static com.obvavik.ld44.Main.Device;
import static com.obvavik.ld44.transitions.TransitionHandler.setTransition;

public class DevilShop extends State {
    /**
     * These textures and regions are static, so the first init loads them and later instances
     * reuse them; dispose() leaves them loaded.
     */
    private static Texture bg, devilTexture, shopMap;
    private static TextureRegion[] devilAnim;
    private static TextureRegion[] strength, agility, wisdom, pedestol;
    /**
     * Period in seconds of the four-frame devil loop, so each frame shows for 0.7 / 4 = 0.175 s.
     */
    private static final float DevilAnimTimer = 0.7f;
    /**
     * One-second loop over eight pedestal and item frames, so each frame lasts 0.125 s.
     */
    private static final float ItemAnimTime = 1;

    /**
     * Static so the intro plays only once across visits; dispose sets it back to true when leaving
     * on level 4.
     */
    private  static boolean showDialogue = true;

    private Player player;
    private Array<Shot> shots;

    /**
     * Open textbox or null; while it is non-null, input only skips or closes it (and may buy)
     * instead of moving the player.
     */
    private Textbox box;

    /**
     * alpha is the 0..1 fade factor; timer and itemAnimTimer wrap at their loop periods so the
     * frame indices stay in range.
     */
    private float timer, alpha, itemAnimTimer;

    /**
     * The wall stays inactive until the fade-in ends, so the player can walk in from x = -50.
     */
    private Body wall, floor;

    /**
     * Allows at most one purchase per visit; init resets it.
     */
    private boolean hasBought;

    public DevilShop() {
        super();
    }

    public DevilShop(Main main) {
        super(main);
    }

    @Override
    public void init() {
        // Each visit counts as a level step; handleDialogue, render and dispose compare this
        // counter with 4.
        Game.currentLevel++;

        // bg doubles as the load-once guard for every static texture and region.
        if(bg == null) {
            bg = new Texture(Gdx.files.internal("rooms/devilcave.png"));
            devilTexture = new Texture(Gdx.files.internal("rooms/devil.png"));
            devilAnim = new TextureRegion[4];
            // Cuts the devil sheet into four 128x128 frames along its top row.
            for (int i = 0; i < devilAnim.length; i++)
                devilAnim[i] = new TextureRegion(devilTexture, i * 128, 0, 128, 128);

            shopMap = new Texture(Gdx.files.internal("shop/shopmap.png"));

            strength = new TextureRegion[8];
            agility = new TextureRegion[8];
            wisdom = new TextureRegion[8];
            pedestol = new TextureRegion[8];

            // The shop sheet is four rows of eight 64x64 frames: the pedestal at y 0, then
            // strength, agility and wisdom at y 64, 128 and 192.
            for (int i = 0; i < 8; i++) {
                pedestol[i] = new TextureRegion(shopMap, i * 64, 0, 64, 64);
                strength[i] = new TextureRegion(shopMap, i * 64, 64, 64, 64);
                agility[i] = new TextureRegion(shopMap, i * 64, 128, 64, 64);
                wisdom[i] = new TextureRegion(shopMap, i * 64, 192, 64, 64);
            }
        }

        shots = new Array<>();

        alpha = 0;

        // Starts left of the visible area; the wide floor below supports the player there.
        player = new Player(new Vector2(-50, 30));

        // The first translate moves the camera to the origin and the second centres it, so the
        // view spans 0..viewportWidth by 0..viewportHeight, matching the draw coordinates used
        // below.
        Camera.translate(Camera.position.cpy().scl(-1));
        Camera.translate(Camera.viewportWidth / 2, Camera.viewportHeight / 2);

        BodyDef def = new BodyDef();
        def.type = BodyDef.BodyType.StaticBody;

        PolygonShape sh = new PolygonShape();
        // A wall 0.5 wide whose half-height is half the view height scaled by Main.MPP, so it
        // covers the whole screen height.
        sh.setAsBox(0.25f, (Camera.viewportHeight / 2) * Main.MPP);
        FixtureDef fdef = new FixtureDef();
        fdef.shape = sh;

        wall = Physics.getWorld().createBody(def);
        wall.createFixture(fdef).setUserData(0f);

        // The floor's half-width is half the view plus 100, so once centred it reaches 100 units
        // past both screen edges, under the start at x = -50 and beyond the right exit.
        sh.setAsBox((Camera.viewportWidth / 2 + 100) * Main.MPP, 0.14999999f);
        fdef.shape = sh;

        floor = Physics.getWorld().createBody(def);
        floor.createFixture(fdef).setUserData(0f);
        // Box2D copies the shape into each fixture, so the shape can be released once both
        // fixtures exist.
        sh.dispose();

        // The floor is centred horizontally; the wall is centred at -0.25, which puts its right
        // face at x = 0.
        floor.setTransform((Camera.viewportWidth / 2) * Main.MPP, 0.14999999f, 0);
        wall.setTransform(-0.25f, (Camera.viewportHeight / 2) * Main.MPP, 0);

        // Activated by the fade-in's completion callback in update.
        wall.setActive(false);

        hasBought = false;
    }

    /**
     * The touch callbacks are empty; Android input is polled in handleInput instead.
     */
    @Override
    public void TouchEvent(Vector2 point, Vector2 deviation) {

    }

    @Override
    public void HoldEvent(Vector2 point, Vector2 first) {

    }

    @Override
    public void DragEvent(Vector2 point, Vector2 prev, Vector2 first) {

    }

    @Override
    public void DragEventEnd(Vector2 first) {

    }

    /**
     * Polls touch on Android and keys elsewhere. While a textbox is open, input only closes it,
     * and a closing press can also buy the upgrade under the player; otherwise it moves, jumps,
     * rolls, shoots or opens a dialogue.
     */
    private void handleInput(float delta) {
        if(Device == Main.Device.Android) {
            boolean left = false, right = false, jump = false, roll = false, shoot = false;
            // A new tap that box.skip() accepts closes the box; the purchase happens only when
            // that tap is on the left half of the screen.
            if(box != null) {
                if(Gdx.input.justTouched() && box.skip()) {
                    box = null;
                    if(Gdx.input.getX() < Gdx.graphics.getWidth() / 2) {
                        // Each pedestal zone is a 64-wide x range at the pedestal's draw position;
                        // with a viewportWidth of 640, the strength zone would be 220 < x < 284.
                        if(!hasBought && (player.getPosition().x > Camera.viewportWidth / 2 - 100 && player.getPosition().x < Camera.viewportWidth / 2 - 100 + 64) && !Player.hasUpgrade(Player.Upgrades.Strength)) {
                            // Strength needs an existing weapon, which is taken away; removing
                            // Arrows and Bullets lets the shoot branch reach MagicShot, since it
                            // checks Arrows and Bullets first.
                            if(Player.hasUpgrade(Player.Upgrades.Arrows) || Player.hasUpgrade(Player.Upgrades.Bullets)) {
                                Player.removeUpgrade(Player.Upgrades.Arrows);
                                Player.removeUpgrade(Player.Upgrades.Bullets);

                                Player.unlockUpgrade(Player.Upgrades.Strength);
                                // Called after the upgrade set changes.
                                player.setSkin();

                                hasBought = true;
                            }
                        } else if(!hasBought && (player.getPosition().x > Camera.viewportWidth / 2 + 28 && player.getPosition().x < Camera.viewportWidth / 2 + 28 + 64) && !Player.hasUpgrade(Player.Upgrades.Agility)) {
                            Player.unlockUpgrade(Player.Upgrades.Agility);
                            player.setSkin();

                            hasBought = true;
                        } else if(!hasBought && (player.getPosition().x > Camera.viewportWidth / 2 + 156 && player.getPosition().x < Camera.viewportWidth / 2 + 156 + 64) && !Player.hasUpgrade(Player.Upgrades.Wisdom)) {
                            Player.unlockUpgrade(Player.Upgrades.Wisdom);
                            player.setSkin();

                            hasBought = true;
                        }
                    }
                }
            } else {
                // The screen is split into 8 columns: 0/1 move, 6 rolls (lower quarter), 7 shoots (upper part) or jumps (lower quarter)
                for(int i = 0; i < 2; i++) {
                    // Only the first two pointers are checked, enough for moving with one finger
                    // while acting with another.
                    if(Gdx.input.isTouched(i)) {
                        // Column = floor(x / (width / 8)) with integer division; on an 800-wide
                        // screen each column is 100 px, so x = 650 gives column 6, and columns 2
                        // to 5 do nothing.
                        switch((int) Math.floor(Gdx.input.getX(i) / (Gdx.graphics.getWidth() / 8))) {
                            case 0:
                                right = true;
                                break;
                            case 1:
                                left = true;
                                break;
                            case 6:
                                // Input y grows downward, so this is the bottom quarter; on a
                                // 480-high screen that means y >= 360.
                                if(Gdx.input.justTouched() && Gdx.input.getY(i) >= Gdx.graphics.getHeight() / 4 * 3)
                                    roll = true;
                                break;
                            case 7:
                                // When both pointers are down, pointer 0 is ignored here, so one
                                // new tap is acted on once, through pointer 1.
                                if(Gdx.input.justTouched() && !(i == 0 && Gdx.input.isTouched(1))) {
                                    // A column-7 tap first tries to open a dialogue; if one opens,
                                    // the rest of this frame's input is dropped.
                                    if (handleDialogue()) return;
                                    if (Gdx.input.getY(i) < Gdx.graphics.getHeight() / 4 * 3)
                                        shoot = true;
                                    else
                                        jump = true;
                                }
                                break;
                        }
                    }
                }

                // Left wins when both movement columns are held.
                if(left) {
                    player.move(false);
                } else if(right) {
                    player.move(true);
                }

                if(jump) {
                    player.jump(delta);
                }
                if(roll) {
                    player.roll();
                }
                // Called every frame on Android, whereas the keyboard path calls it only on K.
                player.activateWisdom();
                // A projectile spawns only when player.shoot() allows it; it appears 32 units
                // ahead and 8 up, with isDirection() true meaning it travels toward -x.
                if(shoot && player.shoot()) {
                    if(Player.hasUpgrade(Player.Upgrades.Arrows))
                        shots.add(new Arrow(player.getPosition().add((player.isDirection() ? -1 : 1) * 32, 8), player.isDirection() ? -1 : 1));
                    else if(Player.hasUpgrade(Player.Upgrades.Bullets))
                        shots.add(new Bullet(player.getPosition().add((player.isDirection() ? -1 : 1) * 32, 8), new Vector2(player.isDirection() ? -1 : 1, 0)));
                    else if(Player.hasUpgrade(Player.Upgrades.Strength))
                        shots.add(new MagicShot(player.getPosition().add((player.isDirection() ? -1 : 1) * 32, 8), new Vector2(player.isDirection() ? -1 : 1, 0)));
                }
            }
        } else {
            // Any key closes an accepted box, but only Enter also buys, so other keys leave
            // without buying.
            if(box!= null) {
                if(Gdx.input.isKeyJustPressed(Input.Keys.ANY_KEY) && box.skip()) {
                    box = null;
                    if(Gdx.input.isKeyJustPressed(Input.Keys.ENTER)) {
                        // Same zones and purchase rules as the touch branch above.
                        if(!hasBought && (player.getPosition().x > Camera.viewportWidth / 2 - 100 && player.getPosition().x < Camera.viewportWidth / 2 - 100 + 64) && !Player.hasUpgrade(Player.Upgrades.Strength)) {
                            if(Player.hasUpgrade(Player.Upgrades.Arrows) || Player.hasUpgrade(Player.Upgrades.Bullets)) {
                                Player.removeUpgrade(Player.Upgrades.Arrows);
                                Player.removeUpgrade(Player.Upgrades.Bullets);

                                Player.unlockUpgrade(Player.Upgrades.Strength);
                                player.setSkin();

                                hasBought = true;
                            }
                        } else if(!hasBought && (player.getPosition().x > Camera.viewportWidth / 2 + 28 && player.getPosition().x < Camera.viewportWidth / 2 + 28 + 64) && !Player.hasUpgrade(Player.Upgrades.Agility)) {
                            Player.unlockUpgrade(Player.Upgrades.Agility);
                            hasBought = true;

                            player.setSkin();
                        } else if(!hasBought && (player.getPosition().x > Camera.viewportWidth / 2 + 156 && player.getPosition().x < Camera.viewportWidth / 2 + 156 + 64) && !Player.hasUpgrade(Player.Upgrades.Wisdom)) {
                            Player.unlockUpgrade(Player.Upgrades.Wisdom);
                            hasBought = true;

                            player.setSkin();
                        }
                    }
                }
            } else {
                // Enter opens the devil's or a pedestal's dialogue when the player stands in one
                // of those zones.
                if (Gdx.input.isKeyJustPressed(Input.Keys.ENTER)) {
                    handleDialogue();
                }

                if (Gdx.input.isKeyJustPressed(Input.Keys.SPACE)) {
                    player.jump(delta);
                }
                if (Gdx.input.isKeyJustPressed(Input.Keys.SHIFT_LEFT))
                    player.roll();

                // D is checked first, so it wins when D and A are both held.
                if (Gdx.input.isKeyPressed(Input.Keys.D)) {
                    player.move(false);
                } else if (Gdx.input.isKeyPressed(Input.Keys.A)) {
                    player.move(true);
                }
                // L fires with the same projectile choice as the touch branch.
                if (Gdx.input.isKeyJustPressed(Input.Keys.L) && player.shoot()) {
                    if (Player.hasUpgrade(Player.Upgrades.Arrows))
                        shots.add(new Arrow(player.getPosition().add((player.isDirection() ? -1 : 1) * 32, 8), player.isDirection() ? -1 : 1));
                    else if (Player.hasUpgrade(Player.Upgrades.Bullets))
                        shots.add(new Bullet(player.getPosition().add((player.isDirection() ? -1 : 1) * 32, 8), new Vector2(player.isDirection() ? -1 : 1, 0)));
                    else if (Player.hasUpgrade(Player.Upgrades.Strength))
                        shots.add(new MagicShot(player.getPosition().add((player.isDirection() ? -1 : 1) * 32, 8), new Vector2(player.isDirection() ? -1 : 1, 0)));
                }

                // Wisdom is triggered on demand with K here.
                if (Gdx.input.isKeyJustPressed(Input.Keys.K)) {
                    player.activateWisdom();
                }
            }
        }
    }

    /**
     * Returns true when it opened a textbox. The devil zone, which counts 32 units to the right of
     * the player's x, overlaps the 128-wide sprite drawn from x = 150 to 278 and is skipped on
     * level 4, where the devil is absent. Pedestal zones are used only while nothing has been
     * bought and that upgrade is not owned.
     */
    private boolean handleDialogue() {
        if((player.getPosition().x + 32) > 150 && player.getPosition().x < 278 && Game.currentLevel != 4) {
            // Message priority: all three upgrades owned, then already bought this visit, then the
            // generic prompt.
            if(Player.hasUpgrade(Player.Upgrades.Strength) && Player.hasUpgrade(Player.Upgrades.Agility) && Player.hasUpgrade(Player.Upgrades.Wisdom))
                box = new Textbox((int) Camera.viewportHeight - 180, "Congratulations! You bought every upgrade! You are now also a demon. Now LEAVE!", "Devil");
            else if(hasBought)
                box = new Textbox((int) Camera.viewportHeight - 180, "You already bought something. Come back after the next level.", "Devil");
            else
                box = new Textbox((int) Camera.viewportHeight - 180, "Are you confused? It's simple! Just buy something or leave!", "Devil");
        } else if(!hasBought && (player.getPosition().x > Camera.viewportWidth / 2 - 100 && player.getPosition().x < Camera.viewportWidth / 2 - 100 + 64) && !Player.hasUpgrade(Player.Upgrades.Strength)) {
            // Without Arrows or Bullets the text has no buy prompt, and the purchase check also
            // refuses, so closing the box only leaves.
            if(!Player.hasUpgrade(Player.Upgrades.Arrows) && !Player.hasUpgrade(Player.Upgrades.Bullets))
                box = new Textbox((int) Camera.viewportHeight - 180, "Grants you magic missiles, increasing attack speed and damage." +
                            "                                       \n" +
                            "If you had a weapon to begin with.", "Strength");
            else
                box = new Textbox((int) Camera.viewportHeight - 180, "Grants you magic missiles, increasing attack speed and damage." +
                            "\n" +
                            "             " + (Device == Main.Device.Android ? "Buy [Press]" : "Buy [Enter]") + "                " +  (Device == Main.Device.Android ? "Leave [Press]" : "Leave [Any key]"), "Strength");
        } else if(!hasBought && (player.getPosition().x > Camera.viewportWidth / 2 + 28 && player.getPosition().x < Camera.viewportWidth / 2 + 28 + 64) && !Player.hasUpgrade(Player.Upgrades.Agility)) {
            // The buy and leave labels follow the device: a press on Android, Enter or any key
            // elsewhere.
            box = new Textbox((int) Camera.viewportHeight - 180, "Grants you increased movement speed and jump height." +
                        "\n" +
                        "             " + (Device == Main.Device.Android ? "Buy [Press]" : "Buy [Enter]") + "                " +  (Device == Main.Device.Android ? "Leave [Press]" : "Leave [Any key]"), "Agility");
        } else if(!hasBought && (player.getPosition().x > Camera.viewportWidth / 2 + 156 && player.getPosition().x < Camera.viewportWidth / 2 + 156 + 64) && !Player.hasUpgrade(Player.Upgrades.Wisdom)) {
            box = new Textbox((int) Camera.viewportHeight - 180, "Grants you a temporary slow down effect when activated. (5s long, 5s cooldown)" +
                    "\n" +
                    "             " + (Device == Main.Device.Android ? "Buy [Press]" : "Buy [Enter]") + "                " +  (Device == Main.Device.Android ? "Leave [Press]" : "Leave [Any key]"), "Wisdom");
        } else return false;
        return true;
    }

    /**
     * Runs in phases: fade-in, a one-time intro, then normal play; the fade-out to disposal starts
     * once the player reaches the right edge.
     */
    @Override
    public void update(float delta) {
        // Fade-in: the transition advances alpha by dt, so it takes one second, and its completion
        // enables the wall; the early return holds back normal play until alpha reaches 1.
        if(alpha < 1) {
            setTransition(dt -> {
                alpha += dt;
                // Clamped so that alpha == 1 can end the transition exactly.
                if(alpha > 1) alpha = 1;

                // The walk-in starts halfway, 0.5 s into the fade.
                if(alpha > 0.5f)
                    player.move(false);

                Physics.update(dt);

                player.update(dt);

                // Modulo keeps timer in [0, 0.7), so the devil frame index stays within 0..3.
                timer = (timer + dt) % DevilAnimTimer;
                itemAnimTimer = (itemAnimTimer + dt) % ItemAnimTime;

                return alpha == 1;
            }, () -> {
                wall.setActive(true);
                return true;
            });
            return;
        }

        // Cleared at once so the intro runs only once; the transition builds a five-page box on
        // its first call and ends when a key or tap makes box.skip() return true.
        if(showDialogue) {
            showDialogue = false;
            setTransition(dt -> {
                if(box == null) {
                    box = new Textbox((int) Camera.viewportHeight - 180,
                            "Hello!", "Devil",
                            "I'm the devil!", "Devil",
                            "I have been watching you. You seem to be struggling a bit.", "Devil",
                            "I have a range of \"upgrades\" for you to choose, granting you strength, agility or wisdom, and they only cost you a third of your soul.", "Devil",
                            "They may have some unintended side effects .. But don't worry! It will help you on your journey. But you don't have to take them if you don't want to.", "Devil");
                }

                // The player and physics keep updating while the intro is shown.
                box.update();

                player.update(dt);

                Physics.update(dt);

                timer = (timer + dt) % DevilAnimTimer;
                itemAnimTimer = (itemAnimTimer + dt) % ItemAnimTime;

                if((Gdx.input.isKeyJustPressed(Input.Keys.ANY_KEY) || (Device == Device.Android && Gdx.input.justTouched())) && box.skip())
                    box = null;

                return box == null;
            }, () -> true);
        }

        // Normal frame order: physics, input, player, textbox, animation timers, then shots.
        Physics.update(delta);
        handleInput(delta);

        player.update(delta);

        if(box != null)
            box.update();

        timer = (timer + delta) % DevilAnimTimer;
        itemAnimTimer = (itemAnimTimer + delta) % ItemAnimTime;

        // Each removal decrements i so the element shifted into slot i is not skipped; removing
        // index 2 of 5 moves the old index 3 into 2, and i-- then i++ revisits 2.
        for(int i = 0; i < shots.size; i++) {
            shots.get(i).update(delta);

            if(shots.get(i).disposeble) {
                shots.removeIndex(i).dispose();

                i--;
            }
        }
        // A second pass removes shots that report not alive, using the same index rewind.
        for(int i = 0; i < shots.size; i++)
            if(!shots.get(i).isAlive()) {
                shots.removeIndex(i--).dispose();
            }

        // Passing viewportWidth - 32 starts a one-second fade to black while the player keeps
        // walking; when it finishes, the state is marked disposeable.
        if(player.getPosition().x > Camera.viewportWidth - 32) {
            setTransition(dt -> {
                alpha -= dt;
                alpha = Math.max(0, alpha);

                player.move(false);

                player.update(dt);
                Physics.update(dt);

                return alpha == 0;
            }, () -> {
                disposeable = true;
                return true;
            });
        }
    }

    @Override
    public void render(SpriteBatch batch) {
        // Multiplying the RGB by alpha fades the scene from and to black; the colour is reset to
        // white after drawing.
        batch.setColor(alpha, alpha, alpha, 1);
        batch.setProjectionMatrix(Camera.combined);

        batch.begin();
        batch.draw(bg, 0, 0);

        // Frame = floor(timer / 0.7 * 4), so timer 0.5 gives 2.857, which is frame 2. The sprite
        // is mirrored around its centre once the player's x passes 214 (150 + 64), so the devil
        // faces the player.
        if(Game.currentLevel != 4)
            batch.draw(devilAnim[(int) Math.floor((timer / DevilAnimTimer) * devilAnim.length)], 150, 50, 64, 64, 128, 128, player.getPosition().x > 214 ? -1 : 1, 1, 0);

        // Shared by all pedestals and items; itemAnimTimer 0.3 gives floor(2.4) = 2.
        int itemAnim = (int) Math.floor((itemAnimTimer / ItemAnimTime) * pedestol.length);

        // The pedestals sit 128 apart, at the same x positions that the purchase zones test.
        batch.draw(pedestol[itemAnim], Camera.viewportWidth / 2 - 100, 60);
        batch.draw(pedestol[itemAnim], Camera.viewportWidth / 2 + 28, 60);
        batch.draw(pedestol[itemAnim], Camera.viewportWidth / 2 + 156, 60);

        // Items float 64 above their pedestals and disappear once that upgrade is owned.
        if(!Player.hasUpgrade(Player.Upgrades.Strength))
            batch.draw(strength[itemAnim], Camera.viewportWidth / 2 - 100, 124);
        if(!Player.hasUpgrade(Player.Upgrades.Agility))
            batch.draw(agility[itemAnim], Camera.viewportWidth / 2 + 28, 124);
        if(!Player.hasUpgrade(Player.Upgrades.Wisdom))
            batch.draw(wisdom[itemAnim], Camera.viewportWidth / 2 + 156, 124);

        player.render(batch, alpha);

        for (Shot shot : shots)
            shot.render(batch);

        batch.end();
        batch.setColor(1, 1, 1, 1);
    }

    @Override
    public void renderUI(SpriteBatch batch) {
        batch.setColor(alpha, alpha, alpha, 1);
        batch.begin();

        int upgrades = 0;

        if(Player.hasUpgrade(Player.Upgrades.Strength)) upgrades++;
        if(Player.hasUpgrade(Player.Upgrades.Agility)) upgrades++;
        if(Player.hasUpgrade(Player.Upgrades.Wisdom)) upgrades++;

        // The last slots, one per owned upgrade, are drawn as stone hearts; with two upgrades and
        // MaxHealth 6, slots 4 and 5 are stone. Hearts start at x = 5, each one heart-width plus 5
        // apart.
        for(int i = 0; i < Player.MaxHealth; i++)
            if(i >= Player.MaxHealth - upgrades)
                batch.draw(UIMap.stoneHeart, (UIMap.heart.getRegionWidth() + 5) * i + 5, Camera.viewportHeight - 5 - UIMap.heart.getRegionHeight());
            else {
                // Slots at or above the current health are dimmed to a quarter of the brightness,
                // and the tint is restored after each heart so only that heart is dimmed.
                if(player.getHealth() <= i)
                    batch.setColor(alpha * 0.25f, alpha * 0.25f, alpha * 0.25f, 1);
                batch.draw(UIMap.heart, (UIMap.heart.getRegionWidth() + 5) * i + 5, Camera.viewportHeight - 5 - UIMap.heart.getRegionHeight());
                batch.setColor(alpha, alpha, alpha, 1);
            }

        if(box != null)
            box.render(batch);
        else {
            // The prompt bobs 5 units around y = 198, following the sine of the elapsed time.
            float y = 198 + 5 * (float) Math.sin(Main.ElapsedTime);

            // Uses the same zones and order as handleDialogue, so the icon appears exactly where a
            // press would open a dialogue: above the devil, or 8 units into the pedestal.
            if (player.getPosition().x + 32 > 150 && player.getPosition().x < 278 && Game.currentLevel != 4)
                batch.draw(Device == Main.Device.Android ? UIMap.jump : UIMap.enter, 190, y);
            else if (!hasBought && !Player.hasUpgrade(Player.Upgrades.Strength) && player.getPosition().x > Camera.viewportWidth / 2 - 100 && player.getPosition().x < Camera.viewportWidth / 2 - 100 + 64)
                batch.draw(Device == Main.Device.Android ? UIMap.jump : UIMap.enter, Camera.viewportWidth / 2 - 100 + 8, y);
            else if (!hasBought && !Player.hasUpgrade(Player.Upgrades.Agility) && player.getPosition().x > Camera.viewportWidth / 2 + 28 && player.getPosition().x < Camera.viewportWidth / 2 + 28 + 64)
                batch.draw(Device == Main.Device.Android ?  UIMap.jump : UIMap.enter, Camera.viewportWidth / 2 + 28 + 8, y);
            else if (!hasBought && !Player.hasUpgrade(Player.Upgrades.Wisdom) && player.getPosition().x > Camera.viewportWidth / 2 + 156 && player.getPosition().x < Camera.viewportWidth / 2 + 156 + 64)
                batch.draw(Device == Main.Device.Android ? UIMap.jump : UIMap.enter, Camera.viewportWidth / 2 + 156 + 8, y);

            // The on-screen controls are drawn half-transparent, and only while no textbox is
            // shown.
            batch.setColor(alpha, alpha, alpha, 0.5f);
            UIMap.drawAndroidUI(batch);
            batch.setColor(alpha, alpha, alpha, 1f);
        }

        batch.setColor(1, 1, 1, 1);
        batch.end();
    }

    /**
     * Destroys the two bodies that init created and releases the player and any remaining shots.
     */
    @Override
    public void dispose() {
        Physics.getWorld().destroyBody(floor);
        Physics.getWorld().destroyBody(wall);

        player.dispose();

        for (Shot shot : shots)
            shot.dispose();

        // After the level-4 visit the intro is re-armed, so the next visit plays it again.
        if(Game.currentLevel == 4)
            showDialogue = true;
    }
}
