/*
 * Runs a destructible target with health params[2] out of params[3]. takeDamage picks an odd hit
 * state from the share of health lost, and idle returns to the matching even state once the hit
 * animation ends. At zero health the tower enters state 6. die then makes a loot copy of
 * Creature.mainId from Data.lootA or Data.lootB, may add extra Enemy copies, queues them on
 * Companion.drops and marks the tower finished.
 */
package app.game;

public final class Tower extends Actor {
    public static final short[][] stateFrames;

    @Override
    public final byte[][] getCollision() {
        return null;
    }

    @Override
    public final boolean isTargetable() {
        return !hasFlag(8192);
    }

    @Override
    public final void applyFrame() {
        if (attrs[3] < stateFrames.length) {
            super.setAnimation(stateFrames[attrs[3]][0]);
        }

    }

    @Override
    public final void load() {
        params = new short[23];
        // 血量
        params[3] = (params[2] = attrs[15]);
        // params[14] is the volley type on destruction (-1 for none), params[15] the loot row,
        // params[17] to params[19] the path given to list-A loot, params[21] the extra spawn count
        // and params[22] its base chance.
        params[14] = attrs[16];
        params[15] = attrs[17];
        params[16] = attrs[18];
        params[17] = attrs[19];
        params[18] = attrs[20];
        params[19] = attrs[21];
        params[20] = attrs[22];
        params[21] = attrs[23];
        params[22] = attrs[24];

        // The starting state comes from attrs[7].
        setState(attrs[7]);
    }

    @Override
    public final void setLevel(short level) {
        // This overwrites attrs[15], which load has already read as the starting health.
        attrs[15] = level;
        applyFrame();
    }

    @Override
    public final boolean update() {
        if (isPaused()) {
            return false;
        }

        switch (attrs[3]) {
            case 1:
            case 3:
            case 5:
                idle();
                break;
            case 6:
                die();
        }

        return false;
    }

    @Override
    public final void idle() {
        if (isAnimationDone() && params[2] > 0) {
            // Lost health picks the state: under a third lost gives 0, one to two thirds gives 2,
            // more gives 4. For example, max 90 with health 40 gives 50*3/90 = 1, times 2 = state
            // 2.
            setState((short) ((params[3] - params[2]) * 3 / params[3] * 2 + 0));
        }
    }

    @Override
    public final void syncState() {
        attrs[16] = mirror;
    }

    @Override
    public final void die() {
        if (isAnimationDone()) {
            Game.hero.targetIndex++;
            if (params[2] <= 0) {
                // 判斷是否觸發召喚怪物
                int spawnProbability = Game.actors[0].params[34] >> 1;

                Actor item = Game.getActor(Creature.mainId);
                if (item instanceof Creature) {
                    // 子物件
                    Creature lootItem = (Creature) Game.spawnCopy(item, false);

                    if (lootItem != null) {
                        // 亂數決定
                        short[] rolledItems;

                        lootItem.setPosition(
                                attrs[8], (short) (attrs[9] + 3));
                        if (ImageLoader.chance(50)) {
                            rolledItems = Data.lootA[params[15]];
                            lootItem.params[14] = 1;
                        } else {
                            rolledItems = Data.lootB[params[15]];
                            lootItem.params[14] = 0;
                        }

                        if (rolledItems.length != 0) {
                            // 亂數 -> 取物品
                            int rolledIdx;

                            do {
                                rolledIdx = ImageLoader.randomInt(rolledItems.length);
                            } while (!ImageLoader.rollChance(100 - rolledIdx, rolledIdx * 10));

                            // 獎勵類型
                            final short itemIdx = rolledItems[rolledIdx];
                            lootItem.params[15] = itemIdx;

                            // 動畫設置
                            if (lootItem.params[14] == 1) {
                                lootItem.attrs[7] = Data.typeIdsA[itemIdx][0];
                                // Only list-A loot gets a path, from params[17], params[18] and
                                // params[19].
                                lootItem.path = new int[]{params[17], params[18], params[19]};
                            } else {
                                lootItem.attrs[7] = Data.typeIdsB[itemIdx][0];
                            }
                            Companion.drops.addElement(lootItem);
                        } else {
                            // An empty loot list discards the copy through its die.
                            lootItem.die();
                        }
                    } else {
                        // A failed copy or a blueprint of the wrong type only prints an error; the
                        // extra spawn check still runs.
                        System.out.println(">> ERROR: \u7269\u54c1\u4e0d\u5b58\u5728!");
                    }
                } else {
                    System.out.println(">>ERROR: \u7269\u54c1\u84dd\u672c\u4e3a\u65e0\u6548\u84dd\u672c!!");
                }
                // 判斷是否生成小怪
                if (params[22] != 0 && ImageLoader.chance(params[22] + spawnProbability)) {
                    // One copy of Creature.creatureType per count in params[21], each at the
                    // tower's position.
                    for (int index = 0; index < params[21]; index++) {
                        Actor altItem = Game.getActor(Creature.creatureType);
                        if (altItem instanceof Enemy) {
                            // 子物件
                            Enemy altNpc = (Enemy) Game.spawnCopy(altItem, false);

                            if (altNpc != null) {
                                // 設置角色位置
                                altNpc.setPosition(attrs[8], attrs[9]);

                                Companion.drops.addElement(altNpc);
                            }
                        } else {
                            System.out.println(">>ERROR: XDestructible \u7269\u54c1\u84dd\u672c\u4e3a\u65e0\u6548\u84dd\u672c!!");
                        }
                    }
                }
            }
        }
        // Runs whenever the animation is done, whether or not health reached 0.
        if (isAnimationDone()) {
            clearFlag(16);
            clearFlag(8);
            setFlag(8192);
        }
    }

    @Override
    public final void onDestroy() {
    }

    static {
        stateFrames = new short[][]{new short[1], {1}, {2}, {3}, {4}, {5}, {6}};
    }

    @Override
    public final boolean takeDamage(Actor attacker, int damage) {
        // The attacker's params[6] adds to the damage, so attacker must be non-null.
        changeHealth(-(attacker.params[6] + damage));
        if (params[2] > 0) {
            // Picks odd hit states 1, 3 or 5 by the same brackets idle uses: max 90 with health 40
            // gives state 3.
            setState((short) ((params[3] - params[2]) * 3 / params[3] * 2 + 1));
        } else {

            setState((short) 6);
            if (params[14] != -1) {
                Shell.spawnVolley(params[14], null);
            }

        }
        return true;

    }
}
