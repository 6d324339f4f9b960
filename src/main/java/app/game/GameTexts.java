/*
 * Holds the game's fixed Chinese interface text as static strings and arrays, read by array
 * position: save-point options, results of learning, upgrading and buying, loading tips, and paid
 * item prompts.
 */
package app.game;

public final class GameTexts {

    /**
     * Each row is a longer option list: saving alone, then adding health and mana restore, then
     * also 10 stamina.
     */
    public static final String[][] saveSlotLabels = {
        { " 保存游戏数据  " },
        { "保存游戏数据", "恢复人物血量", "恢复人物魔法" },
        { "保存游戏数据", "恢复人物血量", "恢复人物魔法", "恢复人物10点体力" }
    };

    public static final String[] learnResults = {
        "学习成功",
        "金钱不足",
        "等级不足",
        "已满级"
    };

    /**
     * Same kinds of messages as purchaseResults but in a different order, so the two arrays cannot
     * share an index.
     */
    public static final String[] upgradeResults = {
        "升级成功",
        "已满级",
        "金钱不足",
        "魔晶不足",
        "尚未学习装备最高等级，是否购买“突破-史诗”"
    };

    public static String[] purchaseResults = {
        "已满级",
        "等级不足",
        "金钱不足",
        "魔晶不足",
        "升级成功"
    };

    public static final String[][] skillTips = {
        { "技能训练师可以学习和升级技能！",
          "点击系统按钮，在技能界面配置技能！",
          "保持连续在线，及时领取礼包！",
          "点击装备升级按钮，及时升级装备！",
          "商城有很多你感兴趣的商品！",
          "多点击任务按钮，查看当前任务！" },
        { "中途退出副本，没有奖励！",
          "进入副本一次消耗5点体力！",
          "点击系统按钮，在技能界面配置技能！",
          "注意某些任务的完成对副本难度有要求！" }
    };

    public static String timeUpMessage = "时间结束，挑战失败！";

    public static String shopHint = "可以去商店购买金币哦";

    public static String[] weaponDescriptions = {
        "最优秀的突击步枪，需1元，发送1条短信，2元/条(不含通信费)是否发送?",
        "重火力步枪，战场火力压制首选，需21，发送1条短信，2元/条(不含通信费)是否发送?",
        "防爆散弹枪，弹夹容量很高，散射能力强，需1元，发送1条短信，2元/条(不含通信费)是否发送?",
        "特质散弹枪，火力压制的首选，需2元，发送1条短信，2元/条(不含通信费)是否发送?",
        "最常见的火箭筒，需1元，发送1条短信，2元/条(不含通信费)是否发送?",
        "直升机，坦克的克星，需2元，发送1条短信，2元/条(不含通信费)是否发送?",
        "弹药不足？购买弹药，可以填满所有武器的弹夹，发送1条短信，2元/条(不含通信费)是否发送?",
        "还在为火力不足发愁么？手雷10颗，需1元，发送1条短信，2元/条(不含通信费)是否发送?",
        "生命值不足？2个护甲，需1元，发送1条短信，2元/条(不含通信费)是否发送?",
        "敌人数量过多，火力不足怎么办？提供火力支援3发，需1元，发送1条短信，2元/条(不含通信费)是否发送?"
    };
}
