package app.game;

/** A combat unit that strikes from the air; its shells are marked fromAirstrike. */
public class Airstrike extends CombatUnit {
}
