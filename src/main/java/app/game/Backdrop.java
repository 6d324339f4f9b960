package app.game;

/** Scenery that stops shells inside its world bounds. */
public class Backdrop extends Actor {
}
