/*
 * A boss enemy driven by a timer-based state machine. update advances animTimer, switches states,
 * moves a dynamic Box2D body and returns a volley of three shots on the frame a shooting animation
 * reaches its fourth frame. render picks the sprite from the same state and timer, so update
 * should run first each frame. hit turns health into a stage from 1 to 3, which shortens idle
 * pauses and speeds up walking. Nothing moves until start is set, and at zero health both bodies
 * are switched off and the sprite fades out.
 */
package com.obvavik.ld44.objects.enemies;

import com.badlogic.gdx.Gdx;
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
import com.obvavik.ld44.objects.shots.DevilShot;
import com.obvavik.ld44.physics.Filters;
import com.obvavik.ld44.physics.Physics;
import com.obvavik.ld44.res.Sounds;
import com.obvavik.ld44.states.Bossfight;

public class Devil extends Enemy
{
    private enum State
    {
        Idle,
        Jumping,
        Punching,
        Shooting,
        Walking
    }

    /**
     * Stage thresholds come from this: hit moves to stage 2 below 66 health and to stage 3 below
     * 33.
     */
    private static final int MaxHealth = 100;

    /**
     * Seconds per loop of each animation. The frame index is floor(animTimer / time * frames), so
     * with 0.4 s and four idle frames each frame shows for 0.1 s.
     */
    private static final float IdleAnimTime = 0.4f;
    private static final float JumpAnimTime = 0.5f;
    private static final float PunchAnimTimer = 0.2f;
    private static final float ShootAnimTime = 0.5f;

    /**
     * Walk loop lengths for stages 1 to 3, which shorten as the walking speed rises.
     */
    private static final float RunAnimTime1 = 1f;
    private static final float RunAnimTime2 = 0.66f;
    private static final float RunAnimTime3 = 0.33f;

    /**
     * Seconds spent idle before a new state is picked, for stages 1 to 3.
     */
    public static final float IdleTime1 = 1.5f;
    public static final float IdleTime2 = 1f;
    public static final float IdleTime3 = 0.5f;

    // Texture and animation
    private Texture devilTexture;
    private TextureRegion[] idle;
    private TextureRegion[] jump;
    private TextureRegion[] run;
    private TextureRegion[] shoot;
    private TextureRegion[] punch;
    /**
     * Single frame that render shows by default, used for Jumping once the vertical speed is no
     * longer zero.
     */
    private TextureRegion   jumping;

    // Physics
    private Body punchBox;

    // Variables
    private State currentState;
    /**
     * Grows only in Idle and is reset whenever another state returns to Idle.
     */
    private float idleTimer;
    /**
     * Seconds into the current animation; it times both state changes and frame choice.
     */
    private float animTimer;

    private int stage;
    private int health;
    /**
     * Set once a volley is fired so each shooting animation fires exactly once.
     */
    private boolean shot;
    /**
     * Draw opacity; after death it drops by 0.25 per second, reaching 0 in 4 seconds.
     */
    private float alpha;
    /**
     * Until this is true, update only loops the idle animation.
     */
    public boolean start;

