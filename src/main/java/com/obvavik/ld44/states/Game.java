/*
 * Runs one playable level. It loads a Tiled map into static Box2D bodies, spawns the player and
 * enemies from map objects, and each frame steps physics, reads keyboard or touch input, and
 * updates shots and enemies. It draws parallax backgrounds, the map, sprites and a heart bar. init
 * must run before update or render, because its loadLevel call fills the body list, enemy list,
 * player, goal and, on level 0, the weapon pickup regions. Reaching the goal hands control to a
 * transition that fades alpha, while a dead player triggers dispose then init to rebuild the same
 * level.
 */
package com.obvavik.ld44.states;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.PolygonMapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TmxMapLoader;
import com.badlogic.gdx.maps.tiled.renderers.OrthogonalTiledMapRenderer;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.utils.Array;
import com.obvavik.ld44.Main;
import com.obvavik.ld44.objects.Player;
import com.obvavik.ld44.objects.Textbox;
import com.obvavik.ld44.objects.enemies.Enemy;
import com.obvavik.ld44.objects.enemies.Shooter;
import com.obvavik.ld44.objects.shots.Arrow;
import com.obvavik.ld44.objects.shots.Bullet;
import com.obvavik.ld44.objects.shots.EnemyShot;
import com.obvavik.ld44.objects.shots.MagicShot;
import com.obvavik.ld44.objects.shots.Shot;
import com.obvavik.ld44.physics.Filters;
import com.obvavik.ld44.physics.Physics;
import com.obvavik.ld44.res.UIMap;
import com.obvavik.ld44.transitions.TransitionHandler;

public class Game extends State {

    /**
     * Set in init, so it refers to the most recently initialised game.
     */
    public static Game Instance;

    private Player player;
    private TiledMap map;
    private OrthogonalTiledMapRenderer renderer;
    /**
     * Static bodies built from the map's collisions layer. loadLevel destroys and clears them
     * before building new ones, and dispose destroys them.
     */
    private Array<Body> world;

    /**
     * Static, so they are loaded on the first init only and shared by every Game instance; dispose
     * leaves them alone.
     */
    private static Texture bg0, bg1, bg2;

    private Array<Shot> shots;
    private Array<Enemy> enemies;
    /**
     * Thin blocking body placed beside the gun pickup once bow_loc is known. update deactivates it
     * as soon as the Arrows or Bullets upgrade is owned.
     */
    private Body wall;

    /**
     * Selects the map file rooms/level<N>.tmx. Level 0 is the only level with the bow and gun
     * pickups and their dialogue.
     */
    public static int currentLevel = 0;
    private Textbox box;

    /**
     * Brightness multiplier for both render passes. It starts at 1, the goal transition lowers it,
     * and the transition finishes once it drops below 0.
     */
    private float alpha;
    private static Texture gun, bow;
    /**
     * Pickup trigger areas and draw positions, assigned only when level 0 is loaded.
     */
    private Rectangle bow_region, gun_region;
    private Vector2 bow_loc, gun_loc;

    private Rectangle goal;

    public Game(Main main) {
        super(main);
    }

    public Game() {

    }

    @Override
    public void init() {
        Instance = this;
        renderer = new OrthogonalTiledMapRenderer(map, 1f, Main.Batch);

        world = new Array<Body>();
        enemies = new Array<Enemy>();

        // Must come after world and enemies are created, because loadLevel destroys the bodies in
        // world and appends to enemies.
        loadLevel(currentLevel);

        if(gun == null) {
            gun = new Texture(Gdx.files.internal("gun.png"));
            bow = new Texture(Gdx.files.internal("bow.png"));
        }

        if(bow_loc != null) {


            //wall
            PolygonShape shape = new PolygonShape();
            // A tall thin box with half-height 10, centred 50 pixels right of gun_loc and
            // converted from pixels by Main.MPP. cpy keeps gun_loc itself unchanged.
            shape.setAsBox(0.099999994f, 10f, gun_loc.cpy().add(50, 0).scl(Main.MPP), 0);
            wall = createBody(shape, 0f);
            // Safe to release here because Box2D copies the shape into the fixture when the body
            // is created.
            shape.dispose();
        }

        if(bg0 == null) {
            bg0 = new Texture(Gdx.files.internal("rooms/bg0.png"));
            bg1 = new Texture(Gdx.files.internal("rooms/bg1.png"));
            bg2 = new Texture(Gdx.files.internal("rooms/bg2.png"));
        }

        shots = new Array<Shot>();

        // Resetting to 1 means a reload that follows a partial fade starts at full brightness.
        alpha = 1f;
    }

