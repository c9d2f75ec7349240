/*
 * Models the controllable character as a Box2D body plus an animated sprite. Input calls (move,
 * jump, roll, shoot, activateWisdom) set speed, flags and timers, and update turns them into body
 * velocity and damping, advances the state machine and animation timers, and places the sprite
 * from the body. Because of this, update must run once per frame after input and before render.
 * Ground contacts arrive through addCollision and removeCollision as slopes, and they decide
 * grounded behaviour. Unlocked upgrades live in one static list shared by every instance, and they
 * choose the skin, the weapon, the jump force, the speed and the starting health.
 */
package com.obvavik.ld44.objects;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.utils.Array;
import com.obvavik.ld44.Main;
import com.obvavik.ld44.physics.Filters;
import com.obvavik.ld44.physics.Physics;
import com.obvavik.ld44.res.Sounds;

@SuppressWarnings("DanglingJavadoc")
public class Player {
    /**
     * Arrows, Bullets and Strength each enable a shot in shoot. Strength, Agility and Wisdom each
     * cost one starting health and together choose the skin in setSkin.
     */
    public enum Upgrades {
        Arrows,
        Bullets,
        Strength,// Reduced health
        Agility, // Faster jump | Faster movement | Reduced health
        Wisdom   // Active for 5 seconds
    }

    /**
     * Normally changed through setState, which also zeroes the fall and idle timers. After a roll
     * ends, update assigns Idle directly instead.
     */
    private enum State {
        Falling,
        Jumping,
        Idle,
        Running,   // Running left or right
        Rolling,
    }

    // Constants
    private static final float GunCooldown = 0.1f;
    private static final float MagicCooldown = 0.1f;
    private static final float ArrowCooldown = 0.25f;
    private static final float FallAnimTime = 0.2f;
    private static final float JumpAnimTime = 0.15f;
    /**
     * Length of a roll in seconds. It also acts as the roll cooldown, since roll only starts again
     * once rollTimer has counted down to zero.
     */
    private static final float RollAnimLenght = 0.4f;
    /**
     * One full idle loop; idleAnimTimer wraps at this value.
     */
    private static final float IdleAnimTime = 1.8f;
    private static final float RunAnimTime = 0.5f;
    /**
     * Shot readiness compares shotAnimTimer against this value plus the weapon cooldown.
     */
    private static final float ShootAnimTime = 0.1f;
    private static final float InvincibilityTimer = 2f;   // Seconds that the player is invincible
    private static final float MaxSpeed = 3;              // Speed of the player
    private static final float RollMultiplier = 2;        // Multiplies the speed with this value when rolling
    private static final float JumpForce = 100;           // Jump force
    /**
     * Number of seconds after activation during which isWisdomActive reports true.
     */
    private static final float WisdomLenght = 5f;
    /**
     * Starting health before upgrade penalties; with Strength, Agility and Wisdom all unlocked it
     * starts at 3.
     */
    public static final int MaxHealth = 6;

    // Textures
    private static Texture
            defaultSkin,
            strengthSkin,
            agilitySkin,
            wisdomSkin,
            strengthAgilitySkin,
            agilityWisdomSkin,
            strengthWisdomSkin,
            allUpgradesSkin;

    // Booleans
    private boolean direction;       // true = left, false = right
    /**
     * Set when the airborne extra jump is used. Update clears it while any ground contact exists,
     * so the extra jump is allowed once per airborne phase.
     */
    private boolean doubleJumped;    // Is the player double jumping?
    /**
     * False from the start of a jump until JumpAnimTime passes or the player lands. While it is
     * false, update keeps the state at Jumping.
     */
    private boolean jumpFinished;    // Is the jump animatino finished?
    private boolean moving;          // Actually moving or jumping without moving?

    // Objects
    private Body body;               // Body
    private State state;             // State

    // Player upgrades
    private static Array<Upgrades> unlockedUpgrades = new Array<Upgrades>();

    // Sprites
    private Sprite sprite;
    /**
     * Frame tables cut from the current skin by setSkin. Each array's length is its frame count,
     * which update multiplies by the elapsed fraction to pick a frame.
     */
    private TextureRegion[]
            idleAnim,
            runAnim,
            jumpAnim,
            rollAnim,
            fallAnim,
            arrowAnim,
            gunAnim;

    // Timers
    private float
            fallAnimTimer,
            idleAnimTimer,
            invincibilityTimer,
            jumpAnimTimer,
            rollTimer,
            wisdomTimer,
            runAnimTimer;