    public Devil(Vector2 position)
    {
        // The base class gets its own copy of the sheet as one one-second frame with health 1.
        // Devil overrides hit and isDead, so the health field below decides death.
        super(new Texture(Gdx.files.internal("devil/devil.png")), 1, 1, 1);

        devilTexture = new Texture(Gdx.files.internal("devil/devil.png"));
        idle = new TextureRegion[4];
        jump = new TextureRegion[3];
        run  = new TextureRegion[4];
        shoot = new TextureRegion[7];
        punch = new TextureRegion[4];
        jumping = new TextureRegion(devilTexture, 0, 128, 192, 128);
        for (int i = 0; i < idle.length; ++i)
        {
            idle[i] = new TextureRegion(devilTexture, i * 128, 0, 128, 128);
        }
        for (int i = 0; i < jump.length; ++i)
        {
            jump[i] = new TextureRegion(devilTexture, i * 192, 128 * 4 + 2, 192, 128);
        }
        for (int i = 0; i < run.length; ++i)
        {
            run[i] = new TextureRegion(devilTexture, i * 128, 2 * 129, 128, 128);
        }
        for (int i = 0; i < shoot.length; ++i)
        {
            shoot[i] = new TextureRegion(devilTexture, i * 192, 128 * 3 + 2, 192, 128);
        }
        for (int i = 0; i < punch.length; ++i)
        {
            punch[i] = new TextureRegion(devilTexture, i * 192 + 515, 0, 192, 128);
        }

        currentState = State.Idle;
        idleTimer = 0;
        animTimer = 0;

        // One definition serves both bodies: dynamic, with fixed rotation so the box never tips.
        BodyDef def = new BodyDef();
        def.type = BodyDef.BodyType.DynamicBody;
        def.fixedRotation = true;

        // Main body fixture
        PolygonShape poly = new PolygonShape();
        // setAsBox takes half extents, so this is a 52 by 116 pixel box, scaled to physics units
        // and shifted 6 pixels down.
        poly.setAsBox(26 * Main.MPP, 58 * Main.MPP, new Vector2(0, -6 * Main.MPP), 0);

        FixtureDef fixture = new FixtureDef();
        fixture.shape = poly;
        // A sensor reports contacts with the player and player shots without pushing them.
        fixture.isSensor = true;
        fixture.filter.categoryBits = Filters.EnemySensor;
        fixture.filter.maskBits = Filters.Player | Filters.PlayerShot;

        body = Physics.getWorld().createBody(def);
        body.createFixture(fixture).setUserData(this);

        // Punch box
        poly.setAsBox(40f * Main.MPP, 20f * Main.MPP);
        fixture.shape = poly;
        fixture.filter.categoryBits = Filters.EnemySensor;
        fixture.filter.maskBits = Filters.Player | Filters.PlayerShot;

        // The punch box is a separate body built from the same sensor settings with a 80 by 40
        // pixel box; update moves it in front of the Devil every frame.
        punchBox = Physics.getWorld().createBody(def);
        punchBox.createFixture(fixture).setUserData(this);
        // Starts inactive so it touches nothing until a punch reaches its midpoint.
        punchBox.setActive(false);

        // Solid fixture on the main body, colliding only with the floor. The sensor above
        // handles the contacts with the player and its shots.
        fixture.isSensor = false;
        fixture.filter.categoryBits = Filters.EnemyCollider;
        fixture.filter.maskBits = Filters.Floor;
        fixture.friction = 0;
        // The shape was resized for the punch box, so it is set back to the body box before the
        // solid fixture copies it.
        poly.setAsBox(26 * Main.MPP, 58 * Main.MPP, new Vector2(0, -6 * Main.MPP), 0);
        body.createFixture(fixture).setUserData(this);
        poly.dispose();

        // The position arrives in pixels; scl changes the caller's vector in place.
        body.setTransform(position.scl(Main.MPP), 0);

        // Stage one is default, next two activated when certain health is reached
        stage = 1;
        health = MaxHealth;
        shot = false;
        alpha = 1;
        start = false;
    }