    @Override
    public void dispose() {
        // Releases this level's physics bodies and owned objects so init can rebuild. The static
        // textures survive for reuse.
        if(wall != null) {
            Physics.getWorld().destroyBody(wall);
        }
        for(Body b : world) {
            Physics.getWorld().destroyBody(b);
        }
        player.dispose();

        for(Shot shot : shots) {
            shot.dispose();
        }
        for(Enemy enemy : enemies) {
            enemy.dispose();
        }


        renderer.dispose();
        map.dispose();
    }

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

    @Override
    public void update(float dt) {
        Physics.update(dt);

        handleInput(dt);

        player.update(dt);

        // Clamps the camera so it never shows past either map edge, with the map width taken as
        // tiles times 32 pixels. Example: viewport 320 and a 40-tile map (1280 px) keep x within
        // 160..1120, so a player at x=50 puts the camera at 160.
        Main.Camera.position.x = Math.max(Main.Camera.viewportWidth/2f, Math.min(player.getPosition().x, map.getProperties().get("width", 0, Integer.class)*32 - Main.Camera.viewportWidth/2f));

        for(int s = 0; s < shots.size; s++) {
            if(!shots.get(s).isAlive()) {
                // Decrementing s after removeIndex makes the loop revisit the index the next shot
                // slid into, so no shot is skipped.
                shots.removeIndex(s--).dispose();
            }
        }
        if(box != null) {
            box.update();
        }

        // Tests the player position and a point 32 pixels to its right, so touching the goal with
        // either point starts the exit.
        if(goal.contains(player.getPosition()) || goal.contains(player.getPosition().cpy().add(32, 0))) {
            TransitionHandler.setTransition((delta) -> {
                // Each transition frame calls move(false), the same call the D key makes, and
                // steps physics itself. Once the player is 50 px beyond the map's right edge,
                // alpha falls by 0.5 per second, so a fade from 1 takes about two seconds before
                // the transition returns true.
                player.move(false);
                Physics.update(delta);
                player.update(delta);

                if(player.getPosition().x > map.getProperties().get("width", 0, Integer.class)*32+50) {
                    alpha -= 0.5f*delta;
                }

                return alpha < 0;


            }, () -> {
                // The end callback marks this state for disposal by whatever owns the states.
                disposeable = true;
                return true;
            });
        }

        for(int e = 0; e < enemies.size; e++) {
            Enemy enemy = enemies.get(e);

            // While wisdom is active, enemies receive half the frame time and run at half speed. A
            // true result means the enemy fires a shot aimed along the vector from the enemy to
            // the player.
            if(enemy.update(player.isWisdomActive() ? 0.5f*dt : 1f*dt)) {
                shots.add(new EnemyShot(enemies.get(e).getPosition(), player.getPosition().cpy().sub(enemies.get(e).getPosition())));
            }

            if(enemies.get(e).isDisposeable()) {
                // Same index rewind as the shot loop, so the next enemy is not skipped.
                enemies.removeIndex(e).dispose();
                e--;
            }
        }

        if(wall != null && wall.isActive()) {
            if(Player.hasUpgrade(Player.Upgrades.Arrows) || Player.hasUpgrade(Player.Upgrades.Bullets)) {
                wall.setActive(false);
            }
        }

        for(int s = 0; s < shots.size; s++) {
            if(shots.get(s) instanceof EnemyShot) {
                // Only enemy shots share the wisdom slowdown; the player's own shots always get
                // the full dt.
                shots.get(s).update((player.isWisdomActive() ? 0.5f : 1f) * dt);
            } else {
                shots.get(s).update(dt);
            }


            // Removes shots that flag themselves for disposal during this update, in addition to
            // the isAlive sweep earlier in the frame.
            if(shots.get(s).disposeble) {
                shots.removeIndex(s--).dispose();
            }
        }

        if(player.isDead()) {
            // Done last, so the whole frame runs on the old level before dispose and init rebuild
            // it.
            reloadLevel();
        }
    }

