package app.game;

/** A decoy: shells aimed at it go for the hero instead. */
public class Decoy extends Actor {
}
