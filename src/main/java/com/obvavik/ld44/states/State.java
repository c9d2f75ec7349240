package com.obvavik.ld44.states;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.obvavik.ld44.Main;
import com.obvavik.ld44.input.TouchCallback;

/**
 * Base of every screen of the game. Only one state is current at a time; Main updates and renders
 * it and replaces it once it is disposeable.
 */
public abstract class State implements TouchCallback {
    private static State current;

    // Set by the state once it is done; Main then switches to the next state
    public boolean disposeable;

    protected Main main;

    public State() {}

    public State(Main main) {
        this.main = main;
    }

    /**
     * Disposes the outgoing state before the new one is initialised, so the new state finds the
     * shared physics world free of the old bodies and the statics the old one set in dispose.
     */
    public static void setCurrent(State state) {
        if(current != null) {
            current.dispose();
        }
        current = state;
        current.init();
    }

    public static State getCurrentState() {
        return current;
    }

    public abstract void init();

    public abstract void dispose();

    public abstract void update(float delta);

    public abstract void render(SpriteBatch batch);

    public abstract void renderUI(SpriteBatch batch);

    @Override
    public void HoldEvent(Vector2 point, Vector2 first) {}
}
