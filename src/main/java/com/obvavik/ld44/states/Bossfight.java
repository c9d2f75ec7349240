/*
 * Runs the boss fight stage. It builds a floor and two side walls in the shared physics world,
 * spawns the player and the devil, and on each update picks one of four phases. A fade-in raises
 * alpha while walking the player right, then turns the walls on. An intro dialogue plays once per
 * setup. The fight phase reads input and steps physics, devil and shots. After the devil dies, a
 * closing line plays and the scene fades out and marks itself disposable. alpha is the shared
 * brightness that both render and renderUI multiply into the batch color.
 */
package com.obvavik.ld44.states;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.utils.Array;
import com.obvavik.ld44.Main;
import com.obvavik.ld44.objects.Player;
import com.obvavik.ld44.objects.Textbox;
import com.obvavik.ld44.objects.enemies.Devil;
import com.obvavik.ld44.objects.shots.Arrow;
import com.obvavik.ld44.objects.shots.Bullet;
import com.obvavik.ld44.objects.shots.DevilShot;
import com.obvavik.ld44.objects.shots.MagicShot;
import com.obvavik.ld44.objects.shots.Shot;
import com.obvavik.ld44.physics.Filters;
import com.obvavik.ld44.physics.Physics;
import com.obvavik.ld44.res.UIMap;
import com.obvavik.ld44.transitions.TransitionHandler;

import static com.obvavik.ld44.Main.Camera;
import static com.obvavik.ld44.Main.Device;
import static com.obvavik.ld44.Main.Device.Android;
import static com.obvavik.ld44.objects.Player.Upgrades.Agility;
import static com.obvavik.ld44.objects.Player.Upgrades.Arrows;
import static com.obvavik.ld44.objects.Player.Upgrades.Bullets;
import static com.obvavik.ld44.objects.Player.Upgrades.Strength;
import static com.obvavik.ld44.objects.Player.Upgrades.Wisdom;
import static com.obvavik.ld44.res.UIMap.devilHealthBar;
import static com.obvavik.ld44.res.UIMap.devilHealthBarFrame;
import static com.obvavik.ld44.res.UIMap.heart;
import static com.obvavik.ld44.res.UIMap.stoneHeart;

public class Bossfight extends State {
    /**
     * Set in init to the most recently initialised fight, so other code can reach it, for example
     * through getPlayer.
     */
    public static Bossfight Instance;

    private Player player;
    private Devil devil;
    /**
     * Static, so it is loaded by the first init only and then shared by every later instance and
     * restart.
     */
    private static Texture background;

    private Textbox box;
    /**
     * Static flag that lets the intro dialogue run once; it is cleared when the dialogue starts
     * and set back to true in dispose, so a restart after death replays it.
     */
    private static boolean showDialogue = true;

    /**
     * Holds the player's shots and the devil's volleys together; update steps and culls them,
     * render draws them and dispose frees them.
     */
    private Array<Shot> shots;

    private Body floor;
    private Body walls;

    /**
     * Brightness from 0 (black) to 1 (full), multiplied into every batch color; the fade-in and
     * fade-out transitions drive it.
     */
    private float alpha;

    public Bossfight(Main main){super(main);}
    public Bossfight(){}

