/*
 * Player projectile that flies straight at a fixed 1000 pixels per second, moved each frame by
 * Shot.update, and deals damage 1. Its body is a weightless sensor circle that only reports
 * contacts with enemy sensors. The five-frame, 16-pixel texture is loaded once into static fields
 * shared by all bullets.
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

public final class Bullet extends Shot
{
    private static Texture shotTexture;
    private static TextureRegion[] shotAnim;

    private static final float AnimTime = 1f;
    private static final float ShotSpeed = 1000;

    private float animTimer;

    public Bullet(Vector2 startingPosition, Vector2 targetPosition)
    {
        // targetPosition becomes Shot.direction; Shot.update normalizes it, so only its heading
        // counts, and a zero vector leaves the bullet still.
        super(targetPosition, ShotSpeed, false, 1);
        if (shotTexture == null)
        {
            shotTexture = new Texture(Gdx.files.internal("player/bullet.png"));
            shotAnim = new TextureRegion[5];

            for (int i = 0; i < shotAnim.length; ++i)
            {
                shotAnim[i] = new TextureRegion(shotTexture, i * 16, 0, 16, 16);
            }
        }
        animTimer = 0;

        BodyDef def = new BodyDef();
        def.type = BodyDef.BodyType.DynamicBody;
        // Shot.update places the body directly each frame, so gravity is switched off.
        def.gravityScale = 0;

        CircleShape shape = new CircleShape();
        shape.setRadius(0.032f);

        FixtureDef fixture = new FixtureDef();
        fixture.shape = shape;
        // A sensor reports overlaps without any collision response.
        fixture.isSensor = true;
        // Contacts are reported only with EnemySensor. PlayerShot is shared with Arrow and
        // MagicShot.
        fixture.filter.maskBits = Filters.EnemySensor;
        fixture.filter.categoryBits = Filters.PlayerShot;

        body = Physics.getWorld().createBody(def);
        body.createFixture(fixture).setUserData(this);
        shape.dispose();

        // scl rescales the caller's vector in place to meters.
        body.setTransform(startingPosition.scl(Main.MPP), 0);
    }

    @Override
    public void update(float dt)
    {
        super.update(dt);
        animTimer = (animTimer + dt) % AnimTime;
    }

    @Override
    public void render(SpriteBatch batch)
    {
        // Scaling by 100 turns meters back into pixels; the frame is floor(animTimer * 5), and the
        // 16-pixel sprite is centered there and turned to the direction's angle.
        Vector2 origin = body.getTransform().getPosition().cpy().scl(100);

        batch.draw(shotAnim[(int) Math.floor(animTimer / AnimTime * shotAnim.length)], origin.x
                        - shotAnim[0].getRegionWidth() / 2, origin.y - shotAnim[0].getRegionHeight() / 2, shotAnim[0].getRegionWidth() / 2,
                shotAnim[0].getRegionHeight() / 2, shotAnim[0].getRegionWidth(), shotAnim[0].getRegionHeight(), 1, 1, direction.angle());
    }
}
