package com.obvavik.ld44.transitions;

import java.util.function.BooleanSupplier;

/**
 * Runs one transition at a time (fades, walk-ins, dialogues). While it runs, Main updates the
 * transition instead of the current state.
 */
public class TransitionHandler {

    public interface Step {
        /**
         * @param delta the frame's delta time
         * @return true once the transition is over
         */
        boolean update(float delta);
    }

    private static Step step;
    private static BooleanSupplier end;

    /**
     * @param step runs every frame until it answers true
     * @param end  runs then; answering true ends the transition, false keeps it running
     */
    public static void setTransition(Step step, BooleanSupplier end) {
        TransitionHandler.step = step;
        TransitionHandler.end = end;
    }

    public static boolean inTransition() {
        return step != null;
    }

    public static void update(float delta) {
        if(step.update(delta) && end.getAsBoolean()) {
            step = null;
            end = null;
        }
    }
}