    @Override
    public void init() {
        Instance = this;

        if(background == null)
            background = new Texture(Gdx.files.internal("rooms/devilcave.png"));

        shots = new Array<Shot>();

        alpha = 0;
        player = new Player(new Vector2(-50, 30));
        // Moves the camera back to the origin, then by half a viewport, so world (0,0) is the
        // screen's bottom-left. Example: a camera at (300,200) with an 800x480 viewport goes to
        // (0,0), then to (400,240).
        Camera.translate(Camera.position.cpy().scl(-1));
        Camera.translate(Camera.viewportWidth / 2, Camera.viewportHeight / 2);
        BodyDef bodyDef = new BodyDef();
        bodyDef.type = BodyDef.BodyType.StaticBody;

        PolygonShape polygonShape = new PolygonShape();
        // Half-extents: 0.25 wide and half the viewport height tall, so each wall spans the full
        // screen height; pixel sizes are scaled by Main.MPP.
        polygonShape.setAsBox(0.25f, (Camera.viewportHeight / 2) * Main.MPP);

        FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.shape = polygonShape;
        fixtureDef.filter.categoryBits = Filters.Floor;

        walls = Physics.getWorld().createBody(bodyDef);
        walls.createFixture(fixtureDef).setUserData(0.0f);
        // The second wall fixture is offset by viewportWidth+50 pixels on the same body. After the
        // transform below moves the body to x=-0.25, the two walls sit at the left edge and 50
        // pixels past the right edge.
        polygonShape.setAsBox(0.25f, (Camera.viewportHeight / 2) * Main.MPP, new Vector2((Camera.viewportWidth+50) * Main.MPP, 0), 0);
        fixtureDef.shape = polygonShape;
        walls.createFixture(fixtureDef).setUserData(0.0f);

        // The floor's half width is half the screen plus 10000 pixels, so it reaches far past both
        // sides. Its half height is 15 pixels, and with the body placed at y=15 its top is at
        // y=30, the spawn height of the player and the devil.
        polygonShape.setAsBox((Camera.viewportWidth / 2 + 10000) * Main.MPP, 15 * Main.MPP);

        fixtureDef.shape = polygonShape;
        floor = Physics.getWorld().createBody(bodyDef);
        floor.createFixture(fixtureDef).setUserData(0.0f);
        floor.setTransform((Camera.viewportWidth / 2) * Main.MPP, 15 * Main.MPP, 0);
        walls.setTransform(-0.25f, (Camera.viewportHeight / 2) * Main.MPP, 0);
        // The walls start inactive so the player, spawned at x=-50 left of the left wall, can walk
        // in during the fade-in; the fade-in's finishing callback turns them on.
        walls.setActive(false);

        // Box2D copies the shape into each fixture, so the shape can be freed once all three
        // fixtures exist.
        polygonShape.dispose();

        devil = new Devil(new Vector2(Camera.viewportWidth - 100, 30));
    }

