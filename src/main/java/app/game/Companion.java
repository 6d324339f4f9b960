/*
 * Adds to Actor an attached flag and one shared Vector, which loadLevel empties on every level
 * load.
 */
package app.game;

import java.util.Vector;

/**
 * Actor that the hero can attach to follow it. The static list holds the creatures that deaths
 * leave in the level; the hero picks them up from it.
 */
public class Companion extends Actor {
    public static final Vector drops = new Vector();
    public boolean attached;
}
