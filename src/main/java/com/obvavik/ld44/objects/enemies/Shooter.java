/*
 * A flying enemy with no gravity that homes in on the player while it is within two thirds of the
 * viewport width and stops when the player is farther away. It steers gradually from its current
 * heading, and update returns true once per 1.5 s cooldown so the caller can fire. The base class
 * handles its animation, its death animation and turning its body off.
 */
package com.obvavik.ld44.objects.enemies;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.obvavik.ld44.Main;
import com.obvavik.ld44.physics.Filters;
import com.obvavik.ld44.physics.Physics;
import com.obvavik.ld44.states.Game;

public class Shooter extends Enemy
{
    /**
     * Multiplied by delta, so at 60 frames per second the velocity length is about 0.33.
     */
    private static final float Speed = 20.f;
    private static final float ShotCooldown = 1.5f;
    private static final int Health = 2;

    /**
     * Seconds into the shot cooldown, wrapping at ShotCooldown.
     */
    private float timer;

    public Shooter(Vector2 pos)
    {
        super(new Texture(Gdx.files.internal("enemies/shooter.png")), 1, 4, Health);

        BodyDef def = new BodyDef();
        def.type = BodyDef.BodyType.DynamicBody;
        def.gravityScale = 0f;

        CircleShape circle = new CircleShape();
        // width is set by the base constructor from the sheet split into four frames, so this must
        // follow super.
        circle.setRadius(width * 0.3f * Main.MPP);

        FixtureDef fixture = new FixtureDef();
        fixture.shape = circle;
        fixture.isSensor = true;
        fixture.filter.categoryBits = Filters.EnemySensor;
        fixture.filter.maskBits = Filters.Player | Filters.PlayerShot;

        body = Physics.getWorld().createBody(def);
        body.createFixture(fixture).setUserData(this);

        // Solid copy of the circle colliding with enemy colliders and the floor. It carries no
        // user data.
        fixture.filter.categoryBits = Filters.EnemyCollider;
        fixture.filter.maskBits = Filters.EnemyCollider | Filters.Floor;
        fixture.isSensor = false;
        body.createFixture(fixture);
        circle.dispose();

        body.setTransform(pos.scl(Main.MPP), 0);
    }

    @Override
    public boolean update(float delta)
    {
        super.update(delta);
        if (isDead())
        {
            return false;
        }

        // Vector from the Shooter to the player in pixels.
        Vector2 diff = Game.Instance.getPlayer().getPosition().cpy().sub(body.getTransform().getPosition().cpy().scl(100f));
        if (diff.len() < Main.Camera.viewportWidth / 1.5f)
        {
            if (body.getLinearVelocity().len() > 0)
            {
                // Rotates the player direction 99 percent of the way toward the current velocity.
                // A heading 90 degrees off therefore turns only 0.9 degrees toward the player per
                // update.
                diff.rotate(diff.angle(body.getLinearVelocity()) * 0.99f);
            }
            body.setLinearVelocity(diff.setLength(Speed * delta));
            timer = (timer + delta) % ShotCooldown;
            // True on the update where the timer wraps, and on the first update in range. For
            // example, 1.49 + 0.02 wraps to 0.01, and 0.01 - 0.02 is below 0.
            if (timer - delta <= 0)
            {
                return true;
            }
        }
        else
        {
            body.setLinearVelocity(0, 0);
        }

        return false;
    }

    @Override
    public void dispose()
    {
        super.dispose();
    }
}