    private void handleInput(float deltaTime){
        if(Device == Android){
            if(box != null){
                if(Gdx.input.justTouched()){
                    if(box.skip())
                        box = null;
                }
            }else{
                // On Android, touches from up to two pointers are mapped to actions for this
                // frame.
                boolean left = false, right = false, jumping = false, rolling = false, shooting = false;
                for(int i = 0; i < 2; i++){
                    if(Gdx.input.isTouched(i)){
                        // Splits the screen width into eight columns: 0 moves left, 1 moves right,
                        // 6 rolls and 7 jumps or shoots. Example: on an 800 px screen the columns
                        // are 100 px wide, so x=750 falls in column 7. getY grows downward, so the
                        // 3/4-height test means the bottom quarter of the screen.
                        switch((int) Math.floor(Gdx.input.getX(i) / (Gdx.graphics.getWidth() / 8))){
                            case 0: //direction
                                left = true;
                                break;
                            case 1:
                                right = true;
                                break;
                            case 6: //roll
                                if(Gdx.input.justTouched())
                                    if(Gdx.input.getY(i) >= Gdx.graphics.getHeight() / 4 * 3)
                                        rolling = true;
                                break;
                            case 7: //jump and shoot
                                if(Gdx.input.justTouched()){
                                    // With two fingers down, pointer 0 is skipped in column 7, so
                                    // only pointer 1 can trigger the jump or shot.
                                    if(i == 0 && Gdx.input.isTouched(1))
                                        continue;
                                    if(Gdx.input.getY(i) >= Gdx.graphics.getHeight() / 4 * 3)
                                        jumping = true;
                                    else
                                        shooting = true;
                                }
                                    break;
                        }
                    }
                }

                if(right){
                    player.move(false);
                }else if(left)
                    player.move(true);

                if(jumping)
                    player.jump(deltaTime);
                if(rolling)
                    player.roll();
                // The Android controls have no wisdom button, so wisdom is requested every frame.
                player.activateWisdom();
                if(shooting) {
                    // The shot type is the first upgrade owned, in the order Arrows, Bullets,
                    // Strength; with none of them, nothing spawns. A shot starts 32 px ahead in
                    // the facing direction and 8 px up. isDirection true means facing left, which
                    // matches move(true) on left input.
                    if(player.shoot()){
                        if(Player.hasUpgrade(Arrows))
                            shots.add(new Arrow(player.getPosition().add(player.isDirection() ? -32 : 32, 8), !player.isDirection() ? 1 : -1));
                        else if(Player.hasUpgrade(Bullets))
                            shots.add(new Bullet(player.getPosition().add(player.isDirection() ? -32 : 32, 8), new Vector2(player.isDirection() ? -1 : 1, 0)));
                        else if(Player.hasUpgrade(Strength))
                            shots.add(new MagicShot(player.getPosition().add(player.isDirection() ? -32 : 32, 8), new Vector2(player.isDirection() ? -1 : 1, 0)));
                    }
                }
            }
        }else{
            // On desktop, any key advances an open textbox instead of controlling the player.
            if(box != null){
                if(Gdx.input.isKeyJustPressed(Input.Keys.ANY_KEY)){
                    if(box.skip())
                        box = null;
                }
            }else{
                if(Gdx.input.isKeyJustPressed(Input.Keys.SPACE)){
                    player.jump(deltaTime);
                }
                if(Gdx.input.isKeyJustPressed(Input.Keys.SHIFT_LEFT)){
                    player.roll();
                }

                // D is checked first, so holding both D and A moves right.
                if(Gdx.input.isKeyPressed(Input.Keys.D)){
                    player.move(false);
                }else if(Gdx.input.isKeyPressed(Input.Keys.A)){
                    player.move(true);
                }

                if(Gdx.input.isKeyJustPressed(Input.Keys.L)){
                    if(player.shoot()){
                        if(Player.hasUpgrade(Arrows))
                            shots.add(new Arrow(player.getPosition().add(player.isDirection() ? -32 : 32, 8), !player.isDirection() ? 1 : -1));
                        else if(Player.hasUpgrade(Bullets))
                            shots.add(new Bullet(player.getPosition().add(player.isDirection() ? -32 : 32, 8), new Vector2(player.isDirection() ? -1 : 1, 0)));
                        else if(Player.hasUpgrade(Strength))
                            shots.add(new MagicShot(player.getPosition().add(player.isDirection() ? -32 : 32, 8), new Vector2(player.isDirection() ? -1 : 1, 0)));
                    }
                }

                if(Gdx.input.isKeyJustPressed(Input.Keys.K)){
                    player.activateWisdom();
                }
            }
        }
    }