    // Weaponry
    // - animation timers
    private float shotAnimTimer;

    // Stuff
    private float speed;             // Speed of player (not for gravity)
    /**
     * Lowered by hit; isDead reports true at zero or below.
     */
    private int health;
    /**
     * Set by activateWisdom. Update advances wisdomTimer while this is set and clears it when the
     * timer passes 10 seconds.
     */
    private boolean wisdomActive;

    // Collisions
    private Array<Float> collisions; // Slopes of the ground contacts

    /**
     * Creates a new Player
     */
    public Player(Vector2 position) {
        // Body
        BodyDef def = new BodyDef();
        // Fixed rotation keeps the box upright. Sleep is disabled so the velocity set every frame
        // always takes effect, and gravity is scaled to 75%.
        def.type = BodyDef.BodyType.DynamicBody;
        def.fixedRotation = true;
        def.allowSleep = false;
        def.gravityScale = 0.75f;

        // Shape
        PolygonShape shape = new PolygonShape();
        // The main box is 0.64 tall, with a bottom edge 0.317 wide, slightly narrower than the
        // 0.32 top.
        shape.set(new Vector2[]{
                new Vector2(-0.1585f, -0.32f),
                new Vector2(0.1585f, -0.32f),
                new Vector2(0.16f, 0.32f),
                new Vector2(-0.16f, 0.32f),
        });

        // Fixture
        FixtureDef fixdef = new FixtureDef();
        fixdef.shape = shape;
        fixdef.restitution = 0;
        // Zero friction and restitution suit this body, because update sets horizontal velocity
        // directly and uses damping to stop on the ground.
        fixdef.friction = 0;
        fixdef.density = 1;
        // MaskAny collides with categories in bits 0 to 14.
        fixdef.filter.categoryBits = Filters.Player;
        fixdef.filter.maskBits = Filters.MaskAny;

        // Create final body
        body = Physics.getWorld().createBody(def);
        // The user data lets contact code map the fixture back to this player.
        body.createFixture(fixdef).setUserData(this);

        // Edge collider
        shape.set(new Vector2[]{
                new Vector2(-0.14999999f, -0.31f),
                new Vector2(-0.148f, -0.322f),
                new Vector2(0.148f, -0.322f),
                new Vector2(0.14999999f, -0.31f),
        });
        // Reuses the shape for a thin sensor strip straddling the bottom edge. It reports contacts
        // without any collision response.
        fixdef.shape = shape;
        fixdef.isSensor = true;
        fixdef.density = 0;
        fixdef.filter.categoryBits = Filters.Player;
        fixdef.filter.maskBits = Filters.MaskAny;
        body.createFixture(fixdef).setUserData(this);
        // Box2D copies the shape into each fixture, so it can be freed once both fixtures exist.
        shape.dispose();

        // Variables
        this.moving = false;
        this.collisions = new Array<Float>();
        this.direction = false;
        this.doubleJumped = false;
        this.speed = 0;
        this.state = State.Idle;

        // Textures
        if (defaultSkin == null) {
            // Skins are static, loaded by the first construction and shared by every later player.
            defaultSkin = new Texture(Gdx.files.internal("player/player0.png"));
            strengthSkin = new Texture(Gdx.files.internal("player/player1.png"));
            agilitySkin = new Texture(Gdx.files.internal("player/player2.png"));
            wisdomSkin = new Texture(Gdx.files.internal("player/player3.png"));
            strengthAgilitySkin = new Texture(Gdx.files.internal("player/player4.png"));
            agilityWisdomSkin = new Texture(Gdx.files.internal("player/player5.png"));
            strengthWisdomSkin = new Texture(Gdx.files.internal("player/player6.png"));
            allUpgradesSkin = new Texture(Gdx.files.internal("player/player7.png"));
        }

        // Sprite
        sprite = new Sprite(defaultSkin);

        // Animations
        idleAnim = new TextureRegion[6];
        runAnim = new TextureRegion[4];
        jumpAnim = new TextureRegion[4];
        rollAnim = new TextureRegion[9];
        fallAnim = new TextureRegion[1];
        arrowAnim = new TextureRegion[4];
        gunAnim = new TextureRegion[4];
        // The frame arrays must already be allocated before this call fills them.
        setSkin();

        // Position
        sprite.setPosition(position.x, position.y);
        sprite.setOriginCenter();
        // The body position is the sprite position converted with Main.MPP; update maps it back
        // with a factor of 100.
        body.setTransform(sprite.getX() * Main.MPP, sprite.getY() * Main.MPP, 0);

        // Weaponry
        shotAnimTimer = ShootAnimTime;
        jumpFinished = true;

        // Stuff
        health = MaxHealth;

        // Each of these three upgrades costs one health, e.g. with two of them health starts at 4.
        if(hasUpgrade(Upgrades.Strength))
            health--;

        if(hasUpgrade(Upgrades.Agility))
            health--;

        if(hasUpgrade(Upgrades.Wisdom))
            health--;

        wisdomActive = false;
    }