    /**
     * Returns a new array of shots on the frame a volley fires and null on every other frame, so
     * callers must handle null.
     */
    public Array<DevilShot> update(float delta, Vector2 playerPos)
    {
        animTimer += delta;

        if (!start)
        {
            animTimer %= IdleAnimTime;
            return null;
        }

        // At death both bodies are switched off once, the idle frames loop, and alpha fades.
        if (health <= 0)
        {
            if (body.isActive())
            {
                punchBox.setActive(false);
                body.setActive(false);
            }
            // Death animation
            animTimer %= IdleAnimTime;
            if (currentState != State.Idle)
            {
                currentState = State.Idle;
            }
            alpha = Math.max(alpha - delta * 0.25f, 0);
            return null;
        }

        // -1 when the Devil is right of the player; for example, a body at 500 px with the player
        // at 300 px gives -1.
        int dir = body.getPosition().x / Main.MPP > playerPos.x ? -1 : 1;

        // Move punch box
        punchBox.setTransform(body.getPosition().cpy().add(dir * 32 * Main.MPP, 0), 0);

        switch (currentState)
        {
        case Idle:
            animTimer %= IdleAnimTime;
            idleTimer += delta;
            float idleTime = 0f;
            switch (stage)
            {
            case 1:
                idleTime = IdleTime1;
                break;
            case 2:
                idleTime = IdleTime2;
                break;
            case 3:
                idleTime = IdleTime3;
                break;
            }
            if (idleTimer > idleTime)
            {
                idleTimer = 0;
                animTimer = 0;
                // Pick any state but Idle; punching only happens when close while walking
                currentState = State.values()[Main.Rnd.nextInt(State.values().length - 1) + 1];
                // Indices 1 to 4 map to Jumping, Punching, Shooting and Walking. Remapping
                // Punching makes Shooting come up half the time, and Jumping and Walking a quarter
                // each.
                if (currentState == State.Punching) currentState = State.Shooting;
            }
            break;
        case Walking:
            switch (stage)
            {
            case 1:
                animTimer %= RunAnimTime1;
                // Walking speed is 1, 2 or 4 units per second toward the player, depending on the
                // stage.
                body.setLinearVelocity(body.getPosition().x / Main.MPP > playerPos.x ? -1 : 1, 0);
                break;
            case 2:
                animTimer %= RunAnimTime2;
                body.setLinearVelocity((body.getPosition().x / Main.MPP > playerPos.x ? -1 : 1) * 2, 0);
                break;
            case 3:
                animTimer %= RunAnimTime3;
                body.setLinearVelocity((body.getPosition().x / Main.MPP > playerPos.x ? -1 : 1) * 4, 0);
                break;
            }
            // The body position is scaled by 100 into the player's pixel units; within 85 pixels
            // horizontally the Devil stops and punches.
            if (Math.abs(playerPos.x - body.getPosition().cpy().scl(100f).x) < 85f)
            {
                animTimer = 0;
                currentState = State.Punching;
                body.setLinearVelocity(0, 0);
            }
            break;
        case Punching:
            // A punch lasts 0.2 s. The end check runs first and resets animTimer to 0, so the
            // activation check below cannot turn the box back on that frame.
            if (animTimer >= PunchAnimTimer)
            {
                animTimer = 0;
                idleTimer = 0;
                currentState = State.Idle;
                punchBox.setActive(false);
            }
            if (animTimer > PunchAnimTimer / 2 && !punchBox.isActive())
            {
                punchBox.setActive(true);
            }
            break;
        case Jumping:
            // After the 0.5 s wind-up, a zero vertical speed means the Devil is standing, so it is
            // pushed up and toward the player. The 0.01 nudge keeps this branch from firing again
            // on the next frame.
            if (animTimer >= JumpAnimTime && body.getLinearVelocity().y == 0)
            {
                body.applyForceToCenter(new Vector2(dir * 500, 800), true);
                body.setLinearVelocity(body.getLinearVelocity().x, 0.01f);
            }
            else if (animTimer >= JumpAnimTime && body.getLinearVelocity().y < 1)
            {
                idleTimer = 0;
                animTimer = 0;
                currentState = State.Idle;
            }
            break;
        case Shooting:
            if (animTimer >= ShootAnimTime)
            {
                animTimer = 0;
                idleTimer = 0;
                shot = false;
                currentState = State.Idle;
            }
            // Frame 3 of 7 spans about 0.214 to 0.286 s. Each shot starts 32 pixels in front and
            // aims at the player, or 30 degrees to either side, as a vector in physics units.
            if ((int)Math.floor(animTimer / ShootAnimTime * shoot.length) == 3 && !shot)
            {
                shot = true;
                Array<DevilShot> shots = new Array<DevilShot>();
                shots.add(new DevilShot(body.getPosition().cpy().scl(100).add(dir * 32, 0),
                        Bossfight.Instance.getPlayer().getPosition().cpy().scl(Main.MPP).sub(body.getPosition())));
                shots.add(new DevilShot(body.getPosition().cpy().scl(100).add(dir * 32, 0),
                        Bossfight.Instance.getPlayer().getPosition().cpy().scl(Main.MPP).sub(body.getPosition()).rotate(30)));
                shots.add(new DevilShot(body.getPosition().cpy().scl(100).add(dir * 32, 0),
                        Bossfight.Instance.getPlayer().getPosition().cpy().scl(Main.MPP).sub(body.getPosition()).rotate(-30)));
                return shots;
            }
            break;
        }
        return null;
    }

