/*
 * An actor the hero picks up. isTouching compares body boxes, and collect pays 10 times one more
 * than params[15] in gold, then kills it: params[15] of 2 pays 30, and missing params pay 10.
 * loadLevel overwrites both static ids with the blueprint ids of the level being loaded.
 */
package app.game;

/**
 * Actor that a kill or a loot roll leaves in the level, such as an Enemy drop. The static ids name
 * the level's blueprints that deaths copy.
 */
public class Creature extends Actor {
    /** Blueprint id of the creature a Crawler, Turret or CombatUnit death leaves. */
    public static short creatureType = 2;
    /** Blueprint id of the loot a Tower leaves. */
    public static short mainId = 3;
    public int[] path;
    public int ticks;

    public boolean isTouching(Actor actor) {
        return ImageLoader.overlaps(getArea(), actor.getArea());
    }

    /** Picked up by the hero: gold worth the loot's item index, then gone. */
    public void collect(Hero hero) {
        hero.gainGoldAndNotify(10 * (1 + (params == null ? 0 : params[15])), this);
        die();
    }
}
