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
    public static String versionReportUrl = "http://localhost:18080/version";
    public static String versionText = "game=mahjong&version=1.0";

    public static String[] activationMessages = {
        "试玩已结束",
        "继续游戏需发送短信",
        "是否继续?"
    };

    // Pages 0-2 are help, page 3 is about; each line break starts a new line.
    public static String[] helpTexts = {
        "操作\n"
            + "左右键:选牌或选择吃、碰、杠、胡、听.\n"
            + "确定键:出牌或执行所选.\n"
            + "左软键:出牌时使用道具.\n"
            + "右软键:返回,或退出本局.\n"
            + "0键:查看当前手牌可成的番种.\n"
            + "也可以点击屏幕:点击手牌选牌,点击头像确定选择或出牌,点击下方文字执行软键.\n"
            + "轮到对手时,对手自动摸牌出牌.牌墙摸完或一方弃牌满三十张时流局.",
        "番种\n"
            + "鸡糊 1番\n平糊 2番\n碰碰胡 6番\n混一色 6番\n清一色 24番\n混碰 12番\n七对胡 24番\n"
            + "清碰 32番\n混幺九 32番\n小三元 64番\n小四喜 64番\n字一色 64番\n清幺九 64番\n"
            + "大三元 88番\n大四喜 88番\n九莲宝灯 88番\n十三幺 88番\n"
            + "另计:自摸1番,抢杠88番,天胡88番,人胡88番,海底捞月88番,听糊1番.\n"
            + "赢得的番数计入积分,对手胡牌时本局不得分.",
        "闺房与道具\n"
            + "每个闺房有一位美人,本局积分达到闺房的要求即可解救美人,图片存入画册,并打开下一个闺房.\n"
            + "未开启的闺房可以发送短信开启.\n"
            + "道具:\n换牌:用牌墙里的一张牌换掉刚摸的牌.\n偷牌:用自己的一张牌换对手的一张牌.\n换手:和对手交换整副手牌.\n"
            + "道具用完可以发送短信购买.",
        "二人麻将\n版本1.0\n在手机上与电脑对手二人对局的麻将游戏."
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
        {"春兰", "春兰住在江南的小院里,爱弹琴.每到春天,院里的兰花开满墙头,琴声从窗里传出,引得路人驻足."
            + "奸臣听说她的琴艺,把她关进了深宅.赢得足够的积分,就能把她救出来.救出她以后,她会在画册里为你弹一曲春天的歌,琴声会一直陪着你走到下一个闺房.",
            "还差一点,再来一局吧!", "春兰得救了!"},
        {"夏荷", "夏荷住在湖边的水榭,爱画画.她画的荷花像要从纸上开出来,连蜻蜓都会停在画上."
            + "如今水榭的门被锁上了,只有麻将高手才能打开.救出她以后,她会把最好的一幅荷花送给你,画上的荷叶还带着湖水的清香.", "还差一点,再来一局吧!", "夏荷得救了!"},
        {"秋菊", "秋菊住在山上的书房,爱写诗.她的诗写尽了山中的秋色,一首一首贴满了书房的墙."
            + "书房外守着一群牌客,赢过他们才能见到她.救出她以后,她会为你写一首诗,把你在牌桌上的每一局都写进去,留在画册里.", "还差一点,再来一局吧!", "秋菊得救了!"},
        {"冬梅", "冬梅住在雪中的梅园,爱下棋.梅园里的棋局从冬天下到春天,从没有人赢过她."
            + "这一回,她等着一位能在牌桌上赢下所有对手的人.救出她以后,梅园的雪会停,她会摆好棋盘,和你下完那一盘从冬天开始的棋.", "还差一点,再来一局吧!", "冬梅得救了!"}
    };

    // Points a map needs for 100%.
    public static int[] levelThresholds = {10, 20, 30, 40};

    // Result code 0 chow, 1 pung, 2 kong, 3 win, 4 ready, 5 none, 6 self-drawn win: its cell in opxg.png.
    public static byte[] orderIndices = {0, 1, 2, 3, 4, 0, 3};
}
