/*
 * Reports whether the exercise view is visible; the flag is fixed at construction, since no setter
 * exists.
 */
package com.zaltenex.liveclass.flow.message;

public class OnExerciseViewVisibleEvent extends BaseMessage {

    private boolean exerciseViewVisible;

    public OnExerciseViewVisibleEvent(boolean exerciseViewVisible) {
        this.exerciseViewVisible = exerciseViewVisible;
    }

    public boolean getExerciseViewVisible() {
        return exerciseViewVisible;
    }
}