    /**
     * With any ground contact this is a normal jump; without one, a single extra jump is allowed
     * until the next landing. Vertical velocity is zeroed first so jump height does not depend on
     * fall speed, and damping is removed because update may have set it to infinity while
     * standing.
     */
    public void jump(float delta) {
        if (collisions.size > 0) {
            body.setLinearVelocity(body.getLinearVelocity().x, 0);
            // Agility raises the force from 100 to 130.
            body.applyForceToCenter(new Vector2(0, JumpForce + (hasUpgrade(Upgrades.Agility) ? 30 : 0)), true);
            body.setLinearDamping(0);
            // Clearing the contacts makes the player airborne at once, so update neither snaps
            // velocity along a slope nor ends the Jumping state in the same frame.
            collisions.clear();
            moving = false;
            setState(State.Jumping);
            jumpAnimTimer = 0;
            jumpFinished = false;
            Sounds.jump.play();
        } else if (!doubleJumped) {
            body.setLinearVelocity(body.getLinearVelocity().x, 0);
            body.applyForceToCenter(new Vector2(0, JumpForce + (hasUpgrade(Upgrades.Agility) ? 30 : 0)), true);
            body.setLinearDamping(0);
            collisions.clear();
            moving = false;
            setState(State.Jumping);
            doubleJumped = true;
            jumpAnimTimer = 0;
            jumpFinished = false;
            Sounds.jump.play();
        }
    }

    /**
     * Starts only with the Wisdom upgrade and only when wisdomTimer is zero, that is, once any
     * earlier activation has finished its cycle in update.
     */
    public void activateWisdom() {
        if(wisdomTimer == 0 && hasUpgrade(Upgrades.Wisdom)) {
            wisdomActive = true;
        }
    }

    /**
     * Returns true when a shot fires, and rolling always blocks it. Weapons are checked in the
     * order Arrows, Bullets, Strength, and the first one whose threshold is met fires. For
     * example, with both Arrows and Bullets at 0.2 s, the Arrows check (0.35 s) fails and the shot
     * fires as Bullets.
     */
    public boolean shoot() {
        if (state == State.Rolling) return false;

        // A shot needs the shoot animation plus the weapon's cooldown to have passed
        if (hasUpgrade(Upgrades.Arrows) && shotAnimTimer >= ArrowCooldown + ShootAnimTime) {
            shotAnimTimer = 0;
            Sounds.arrow.play();
            return true;
        } else if (hasUpgrade(Upgrades.Bullets) && shotAnimTimer >= GunCooldown + ShootAnimTime) {
            shotAnimTimer = 0;
            Sounds.gun.play();
            return true;
        } else if (hasUpgrade(Upgrades.Strength) && shotAnimTimer >= MagicCooldown + ShootAnimTime) {
            shotAnimTimer = 0;
            Sounds.magic.play();
            return true;
        }

        return false;
    }

    /**
     * Sets the speed for one frame only, because update resets speed to zero at its end. Passing
     * true means left, giving -3.
     */
    public void move(boolean direction) {
        speed = (direction ? -1 : 1) * MaxSpeed;
        this.direction = direction;
    }

    public void roll() {
        // NOTE: Can roll everywhere, but 0.4 seconds cooldown between each roll
        if (rollTimer <= 0) {
            rollTimer = RollAnimLenght;
            Sounds.roll.play();
            // Marks any running jump as finished so the state machine does not return to Jumping
            // after the roll.
            jumpFinished = true;
            setState(State.Rolling);
        }
    }

