/*
 * Base for projectiles: a subclass builds the Box2D body, and shots without physics then move each
 * update along the normalized direction. dispose removes the body from the world, so it comes
 * last.
 */
package com.obvavik.ld44.objects.shots;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.obvavik.ld44.Main;
import com.obvavik.ld44.physics.Physics;

public abstract class Shot
{
    protected Body body;
    protected int damage;
    protected Vector2 direction;
    protected boolean landed;
    public boolean disposeble;

    private boolean usesPhysics;
    private float speed;

    protected Shot(Vector2 direction, float speed, boolean usesPhysics, int damage)
    {
        this.usesPhysics = usesPhysics;
        landed = false;
        this.direction = direction;
        this.speed = speed;
        this.damage = damage;
        disposeble = false;
    }

    public void update(float dt)
    {
        if (!usesPhysics)
        {
            // A speed of 300 at dt 0.02 moves 6 pixels, times MPP in meters; the body turns to
            // face direction.
            body.setTransform(body.getPosition().cpy().add(direction.cpy().nor().scl(speed * dt * Main.MPP)), (float) Math.toRadians(direction.angle()));
        }
    }

    public abstract void render(SpriteBatch batch);

    public boolean isAlive()
    {
        // False only for non-physics shots at y -1 or lower that have not landed.
        return !usesPhysics ? body.getPosition().y > -1 || body.getPosition().y > 10 || landed : true;
    }

    public void dispose()
    {
        Physics.getWorld().destroyBody(body);
    }

    public int getDamage()
    {
        return damage;
    }
}
