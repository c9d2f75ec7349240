/*
 * Builds an arrow as a Box2D dynamic body under a quarter of normal gravity, moved by the physics
 * world rather than by Shot.update. After land records a hit enemy, update switches the body off
 * and pins it at a fixed offset from that enemy until the enemy reports isDead, then lets it fall
 * again. Its five-frame texture is loaded once into static fields shared by all arrows.
 */
package com.obvavik.ld44.objects.shots;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.obvavik.ld44.Main;
import com.obvavik.ld44.objects.enemies.Enemy;
import com.obvavik.ld44.physics.Filters;
import com.obvavik.ld44.physics.Physics;

public class Arrow extends Shot
{
    private static Texture arrow;
    private static TextureRegion[] arrowAnim;
    private static final float ArrowAnimTime = 1.0f;

    private float animTime;

    private boolean landed;
    private Vector2 offset;

    private Enemy stuck;

    public Arrow(Vector2 position, int scale)
    {
        // Zero speed and usesPhysics true mean only Box2D moves the arrow; damage is 2.
        super(null, 0, true, 2);

        if (arrow == null)
        {
            arrow = new Texture(Gdx.files.internal("arrow.png"));
            arrowAnim = new TextureRegion[5];
            for (int i = 0; i < arrowAnim.length; ++i)
            {
                arrowAnim[i] = new TextureRegion(arrow, i * 32, 0, 32, arrow.getHeight());
            }
        }

        BodyDef def = new BodyDef();
        def.type = BodyDef.BodyType.DynamicBody;
        def.gravityScale = 0.25f;

        PolygonShape shape = new PolygonShape();
        // Half-width is half the frame width less 5 pixels, in meters; the 0.025 shift makes the
        // box span y from 0 to 0.05.
        shape.setAsBox((arrowAnim[0].getRegionWidth() - 5) * Main.MPP * 0.5f, 0.024999999f, new Vector2(0, 0.024999999f), 0);

        FixtureDef fixture = new FixtureDef();
        fixture.density = 1f;
        fixture.restitution = 0.75f;
        fixture.friction = 0.75f;
        fixture.shape = shape;
        fixture.filter.categoryBits = Filters.PlayerShot;

        body = Physics.getWorld().createBody(def);
        body.createFixture(fixture).setUserData(this);
        
        // The fixture def is reused, so this lighter square keeps category PlayerShot and gets no user
        // data. It sits at 27 * 0.01 * 0.25 = 0.0675 m toward +x.
        shape.setAsBox(0.024999999f, 0.024999999f, new Vector2((arrowAnim[0].getRegionWidth() - 5) * Main.MPP * 0.25f, 0.024999999f), 0);
        
        fixture.shape = shape;
        fixture.density = 0.05f;
        fixture.friction = 0.75f;
        fixture.restitution = 0.75f;
        body.createFixture(fixture);
        shape.dispose();
        
        // scl changes the caller's vector in place, leaving it in meters.
        body.setTransform(position.scl(Main.MPP), 0);
        body.setTransform(body.getPosition(), scale == -1 ? MathUtils.PI : 0);
        body.applyForceToCenter(new Vector2(11 * scale, 0), true);
        body.applyAngularImpulse(-0.0001f, true);
        // Sets a speed of 0.1 toward +x whatever the scale; at speed 0, isAlive would report the
        // arrow dead before the first step.
        body.setLinearVelocity(0.1f, 0);
    }

    @Override
    public void update(float dt)
    {
        animTime = (animTime + dt) % ArrowAnimTime;
        // This landed field hides Shot.landed. Deactivating stops simulation and contacts; the
        // else branch reactivates the body when the pinned enemy dies and clears landed so the
        // arrow falls.
        if (landed && body.isActive())
        {
            body.setActive(false);
        }
        else if (!body.isActive() && stuck.isDead())
        {
            body.setActive(true);
            landed = false;
        }
        if (landed)
        {
            body.setLinearVelocity(0, 0);
            // An offset of (0.2, 0) with the enemy at (1.3, 0.5) m puts the arrow at (1.5, 0.5) m,
            // keeping its angle.
            body.setTransform(stuck.getPosition()
                    .cpy()
                    .scl(Main.MPP)
                    .add(offset), body.getAngle());
        }
    }

    public void land(Enemy enemy)
    {
        landed = true;
        stuck = enemy;
        offset = body.getPosition()
                .cpy()
                .sub(enemy.getPosition()
                        .cpy()
                        .scl(Main.MPP));
    }

    @Override
    public void render(SpriteBatch batch)
    {
        // The frame is floor(animTime * 5), so 0.45 gives frame 2; the sprite is centered on the
        // body and rotated by its angle in degrees.
        batch.draw(arrowAnim[(int) Math.floor(animTime / ArrowAnimTime * arrowAnim.length)], body.getPosition().x / Main.MPP - arrowAnim[0].getRegionWidth() / 2,
                body.getPosition().y / Main.MPP - arrowAnim[0].getRegionHeight() / 2, arrowAnim[0].getRegionWidth() / 2, arrowAnim[0].getRegionHeight() / 2,
                arrowAnim[0].getRegionWidth(), arrowAnim[0].getRegionHeight(), 1, 1, (float) Math.toDegrees(body.getAngle()));
    }

    @Override
    public boolean isAlive()
    {
        // This is false once an arrow that has not landed slows to 0.01 or falls below y = -1.
        return (!landed && body.getLinearVelocity().len() > 0.01f && body.getPosition().y >= -1) || landed;
    }
}
