/*
 * Boss projectile that moves like other non-physics shots at 300 pixels per second but steers
 * toward the Bossfight player when near. Each update first turns direction a little toward the
 * player, then lets Shot.update move the body along the new heading. Its sensor circle reports
 * contacts only with the Player category, and Bossfight.Instance must hold a player for update to
 * run.
 */
package com.obvavik.ld44.objects.shots;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.obvavik.ld44.Main;
import com.obvavik.ld44.physics.Filters;
import com.obvavik.ld44.physics.Physics;
import com.obvavik.ld44.states.Bossfight;

public class DevilShot extends Shot
{
    private static Texture shotTexture;
    private static TextureRegion[] shotAnim;

    private static final float AnimTime = 1f;
    private static final float ShotSpeed = 300;

    private float animTimer;

    public DevilShot(Vector2 startingPosition, Vector2 targetPosition)
    {
        super(targetPosition, ShotSpeed, false, 1);
        if (shotTexture == null)
        {
            shotTexture = new Texture(Gdx.files.internal("devil/shot.png"));
            shotAnim = new TextureRegion[7];

            for (int i = 0; i < shotAnim.length; ++i)
            {
                shotAnim[i] = new TextureRegion(shotTexture, i * 32, 0, 32, 32);
            }
        }
        animTimer = 0;

        BodyDef def = new BodyDef();
        def.type = BodyDef.BodyType.DynamicBody;
        def.gravityScale = 0;

        CircleShape shape = new CircleShape();
        shape.setRadius(0.032f);

        FixtureDef fixture = new FixtureDef();
        fixture.shape = shape;
        fixture.isSensor = true;
        fixture.filter.maskBits = Filters.Player;
        fixture.filter.categoryBits = Filters.EnemyShot;

        body = Physics.getWorld().createBody(def);
        body.createFixture(fixture).setUserData(this);
        shape.dispose();

        body.setTransform(startingPosition.scl(Main.MPP), 0);
    }
    
    @Override
    public void update(float dt)
    {
        // The player position is in pixels, so it is scaled by MPP to compare with the body in
        // meters.
        float distanceToPlayer = body.getPosition().dst(Bossfight.Instance.getPlayer().getPosition().cpy().scl(Main.MPP));
        
        if (distanceToPlayer < 2 && distanceToPlayer > 0.1f)
        {
            Vector2 toPlayer = Bossfight.Instance.getPlayer().getPosition().cpy().scl(Main.MPP).sub(body.getPosition());
            float toRotate = direction.angle(toPlayer);
            
            // angle(toPlayer) is the signed gap in degrees, so each call turns 3% of it: 90
            // degrees off gives a 2.7-degree turn, independent of dt. rotate also changes the
            // vector passed to the constructor, since Shot keeps that reference.
            direction.rotate(toRotate * 0.03f);
        }
        
        super.update(dt);
        animTimer = (animTimer + dt) % AnimTime;
    }

    @Override
    public void render(SpriteBatch batch)
    {
        Vector2 origin = body.getTransform().getPosition().cpy().scl(100);

        // Frames are 32 pixels in the texture but drawn at 16 by 16, centered with origin 8.
        batch.draw(shotAnim[(int) Math.floor(animTimer / AnimTime * shotAnim.length)], origin.x
                        - 8, origin.y - 8, 8,
                8, 16, 16, 1, 1, direction.angle());
    }
}