    /**
     * Opens the shop textbox on level 0 when the player stands in the bow or gun region, with the
     * bow checked first. It returns true only when a box was created, and the button hints depend
     * on the device.
     */
    private boolean handleDialogue() {
        if(currentLevel != 0) {
            return false;
        }
        if(bow_region.contains(player.getPosition())) {
            box = new Textbox(0, new String[] {"Damage: High\nSpeed: Slow\n             " + (Main.Device == Main.Device.Android ? "Buy [Press]" : "Buy [Enter]") + "                " +  (Main.Device == Main.Device.Android ? "Leave [Press]" : "Leave [Any key]"), "Bow"});
            return true;
        } else if(gun_region.contains(player.getPosition())) {
            box = new Textbox(0, new String[] {"Damage: Low\nSpeed: Fast\n             " + (Main.Device == Main.Device.Android ? "Buy [Press]" : "Buy [Enter]") + "                " +  (Main.Device == Main.Device.Android ? "Leave [Press]" : "Leave [Any key]"), "Gun"});
            return true;
        }
        return false;
    }

    /**
     * While a textbox is open it consumes all input. skip returning true closes the box. On
     * Android the closing tap buys when it lands on the left half of the screen; on desktop the
     * closing key buys when it is Enter. The region the player stands in picks the upgrade.
     */
    private void handleInput(float dt) {
        if(Main.Device == Main.Device.Android) {
            if(box != null) {
                if(Gdx.input.justTouched()) {
                    if(box.skip()) {
                        box = null;
                        if(Gdx.input.getX() < Gdx.graphics.getWidth()/2) {
                            if(bow_region.contains(player.getPosition())) {
                                Player.unlockUpgrade(Player.Upgrades.Arrows);
                            }
                            if(gun_region.contains(player.getPosition())) {
                                Player.unlockUpgrade(Player.Upgrades.Bullets);
                            }
                        }
                    }
                }
                return;
            }

            boolean left, right, jump, roll, shoot;
            left = right = jump = roll = false;

            shoot = false;

            // Reads up to two pointers and splits the screen into eight columns by x. Example: a
            // width of 800 gives 100 px columns, so a touch at x=750 falls in column 7.
            for(int touch = 0; touch < 2; touch++) {
                if(Gdx.input.isTouched(touch)) {
                    switch((int)Math.floor(Gdx.input.getX(touch) / (Gdx.graphics.getWidth()/8))) {
                        case 7:
                            // With two fingers down, pointer 0 cannot trigger column 7, so only
                            // pointer 1 does. Before any weapon is bought, a tap here first tries
                            // the shop dialogue and ends input for the frame if one opens.
                            if(Gdx.input.justTouched() && !(touch == 0 && Gdx.input.isTouched(1))) {
                                if(!Player.hasUpgrade(Player.Upgrades.Arrows) && !Player.hasUpgrade(Player.Upgrades.Bullets)) {
                                    if(handleDialogue()) {
                                        return;
                                    }
                                }

                                // Column 7 shoots in its upper three quarters and jumps in the
                                // bottom quarter. Column 6 rolls only from its bottom quarter.
                                if(Gdx.input.getY(touch) < Gdx.graphics.getHeight()/4*3) {
                                    shoot = true;
                                } else {
                                    jump = true;
                                }
                            }
                            break;
                        case 6:
                            if(Gdx.input.justTouched() && Gdx.input.getY(touch) >= Gdx.graphics.getHeight()/4*3) {
                                roll = true;
                            }
                            break;
                        case 1:
                            // Column 1 maps to move(false) like the D key, and column 0 to
                            // move(true) like A.
                            left = true;
                            break;
                        case 0:
                            right = true;
                            break;
                    }
                }
            }

            if(left) {
                player.move(false);
            } else if(right) {
                player.move(true);
            }

            if(jump) {
                player.jump(dt);
            }
            if(roll) {
                player.roll();
            }

            // On Android wisdom activation is requested every frame; on desktop it waits for the K
            // key.
            player.activateWisdom();

            if(shoot) {
                // shoot gates the rate of fire. Weapon priority is Arrows, then Bullets, then
                // Strength, and with none of them no shot spawns. The shot starts 32 px ahead in
                // the facing direction and 8 px up, with isDirection false meaning +x.
                if(player.shoot()) {
                    if(Player.hasUpgrade(Player.Upgrades.Arrows)) {
                        shots.add(new Arrow(player.getPosition().add(player.isDirection() == false ? 32 : -32, 8), (player.isDirection() == false ? 1 : -1)));
                    } else if(Player.hasUpgrade(Player.Upgrades.Bullets)) {
                        shots.add(new Bullet(player.getPosition().add(player.isDirection() == false ? 32 : -32, 8), new Vector2(player.isDirection() ? -1 : 1, 0)));
                    } else if(Player.hasUpgrade(Player.Upgrades.Strength)) {
                        shots.add(new MagicShot(player.getPosition().add(player.isDirection() == false ? 32 : -32, 8), new Vector2(player.isDirection() ? -1 : 1, 0)));
                    }
                }
            }
        } else {
            if(box != null) {
                if(Gdx.input.isKeyJustPressed(Input.Keys.ANY_KEY)) {
                    if(box.skip()) {
                        box = null;

                        if(Gdx.input.isKeyJustPressed(Input.Keys.ENTER)) {
                            if(bow_region.contains(player.getPosition())) {
                                Player.unlockUpgrade(Player.Upgrades.Arrows);
                            }
                            if(gun_region.contains(player.getPosition())) {
                                Player.unlockUpgrade(Player.Upgrades.Bullets);
                            }
                        }
                    }
                }
                return;
            }

            // Enter opens the shop only before either weapon is owned.
            if(Gdx.input.isKeyJustPressed(Input.Keys.ENTER) && !Player.hasUpgrade(Player.Upgrades.Arrows) && !Player.hasUpgrade(Player.Upgrades.Bullets)) {
                handleDialogue();
            }
            if(Gdx.input.isKeyJustPressed(Input.Keys.SPACE)) {
                player.jump(dt);
            }
            if(Gdx.input.isKeyJustPressed(Input.Keys.SHIFT_LEFT)) {
                player.roll();
            }
            // D wins when both movement keys are held.
            if(Gdx.input.isKeyPressed(Input.Keys.D)) {
                player.move(false);
            } else if(Gdx.input.isKeyPressed(Input.Keys.A)) {
                player.move(true);
            }
            if(Gdx.input.isKeyJustPressed(Input.Keys.L)) {
                if(player.shoot()) {
                    if(Player.hasUpgrade(Player.Upgrades.Arrows)) {
                        shots.add(new Arrow(player.getPosition().add(player.isDirection() == false ? 32 : -32, 8), (player.isDirection() == false ? 1 : -1)));
                    } else if(Player.hasUpgrade(Player.Upgrades.Bullets)) {
                        shots.add(new Bullet(player.getPosition().add(player.isDirection() == false ? 32 : -32, 8), new Vector2(player.isDirection() ? -1 : 1, 0)));
                    } else if(Player.hasUpgrade(Player.Upgrades.Strength)) {
                        shots.add(new MagicShot(player.getPosition().add(player.isDirection() == false ? 32 : -32, 8), new Vector2(player.isDirection() ? -1 : 1, 0)));
                    }
                }
            }
            if(Gdx.input.isKeyJustPressed(Input.Keys.K)) {
                player.activateWisdom();
            }
        }
    }

