package com.obvavik.ld44.input;

import com.badlogic.gdx.math.Vector2;

/**
 * Listener based on state-based input-handling
 * TouchEven happens, when the states touchpoint is available and readable
 */
public interface TouchCallback {
    /**
     * The user touched the screen, returns the position
     * @param point The position of the touched point
     */
    void TouchEvent(Vector2 point,Vector2 deviation);

    /**
     * The user started dragging a point
     * @param point		the point that has been touched
     * @param prev		the last point that has been touched
     * @param first		the first point that has been touched
     */
    void DragEvent(Vector2 point,Vector2 prev,Vector2 first);

    /**
     * The user ended dragging a point
     * @param first		the first point of the drag
     */
    void DragEventEnd(Vector2 first);

    /**
     * The user hold a point
     * @param point		the point that is beeing hold
     * @param first		the first point that has been touched
     */
    void HoldEvent(Vector2 point,Vector2 first);
}