    /**
     * The frame is centred on the body in pixels. It is mirrored with scaleX -1 when the player is
     * to the right, and tinted with alpha.
     */
    public void render(SpriteBatch batch, Vector2 playerPos)
    {
        // Jumping keeps this frame unless the Devil is still on the ground in its wind-up.
        TextureRegion frame = jumping;
        switch (currentState)
        {
        case Idle:
            frame = idle[(int)Math.floor(animTimer / IdleAnimTime * idle.length)];
            break;
        case Jumping:
            if (body.getLinearVelocity().y == 0)
            {
                frame = jump[(int)Math.floor(animTimer / JumpAnimTime * jump.length)];
            }
            break;
        case Walking:
            switch (stage)
            {
            case 1:
                frame = run[(int)Math.floor(animTimer / RunAnimTime1 * run.length)];
                break;
            case 2:
                frame = run[(int)Math.floor(animTimer / RunAnimTime2 * run.length)];
                break;
            case 3:
                frame = run[(int)Math.floor(animTimer / RunAnimTime3 * run.length)];
                break;
            }
            break;
        case Punching:
            frame = punch[(int)Math.floor(animTimer / PunchAnimTimer * punch.length)];
            break;
        case Shooting:
            frame = shoot[(int)Math.floor(animTimer / ShootAnimTime * shoot.length)];
            break;
        }

        batch.setColor(1f, 1f, 1f, alpha);
        batch.draw(frame,
                body.getPosition().x / Main.MPP - frame.getRegionWidth() / 2f,
                body.getPosition().y / Main.MPP - frame.getRegionHeight() / 2f,
                frame.getRegionWidth() / 2f,
                frame.getRegionHeight() / 2f,
                frame.getRegionWidth(),
                frame.getRegionHeight(),
                body.getPosition().x / Main.MPP > playerPos.x ? 1 : -1,
                1,
                0);
        // The tint is reset to opaque so later draws on the batch are not faded.
        batch.setColor(1f, 1f, 1f, 1f);
    }

    @Override
    public void hit(int damage)
    {
        // Hits after death are ignored, which keeps the death sound from playing more than once.
        if (health == 0)
        {
            return;
        }

        health = Math.max(0, health - damage);

        // The stage is recomputed on every hit. For example, 40 health is below 66 but not below
        // 33, giving stage 2.
        stage = 1;
        if (health < MaxHealth * 0.66f) stage = 2;
        if (health < MaxHealth * 0.33f) stage = 3;

        if (health == 0)
        {
            Sounds.demon.play();
        }
    }

    /**
     * A fraction from 0 to 1; for example, 25 health gives 0.25.
     */
    public float getHealthPercentage()
    {
        return health / (float)MaxHealth;
    }

    @Override
    public void dispose()
    {
        super.dispose();
        // The base class destroys only the main body, so the punch box and this sheet are released
        // here.
        Physics.getWorld().destroyBody(punchBox);
        devilTexture.dispose();
    }

    @Override
    public boolean isDead() { return health <= 0; }

}
