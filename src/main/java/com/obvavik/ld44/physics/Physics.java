/*
 * Owns the single Box2D world and the box2dLights RayHandler that casts light and shadow through
 * it, both held in static fields. init must run first, since update, render, dispose,
 * setContactListener and the getters all use the fields it creates. Each frame update steps the
 * world and render draws the lights. The contact listener sends collision events to Player, Enemy
 * and Shot objects found in fixture user data.
 */
package com.obvavik.ld44.physics;

import box2dLight.RayHandler;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.badlogic.gdx.physics.box2d.World;
import com.obvavik.ld44.Main;
import com.obvavik.ld44.objects.Player;
import com.obvavik.ld44.objects.enemies.Enemy;
import com.obvavik.ld44.objects.shots.Arrow;
import com.obvavik.ld44.objects.shots.Shot;

public class Physics {
    private static World world;
    private static RayHandler rayHandler;


    public static void init(){
        // Gravity is 30 units per second squared downward, and the false argument turns off body
        // sleeping, so resting bodies are still simulated each step.
        world=new World(new Vector2(0,-30),false);

        // These static RayHandler settings are applied before the handler is built, so they hold
        // from its creation.
        RayHandler.setGammaCorrection(true);
        RayHandler.useDiffuseLight(false);
        rayHandler=new RayHandler(world);
        // This matrix only holds until the first render call, which replaces it every frame.
        rayHandler.setCombinedMatrix(Main.Camera);
        rayHandler.setAmbientLight(0,0,0,1f);
        rayHandler.setBlurNum(3);
        rayHandler.setShadows(true);

    }

    public static void update(float delta){
        // Six velocity iterations and two position iterations per step, with delta used directly
        // as the time step.
        world.step(delta,6,2);
        // Clears forces left on bodies after the step, so forces applied during one frame do not
        // carry into the next.
        world.clearForces();
    }

    public static void render(){
        // The camera matrix is copied before scaling, so Main.Camera itself is not changed. The
        // scaling by 100 in x and y means a body at world x = 1.5 is lit at camera x = 150. The
        // last four arguments pass the camera viewport size to the handler.
        rayHandler.setCombinedMatrix(Main.Camera.combined.cpy().scl(100,100,0),0,0,Main.Camera.viewportWidth,Main.Camera.viewportHeight);
        rayHandler.updateAndRender();
    }

    public static void dispose(){
        // The lights are released before the world they were cast in.
        rayHandler.dispose();
        world.dispose();
    }

    /**
     * Needs init to have run, because the listener is attached to the world it creates.
     */
    public static void setContactListener(){
        world.setContactListener(new ContactListener() {
            @Override
            public void beginContact(Contact contact) {
                // Box2D gives no fixed order for A and B, so every check below is written for both
                // orders.
                Fixture a=contact.getFixtureA();
                Fixture b=contact.getFixtureB();

                // Fixtures whose user data is a Float count as collisions for the player. On
                // begin, such a contact is added only when the player's fixture is a sensor.
                if(a.getUserData() instanceof Player){
                    if(b.getUserData() instanceof Float) {
                        if(a.isSensor())
                            ((Player)a.getUserData()).addCollision((Float) b.getUserData());
                    }
                    // Category bits are compared for equality, so a fixture only hurts the player
                    // if its category is exactly EnemyShot or EnemySensor.
                    if(b.getFilterData().categoryBits==Filters.EnemyShot || b.getFilterData().categoryBits==Filters.EnemySensor){
                        ((Player)a.getUserData()).hit();
                    }
                }
                else if(b.getUserData() instanceof Player){
                    if(a.getUserData() instanceof Float) {
                        if(b.isSensor())
                            ((Player)b.getUserData()).addCollision((Float) a.getUserData());
                    }
                    if(a.getFilterData().categoryBits==Filters.EnemyShot || a.getFilterData().categoryBits==Filters.EnemySensor){
                        ((Player)b.getUserData()).hit();
                    }
                }

                // Runs separately from the player checks above. The shot fixture's user data is
                // cast to Shot and the enemy sensor's user data to Enemy.
                if(a.getFilterData().categoryBits==Filters.PlayerShot && b.getFilterData().categoryBits==Filters.EnemySensor){
                    // A shot with no user data deals no damage, and the early return ends the
                    // callback.
                    if(a.getUserData()==null)
                        return;
                    else if(a.getUserData() instanceof Arrow)
                        ((Arrow) a.getUserData()).land((Enemy)b.getUserData());
                    else
                        ((Shot)a.getUserData()).disposeble=true;
                    ((Enemy)b.getUserData()).hit(((Shot)a.getUserData()).getDamage());
                }
                else if(b.getFilterData().categoryBits==Filters.PlayerShot && a.getFilterData().categoryBits==Filters.EnemySensor){
                    if(b.getUserData()==null)
                        return;
                    else if(b.getUserData() instanceof Arrow)
                        ((Arrow) b.getUserData()).land((Enemy)a.getUserData());
                    else
                        ((Shot)b.getUserData()).disposeble=true;
                    ((Enemy)a.getUserData()).hit(((Shot)b.getUserData()).getDamage());
                }
            }

            @Override
            public void endContact(Contact contact) {
                Fixture a=contact.getFixtureA();
                Fixture b=contact.getFixtureB();

                // On end, the Float is removed on any player fixture, without the sensor check
                // used in beginContact.
                if(a.getUserData() instanceof Player){
                    if(b.getUserData() instanceof Float)
                        ((Player)a.getUserData()).removeCollision((Float)b.getUserData());
                }
                else if(b.getUserData() instanceof Player){
                    if(a.getUserData() instanceof Float)
                        ((Player)b.getUserData()).removeCollision((Float)a.getUserData());
                }
            }

            // Empty, as are postSolve below; the listener only acts on begin and end of contact.
            @Override
            public void preSolve(Contact contact, Manifold oldManifold) {

            }

            @Override
            public void postSolve(Contact contact, ContactImpulse impulse) {

            }
        });
    }

    /**
     * Returns null until init has run.
     */
    public static World getWorld() {
        return world;
    }

    public static RayHandler getRayHandler() {
        return rayHandler;
    }
}