    @Override
    public void update(float deltaTime) {
        // The fade-in phase: alpha rises by 0.25 per unit of delta, so it needs delta summing to 4
        // to reach 1. Physics runs at quarter speed, and the player walks right once alpha passes
        // 0.5. The transition ends when alpha is clamped to exactly 1, and its callback then turns
        // the walls on.
        if(!devil.isDead() && alpha < 1){
            TransitionHandler.setTransition(delta -> {
                alpha += 0.25f * delta;
                if(alpha > 1)
                    alpha = 1;

                if(alpha > 0.5f)
                    player.move(false);

                Physics.update(0.25f * delta);
                player.update(delta);
                devil.update(delta, player.getPosition());

                return alpha == 1;
            }, () -> {
                walls.setActive(true);
                return true;
            });
        }else if(showDialogue){
            // Cleared before the transition is set, so later updates fall through to the fight
            // phase instead of restarting the dialogue.
            showDialogue = false;
            TransitionHandler.setTransition(delta -> {
                // The textbox is created lazily on the first call. Its strings alternate between a
                // line and its speaker's name.
                if(box == null)
                        box = new Textbox((int) Camera.viewportHeight - 180, new String[]{
                                "Hello again!",
                                "Devil",
                                "You finally reached the end of your journey.",
                                "Devil",
                                "Where is my wife!",
                                "Olaf",
                                "Don't worry. She is in good hands.",
                                "Devil",
                                "Give her back!",
                                "Olaf",
                                "Come on and try!",
                                "Devil"
                        });
                box.update();

                player.update(delta);

                Physics.update(0.25f * delta);
                player.update(delta);
                devil.update(delta, player.getPosition());

                // Any key, or a touch on Android, advances the text. When skip returns true the
                // box is dropped, and the transition ends because it returns box == null.
                if(Gdx.input.isKeyJustPressed(Input.Keys.ANY_KEY) || (Device == Android && Gdx.input.justTouched())){
                    if(box.skip())
                        box = null;
                }

                return box == null;
            }, () -> true);
        }else if(devil.isDead()){
            TransitionHandler.setTransition(delta -> {
                // The closing line is created only while alpha is exactly 1. Setting alpha to 0.99
                // right after stops it from being created again once it is dismissed.
                if(box == null && alpha == 1){
                    box = new Textbox((int) Camera.viewportHeight - 180, new String[]{
                            "I ... don't ..... feel ....... so ........... good",
                            "Devil",
                    });
                }

                if(alpha == 1)
                    alpha = 0.99f;

                if(box != null)
                    box.update();

                player.update(delta);
                Physics.update(delta);
                player.update(delta);
                devil.update(delta, player.getPosition());

                if(Gdx.input.isKeyJustPressed(Input.Keys.ANY_KEY) || (Device == Android && Gdx.input.justTouched())){
                    if(box != null)
                        if(box.skip())
                            box = null;
                }

                // After the line is dismissed, the walls turn off so the player can walk off the
                // right edge while alpha falls by 0.25 per unit of delta. The transition ends at
                // alpha <= 0, and its callback sets disposeable.
                if(box == null){
                    if(walls.isActive())
                        walls.setActive(false);
                    player.move(false);
                    alpha -= delta * 0.25f;
                }

                return alpha <= 0;
            }, () -> {
                disposeable = true;
                return true;
            });
        }else{
            // The fight phase. Setting devil.start lets the devil act; before this, the devil is
            // only updated inside the transitions.
            devil.start = true;
            Physics.update(deltaTime);

            handleInput(deltaTime);
            player.update(deltaTime);
            // Wisdom halves the time step for the devil and its shots.
            Array<DevilShot> volley = devil.update(deltaTime * (player.isWisdomActive() ? 0.5f : 1f), player.getPosition());
            // Null when the devil fires nothing this step.
            if(volley != null)
                shots.addAll(volley);

            if(box != null)
                box.update();

            // Devil shots take the wisdom-scaled step and player shots the full step. A shot is
            // removed and disposed when it is dead or flagged; i-- stops the element that shifts
            // into index i from being skipped.
            for (int i = 0; i < shots.size; i++) {
                if (shots.get(i) instanceof DevilShot)
                    shots.get(i).update(deltaTime * (player.isWisdomActive() ? 0.5f : 1f));
                else
                    shots.get(i).update(deltaTime);

                if (!shots.get(i).isAlive() || shots.get(i).disposeble) {
                    shots.removeIndex(i).dispose();
                    i--;
                }
            }

            // On death everything is torn down and rebuilt: alpha returns to 0 and showDialogue to
            // true, so the fade-in and intro play again.
            if(player.isDead()){
                dispose();
                init();
            }
        }
    }

