package com.obvavik.ld44.objects.enemies;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.obvavik.ld44.physics.Physics;

/**
 * Represent enemy, which has some animation and collision box
 * Whenever is enemy killed, it turns into corpse for some animation, then disposes
 */
public abstract class Enemy
{
    // Corpse animation
    private static final float DeathAnimTime = 0.5f;
    /**
     * Corpse frames are shared by all enemies and loaded on the first construction only.
     */
    private static TextureRegion[] deathAnim;
    private static Texture deathTexture;

    // Enemy animation
    private static TextureRegion[] enemyAnim;
    private static Texture enemyTexture;

    protected Body body;

    protected float width, height;
    private float animTimer, animTime;
    private float deathAnimTimer;
    private int health;
    private boolean disposeable;

    /**
     * The texture is cut into frameCount slices of equal width using integer division. A 128 pixel
     * wide sheet with 4 frames gives 32 pixel frames.
     */
    protected Enemy(Texture texture, float animTime, int frameCount, int health)
    {
        if (deathTexture == null)
        {
            // Load corpse animation if none yet
            deathTexture = new Texture(Gdx.files.internal("enemies/death.png"));
            deathAnim = new TextureRegion[10];
            for (int i = 0; i < deathAnim.length; ++i)
            {
                deathAnim[i] = new TextureRegion(deathTexture, i * 32, 0, 32, 32);
            }
        }

        // Every enemy draws the newest texture, so the one it replaces is released.
        if (enemyTexture != null)
        {
            enemyTexture.dispose();
        }
        enemyTexture = texture;
        enemyAnim = new TextureRegion[frameCount];
        for (int i = 0; i < frameCount; ++i)
        {
            enemyAnim[i] = new TextureRegion(enemyTexture, i * (enemyTexture.getWidth() / frameCount), 0, enemyTexture.getWidth() / frameCount, enemyTexture.getHeight());
        }
        width = enemyAnim[0].getRegionWidth();
        height = enemyAnim[0].getRegionHeight();
        this.animTime = animTime;
        animTimer = 0;

        this.health = health;
    }

    public void render(SpriteBatch batch)
    {
        Vector2 pos = body.getTransform().getPosition().cpy().scl(100f);
        if (isDead())
        {
            // Draw corpse if dead
            batch.draw(deathAnim[(int)Math.floor(deathAnimTimer / DeathAnimTime * deathAnim.length)],
                    pos.x - 16, pos.y - 16);
        }
        else
        {
            // Update wraps animTimer modulo animTime, which keeps this index below the frame
            // count.
            batch.draw(enemyAnim[(int)Math.floor(animTimer / animTime * enemyAnim.length)],
                    pos.x - width / 2,
                    pos.y - height / 2,
                    width / 2,
                    height / 2,
                    width,
                    height,
                    body.getLinearVelocity().x < 0 ? -1 : 1,
                    1,
                    0);
        }
    }

    public boolean update(float delta)
    {
        animTimer = (animTimer + delta) % animTime;

        if (isDead())
        {
            // Deactivate body so it no longer collides
            if (body.isActive())
            {
                body.setActive(false);
            }
            // The corpse timer stops at DeathAnimTime.
            deathAnimTimer = Math.min(DeathAnimTime, deathAnimTimer + delta);
        }

        // Set as disposable when death animation is over
        disposeable = deathAnimTimer >= DeathAnimTime;
        // The base enemy never reports a shot. Shooter returns true on the frames it fires.
        return false;
    }

    public void dispose()
    {
        Physics.getWorld().destroyBody(body);
    }

    public void hit(int damageToDeal)
    {
        health -= damageToDeal;
    }

    public boolean isDisposeable()
    {
        return disposeable;
    }

    public boolean isDead()
    {
        return health <= 0;
    }

    public Vector2 getPosition()
    {
        // Centers of bodies are in unit scale, convert them to pixels
        return body.getPosition().cpy().scl(100f);
    }

}