    /**
     * Takes the elapsed seconds and works in this order: velocity, damping, landing, shot timer,
     * frame selection, sprite placement, then state changes and timers. As a result, the frame
     * drawn uses the state left by the previous call.
     */
    public void update(float delta) {
        // During a roll, speed is forced to 6 in the facing direction, whatever the move input.
        speed = rollTimer > 0 ? (direction ? -1 : 1) * MaxSpeed * RollMultiplier : speed;
        // Agility scales both walking and rolling, so 3 becomes 4.5 and 6 becomes 9.
        speed = speed * (hasUpgrade(Upgrades.Agility) ? 1.5f : 1);
        // Leftover horizontal body velocity also counts as moving, as does an active roll.
        moving = Math.abs(speed) > 0 || Math.abs(body.getLinearVelocity().x) > 0 || rollTimer > 0;

        if (collisions.size > 0) {
            // On the ground, vertical velocity is the smallest-magnitude slope times twice the
            // speed, e.g. slope 0.5 at speed 3 gives 3. A flat contact gives 0.01 * 3 * 2 = 0.06,
            // and zero speed gives 0, which holds the player in place on a slope.
            body.setLinearVelocity(speed, minSlope() * speed * 2);
        } else {
            body.setLinearVelocity(speed, body.getLinearVelocity().y);
        }

        // Stop sliding when standing still on the ground
        if (moving) {
            body.setLinearDamping(0);
        } else if (collisions.size > 0) {
            // Infinite damping removes all residual velocity, including along a slope. Moving or
            // jumping sets it back to zero.
            body.setLinearDamping(Float.POSITIVE_INFINITY);
        }

        if (collisions.size > 0) {
            doubleJumped = false;
        }

        // Landing ends a jump in progress.
        if (state == State.Jumping) {
            if (collisions.size > 0) {
                setState(State.Idle);
                jumpFinished = true;
            }
        }

        // Increment shooting timer
        if (shotAnimTimer < ArrowCooldown + ShootAnimTime)
            shotAnimTimer += delta;

        // Animation
        switch (state) {
            case Idle:
                // The frame index is the elapsed fraction of the loop times the frame count, e.g.
                // 0.9 s of 1.8 s with 6 frames shows frame 3. The modulo steps further down keep
                // each timer below its loop length.
                sprite.setRegion(idleAnim[(int) Math.floor(idleAnimTimer / IdleAnimTime * idleAnim.length)]);
                break;
            case Running:
                sprite.setRegion(runAnim[(int)Math.floor((runAnimTimer / RunAnimTime) * runAnim.length)]);
                break;
            case Jumping:
                sprite.setRegion(jumpAnim[(int)Math.floor((jumpAnimTimer / JumpAnimTime) * jumpAnim.length)]);
                break;
            case Falling:
                sprite.setRegion(fallAnim[0]);
                break;
            case Rolling:
                // Roll frames follow the time since the roll began, e.g. at rollTimer 0.1, (0.4 -
                // 0.1) / 0.4 * 9 gives frame 6.
                sprite.setRegion(rollAnim[(int)Math.floor(((RollAnimLenght - rollTimer) / RollAnimLenght) * rollAnim.length)]);
                break;
        }

        // For ShootAnimTime after a shot, weapon frames replace the movement frame, chosen in the
        // same order as shoot. Strength reuses the arrow frames.
        if (shotAnimTimer < ShootAnimTime) {
            if (hasUpgrade(Upgrades.Arrows)) {
                sprite.setRegion(arrowAnim[(int)Math.floor(shotAnimTimer / ShootAnimTime * arrowAnim.length)]);
            } else if (hasUpgrade(Upgrades.Bullets)) {
                sprite.setRegion(gunAnim[(int)Math.floor(shotAnimTimer / ShootAnimTime * arrowAnim.length)]);
            } else if (hasUpgrade(Upgrades.Strength)) {
                sprite.setRegion(arrowAnim[(int)Math.floor(shotAnimTimer / ShootAnimTime * arrowAnim.length)]);
            }
        }

        // flip sprite
        sprite.setBounds(sprite.getX(), sprite.getY(), sprite.getRegionWidth(), sprite.getRegionHeight());
        // Bounds follow the current region because jump frames are 96 tall and the rest are 64.
        // The placement below centres the sprite on the body at 100 units per metre, lowers it by
        // 2, and lifts frames taller than 64 by the extra height, e.g. 32 for a jump frame.
        sprite.setOriginCenter();
        // A true direction flips the sprite so it faces left.
        sprite.setFlip(direction, false);

        // Update sprite position
        sprite.setPosition(
                body.getTransform().getPosition().x * 100f - sprite.getRegionWidth() / 2,
                body.getTransform().getPosition().y * 100f - sprite.getRegionHeight() / 2 - 2 + Math.max(0, sprite.getRegionHeight() - 64)
        );

        /**
         * Reset some values
         */
        speed = 0;

        // The roll countdown runs after frame selection, so the last roll frame is still drawn
        // before the roll ends.
        if (rollTimer > 0) {
            rollTimer -= delta;
        }
        if (rollTimer <= 0) {
            rollTimer = 0;
            // Outside a roll, each frame starts from Idle here without resetting timers, and the
            // chain below then picks the state that applies.
            state = State.Idle;
        }
        // Priority order: roll, unfinished jump, grounded and still, grounded and moving, then
        // airborne after a finished jump.
        if (rollTimer > 0) {
            setState(State.Rolling);
        } else if (!jumpFinished) {
            setState(State.Jumping);
        } else if (!moving && collisions.size > 0 && state != State.Idle) {
            setState(State.Idle);
        } else if (moving && collisions.size > 0 && state != State.Running) {
            setState(State.Running);
        } else if (collisions.size == 0 && jumpFinished && (state != State.Falling && state != State.Jumping)) {
            setState(State.Falling);
        }

        switch (state) {
            case Idle:
                idleAnimTimer += delta;
                idleAnimTimer %= IdleAnimTime;
                break;
            case Running:
                runAnimTimer += delta;
                runAnimTimer %= RunAnimTime;
                break;
            case Jumping:
                jumpAnimTimer += delta;
                // After JumpAnimTime of rising, the jump counts as finished and the player falls
                // until a contact lands them.
                if(jumpAnimTimer >= JumpAnimTime) {
                    jumpFinished = true;
                    setState(State.Falling);
                }
                jumpAnimTimer %= JumpAnimTime;
                break;
            case Falling:
                fallAnimTimer += delta;
                fallAnimTimer %= FallAnimTime;
                break;
        }

        // Zero means not invincible. Hit starts the timer at 0.01, so it counts up and returns to
        // zero once it passes InvincibilityTimer.
        if(invincibilityTimer > 0) {
            invincibilityTimer += delta;

            if(invincibilityTimer > InvincibilityTimer)
                invincibilityTimer = 0;
        }

        // wisdomTimer counts up from activation and resets after 10 s, which gates activateWisdom.
        // isWisdomActive reports only the first WisdomLenght seconds of that span.
        if (wisdomTimer > 0 || wisdomActive) {
            wisdomTimer += delta;

            if (wisdomTimer > 10) {
                wisdomTimer = 0;
                wisdomActive = false;
            }
        }
    }