    @Override
    public void render(SpriteBatch spriteBatch) {
        // The world is tinted by alpha, so the fades darken the background, shots, devil and
        // player alike.
        spriteBatch.setColor(alpha, alpha, alpha, 1);
        spriteBatch.setProjectionMatrix(Camera.combined);
        spriteBatch.begin();

        spriteBatch.draw(background, 0, 0);

        for(Shot shot : shots)
            shot.render(spriteBatch);

        devil.render(spriteBatch, player.getPosition());
        // The tint is set again before the player so it applies no matter what color devil.render
        // left on the batch.
        spriteBatch.setColor(alpha, alpha, alpha, 1);
        player.render(spriteBatch, alpha);

        spriteBatch.end();
        // Restores white so later users of the batch are not tinted.
        spriteBatch.setColor(1,1, 1, 1);
    }

    @Override
    public void renderUI(SpriteBatch spriteBatch){
        spriteBatch.setColor(alpha, alpha, alpha, 1);
        spriteBatch.begin();

        // Each of Strength, Agility and Wisdom turns one of the rightmost heart slots to stone.
        // Example: with MaxHealth 5, two of these upgrades and health 2, slots 3 and 4 are stone,
        // slots 0 and 1 are full, and slot 2 is drawn at quarter brightness.
        int upgrades = 0;
        if(Player.hasUpgrade(Strength)) upgrades++;
        if(Player.hasUpgrade(Agility)) upgrades++;
        if(Player.hasUpgrade(Wisdom)) upgrades++;

        for (int i = 0; i < Player.MaxHealth; i++) {
            if(i >= Player.MaxHealth - upgrades)
                spriteBatch.draw(stoneHeart, (heart.getRegionWidth() + 5) * i + 5, Camera.viewportHeight - 5 - heart.getRegionHeight());
            else{
                if(player.getHealth() <= i)
                    spriteBatch.setColor(alpha * 0.25f, alpha * 0.25f, alpha * 0.25f, 1);
                spriteBatch.draw(heart, (heart.getRegionWidth() + 5) * i + 5, Camera.viewportHeight - 5 - heart.getRegionHeight());
                spriteBatch.setColor(alpha, alpha, alpha, 1);
            }
        }

        if(!devil.isDead()){
            spriteBatch.draw(devilHealthBarFrame, Camera.viewportWidth / 2 - devilHealthBarFrame.getRegionWidth() / 2, Camera.viewportHeight - 100);
            // The fill sits 4 px inside the frame, is 13 px tall, and has a width of 692 px times
            // the devil's remaining health fraction.
            spriteBatch.draw(devilHealthBar, Camera.viewportWidth / 2 - devilHealthBarFrame.getRegionWidth() / 2 + 4, Camera.viewportHeight - 100 + 4, 692 * devil.getHealthPercentage(), 13);
        }

        // The touch-control overlay is drawn at half opacity only while no dialogue is open.
        if(box != null)
            box.render(spriteBatch);
        else{
            spriteBatch.setColor(alpha, alpha, alpha, 0.5f);
            UIMap.drawAndroidUI(spriteBatch);
            spriteBatch.setColor(alpha, alpha, alpha, 1);
        }
        spriteBatch.end();
        spriteBatch.setColor(1, 1, 1, 1);
    }

    @Override
    public void dispose() {
        // Destroys both bodies, frees the devil, player and shots, and re-arms the intro. The
        // background stays loaded because it is static, and init replaces the shots array.
        Physics.getWorld().destroyBody(floor);
        Physics.getWorld().destroyBody(walls);
        devil.dispose();
        player.dispose();

        for(Shot shot : shots)
            shot.dispose();

        showDialogue = true;
    }

    /**
     * Left empty; input is polled directly in handleInput.
     */
    @Override
    public void TouchEvent(Vector2 point, Vector2 deviation) {

    }

    @Override
    public void DragEvent(Vector2 point, Vector2 prev, Vector2 first) {

    }

    @Override
    public void DragEventEnd(Vector2 first) {

    }

    @Override
    public void HoldEvent(Vector2 point, Vector2 first) {

    }

    /**
     * Returns the player built by the latest init; a restart after death replaces it.
     */
    public Player getPlayer() {
        return player;
    }
}