    @Override
    public void render(SpriteBatch batch) {
        // Tinting by alpha darkens the whole scene during the goal fade.
        batch.setColor(alpha, alpha, alpha, 1);

        batch.setProjectionMatrix(Main.Camera.combined);
        batch.begin();

        // Three parallax layers scroll at 1%, 5% and 10% of the player's x. The modulo keeps each
        // offset within one texture width. Example: x=1000 and a bg2 width of 256 give -100, so
        // copies are drawn at -100, 156 and 412.
        float offset0 = (-player.getPosition().x*0.01f) % bg0.getWidth(),  offset1 = (-player.getPosition().x*0.05f) % bg1.getWidth(), offset2 = (-player.getPosition().x*0.1f) % bg2.getWidth();

        batch.draw(bg0, offset0, 0);
        batch.draw(bg0, offset0 + bg0.getWidth(), 0);
        batch.draw(bg0, offset0 + bg0.getWidth()*2, 0);
        batch.draw(bg0, offset0 + bg0.getWidth()*3, 0);
        batch.draw(bg0, offset0 + bg0.getWidth()*4, 0);

        batch.draw(bg1, offset1, 0);
        batch.draw(bg1, offset1 + bg1.getWidth(), 0);
        batch.draw(bg1, offset1 + bg1.getWidth()*2, 0);
        batch.draw(bg1, offset1 + bg1.getWidth()*3, 0);
        batch.draw(bg1, offset1 + bg1.getWidth()*4, 0);

        batch.draw(bg2, offset2, 0);
        batch.draw(bg2, offset2 + bg2.getWidth(), 0);
        batch.draw(bg2, offset2 + bg2.getWidth()*2, 0);

        batch.end();

        // The map renderer draws with its own begin and end, so the sprite batch is closed around
        // it.
        renderer.setView(Main.Camera);
        renderer.render();
        Physics.render();

        batch.begin();

        if(currentLevel == 0) {
            if(!Player.hasUpgrade(Player.Upgrades.Arrows)) {
                // Pickups bob up and down by up to 5 px with the sine of elapsed time and
                // disappear once bought.
                batch.draw(bow, bow_loc.x, bow_loc.y + (float)Math.sin(Main.ElapsedTime)*5);
            }
            if(!Player.hasUpgrade(Player.Upgrades.Bullets)) {
                batch.draw(gun, gun_loc.x, gun_loc.y + (float)Math.sin(Main.ElapsedTime)*5);
            }
        }

        player.render(batch, alpha);

        for(Shot shot : shots) {
            shot.render(batch);
        }

        for(Enemy enemy : enemies) {
            enemy.render(batch);
        }

        // Shows the buy prompt 45 px above the pickup whose region the player stands in, only
        // while no weapon is owned.
        if(currentLevel == 0 && (!Player.hasUpgrade(Player.Upgrades.Arrows) && !Player.hasUpgrade(Player.Upgrades.Bullets))) {
            if(bow_region.contains(player.getPosition())) {
                batch.draw(Main.Device == Main.Device.Android ? UIMap.jump : UIMap.enter, bow_loc.x - 8, 45 + bow_loc.y + (float)Math.sin(Main.ElapsedTime)*5);
            } else if(gun_region.contains(player.getPosition())) {
                batch.draw(Main.Device == Main.Device.Android ? UIMap.jump : UIMap.enter, gun_loc.x - 8, 45 + gun_loc.y + (float)Math.sin(Main.ElapsedTime)*5);
            }
        }

        batch.end();
        batch.setColor(1, 1, 1, 1);
    }

