/*
 * Ordinary enemy projectile flying straight at 300 pixels per second along the direction given,
 * moved each frame by Shot.update, with damage 1. Its body is a weightless sensor circle that only
 * reports contacts with the player. A seven-frame, 16-pixel animation is loaded once into static
 * fields shared by every instance.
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

public final class EnemyShot extends Shot
{
    private static Texture shotTexture;
    private static TextureRegion[] shotAnim;

    private static final float AnimTime = 1f;
    private static final float ShotSpeed = 300;

    private float animTimer;

    public EnemyShot(Vector2 startingPosition, Vector2 targetPosition)
    {
        // targetPosition is kept as Shot.direction and normalized on use, so its length does not
        // affect speed.
        super(targetPosition, ShotSpeed, false, 1);
        if (shotTexture == null)
        {
            shotTexture = new Texture(Gdx.files.internal("enemies/shot.png"));
            shotAnim = new TextureRegion[7];

            for (int i = 0; i < shotAnim.length; ++i)
            {
                shotAnim[i] = new TextureRegion(shotTexture, i * 16, 0, 16, 16);
            }
        }
        animTimer = 0;

        BodyDef def = new BodyDef();
        def.type = BodyDef.BodyType.DynamicBody;
        // Gravity is off because Shot.update sets the position directly.
        def.gravityScale = 0;

        CircleShape shape = new CircleShape();
        shape.setRadius(0.032f);

        FixtureDef fixture = new FixtureDef();
        fixture.shape = shape;
        fixture.isSensor = true;
        // Contacts are reported only with Player. EnemyShot is shared with DevilShot.
        fixture.filter.maskBits = Filters.Player;
        fixture.filter.categoryBits = Filters.EnemyShot;

        body = Physics.getWorld().createBody(def);
        body.createFixture(fixture).setUserData(this);
        shape.dispose();

        // Changes the caller's vector in place to meters.
        body.setTransform(startingPosition.scl(Main.MPP), 0);
    }
    
    @Override
    public void update(float dt)
    {
        super.update(dt);
        // Wraps at 1 s, so with seven frames render shows each for about 0.14 s.
        animTimer = (animTimer + dt) % AnimTime;
    }

    @Override
    public void render(SpriteBatch batch)
    {
        Vector2 origin = body.getTransform().getPosition().cpy().scl(100);

        // Scaling by 100 converts meters to pixels; e.g. animTimer 0.5 gives floor(3.5), frame 3,
        // drawn centered and turned to the direction's angle.
        batch.draw(shotAnim[(int) Math.floor(animTimer / AnimTime * shotAnim.length)], origin.x
                        - shotAnim[0].getRegionWidth() / 2, origin.y - shotAnim[0].getRegionHeight() / 2, shotAnim[0].getRegionWidth() / 2,
                shotAnim[0].getRegionHeight() / 2, shotAnim[0].getRegionWidth(), shotAnim[0].getRegionHeight(), 1, 1, direction.angle());
    }
}
