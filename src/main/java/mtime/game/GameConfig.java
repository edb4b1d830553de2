package mtime.game;

/**
 * The game's tables and texts.
 */
public final class GameConfig
{
    // 1: the first paid SMS shows the notice first (smsNoticeText); any other value skips it.
    public static int minValue = 1;

    public static String smsNoticeText = "本游戏需发送短信购买,每条信息费1元(不含通信费),是否发送?";
    public static String payDetailText = "发送一条短信(信息费1元)继续游戏,已付费局数:";
    public static String payCountText = "短信已发送,已付费局数:";
    // Where HttpRequestTask posts versionText: the stand-in server on this machine.
    public static String footerText = "http://localhost:18080/version";
    public static String versionText = "game=mahjong&version=1.0";

    public static String[] activationMessages = {
        "试玩已结束",
        "继续游戏需发送短信",
        "是否继续?"
    };

    // Pages 0-2 are help, page 3 is about.
    public static String[] helpTexts = {
        "左右键选牌,确定键出牌.有吃、碰、杠、胡、听时,左右键选择,确定键执行.也可以点击屏幕操作.",
        "每局所得的番数计入积分,积分达到闺房的要求即可解救美人,并打开下一个闺房.",
        "出牌时按左软键可使用道具:换牌、偷牌、换手.道具用完可以购买.",
        "二人麻将 版本1.0"
    };

    // [1] shows in the round's footer: key 0 or a tap on it lists the fan of the hand.
    public static String[] panelLabels = {"道具", "按0键查看番数"};

    // 0-2 buy an item, 3 a round or a hand, 4 a map.
    public static String[] paymentMessages = {
        "购买换牌道具2个,信息费1元,是否发送?",
        "购买偷牌道具2个,信息费1元,是否发送?",
        "购买换手道具2个,信息费1元,是否发送?",
        "购买一局游戏,信息费1元,是否发送?",
        "开启此闺房,信息费1元,是否发送?"
    };

    // One row of smallmenu.png each.
    public static String[] actionLabels = {"吃", "碰", "杠", "胡", "听", "过"};

    // Name and description of the three items.
    public static String[][] cardSkills = {
        {"换牌", "用牌墙里的一张牌换掉刚摸的牌."},
        {"偷牌", "用自己的一张牌换对手的一张牌."},
        {"换手", "和对手交换整副手牌."}
    };

    // Per map: name, story, text below 100%, text at 100%.
    public static String[][] storyTexts = {
        {"春兰", "春兰住在江南的小院里,爱弹琴.", "还差一点,再来一局吧!", "春兰得救了!"},
        {"夏荷", "夏荷住在湖边的水榭,爱画画.", "还差一点,再来一局吧!", "夏荷得救了!"},
        {"秋菊", "秋菊住在山上的书房,爱写诗.", "还差一点,再来一局吧!", "秋菊得救了!"},
        {"冬梅", "冬梅住在雪中的梅园,爱下棋.", "还差一点,再来一局吧!", "冬梅得救了!"}
    };

    // Points a map needs for 100%.
    public static int[] levelThresholds = {10, 20, 30, 40};

    // Result code 0 chow, 1 pung, 2 kong, 3 win, 4 ready, 5 none, 6 self-drawn win: its cell in opxg.png.
    public static byte[] orderIndices = {0, 1, 2, 3, 4, 0, 3};
}