    /**
     * alpha scales the RGB tint. While invincible, the sprite is drawn at 0.25 opacity whenever
     * the timer in tenths rounds to an even number, giving a blink every 0.1 s. The colour is
     * restored after drawing.
     */
    public void render(SpriteBatch batch, float alpha) {
        if(invincibilityTimer > 0) {
            if ((Math.round(invincibilityTimer * 10) % 2 == 0)) {
                sprite.setColor(alpha, alpha, alpha, 0.25f);
            }
        }

        sprite.draw(batch);
        sprite.setColor(alpha, alpha, alpha, 1f);
    }

    public Vector2 getPosition() {
        // The position is copied before scaling by 100, so the body's own transform vector is left
        // unchanged.
        return body.getTransform().getPosition().cpy().scl(100f);
    }

    /**
     * Each stored slope is one ground contact, and a duplicate is stored separately. A non-empty
     * list means the player is grounded.
     */
    public void addCollision(float collision) {
        collisions.add(collision);
    }

    /**
     * Removes only the first equal entry, so a matching add and remove pair keeps the count right.
     * A value that is not present is ignored.
     */
    public void removeCollision(float collision) {
        for (int i = 0; i < collisions.size; i++) {
            if (collisions.get(i) == collision) {
                collisions.removeIndex(i);
                break;
            }
        }
    }

    /**
     * Returns the contact slope nearest zero and keeps its sign. An exact 0 becomes 0.01. The
     * shown callers invoke it only with contacts present; with none it would return infinity.
     */
    private float minSlope() {
        float min = Float.POSITIVE_INFINITY;
        for (float ang : collisions) {
            if (Math.abs(ang) < Math.abs(min)) {
                min = ang;
            }
        }
        return min == 0 ? 0.01f : min;
    }

    private void setState(State state) {
        this.state = state;
        fallAnimTimer = 0;
        idleAnimTimer = 0;
    }

    /**
     * Ignored while invincible or rolling. Otherwise it takes one health and starts the
     * invincibility count.
     */
    public void hit() {
        if(invincibilityTimer > 0 || state == State.Rolling)
            return;

        health -= 1;
        invincibilityTimer = 0.01f;
    }

