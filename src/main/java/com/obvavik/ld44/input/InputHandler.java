package com.obvavik.ld44.input;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.obvavik.ld44.states.State;

/**
 * Turns the first pointer of Gdx.input into the TouchCallback events of the current state: a
 * release that did not drag is a tap, a move past DragDistance starts a drag that ends with the
 * release, and a point held still for HoldTime is a hold.
 */
public class InputHandler {
    private static final float DragDistance = 20;   // Pixels the point may move before it drags
    private static final float HoldTime = 0.5f;     // Seconds until a still point is held

    private static Vector2 first, prev;
    private static boolean dragging;
    private static float holdTimer;

    public static void update() {
        State state = State.getCurrentState();
        if(Gdx.input.isTouched()) {
            Vector2 point = new Vector2(Gdx.input.getX(), Gdx.input.getY());
            if(first == null) {
                first = point.cpy();
                prev = point.cpy();
                dragging = false;
                holdTimer = 0;
            }
            if(!dragging && point.dst(first) > DragDistance) {
                dragging = true;
            }
            if(dragging) {
                state.DragEvent(point, prev, first);
            } else {
                holdTimer += Gdx.graphics.getDeltaTime();
                if(holdTimer >= HoldTime) {
                    state.HoldEvent(point, first);
                }
            }
            prev = point;
        } else if(first != null) {
            if(dragging) {
                state.DragEventEnd(first);
            } else {
                state.TouchEvent(prev, prev.cpy().sub(first));
            }
            first = null;
        }
    }
}
