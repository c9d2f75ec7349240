/*
 * Player projectile with damage 2 and a 0.048 m sensor radius, moving straight at 1000 pixels per
 * second through Shot.update. The sensor only reports contacts with enemy sensors. Its eight
 * 24-pixel frames are loaded once into shared static fields and drawn shrunk to 16 by 16.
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

public final class MagicShot extends Shot
{
    private static Texture shotTexture;
    private static TextureRegion[] shotAnim;

    private static final float AnimTime = 1f;
    private static final float ShotSpeed = 1000;

    private float animTimer;

    public MagicShot(Vector2 startingPosition, Vector2 targetPosition)
    {
        // The second argument is stored as Shot.direction; only its heading is used.
        super(targetPosition, ShotSpeed, false, 2);
        if (shotTexture == null)
        {
            shotTexture = new Texture(Gdx.files.internal("player/handshot.png"));
            shotAnim = new TextureRegion[8];

            for (int i = 0; i < shotAnim.length; ++i)
            {
                shotAnim[i] = new TextureRegion(shotTexture, i * 24, 0, 24, 24);
            }
        }
        animTimer = 0;

        BodyDef def = new BodyDef();
        def.type = BodyDef.BodyType.DynamicBody;
        def.gravityScale = 0;

        CircleShape shape = new CircleShape();
        shape.setRadius(0.048f);

        FixtureDef fixture = new FixtureDef();
        fixture.shape = shape;
        fixture.isSensor = true;
        fixture.filter.maskBits = Filters.EnemySensor;
        fixture.filter.categoryBits = Filters.PlayerShot;

        body = Physics.getWorld().createBody(def);
        body.createFixture(fixture).setUserData(this);
        shape.dispose();

        // scl rescales the caller's vector in place.
        body.setTransform(startingPosition.scl(Main.MPP), 0);
    }

    @Override
    public void update(float dt)
    {
        super.update(dt);
        // Wraps at 1 s, giving eight frames of 0.125 s each.
        animTimer = (animTimer + dt) % AnimTime;
    }

    @Override
    public void render(SpriteBatch batch)
    {
        Vector2 origin = body.getTransform().getPosition().cpy().scl(100);

        // The frame is floor(animTimer * 8), e.g. 0.3 gives frame 2; the 16 by 16 quad is centered
        // on the body in pixels.
        batch.draw(shotAnim[(int) Math.floor(animTimer / AnimTime * shotAnim.length)], origin.x
                        - 8, origin.y - 8, 8,
                8, 16, 16, 1, 1, direction.angle());
    }
}