    /**
     * Picks one of eight skins from the Strength, Agility and Wisdom combination, then recuts
     * every frame table. The sheet is a 64-pixel grid: idle at y 0 with the fall frame at x 384,
     * run at 64, arrow at 128, roll at 192, 96-tall jump frames at 256 and gun at 352. It must be
     * called again for a changed upgrade set to show.
     */
    public void setSkin() {
        Texture texture = defaultSkin;

        // Update Upgrades
        if (hasUpgrade(Upgrades.Strength) && !hasUpgrade(Upgrades.Agility) && !hasUpgrade(Upgrades.Wisdom)) {
            texture = strengthSkin;
        }
        else if (!hasUpgrade(Upgrades.Strength) && hasUpgrade(Upgrades.Agility) && !hasUpgrade(Upgrades.Wisdom)) {
            texture = agilitySkin;
        }
        else if (!hasUpgrade(Upgrades.Strength) && !hasUpgrade(Upgrades.Agility) && hasUpgrade(Upgrades.Wisdom)) {
            texture = wisdomSkin;
        }
        else if (hasUpgrade(Upgrades.Strength) && hasUpgrade(Upgrades.Agility) && !hasUpgrade(Upgrades.Wisdom)) {
            texture = strengthAgilitySkin;
        }
        else if (!hasUpgrade(Upgrades.Strength) && hasUpgrade(Upgrades.Agility) && hasUpgrade(Upgrades.Wisdom)) {
            texture = agilityWisdomSkin;
        }
        else if (hasUpgrade(Upgrades.Strength) && !hasUpgrade(Upgrades.Agility) && hasUpgrade(Upgrades.Wisdom)) {
            texture = strengthWisdomSkin;
        }
        else if (hasUpgrade(Upgrades.Strength) && hasUpgrade(Upgrades.Agility) && hasUpgrade(Upgrades.Wisdom)) {
            texture = allUpgradesSkin;
        }

        for (int i = 0; i < idleAnim.length; i++) {
            idleAnim[i] = new TextureRegion(texture, i * 64, 0, 64, 64);
        }
        for (int i = 0; i < runAnim.length; i++) {
            runAnim[i] = new TextureRegion(texture, i * 64, 64, 64, 64);
        }
        for (int i = 0; i < rollAnim.length; i++) {
            rollAnim[i] = new TextureRegion(texture, i * 64, 192, 64, 64);
        }
        for (int i = 0; i < jumpAnim.length; i++) {
            jumpAnim[i] = new TextureRegion(texture, i * 64, 256, 64, 96);
        }
        for (int i = 0; i < fallAnim.length; i++) {
            fallAnim[i] = new TextureRegion(texture, i * 64 + 6 * 64, 0, 64, 64);
        }
        for (int i = 0; i < arrowAnim.length; i++) {
            arrowAnim[i] = new TextureRegion(texture, i * 64, 128, 64, 64);
        }
        for (int i = 0; i < gunAnim.length; i++) {
            gunAnim[i] = new TextureRegion(texture, i * 64, 352, 64, 64);
        }

        sprite.setTexture(texture);
        sprite.setOriginCenter();
    }

    public boolean isDirection() {
        return direction;
    }

    public int getHealth() {
        return this.health;
    }

    /**
     * Upgrade management
     * @param upgrade upgrade to unlock
     */
    public static void unlockUpgrade(Upgrades upgrade) {
        // The list is static, so an unlock applies to every player until it is removed or cleared.
        // Unlocking twice stores the upgrade twice, and removeUpgrade drops one copy at a time.
        unlockedUpgrades.add(upgrade);

        Sounds.upgradeSound.play();
    }

    public static boolean hasUpgrade(Upgrades upgrade) {
        // Identity comparison, which is exact for enum constants.
        return unlockedUpgrades.contains(upgrade, true);
    }

    public static void removeUpgrade(Upgrades upgrade){
        unlockedUpgrades.removeValue(upgrade, true);
    }

    public static void clearUpgrades() {
        unlockedUpgrades.clear();
    }

    public boolean isDead(){
        // Falling below world y 0 also counts as death.
        return body.getPosition().y < 0 || this.health <= 0;
    }

    public boolean isWisdomActive() {
        // True only during the first WisdomLenght seconds after update starts the timer.
        return wisdomTimer > 0 && wisdomTimer < WisdomLenght;
    }

    public void dispose () {
        // Destroys the body and its fixtures, so the player must not be updated afterwards. The
        // static skin textures stay loaded.
        Physics.getWorld().destroyBody(body);
    }
}