    @Override
    public void renderUI(SpriteBatch batch) {
        batch.setColor(alpha, alpha, alpha, 1);

        batch.begin();

        // One slot at the end of the health bar turns to stone for each of Strength, Agility and
        // Wisdom owned. Example: MaxHealth 5 with two such upgrades draws slots 3 and 4 as stone,
        // and slots 0..2 as hearts dimmed to 25% from index health upward.
        int hp_offset = 0;
        hp_offset += Player.hasUpgrade(Player.Upgrades.Strength) ? 1 : 0;
        hp_offset += Player.hasUpgrade(Player.Upgrades.Agility) ? 1 : 0;
        hp_offset += Player.hasUpgrade(Player.Upgrades.Wisdom) ? 1 : 0;

        for(int health = 0; health < Player.MaxHealth; health++) {
            if(health >= Player.MaxHealth - hp_offset) {
                batch.draw(UIMap.stoneHeart, ((UIMap.heart.getRegionWidth()) + 5)*health + 5, Main.Camera.viewportHeight - 5 - UIMap.heart.getRegionHeight());
            } else {
                if(player.getHealth() <= health) {
                    batch.setColor(alpha*0.25f, alpha*0.25f, alpha*0.25f, 1);
                }
                batch.draw(UIMap.heart, ((UIMap.heart.getRegionWidth()) + 5)*health + 5, Main.Camera.viewportHeight - 5 - UIMap.heart.getRegionHeight());
                batch.setColor(alpha, alpha, alpha, 1);
            }
        }

        // An open textbox replaces the half-transparent on-screen controls.
        if(box != null) {
            box.render(batch);
        } else {
            batch.setColor(alpha, alpha, alpha, 0.5f);
            UIMap.drawAndroidUI(batch);
            batch.setColor(alpha, alpha, alpha, 1f);
        }
        batch.end();
        batch.setColor(1, 1, 1, 1);

    }

