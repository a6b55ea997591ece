package com.beltario.listener;

/**
 * Implemented by the activity that hosts the app's fragments; a fragment asks it to move the app
 * from one Atom4uStates screen state to another.
 */
public interface BeltarioFragmentListener {
    void changeState(int from, int to);
}