    private void loadLevel(int level) {
        // The map must provide collisions, enemies and regions layers, and regions must hold spawn
        // and goal. Level 0 additionally needs bow, gun, bow_loc and gun_loc rectangles, which are
        // cast without a type check.
        map = new TmxMapLoader().load("rooms/level" + level + ".tmx");
        renderer = new OrthogonalTiledMapRenderer(map, Main.Batch);

        for(Body b : world) {
            Physics.getWorld().destroyBody(b);
        }
        world.clear();
        for(MapObject object : map.getLayers().get("collisions").getObjects()) {
            if(object instanceof RectangleMapObject) {
                Rectangle rect = ((RectangleMapObject) object).getRectangle();

                PolygonShape shape = new PolygonShape();
                // Tiled rectangles are corner-based, so the box is centred at x+width/2,
                // y+height/2 with half extents, all scaled to metres by Main.MPP.
                shape.setAsBox(rect.width/2 * Main.MPP, rect.height/2 * Main.MPP, new Vector2((rect.x + rect.width/2)*Main.MPP, (rect.y + rect.height/2)*Main.MPP), 0f);
                // The optional slope property defaults to 0 and is passed on to the fixture.
                world.add(createBody(shape, object.getProperties().get("slope", 0f, Float.class)));
                shape.dispose();
            } else if(object instanceof PolygonMapObject) {
                Polygon polygon = ((PolygonMapObject) object).getPolygon();
                // Scales the vertices and position from pixels to metres before the transformed
                // vertices go into the shape.
                polygon.setScale(Main.MPP, Main.MPP);
                polygon.setPosition(polygon.getX()*Main.MPP, polygon.getY()*Main.MPP);

                PolygonShape shape = new PolygonShape();
                shape.set(polygon.getTransformedVertices());

                world.add(createBody(shape, object.getProperties().get("slope", 0f, Float.class)));
                shape.dispose();
            }
        }

        for(MapObject object : map.getLayers().get("enemies").getObjects()) {
            // Objects named "2" become Shooters at the rectangle's corner; any other name is
            // ignored.
            switch(object.getName()) {
                case "2":
                    enemies.add(new Shooter(((RectangleMapObject) object).getRectangle().getPosition(new Vector2())));
                    break;
            }
        }

        // A new Player is created on every load, centred in the spawn rectangle.
        player = new Player(((RectangleMapObject) map.getLayers().get("regions").getObjects().get("spawn")).getRectangle().getCenter(new Vector2()));

        if(level == 0) {
            bow_region = ((RectangleMapObject) map.getLayers().get("regions").getObjects().get("bow")).getRectangle();
            gun_region = ((RectangleMapObject) map.getLayers().get("regions").getObjects().get("gun")).getRectangle();
            bow_loc = ((RectangleMapObject) map.getLayers().get("regions").getObjects().get("bow_loc")).getRectangle().getPosition(new Vector2());
            gun_loc = ((RectangleMapObject) map.getLayers().get("regions").getObjects().get("gun_loc")).getRectangle().getPosition(new Vector2());
        }
        goal = ((RectangleMapObject) map.getLayers().get("regions").getObjects().get("goal")).getRectangle();
    }

    /**
     * Level geometry is static, with no bounce and friction 0.25. It uses the Floor category so other
     * fixtures can filter on it.
     */
    private Body createBody(PolygonShape shape, float slope) {
        BodyDef bodyDef = new BodyDef();
        bodyDef.type = BodyDef.BodyType.StaticBody;
        FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.shape = shape;
        fixtureDef.restitution = 0.0f;
        fixtureDef.friction = 0.25f;
        fixtureDef.filter.categoryBits = Filters.Floor;

        Body body = Physics.getWorld().createBody(bodyDef);
        // The slope value is kept as the fixture's user data.
        body.createFixture(fixtureDef).setUserData(slope);

        return body;
    }

    public Player getPlayer() {
        return player;
    }

    /**
     * Rebuilds the current level from scratch, leaving static fields such as currentLevel and the
     * textures unchanged.
     */
    private void reloadLevel() {
        dispose();
        init();
    }
}
