/*
 * Builds a shuffled 136-tile wall of two-character tile codes, optionally with a generated 14-tile
 * hand placed among its first tiles, and judges and plays the hands kept in GameRecord objects.
 * Hand strings are turned into 34-slot count arrays by countTiles. extractSequences, extractSets
 * and splitHand then strip runs, triplets, pairs and singles from those counts, and checkWin,
 * isReady, findChow and chooseDiscard decide from how many singles and pairs remain. The instance
 * shares random, wall, remainingCounts and discardCounts: the constructor fills presetHands and
 * calls resetWall, drawTile consumes the front of wall, and discard tallies by record.kind.
 * resetPlayer must run first so a record's arrays exist, and findKongs or canChow must run before
 * performKong or findChow, which read the option strings and hand positions those calls left in
 * the record, with hand unchanged in between.
 */
package unnamed;

import java.util.Random;

// Tiles are written as two characters: a suit letter (A-C numbered suits, D-J honors) and a rank digit.
public final class MahjongSolver {
    /**
     * Source for every random choice in generateHand and shuffle. release sets it to null, after
     * which neither can run, and resetWall can't restore the object because it shuffles through
     * this field.
     */
    public Random random;
    /**
     * Discarded tiles tallied per record.kind (first index, 0 or 1) and tile index (second index,
     * 0 to 33). discard increments it. resetWall only allocates it when null and never clears it,
     * so tallies carry over from one wall to the next.
     */
    private byte[][] discardCounts;
    /**
     * Copies of each of the 34 tile kinds not yet drawn from the current wall. resetWall sets
     * every slot to 4 and drawTile subtracts one per drawn tile.
     */
    private byte[] remainingCounts;
    /**
     * Remaining wall as concatenated two-character tiles. The next tile drawn is always the first
     * two characters, and the tile count is the length divided by two.
     */
    public String wall;
    /**
     * Fourteen generated hands, one per hand type 3 to 16, built once by the constructor. A
     * non-negative presetIndex given to resetWall picks one of them to place in the wall.
     */
    public String[] presetHands;
    // Index of each suit's first tile in a 34-slot tile count array
    public final static byte[] SUIT_OFFSETS = new byte[] {
            0, 9, 18, 27, 28, 29, 30, 31, 32, 33
    };
    /**
     * Seventeen pattern names. The bytes returned by checkWin, evaluateHand and the check methods,
     * and the handType argument of generateHand, are indexes into this array.
     */
    public final static String[] HAND_NAMES = new String[] {
            "鸡糊", "平糊", "碰碰胡", "混一色", "清一色", "混碰", "七对胡", "清碰", "混幺九", "小三元", "小四喜",
            "字一色", "清幺九", "大三元", "大四喜", "九莲宝灯", "十三幺"
    };
    /**
     * One pair of values per HAND_NAMES entry at the same index. There are seventeen pairs,
     * matching the seventeen names.
     */
    public final static short[][] HAND_SCORES = new short[][] {
            {1, 1}, {2, 2}, {3, 6}, {4, 6}, {5, 24}, {5, 12}, {5, 24}, {6, 32}, {6, 32}, {7, 64}, {7, 64},
            {8, 64}, {8, 64}, {8, 88}, {8, 88}, {8, 88}, {8, 88}
    };
    /**
     * Seven names, parallel to HAND_LIMITS: entry i of one array goes with entry i of the other.
     */
    public final static String[] SPECIAL_NAMES = new String[] {
            "自摸", "抢杠", "爆胡", "天胡", "人胡", "海底捞月", "听糊"
    };
    /**
     * One pair of values per SPECIAL_NAMES entry at the same index.
     */
    public final static byte[][] HAND_LIMITS = new byte[][] {
            {1, 1}, {1, 88}, {1, 88}, {1, 88}, {1, 88}, {1, 88}, {1, 1}
    };
    
    /**
     * Order matters here: random must exist before generateHand and resetWall run, because both
     * draw from it. The fields are first set to null so the null checks below and in resetWall
     * allocate fresh arrays.
     */
    public MahjongSolver()
    {
        random = new Random();
        discardCounts = null;
        remainingCounts = null;
        wall = null;
        presetHands = null;
        // presetHands was just set to null, so this branch always runs and the array always has
        // fourteen slots.
        if (presetHands == null)
        {
            presetHands = new String[14];
        }
        // Hand types index + 3, so types 3 to 16. Types 0 to 2 would produce empty strings, and
        // type 16 falls through to generateHand's default branch.
        for (byte index = 0; index < 14; index++)
        {
            presetHands[index] = generateHand((byte) (index + 3));
        }
        // -1 places no preset hand, so the wall is just the full set shuffled.
        resetWall((byte) -1);
    }
    
    /**
     * Drops every reference the instance holds. Afterwards drawTile still returns null, because
     * wallSize treats a null wall as empty, but discard and anything that shuffles would
     * dereference null fields.
     */
    public final void release()
    {
        random = null;
        discardCounts = null;
        remainingCounts = null;
        wall = null;
        presetHands = null;
    }
    
    // Builds a random hand of the pattern HAND_NAMES[handType]
    private String generateHand(byte handType)
    {
        // Copies per rank, 0-based, that the runs place in the chosen suit. Only case 4 reads it,
        // to pick triplet and pair ranks that stay within four copies.
        byte[] rankCounts = {0, 0, 0, 0, 0, 0, 0, 0, 0};
        // Types 0, 1 and 2 have no generator, so they return this empty string. Every other type
        // builds exactly fourteen tiles.
        String hand = "";
        switch (handType)
        {
            case 0:
            case 1:
            case 2:
                break;
            
            case 3:
            {
                // The remainder of nextInt() % 3 keeps the sign of nextInt() and is smaller than 3
                // in magnitude, so Math.abs gives 0 to 2. Adding 65 gives the letters 'A' to 'C'.
                // The same abs-of-remainder idiom picks every random index in this class.
                String suit = String.valueOf((char) ((byte) Math.abs(random.nextInt() % 3) + 65));
                // One to three runs in the chosen suit decide how the hand is filled. One run gets
                // a numbered triplet, a numbered pair and two honor triplets (3+3+2+6). Two runs
                // get a numbered pair and two honor triplets (6+2+6). Three runs get an honor pair
                // and one honor triplet (9+2+3). Each total is fourteen.
                byte runCount = (byte) (Math.abs(random.nextInt() % 3) + 1);
                for (byte run = 0; run < runCount; run++)
                {
                    // Start rank 1 to 7, so start + 2 never exceeds 9.
                    byte start = (byte) (Math.abs(random.nextInt() % 7) + 1);
                    hand = new StringBuffer().append(hand).append(suit).append(start).toString();
                    hand = new StringBuffer().append(hand).append(suit).append(start + 1).toString();
                    hand = new StringBuffer().append(hand).append(suit).append(start + 2).toString();
                    rankCounts[start - 1]++;
                    rankCounts[start]++;
                    rankCounts[start + 1]++;
                }
                int tripletCount;
                String honors;
                if (runCount != 3)
                {
                    // Rank pool for the numbered triplet and pair. Each pick removes its digit, so
                    // the triplet and the pair never share a rank.
                    String digits = "123456789";
                    if (runCount == 1)
                    {
                        for (byte pick = 0; pick < 2; pick++)
                        {
                            byte left = (byte) digits.length();
                            byte choice = (byte) Math.abs(random.nextInt() % left);
                            String digit = digits.substring(choice, choice + 1);
                            hand = new StringBuffer().append(hand).append(suit).append(digit).toString();
                            hand = new StringBuffer().append(hand).append(suit).append(digit).toString();
                            // The first pick gets a third copy and becomes a triplet. The second
                            // pick stays a pair.
                            if (pick <= 0)
                            {
                                hand = new StringBuffer().append(hand).append(suit).append(digit).toString();
                            }
                            digits = removeTile(digits, digit);
                        }
                        tripletCount = 2;
                        // Pool of the seven honor kinds for the two honor triplets. The loop below
                        // removes each picked kind, so the triplets differ.
                        honors = "D1E1F1G1H1I1J1";
                    } else
                    {
                        // Runs exactly once and adds a single numbered pair.
                        for (byte pick = 0; pick <= 0; pick++)
                        {
                            byte left = (byte) digits.length();
                            byte choice = (byte) Math.abs(random.nextInt() % left);
                            String digit = digits.substring(choice, choice + 1);
                            hand = new StringBuffer().append(hand).append(suit).append(digit).toString();
                            hand = new StringBuffer().append(hand).append(suit).append(digit).toString();
                            digits = removeTile(digits, digit);
                        }
                        tripletCount = 2;
                        honors = "D1E1F1G1H1I1J1";
                    }
                } else
                {
                    String honorPool = "D1E1F1G1H1I1J1";
                    byte left = (byte) (honorPool.length() >> 1);
                    byte choice = (byte) Math.abs(random.nextInt() % left);
                    // Because + binds tighter than <<, this reads (choice + 1) << 1. The pair of
                    // characters at tile position choice is taken, for example choice 3 gives
                    // "G1".
                    String tile = honorPool.substring(choice << 1, choice + 1 << 1);
                    hand = new StringBuffer().append(hand).append(tile).toString();
                    hand = new StringBuffer().append(hand).append(tile).toString();
                    // The pair's kind leaves the pool so the one honor triplet can't repeat it.
                    honors = removeTile(honorPool, tile);
                    tripletCount = 1;
                }
                for (byte pick = 0; pick < tripletCount; pick++)
                {
                    byte left = (byte) (honors.length() >> 1);
                    byte choice = (byte) Math.abs(random.nextInt() % left);
                    String tile = honors.substring(choice << 1, choice + 1 << 1);
                    hand = new StringBuffer().append(hand).append(tile).toString();
                    hand = new StringBuffer().append(hand).append(tile).toString();
                    hand = new StringBuffer().append(hand).append(tile).toString();
                    honors = removeTile(honors, tile);
                }
                break;
            }
            
            case 4:
            {
                // One suit only: two runs, then two triplets and a pair of three distinct ranks,
                // for 6 + 3 + 3 + 2 = 14 tiles.
                String suit = String.valueOf((char) ((byte) Math.abs(random.nextInt() % 3) + 65));
                for (byte run = 0; run < 2; run++)
                {
                    byte start = (byte) (Math.abs(random.nextInt() % 7) + 1);
                    hand = new StringBuffer().append(hand).append(suit).append(start).toString();
                    hand = new StringBuffer().append(hand).append(suit).append(start + 1).toString();
                    hand = new StringBuffer().append(hand).append(suit).append(start + 2).toString();
                    rankCounts[start - 1]++;
                    rankCounts[start]++;
                    rankCounts[start + 1]++;
                }
                
                // Only ranks the runs used at most once are offered, so a triplet on top stays
                // within four copies. Runs 2-3-4 and 3-4-5 give ranks 3 and 4 two copies each, and
                // the pool becomes "1256789".
                String digits = "";
                for (byte rank = 0; rank < 9; rank++)
                {
                    if (rankCounts[rank] < 2)
                    {
                        digits = new StringBuffer().append(digits).append(rank + 1).toString();
                    }
                }
                
                // The first two picks are triplets and the third is the pair. Removing each digit
                // keeps the three ranks distinct.
                for (byte pick = 0; pick < 3; pick++)
                {
                    byte left = (byte) digits.length();
                    byte choice = (byte) Math.abs(random.nextInt() % left);
                    String digit = digits.substring(choice, choice + 1);
                    hand = new StringBuffer().append(hand).append(suit).append(digit).toString();
                    hand = new StringBuffer().append(hand).append(suit).append(digit).toString();
                    if (pick < 2)
                    {
                        hand = new StringBuffer().append(hand).append(suit).append(digit).toString();
                    }
                    digits = removeTile(digits, digit);
                }
                break;
            }
            
            case 5:
            {
                // 0 puts the pair in the numbered suit and 1 puts it among the honors. Either way
                // the hand has two numbered triplets and two honor triplets, 6 + 6 + 2 = 14 tiles.
                byte pairInHonors = (byte) Math.abs(random.nextInt() % 2);
                String suit = String.valueOf((char) ((byte) Math.abs(random.nextInt() % 3) + 65));
                String digits = "123456789";
                for (byte pick = 0; pick < 3; pick++)
                {
                    byte left = (byte) digits.length();
                    byte choice = (byte) Math.abs(random.nextInt() % left);
                    String digit = digits.substring(choice, choice + 1);
                    if (pick < 2)
                    {
                        hand = new StringBuffer().append(hand).append(suit).append(digit).toString();
                        hand = new StringBuffer().append(hand).append(suit).append(digit).toString();
                        hand = new StringBuffer().append(hand).append(suit).append(digit).toString();
                    } else
                    if (pairInHonors == 0)
                    {
                        hand = new StringBuffer().append(hand).append(suit).append(digit).toString();
                        hand = new StringBuffer().append(hand).append(suit).append(digit).toString();
                    }
                    digits = removeTile(digits, digit);
                }
                
                String honors = "D1E1F1G1H1I1J1";
                for (byte pick = 0; pick < 3; pick++)
                {
                    byte left = (byte) (honors.length() >> 1);
                    byte choice = (byte) Math.abs(random.nextInt() % left);
                    String tile = honors.substring(choice << 1, choice + 1 << 1);
                    if (pick < 2)
                    {
                        hand = new StringBuffer().append(hand).append(tile).toString();
                        hand = new StringBuffer().append(hand).append(tile).toString();
                        hand = new StringBuffer().append(hand).append(tile).toString();
                    } else
                    if (pairInHonors == 1)
                    {
                        hand = new StringBuffer().append(hand).append(tile).toString();
                        hand = new StringBuffer().append(hand).append(tile).toString();
                    }
                    honors = removeTile(honors, tile);
                }
                break;
            }
            
            case 6:
                // Adds one pair per pass and recomputes the tile count from the hand's length.
                // Starting at 0 and growing by two, it stops at exactly fourteen tiles.
                for (byte tileCount = 0; tileCount < 14; tileCount = (byte) (hand.length() >> 1))
                {
                    // Any of the ten suit letters. Honor letters (3 to 9) keep rank 1, numbered
                    // letters get rank 1 to 9.
                    byte suitIndex = (byte) Math.abs(random.nextInt() % 10);
                    String suit = String.valueOf((char) (suitIndex + 65));
                    byte rank = 1;
                    if (suitIndex < 3)
                    {
                        rank = (byte) (Math.abs(random.nextInt() % 9) + 1);
                    }
                    String tile = new StringBuffer().append(suit).append(rank).toString();
                    byte found = 0;
                    // Counts copies of the tile already in the hand. A match always starts on a
                    // tile boundary, because tile codes begin with a letter and letters sit only
                    // at even offsets.
                    for (byte position = (byte) hand.indexOf(tile); position != -1; position = (byte) hand.indexOf(tile, position + 2))
                    {
                        found++;
                    }
                    // at most two pairs of the same tile
                    if (found < 2)
                    {
                        hand = new StringBuffer().append(hand).append(tile).toString();
                        hand = new StringBuffer().append(hand).append(tile).toString();
                    }
                }
                break;
            
            case 7:
            {
                // One suit, five distinct ranks: four triplets and a pair, 12 + 2 = 14 tiles.
                String suit = String.valueOf((char) ((byte) Math.abs(random.nextInt() % 3) + 65));
                String digits = "123456789";
                for (byte pick = 0; pick < 5; pick++)
                {
                    byte left = (byte) digits.length();
                    byte choice = (byte) Math.abs(random.nextInt() % left);
                    String digit = digits.substring(choice, choice + 1);
                    hand = new StringBuffer().append(hand).append(suit).append(digit).toString();
                    hand = new StringBuffer().append(hand).append(suit).append(digit).toString();
                    if (pick < 4)
                    {
                        hand = new StringBuffer().append(hand).append(suit).append(digit).toString();
                    }
                    digits = removeTile(digits, digit);
                }
                break;
            }
            
            case 8:
            {
                // Ones and nines of the three numbered suits. Two terminal triplets and two honor
                // triplets are always added, and pairInHonors decides which group also supplies
                // the pair.
                String terminals = "A1A9B1B9C1C9";
                byte pairInHonors = (byte) Math.abs(random.nextInt() % 2);
                for (byte pick = 0; pick < 3; pick++)
                {
                    byte left = (byte) (terminals.length() >> 1);
                    byte choice = (byte) Math.abs(random.nextInt() % left);
                    String tile = terminals.substring(choice << 1, choice + 1 << 1);
                    if (pick < 2)
                    {
                        hand = new StringBuffer().append(hand).append(tile).toString();
                        hand = new StringBuffer().append(hand).append(tile).toString();
                        hand = new StringBuffer().append(hand).append(tile).toString();
                    } else
                    if (pairInHonors == 0)
                    {
                        hand = new StringBuffer().append(hand).append(tile).toString();
                        hand = new StringBuffer().append(hand).append(tile).toString();
                    }
                    terminals = removeTile(terminals, tile);
                }
                
                String honors = "D1E1F1G1H1I1J1";
                for (byte pick = 0; pick < 3; pick++)
                {
                    byte left = (byte) (honors.length() >> 1);
                    byte choice = (byte) Math.abs(random.nextInt() % left);
                    String tile = honors.substring(choice << 1, choice + 1 << 1);
                    if (pick < 2)
                    {
                        hand = new StringBuffer().append(hand).append(tile).toString();
                        hand = new StringBuffer().append(hand).append(tile).toString();
                        hand = new StringBuffer().append(hand).append(tile).toString();
                    } else
                    if (pairInHonors == 1)
                    {
                        hand = new StringBuffer().append(hand).append(tile).toString();
                        hand = new StringBuffer().append(hand).append(tile).toString();
                    }
                    honors = removeTile(honors, tile);
                }
                break;
            }
            
            case 9:
            {
                // Three copies of each dragon (H, I, J). Removing one copy of the letter
                // pairDragon + 72 leaves two dragon triplets and a dragon pair, eight tiles.
                String dragons = "H1H1H1I1I1I1J1J1J1";
                byte pairDragon = (byte) Math.abs(random.nextInt() % 3);
                hand = removeTile(dragons, new StringBuffer().append(String.valueOf((char) (pairDragon + 72))).append("1").toString());
                // Variant 0 adds two runs, each in its own random suit. Variant 1 adds a run and a
                // triplet. Variant 2 adds two triplets. Each adds six tiles, for fourteen.
                byte variant = (byte) Math.abs(random.nextInt() % 3);
                if (variant == 0)
                {
                    for (byte run = 0; run < 2; run++)
                    {
                        String suit = String.valueOf((char) ((byte) Math.abs(random.nextInt() % 3) + 65));
                        byte start = (byte) (Math.abs(random.nextInt() % 7) + 1);
                        hand = new StringBuffer().append(hand).append(suit).append(start).toString();
                        hand = new StringBuffer().append(hand).append(suit).append(start + 1).toString();
                        hand = new StringBuffer().append(hand).append(suit).append(start + 2).toString();
                    }
                    break;
                }
                if (variant == 1)
                {
                    String suit = String.valueOf((char) ((byte) Math.abs(random.nextInt() % 3) + 65));
                    byte start = (byte) (Math.abs(random.nextInt() % 7) + 1);
                    hand = new StringBuffer().append(hand).append(suit).append(start).toString();
                    hand = new StringBuffer().append(hand).append(suit).append(start + 1).toString();
                    hand = new StringBuffer().append(hand).append(suit).append(start + 2).toString();
                    // Letters 0 to 6 cover 'A' to 'G', so the triplet is never a dragon and can't
                    // repeat the dragons already in the hand.
                    byte tripletSuit = (byte) Math.abs(random.nextInt() % 7);
                    String letter = String.valueOf((char) (tripletSuit + 65));
                    String tile;
                    if (tripletSuit < 3)
                    {
                        byte rank = (byte) (Math.abs(random.nextInt() % 9) + 1);
                        tile = new StringBuffer().append(letter).append(rank).toString();
                    } else
                    {
                        tile = new StringBuffer().append(letter).append("1").toString();
                    }
                    hand = new StringBuffer().append(hand).append(tile).toString();
                    hand = new StringBuffer().append(hand).append(tile).toString();
                    hand = new StringBuffer().append(hand).append(tile).toString();
                    break;
                }
                if (variant == 2)
                {
                    // previousSuit is set on the first pick. If the second pick's letter repeats
                    // it, the letter moves to a neighbour: 0 becomes 1, 6 becomes 5, anything else
                    // gains one (both 4 makes the second 5). The two triplets therefore always
                    // have different letters and are different kinds.
                    byte previousSuit = -1;
                    for (byte pick = 0; pick < 2; pick++)
                    {
                        byte tripletSuit = (byte) Math.abs(random.nextInt() % 7);
                        if (pick == 1 && tripletSuit == previousSuit)
                        {
                            if (tripletSuit == 0)
                            {
                                tripletSuit = 1;
                            } else
                            if (tripletSuit == 6)
                            {
                                tripletSuit--;
                            } else
                            {
                                tripletSuit++;
                            }
                        } else
                        {
                            previousSuit = tripletSuit;
                        }
                        String letter = String.valueOf((char) (tripletSuit + 65));
                        String tile;
                        if (tripletSuit < 3)
                        {
                            byte rank = (byte) (Math.abs(random.nextInt() % 9) + 1);
                            tile = new StringBuffer().append(letter).append(rank).toString();
                        } else
                        {
                            tile = new StringBuffer().append(letter).append("1").toString();
                        }
                        hand = new StringBuffer().append(hand).append(tile).toString();
                        hand = new StringBuffer().append(hand).append(tile).toString();
                        hand = new StringBuffer().append(hand).append(tile).toString();
                    }
                }
                break;
            }
            
            case 10:
            {
                // Three copies of each wind (D to G). Removing one copy of the letter pairWind +
                // 68 leaves three wind triplets and a wind pair, eleven tiles.
                String winds = "D1D1D1E1E1E1F1F1F1G1G1G1";
                byte pairWind = (byte) Math.abs(random.nextInt() % 4);
                String windTiles = removeTile(winds,
                        new StringBuffer().append(String.valueOf((char) (pairWind + 68))).append("1").toString());
                // Variant 0 adds a numbered run. Otherwise a triplet is added, numbered when
                // tripletSuit is 0 to 2 and a dragon when it is 3 to 5.
                byte variant = (byte) Math.abs(random.nextInt() % 2);
                if (variant == 0)
                {
                    String suit = String.valueOf((char) ((byte) Math.abs(random.nextInt() % 3) + 65));
                    byte start = (byte) (Math.abs(random.nextInt() % 7) + 1);
                    hand = new StringBuffer().append(windTiles).append(suit).append(start).toString();
                    hand = new StringBuffer().append(hand).append(suit).append(start + 1).toString();
                    hand = new StringBuffer().append(hand).append(suit).append(start + 2).toString();
                    break;
                }
                byte tripletSuit = (byte) Math.abs(random.nextInt() % 6);
                if (tripletSuit < 3)
                {
                    String letter = String.valueOf((char) (tripletSuit + 65));
                    byte rank = (byte) (Math.abs(random.nextInt() % 9) + 1);
                    String tile = new StringBuffer().append(letter).append(rank).toString();
                    hand = new StringBuffer().append(windTiles).append(tile).toString();
                    hand = new StringBuffer().append(hand).append(tile).toString();
                    hand = new StringBuffer().append(hand).append(tile).toString();
                    break;
                }
                // Maps 3, 4 and 5 to 'H', 'I' and 'J': for example 4 + 72 - 3 = 75, which is 'I'.
                String letter = String.valueOf((char) (tripletSuit + 72 - 3));
                String tile = new StringBuffer().append(letter).append("1").toString();
                hand = new StringBuffer().append(windTiles).append(tile).toString();
                hand = new StringBuffer().append(hand).append(tile).toString();
                hand = new StringBuffer().append(hand).append(tile).toString();
                break;
            }
            
            case 11:
            {
                // Four triplets of distinct honor kinds, twelve tiles. Three honor kinds stay in
                // the pool afterwards.
                String honors = "D1E1F1G1H1I1J1";
                for (byte pick = 0; pick < 4; pick++)
                {
                    byte left = (byte) (honors.length() >> 1);
                    byte choice = (byte) Math.abs(random.nextInt() % left);
                    String tile = honors.substring(choice << 1, choice + 1 << 1);
                    hand = new StringBuffer().append(hand).append(tile).toString();
                    hand = new StringBuffer().append(hand).append(tile).toString();
                    hand = new StringBuffer().append(hand).append(tile).toString();
                    honors = removeTile(honors, tile);
                }
                
                // Letter index 3 to 9, always an honor. If that kind is still unused, it becomes
                // the pair. Otherwise the first kind left in the pool does, so the pair never
                // repeats a triplet.
                byte pairSuit = (byte) (Math.abs(random.nextInt() % 7) + 3);
                String letter = String.valueOf((char) (pairSuit + 65));
                if (pairSuit == 0)
                {
                    byte rank = (byte) (Math.abs(random.nextInt() % 9) + 1);
                    String tile = new StringBuffer().append(letter).append(rank).toString();
                    hand = new StringBuffer().append(hand).append(tile).toString();
                    hand = new StringBuffer().append(hand).append(tile).toString();
                    break;
                }
                // Every digit in the pool is '1', so a letter can only match at a tile start.
                if (honors.indexOf(letter) != -1)
                {
                    String tile = new StringBuffer().append(letter).append("1").toString();
                    hand = new StringBuffer().append(hand).append(tile).toString();
                    hand = new StringBuffer().append(hand).append(tile).toString();
                    break;
                }
                String tile = honors.substring(0, 2);
                hand = new StringBuffer().append(hand).append(tile).toString();
                hand = new StringBuffer().append(hand).append(tile).toString();
                break;
            }
            
            case 12:
            {
                // Four of the six terminal kinds become triplets. The two kinds left in the pool
                // are the candidates for the pair.
                String terminals = "A1A9B1B9C1C9";
                for (byte pick = 0; pick < 4; pick++)
                {
                    byte left = (byte) (terminals.length() >> 1);
                    byte choice = (byte) Math.abs(random.nextInt() % left);
                    String tile = terminals.substring(choice << 1, choice + 1 << 1);
                    hand = new StringBuffer().append(hand).append(tile).toString();
                    hand = new StringBuffer().append(hand).append(tile).toString();
                    hand = new StringBuffer().append(hand).append(tile).toString();
                    terminals = removeTile(terminals, tile);
                }
                
                byte variant = (byte) Math.abs(random.nextInt() % 2);
                if (variant == 0)
                {
                    // The pair is one of the two terminal kinds left.
                    String tile = terminals.substring(0, 2);
                    hand = new StringBuffer().append(hand).append(tile).toString();
                    hand = new StringBuffer().append(hand).append(tile).toString();
                    break;
                }
                // Variant 1 takes the second of the two remaining terminal kinds as the pair.
                String tile = terminals.substring(2, 4);
                hand = new StringBuffer().append(hand).append(tile).toString();
                hand = new StringBuffer().append(hand).append(tile).toString();
                break;
            }
            
            case 13:
            {
                // All three dragon triplets, nine tiles. Both variants then add five more.
                String dragons = "H1H1H1I1I1I1J1J1J1";
                byte variant = (byte) Math.abs(random.nextInt() % 2);
                if (variant == 0)
                {
                    // Variant 0 adds a numbered run and a pair of letter 0 to 6, numbered or wind.
                    String suit = String.valueOf((char) ((byte) Math.abs(random.nextInt() % 3) + 65));
                    byte start = (byte) (Math.abs(random.nextInt() % 7) + 1);
                    hand = new StringBuffer().append(dragons).append(suit).append(start).toString();
                    hand = new StringBuffer().append(hand).append(suit).append(start + 1).toString();
                    hand = new StringBuffer().append(hand).append(suit).append(start + 2).toString();
                    byte pairSuit = (byte) Math.abs(random.nextInt() % 7);
                    String letter = String.valueOf((char) (pairSuit + 65));
                    String tile;
                    if (pairSuit < 3)
                    {
                        byte rank = (byte) (Math.abs(random.nextInt() % 9) + 1);
                        tile = new StringBuffer().append(letter).append(rank).toString();
                    } else
                    {
                        tile = new StringBuffer().append(letter).append("1").toString();
                    }
                    hand = new StringBuffer().append(hand).append(tile).toString();
                    hand = new StringBuffer().append(hand).append(tile).toString();
                    break;
                }
                // Otherwise a triplet of letter 0 to 6 and a separate pair are added.
                byte tripletSuit = (byte) Math.abs(random.nextInt() % 7);
                String letter = String.valueOf((char) (tripletSuit + 65));
                if (tripletSuit < 3)
                {
                    byte tripletRank = (byte) (Math.abs(random.nextInt() % 9) + 1);
                    String tile = new StringBuffer().append(letter).append(tripletRank).toString();
                    hand = new StringBuffer().append(dragons).append(tile).toString();
                    hand = new StringBuffer().append(hand).append(tile).toString();
                    hand = new StringBuffer().append(hand).append(tile).toString();
                    byte pairSuit = (byte) Math.abs(random.nextInt() % 7);
                    byte pairRank = 1;
                    if (pairSuit < 3)
                    {
                        pairRank = (byte) (Math.abs(random.nextInt() % 9) + 1);
                    }
                    // If the pair would repeat the triplet's kind, it moves to the next numbered
                    // suit with the same rank. (pairSuit + 1) % 3 stays numbered, for example suit
                    // 2 becomes 0.
                    if (tripletSuit == pairSuit && pairRank == tripletRank)
                    {
                        pairSuit = (byte) ((pairSuit + 1) % 3);
                    }
                    String pairTile = new StringBuffer().append(String.valueOf((char) (pairSuit + 65))).append(pairRank).toString();
                    hand = new StringBuffer().append(hand).append(pairTile).toString();
                    hand = new StringBuffer().append(hand).append(pairTile).toString();
                    break;
                }
                String tile = new StringBuffer().append(letter).append("1").toString();
                hand = new StringBuffer().append(dragons).append(tile).toString();
                hand = new StringBuffer().append(hand).append(tile).toString();
                hand = new StringBuffer().append(hand).append(tile).toString();
                byte pairSuit = (byte) Math.abs(random.nextInt() % 7);
                // With an honor triplet (letter 3 or more), a clashing pair steps one letter down.
                // It stays at 2 or above and becomes numbered only when it lands on 2, which then
                // takes a random rank. For example, a triplet and pair both 'E' move the pair to
                // 'D'.
                if (tripletSuit == pairSuit)
                {
                    pairSuit--;
                }
                byte pairRank = 1;
                if (pairSuit < 3)
                {
                    pairRank = (byte) (Math.abs(random.nextInt() % 9) + 1);
                }
                String pairTile = new StringBuffer().append(String.valueOf((char) (pairSuit + 65))).append(pairRank).toString();
                hand = new StringBuffer().append(hand).append(pairTile).toString();
                hand = new StringBuffer().append(hand).append(pairTile).toString();
                break;
            }
            
            case 14:
            {
                // All four wind triplets, twelve tiles. Variant 0 pairs a numbered tile, and the
                // other variant pairs dragon 'H' or 'I'.
                String winds = "D1D1D1E1E1E1F1F1F1G1G1G1";
                byte variant = (byte) Math.abs(random.nextInt() % 2);
                if (variant == 0)
                {
                    String suit = String.valueOf((char) ((byte) Math.abs(random.nextInt() % 3) + 65));
                    byte rank = (byte) (Math.abs(random.nextInt() % 9) + 1);
                    hand = new StringBuffer().append(winds).append(suit).append(rank).toString();
                    hand = new StringBuffer().append(hand).append(suit).append(rank).toString();
                    break;
                }
                byte dragonIndex = (byte) Math.abs(random.nextInt() % 2);
                String tile = new StringBuffer().append(String.valueOf((char) (dragonIndex + 72))).append("1").toString();
                hand = new StringBuffer().append(winds).append(tile).toString();
                hand = new StringBuffer().append(hand).append(tile).toString();
                break;
            }
            
            case 15:
            {
                // Ranks 1 to 9 of one suit once each, one extra copy of a random one of those
                // nine, then two more 1s and two more 9s: 9 + 1 + 4 = 14. Ranks 1 and 9 end with
                // at least three copies, which is what evaluateHand requires for pattern 15.
                String suit = String.valueOf((char) ((byte) Math.abs(random.nextInt() % 3) + 65));
                for (byte rank = 1; rank < 10; rank++)
                {
                    hand = new StringBuffer().append(hand).append(suit).append(rank).toString();
                }
                
                byte choice = (byte) Math.abs(random.nextInt() % (hand.length() >> 1));
                hand = new StringBuffer().append(hand).append(hand.substring(choice << 1, choice + 1 << 1)).toString();
                hand = new StringBuffer().append(hand).append(suit).append("1").toString();
                hand = new StringBuffer().append(hand).append(suit).append("1").toString();
                hand = new StringBuffer().append(hand).append(suit).append("9").toString();
                hand = new StringBuffer().append(hand).append(suit).append("9").toString();
                break;
            }
            
            default:
            {
                // Thirteen kinds, the ones and nines of each numbered suit plus the seven honors.
                // One of them is duplicated, making fourteen tiles.
                String orphans = "A1A9B1B9C1C9D1E1F1G1H1I1J1";
                byte choice = (byte) Math.abs(random.nextInt() % (orphans.length() >> 1));
                hand = new StringBuffer().append(orphans).append(orphans.substring(choice << 1, choice + 1 << 1)).toString();
                break;
            }
        }
        return hand;
    }
    
    // Shuffles a full tile set into the wall; a preset index places that preset hand among the first tiles
    public final void resetWall(byte presetIndex)
    {
        // Four copies of each of the 34 kinds in order, 136 tiles.
        String fullSet = "A1A1A1A1A2A2A2A2A3A3A3A3A4A4A4A4A5A5A5A5A6A6A6A6A7A7A7A7A8A8A8A8A9A9A9A9B1B1B1B1B2B2B2B2B3B3B3B3B4B4B4B4B5B5B5B5B6B6B6B6B7B7B7B7B8B8B8B8B9B9B9B9C1C1C1C1C2C2C2C2C3C3C3C3C4C4C4C4C5C5C5C5C6C6C6C6C7C7C7C7C8C8C8C8C9C9C9C9D1D1D1D1E1E1E1E1F1F1F1F1G1G1G1G1H1H1H1H1I1I1I1I1J1J1J1J1";
        // Both count arrays are allocated on first use and reused on later resets.
        if (discardCounts == null)
        {
            discardCounts = new byte[2][34];
        }
        if (remainingCounts == null)
        {
            remainingCounts = new byte[34];
        }
        for (short tile = 0; tile < 34; tile++)
        {
            remainingCounts[tile] = 0;
        }
        
        for (short player = 0; player < 2; player++)
        {
            System.arraycopy(discardCounts[player], 0, remainingCounts, 0, remainingCounts.length);
        }
        
        // Every kind ends with four copies remaining, whatever the two loops above wrote.
        // discardCounts itself is left untouched.
        for (short tile = 0; tile < 34; tile++)
        {
            remainingCounts[tile] = 4;
        }
        
        if (wall != null)
        {
            wall = null;
        }
        // The full set is reordered by shuffle. Without a preset this is the final wall.
        wall = shuffle(fullSet);
        if (presetIndex != -1)
        {
            // Shuffling the preset too randomizes the order in which its tiles are placed.
            String preset = shuffle(presetHands[presetIndex]);
            short tileCount = (short) (preset.length() >> 1);
            // Removes the first copy of each preset tile from the wall. For a 14-tile preset the
            // wall drops to 122 tiles, and wall plus preset still hold four of each kind.
            for (short index = 0; index < tileCount; index++)
            {
                wall = removeTile(wall, preset.substring(index << 1, index + 1 << 1));
            }
            
            String dealt = "";
            // Interleaves preset tile i with wall tile i, so preset tiles occupy the even tile
            // positions 0, 2, …, 26 of the first 28.
            for (short index = 0; index < tileCount; index++)
            {
                dealt = new StringBuffer().append(dealt).append(preset.substring(index << 1, index + 1 << 1)).toString();
                dealt = new StringBuffer().append(dealt).append(wall.substring(index << 1, index + 1 << 1)).toString();
            }
            
            // The first tileCount wall tiles went into dealt, so the rest of the wall starts
            // tileCount << 1 characters in. For a 14-tile preset the result is 28 + 108 = 136
            // tiles.
            wall = new StringBuffer().append(dealt).append(wall.substring(tileCount << 1)).toString();
            // Shifting left by 2 multiplies by four characters, which is two tiles. With tileCount
            // 14, first spans tile positions 22 to 27 and second spans 28 to 33.
            String first = wall.substring(tileCount - 3 << 2, tileCount << 2);
            String second = wall.substring(tileCount << 2, tileCount + 3 << 2);
            // Swaps the two six-tile blocks. The first eleven preset tiles stay at even positions
            // 0 to 20, and the last three move from positions 22, 24 and 26 to 28, 30 and 32.
            wall = new StringBuffer().append(wall.substring(0, tileCount - 3 << 2)).append(second).append(first).append(wall.substring(tileCount + 3 << 2)).toString();
        }
        // Writes the final wall, after a label, to standard output.
        System.out.println(new StringBuffer().append("\u6700\u7EC8\u724C\u4E32: ").append(wall).toString());
    }
    
    public final short wallSize()
    {
        // A null wall and an empty wall both count as zero tiles, so callers need only this one
        // test.
        if (wall != null && !wall.equals(""))
        {
            return (short) (wall.length() >> 1);
        } else
        {
            return 0;
        }
    }
    
    /**
     * Returns null when the wall is empty. Otherwise it removes the front tile and returns it.
     */
    public final String drawTile()
    {
        String tile = null;
        if (wallSize() != 0)
        {
            tile = wall.substring(0, 2);
            wall = wall.substring(2);
            byte index = tileIndex(tile);
            // Keeps the undrawn count of the drawn kind in step with the wall.
            remainingCounts[index]--;
        }
        return tile;
    }
    
    /**
     * Letter offset from 'A': 'A' gives 0 and 'J' gives 9.
     */
    private static byte suitIndex(String tile)
    {
        return (byte) (tile.charAt(0) - 65);
    }
    
    /**
     * Slot of a tile in 34-slot count arrays. "C5" gives suit 2, offset 18, 18 + 4 = 22. "G1"
     * gives offset 30 + 0 = 30.
     */
    public final byte tileIndex(String tile)
    {
        byte suit = suitIndex(tile);
        return (byte) (SUIT_OFFSETS[suit] + (Integer.parseInt(tile.substring(1, 2)) - 1));
    }
    
    /**
     * Clears both arrays first, so callers can pass reused arrays. Numbered tiles count at offset
     * plus rank - 1, honors at their offset alone. suitCounts tallies tiles per letter, so
     * "A1A1D1" gives counts[0] = 2, counts[27] = 1, suitCounts[0] = 2 and suitCounts[3] = 1.
     */
    public static void countTiles(String tiles, byte[] counts, byte[] suitCounts)
    {
        int tileCount = tiles.length() >> 1;
        for (byte index = 0; index < 34; index++)
        {
            counts[index] = 0;
        }
        
        for (byte index = 0; index < 10; index++)
        {
            suitCounts[index] = 0;
        }
        
        for (byte index = 0; index < tileCount; index++)
        {
            int suit = tiles.substring(index << 1, (index << 1) + 1).charAt(0) - 65;
            if (suit < 3)
            {
                int rank = Integer.parseInt(tiles.substring((index << 1) + 1, (index << 1) + 2)) - 1;
                counts[SUIT_OFFSETS[suit] + rank]++;
            } else
            {
                counts[SUIT_OFFSETS[suit]]++;
            }
            suitCounts[suit]++;
        }
        
    }
    
    // Takes runs of three out of a numbered suit between ranks from and to, trying each start offset
    // of a longer run and keeping the choice that leaves the fewest loose tiles
    private void extractSequences(byte suit, byte[] counts, byte[] groupCounts, String[] groups, byte from, byte to)
    {
        // The current streak of consecutive ranks that hold at least one copy. runRanks stores its
        // 0-based ranks as digits, and only its first digit is read.
        byte runLength = 0;
        byte runStart = from;
        String runRanks = "";
        // Positions of the first two singles in the best and trial states. Only the two-singles
        // tie-break fills and reads them.
        byte[] bestSingles = {
                0, 0
        };
        byte[] trialSingles = {
                0, 0
        };
        // The best state starts as a copy of the input and is replaced by any option that beats
        // it. It is written back to the caller's arrays only at the end, so the inputs change
        // once.
        byte[] bestCounts = new byte[34];
        byte[] bestGroupCounts = new byte[5];
        String[] bestGroups = new String[5];
        // One trial state per starting offset, at most three.
        byte[][] trialCounts = new byte[3][34];
        byte[][] trialGroupCounts = new byte[3][5];
        String[][] trialGroups = new String[3][5];
        System.arraycopy(counts, 0, bestCounts, 0, 34);
        System.arraycopy(groupCounts, 0, bestGroupCounts, 0, 5);
        System.arraycopy(groups, 0, bestGroups, 0, 5);
        // to itself is never counted. It acts as an end marker that closes any open streak, which
        // is why the top-level callers pass 9, so a streak can end at rank index 8.
        for (byte rank = from; rank <= to; rank++)
        {
            // A rank with a copy extends the streak. An empty rank, or reaching to, closes it.
            if (rank != to && counts[SUIT_OFFSETS[suit] + rank] > 0)
            {
                runLength++;
                runRanks = new StringBuffer().append(runRanks).append(rank).toString();
            } else
            {
                if (runLength >= 3)
                {
                    // Number of starting offsets tried for a streak: length 3 gives 1, length 4
                    // gives 2, length 5 gives 3, and length 6 or more is capped at 3.
                    byte options = (byte) (runLength < 6 ? runLength % 3 + 1 : 3);
                    for (byte option = 0; option < options; option++)
                    {
                        // Every trial starts from the same best state. That state already includes
                        // the choices made for earlier streaks in this scan, so results accumulate
                        // from left to right.
                        System.arraycopy(bestCounts, 0, trialCounts[option], 0, 34);
                        System.arraycopy(bestGroupCounts, 0, trialGroupCounts[option], 0, 5);
                        System.arraycopy(bestGroups, 0, trialGroups[option], 0, 5);
                    }
                    
                    for (byte option = 0; option < options; option++)
                    {
                        // Start of this option's run: the streak's first 0-based rank plus the
                        // offset. One copy of that rank and the next two is removed.
                        byte first = (byte) (Integer.parseInt(runRanks.substring(0, 1)) + option);
                        trialCounts[option][SUIT_OFFSETS[suit] + first]--;
                        trialCounts[option][SUIT_OFFSETS[suit] + first + 1]--;
                        trialCounts[option][SUIT_OFFSETS[suit] + first + 2]--;
                        // Labels are 1-based. Option 1 on a streak starting at rank index 0 is
                        // recorded as "234".
                        byte label = (byte) (Integer.parseInt(runRanks.substring(0, 1)) + option + 1);
                        // Group 0 holds runs separated by commas, for example "123,456".
                        if (trialGroupCounts[option][0] == 0)
                        {
                            trialGroups[option][0] = new StringBuffer().append("").append(label).append(label + 1).append(label + 2).toString();
                        } else
                        {
                            trialGroups[option][0] = new StringBuffer().append(trialGroups[option][0]).append(",").append(label).append(label + 1).append(label + 2).toString();
                        }
                        trialGroupCounts[option][0]++;
                        // Recurses over the same streak to take further runs from what is left, so
                        // two copies each of ranks 1 to 3 yield "123,123". runStart + runLength is
                        // the closing rank, which serves as the recursion's end marker.
                        extractSequences(suit, trialCounts[option], trialGroupCounts[option], trialGroups[option], runStart, (byte) (runStart + runLength));
                        // Option 0 becomes the best without comparison. Later options must beat
                        // it.
                        if (option == 0)
                        {
                            System.arraycopy(trialCounts[option], 0, bestCounts, 0, 34);
                            System.arraycopy(trialGroupCounts[option], 0, bestGroupCounts, 0, 5);
                            System.arraycopy(trialGroups[option], 0, bestGroups, 0, 5);
                        }
                        if (option > 0)
                        {
                            byte bestSingleCount = 0;
                            byte bestPairCount = 0;
                            byte trialSingleCount = 0;
                            byte trialPairCount = 0;
                            // Compares only the ranks from to to - 1 of this suit. A count of 1 is
                            // a single, and a count of 2 is a pair.
                            for (byte position = from; position < to; position++)
                            {
                                if (bestCounts[SUIT_OFFSETS[suit] + position] == 1)
                                {
                                    bestSingleCount++;
                                }
                                if (bestCounts[SUIT_OFFSETS[suit] + position] == 2)
                                {
                                    bestPairCount++;
                                }
                                if (trialCounts[option][SUIT_OFFSETS[suit] + position] == 1)
                                {
                                    trialSingleCount++;
                                }
                                if (trialCounts[option][SUIT_OFFSETS[suit] + position] == 2)
                                {
                                    trialPairCount++;
                                }
                            }
                            
                            // The option leaving fewer kinds with one or two copies wins. On a
                            // tie, the one with fewer singles wins.
                            if (bestSingleCount + bestPairCount > trialSingleCount + trialPairCount)
                            {
                                System.arraycopy(trialCounts[option], 0, bestCounts, 0, 34);
                                System.arraycopy(trialGroupCounts[option], 0, bestGroupCounts, 0, 5);
                                System.arraycopy(trialGroups[option], 0, bestGroups, 0, 5);
                            } else
                            if (bestSingleCount + bestPairCount == trialSingleCount + trialPairCount)
                            {
                                if (bestSingleCount > trialSingleCount)
                                {
                                    System.arraycopy(trialCounts[option], 0, bestCounts, 0, 34);
                                    System.arraycopy(trialGroupCounts[option], 0, bestGroupCounts, 0, 5);
                                    System.arraycopy(trialGroups[option], 0, bestGroups, 0, 5);
                                } else
                                if (bestSingleCount == trialSingleCount)
                                {
                                    if (bestPairCount > trialPairCount)
                                    {
                                        System.arraycopy(trialCounts[option], 0, bestCounts, 0, 34);
                                        System.arraycopy(trialGroupCounts[option], 0, bestGroupCounts, 0, 5);
                                        System.arraycopy(trialGroups[option], 0, bestGroups, 0, 5);
                                    } else
                                    if (bestPairCount == trialPairCount)
                                    {
                                        // With one single on each side, the trial wins only when
                                        // from > 1, the trial holds a copy at rank from - 2 and
                                        // exactly one at rank from. At top level from is 0, so
                                        // only recursive calls can switch here.
                                        if (bestSingleCount == 1)
                                        {
                                            if (from > 1 && trialCounts[option][SUIT_OFFSETS[suit] + (from - 2)] > 0 && trialCounts[option][SUIT_OFFSETS[suit] + from] == 1)
                                            {
                                                System.arraycopy(trialCounts[option], 0, bestCounts, 0, 34);
                                                System.arraycopy(trialGroupCounts[option], 0, bestGroupCounts, 0, 5);
                                                System.arraycopy(trialGroups[option], 0, bestGroups, 0, 5);
                                            }
                                        } else
                                        if (bestSingleCount == 2)
                                        {
                                            // With two singles each, the first two single
                                            // positions of both states are collected for a gap
                                            // comparison.
                                            byte bestFound = 0;
                                            byte trialFound = 0;
                                            for (byte position = from; position < to; position++)
                                            {
                                                if (bestFound < 2 && bestCounts[SUIT_OFFSETS[suit] + position] == 1)
                                                {
                                                    bestSingles[bestFound] = position;
                                                    bestFound++;
                                                }
                                                if (trialFound < 2 && trialCounts[option][SUIT_OFFSETS[suit] + position] == 1)
                                                {
                                                    trialSingles[trialFound] = position;
                                                    trialFound++;
                                                }
                                                if (bestFound == 2 && trialFound == 2)
                                                {
                                                    break;
                                                }
                                            }
                                            
                                            // The pair of singles with the smaller gap wins. For a
                                            // streak of ranks 1 to 5 with one copy each: option 0
                                            // leaves 4 and 5 (gap 1), option 1 leaves 1 and 5 (gap
                                            // 4), option 2 leaves 1 and 2 (gap 1). None is
                                            // strictly better, so "123" is kept.
                                            if (bestSingles[1] - bestSingles[0] > trialSingles[1] - trialSingles[0])
                                            {
                                                System.arraycopy(trialCounts[option], 0, bestCounts, 0, 34);
                                                System.arraycopy(trialGroupCounts[option], 0, bestGroupCounts, 0, 5);
                                                System.arraycopy(trialGroups[option], 0, bestGroups, 0, 5);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // Resets the streak. The next one can start just after the closing rank.
                runLength = 0;
                runStart = (byte) (rank + 1);
                runRanks = "";
            }
        }
        
        // The caller's arrays receive the chosen state only here.
        System.arraycopy(bestCounts, 0, counts, 0, 34);
        System.arraycopy(bestGroupCounts, 0, groupCounts, 0, 5);
        System.arraycopy(bestGroups, 0, groups, 0, 5);
    }
    
    // Takes every group of the given size (1 single, 2 pair, 3 triplet) out of one suit
    private static void extractSets(byte suit, byte size, byte[] counts, byte[] groupCounts, String[] groups)
    {
        // Numbered suits have nine rank slots. Each honor letter has a single slot.
        int rankCount;
        if (suit >= 0 && suit < 3)
        {
            rankCount = 9;
        } else
        {
            rankCount = 1;
        }
        for (byte rank = 0; rank < rankCount; rank++)
        {
            // Size 1 collects every leftover copy as its own single. Sizes 2 and 3 take as many
            // groups as the count allows.
            if (counts[SUIT_OFFSETS[suit] + rank] >= size)
            {
                if (groupCounts[size] == 0)
                {
                    // Labels are 1-based single digits separated by commas, so entry i always
                    // starts at character 2i, which findChow and chooseDiscard rely on. Honor
                    // labels are always "1".
                    groups[size] = new StringBuffer().append("").append(rank + 1).toString();
                } else
                {
                    groups[size] = new StringBuffer().append(groups[size]).append(",").append(rank + 1).toString();
                }
                groupCounts[size]++;
                counts[SUIT_OFFSETS[suit] + rank] -= size;
            }
            // Stepping back repeats the same rank while enough copies remain. Four copies with
            // size 2 give "5,5" and a count of 0. With size 3 they give one triplet and leave one
            // copy for later passes.
            if (counts[SUIT_OFFSETS[suit] + rank] >= size)
            {
                rank--;
            }
        }
        
    }
    
    // Splits a hand into groups, choosing per numbered suit the split with the fewest loose tiles
    private void splitHand(byte[] counts, byte[][] groupCounts, String[][] groups)
    {
        // Scratch counts, reloaded from counts for each ordering. The caller's counts array is
        // never changed.
        byte[] work = new byte[counts.length];
        byte[] firstCounts = new byte[5];
        String[] firstGroups = new String[5];
        byte[] secondCounts = new byte[5];
        String[] secondGroups = new String[5];
        // Clears all ten suits, so groupCounts[9] and groups[9] are empty while the numbered loop
        // below uses them as templates.
        for (byte suit = 0; suit < 10; suit++)
        {
            for (byte size = 0; size < 5; size++)
            {
                groupCounts[suit][size] = 0;
                groups[suit][size] = "";
            }
            
        }
        
        for (byte suit = 0; suit < 3; suit++)
        {
            System.arraycopy(counts, 0, work, 0, counts.length);
            // groupCounts[9] and groups[9] are still cleared at this point, so they give both
            // attempts empty starting arrays.
            System.arraycopy(groupCounts[9], 0, firstCounts, 0, groupCounts[9].length);
            System.arraycopy(groups[9], 0, firstGroups, 0, groups[9].length);
            // Order A takes runs first, then triplets, pairs and singles. Order B takes triplets
            // and pairs before runs. For A1A1A1A2A3, A leaves run "123" and pair "1", while B
            // leaves triplet "1" and singles "2,3".
            extractSequences(suit, work, firstCounts, firstGroups, (byte) 0, (byte) 9);
            extractSets(suit, (byte) 3, work, firstCounts, firstGroups);
            extractSets(suit, (byte) 2, work, firstCounts, firstGroups);
            extractSets(suit, (byte) 1, work, firstCounts, firstGroups);
            System.arraycopy(counts, 0, work, 0, counts.length);
            System.arraycopy(groupCounts[9], 0, secondCounts, 0, groupCounts[9].length);
            System.arraycopy(groups[9], 0, secondGroups, 0, groups[9].length);
            extractSets(suit, (byte) 3, work, secondCounts, secondGroups);
            extractSets(suit, (byte) 2, work, secondCounts, secondGroups);
            extractSequences(suit, work, secondCounts, secondGroups, (byte) 0, (byte) 9);
            extractSets(suit, (byte) 1, work, secondCounts, secondGroups);
            // If neither ordering leaves a single, the one with fewer pairs wins. Otherwise the
            // one with fewer singles wins. Ties go to order A, so the example above picks A.
            if (firstCounts[1] == 0 && secondCounts[1] == 0)
            {
                if (firstCounts[2] <= secondCounts[2])
                {
                    System.arraycopy(firstCounts, 0, groupCounts[suit], 0, firstCounts.length);
                    System.arraycopy(firstGroups, 0, groups[suit], 0, firstGroups.length);
                } else
                {
                    System.arraycopy(secondCounts, 0, groupCounts[suit], 0, secondCounts.length);
                    System.arraycopy(secondGroups, 0, groups[suit], 0, secondGroups.length);
                }
            } else
            if (firstCounts[1] <= secondCounts[1])
            {
                System.arraycopy(firstCounts, 0, groupCounts[suit], 0, firstCounts.length);
                System.arraycopy(firstGroups, 0, groups[suit], 0, firstGroups.length);
            } else
            {
                System.arraycopy(secondCounts, 0, groupCounts[suit], 0, secondCounts.length);
                System.arraycopy(secondGroups, 0, groups[suit], 0, secondGroups.length);
            }
        }
        
        // Only the numbered slots of work were changed above, so its honor slots still equal
        // counts.
        for (byte suit = 3; suit < 10; suit++)
        {
            extractSets(suit, (byte) 3, work, groupCounts[suit], groups[suit]);
            extractSets(suit, (byte) 2, work, groupCounts[suit], groups[suit]);
            extractSets(suit, (byte) 1, work, groupCounts[suit], groups[suit]);
        }
        
    }
    
    /**
     * Copies each suit's rows element by element. The strings are shared rather than duplicated,
     * and the target rows must be at least as long as the source rows.
     */
    private static void copyGroups(byte[][] targetCounts, String[][] targetGroups, byte[][] sourceCounts, String[][] sourceGroups)
    {
        for (byte suit = 0; suit < 10; suit++)
        {
            System.arraycopy(sourceCounts[suit], 0, targetCounts[suit], 0, sourceCounts[suit].length);
            System.arraycopy(sourceGroups[suit], 0, targetGroups[suit], 0, sourceGroups[suit].length);
        }
        
    }
    
    // Returns the base winning pattern of a hand (index into HAND_NAMES) or -1 if it does not win
    private byte checkWin(GameRecord record, byte[] counts, byte[][] groupCounts, String[][] groups)
    {
        // Scratch results. Only the pass that wins is copied to the caller's arrays, which stay
        // untouched when the result is -1.
        byte[][] foundCounts = new byte[10][5];
        String[][] foundGroups = new String[10][5];
        byte[] work = new byte[counts.length];
        for (byte suit = 0; suit < 10; suit++)
        {
            for (byte size = 0; size < 5; size++)
            {
                foundCounts[suit][size] = 0;
                foundGroups[suit][size] = "";
            }
            
        }
        
        // Pass 1 takes triplets and pairs before runs, testing for a hand made only of triplets.
        System.arraycopy(counts, 0, work, 0, counts.length);
        for (byte suit = 0; suit < 3; suit++)
        {
            extractSets(suit, (byte) 3, work, foundCounts[suit], foundGroups[suit]);
            extractSets(suit, (byte) 2, work, foundCounts[suit], foundGroups[suit]);
            extractSequences(suit, work, foundCounts[suit], foundGroups[suit], (byte) 0, (byte) 9);
            extractSets(suit, (byte) 1, work, foundCounts[suit], foundGroups[suit]);
        }
        
        for (byte suit = 3; suit < 10; suit++)
        {
            extractSets(suit, (byte) 3, work, foundCounts[suit], foundGroups[suit]);
            extractSets(suit, (byte) 2, work, foundCounts[suit], foundGroups[suit]);
            extractSets(suit, (byte) 1, work, foundCounts[suit], foundGroups[suit]);
        }
        
        // Melds are no longer in counts, so they are added from record. pungCount counts melded
        // triplets (pungs), kongCount and addedKongCount count kongs (kongs and addedKongs), and
        // chowCount counts melded runs (chows).
        byte tripletTotal = record.pungCount;
        byte pairTotal = 0;
        byte kongTotal = (byte) (record.kongCount + record.addedKongCount);
        for (byte suit = 0; suit < 10; suit++)
        {
            tripletTotal += foundCounts[suit][3];
            pairTotal += foundCounts[suit][2];
        }
        
        // Four triplet or kong groups, melds included, plus one pair give pattern 2. This test
        // comes first, so A1A1A1A2A2A2A3A3A3 with a fourth triplet and a pair reports 2 even
        // though it also splits into runs.
        if (tripletTotal + kongTotal == 4 && pairTotal == 1)
        {
            copyGroups(groupCounts, groups, foundCounts, foundGroups);
            return 2;
        }
        
        // Fresh scratch counts and cleared results for pass 2.
        work = new byte[counts.length];
        for (byte suit = 0; suit < 10; suit++)
        {
            for (byte size = 0; size < 5; size++)
            {
                foundCounts[suit][size] = 0;
                foundGroups[suit][size] = "";
            }
            
        }
        
        // Pass 2 takes runs first, testing for a hand made only of runs.
        System.arraycopy(counts, 0, work, 0, counts.length);
        for (byte suit = 0; suit < 3; suit++)
        {
            extractSequences(suit, work, foundCounts[suit], foundGroups[suit], (byte) 0, (byte) 9);
            extractSets(suit, (byte) 3, work, foundCounts[suit], foundGroups[suit]);
            extractSets(suit, (byte) 2, work, foundCounts[suit], foundGroups[suit]);
            extractSets(suit, (byte) 1, work, foundCounts[suit], foundGroups[suit]);
        }
        
        for (byte suit = 3; suit < 10; suit++)
        {
            extractSets(suit, (byte) 3, work, foundCounts[suit], foundGroups[suit]);
            extractSets(suit, (byte) 2, work, foundCounts[suit], foundGroups[suit]);
            extractSets(suit, (byte) 1, work, foundCounts[suit], foundGroups[suit]);
        }
        
        // Melded runs count, but triplets found in this pass don't, so a hand mixing runs and
        // triplets falls through to pass 3.
        byte sequenceTotal = record.chowCount;
        byte sequencePairTotal = 0;
        for (byte suit = 0; suit < 10; suit++)
        {
            sequenceTotal += foundCounts[suit][0];
            sequencePairTotal += foundCounts[suit][2];
        }
        
        // Four runs, melds included, plus one pair give pattern 1.
        if (sequenceTotal == 4 && sequencePairTotal == 1)
        {
            copyGroups(groupCounts, groups, foundCounts, foundGroups);
            return 1;
        }
        // Pass 3 uses splitHand's best split per suit. Any mix with no singles and one pair, such
        // as one run, three triplets and a pair, gives pattern 0.
        splitHand(counts, foundCounts, foundGroups);
        byte splitPairs = 0;
        byte splitSingles = 0;
        for (byte suit = 0; suit < 10; suit++)
        {
            splitPairs += foundCounts[suit][2];
            splitSingles += foundCounts[suit][1];
        }
        
        if (splitSingles == 0 && splitPairs == 1)
        {
            copyGroups(groupCounts, groups, foundCounts, foundGroups);
            return 0;
        }
        // Seven pairs is tried only without any meld. It needs seven kinds with exactly two
        // copies, so four copies of one kind don't count as two pairs.
        if (record.kongCount == 0 && record.addedKongCount == 0 && record.pungCount == 0 && record.chowCount == 0)
        {
            byte pairCount = 0;
            for (byte tile = 0; tile < 34; tile++)
            {
                if (counts[tile] == 2)
                {
                    pairCount++;
                }
            }
            
            if (pairCount == 7)
            {
                copyGroups(groupCounts, groups, foundCounts, foundGroups);
                return 6;
            }
        }
        // Each of the thirteen terminal and honor kinds must have one or two copies, and at least
        // one must have two. The groups copied out are pass 3's.
        if (counts[SUIT_OFFSETS[0]] > 0 && counts[SUIT_OFFSETS[0]] <= 2 && counts[SUIT_OFFSETS[0] + 8] > 0 && counts[SUIT_OFFSETS[0] + 8] <= 2 && counts[SUIT_OFFSETS[1]] > 0 && counts[SUIT_OFFSETS[1]] <= 2 && counts[SUIT_OFFSETS[1] + 8] > 0 && counts[SUIT_OFFSETS[1] + 8] <= 2 && counts[SUIT_OFFSETS[2]] > 0 && counts[SUIT_OFFSETS[2]] <= 2 && counts[SUIT_OFFSETS[2] + 8] > 0 && counts[SUIT_OFFSETS[2] + 8] <= 2 && counts[SUIT_OFFSETS[3]] > 0 && counts[SUIT_OFFSETS[3]] <= 2 && counts[SUIT_OFFSETS[4]] > 0 && counts[SUIT_OFFSETS[4]] <= 2 && counts[SUIT_OFFSETS[5]] > 0 && counts[SUIT_OFFSETS[5]] <= 2 && counts[SUIT_OFFSETS[6]] > 0 && counts[SUIT_OFFSETS[6]] <= 2 && counts[SUIT_OFFSETS[7]] > 0 && counts[SUIT_OFFSETS[7]] <= 2 && counts[SUIT_OFFSETS[8]] > 0 && counts[SUIT_OFFSETS[8]] <= 2 && counts[SUIT_OFFSETS[9]] > 0 && counts[SUIT_OFFSETS[9]] <= 2 && (counts[SUIT_OFFSETS[0]] == 2 || counts[SUIT_OFFSETS[0] + 8] == 2 || counts[SUIT_OFFSETS[1]] == 2 || counts[SUIT_OFFSETS[1] + 8] == 2 || counts[SUIT_OFFSETS[2]] == 2 || counts[SUIT_OFFSETS[2] + 8] == 2 || counts[SUIT_OFFSETS[3]] == 2 || counts[SUIT_OFFSETS[4]] == 2 || counts[SUIT_OFFSETS[5]] == 2 || counts[SUIT_OFFSETS[6]] == 2 || counts[SUIT_OFFSETS[7]] == 2 || counts[SUIT_OFFSETS[8]] == 2 || counts[SUIT_OFFSETS[9]] == 2))
        {
            copyGroups(groupCounts, groups, foundCounts, foundGroups);
            return 16;
        } else
        {
            return -1;
        }
    }
    
    /**
     * Each dragon must have exactly three copies, and the result is 13.
     */
    private static byte checkBigDragons(byte[] counts)
    {
        int result = -1;
        if (counts[SUIT_OFFSETS[7]] == 3 && counts[SUIT_OFFSETS[8]] == 3 && counts[SUIT_OFFSETS[9]] == 3)
        {
            result = 13;
        }
        return (byte) result;
    }
    
    /**
     * Counts ones and nines of the three numbered suits with two, three or four copies. Triplets
     * A1, A9, B1, C9 with pair B9 give one pair and four sets, result 12.
     */
    private static byte checkPureTerminals(byte[] counts)
    {
        int result = -1;
        byte pairs = 0;
        byte triplets = 0;
        byte quads = 0;
        for (byte suit = 0; suit < 3; suit++)
        {
            if (counts[SUIT_OFFSETS[suit]] == 2)
            {
                pairs++;
            }
            if (counts[SUIT_OFFSETS[suit]] == 3)
            {
                triplets++;
            }
            if (counts[SUIT_OFFSETS[suit]] == 4)
            {
                quads++;
            }
            if (counts[SUIT_OFFSETS[suit] + 8] == 2)
            {
                pairs++;
            }
            if (counts[SUIT_OFFSETS[suit] + 8] == 3)
            {
                triplets++;
            }
            if (counts[SUIT_OFFSETS[suit] + 8] == 4)
            {
                quads++;
            }
        }
        
        // Four copies count with the triplets, because a kong sits in fullHand as four tiles.
        if (pairs == 1 && triplets + quads == 4)
        {
            result = 12;
        }
        return (byte) result;
    }
    
    /**
     * The same test over the seven honor kinds gives 11.
     */
    private static byte checkAllHonors(byte[] counts)
    {
        int result = -1;
        byte pairs = 0;
        byte triplets = 0;
        byte quads = 0;
        for (byte suit = 3; suit < 10; suit++)
        {
            if (counts[SUIT_OFFSETS[suit]] == 2)
            {
                pairs++;
            }
            if (counts[SUIT_OFFSETS[suit]] == 3)
            {
                triplets++;
            }
            if (counts[SUIT_OFFSETS[suit]] == 4)
            {
                quads++;
            }
        }
        
        if (pairs == 1 && triplets + quads == 4)
        {
            result = 11;
        }
        return (byte) result;
    }
    
    /**
     * The four winds must hold one pair and three triplets or kongs, result 10. Tiles outside the
     * winds are not examined.
     */
    private static byte checkLittleWinds(byte[] counts)
    {
        int result = -1;
        byte pairs = 0;
        byte triplets = 0;
        byte quads = 0;
        for (byte suit = 3; suit < 7; suit++)
        {
            if (counts[SUIT_OFFSETS[suit]] == 2)
            {
                pairs++;
            }
            if (counts[SUIT_OFFSETS[suit]] == 3)
            {
                triplets++;
            }
            if (counts[SUIT_OFFSETS[suit]] == 4)
            {
                quads++;
            }
        }
        
        if (pairs == 1 && triplets + quads == 3)
        {
            result = 10;
        }
        return (byte) result;
    }
    
    /**
     * The three dragons must hold one pair and two triplets or kongs, result 9.
     */
    private static byte checkLittleDragons(byte[] counts)
    {
        int result = -1;
        byte pairs = 0;
        byte triplets = 0;
        byte quads = 0;
        for (byte suit = 7; suit < 10; suit++)
        {
            if (counts[SUIT_OFFSETS[suit]] == 2)
            {
                pairs++;
            }
            if (counts[SUIT_OFFSETS[suit]] == 3)
            {
                triplets++;
            }
            if (counts[SUIT_OFFSETS[suit]] == 4)
            {
                quads++;
            }
        }
        
        if (pairs == 1 && triplets + quads == 2)
        {
            result = 9;
        }
        return (byte) result;
    }
    
    /**
     * Ones, nines and honors together. Hands that are purely terminals or purely honors also pass,
     * so evaluateHand's earlier checks decide those cases.
     */
    private static byte checkMixedTerminals(byte[] counts)
    {
        int result = -1;
        byte pairs = 0;
        byte triplets = 0;
        byte quads = 0;
        for (byte suit = 0; suit < 3; suit++)
        {
            if (counts[SUIT_OFFSETS[suit]] == 2)
            {
                pairs++;
            }
            if (counts[SUIT_OFFSETS[suit]] == 3)
            {
                triplets++;
            }
            if (counts[SUIT_OFFSETS[suit]] == 4)
            {
                quads++;
            }
            if (counts[SUIT_OFFSETS[suit] + 8] == 2)
            {
                pairs++;
            }
            if (counts[SUIT_OFFSETS[suit] + 8] == 3)
            {
                triplets++;
            }
            if (counts[SUIT_OFFSETS[suit] + 8] == 4)
            {
                quads++;
            }
        }
        
        for (byte suit = 3; suit < 10; suit++)
        {
            if (counts[SUIT_OFFSETS[suit]] == 2)
            {
                pairs++;
            }
            if (counts[SUIT_OFFSETS[suit]] == 3)
            {
                triplets++;
            }
            if (counts[SUIT_OFFSETS[suit]] == 4)
            {
                quads++;
            }
        }
        
        if (pairs == 1 && triplets + quads == 4)
        {
            result = 8;
        }
        return (byte) result;
    }
    
    /**
     * tileCount is the length of fullHand plus the current tile, so kong fourth copies count too.
     * The result is 4 when one numbered suit holds every tile.
     */
    private static byte checkPureSuit(byte[] suitCounts, byte tileCount)
    {
        int result = -1;
        if (suitCounts[0] == tileCount || suitCounts[1] == tileCount || suitCounts[2] == tileCount)
        {
            result = 4;
        }
        return (byte) result;
    }
    
    /**
     * Exactly one numbered suit is present, and honors fill the rest. Nine B tiles plus five
     * honors out of fourteen give 3, while a hand with no numbered tiles gives -1.
     */
    private static byte checkMixedSuit(byte[] suitCounts, byte tileCount)
    {
        int result = -1;
        int suit = -1;
        if (suitCounts[0] > 0 && suitCounts[0] < tileCount && suitCounts[1] == 0 && suitCounts[2] == 0)
        {
            suit = 0;
        }
        if (suitCounts[1] > 0 && suitCounts[1] < tileCount && suitCounts[0] == 0 && suitCounts[2] == 0)
        {
            suit = 1;
        }
        if (suitCounts[2] > 0 && suitCounts[2] < tileCount && suitCounts[0] == 0 && suitCounts[1] == 0)
        {
            suit = 2;
        }
        if (suit != -1)
        {
            result = 3;
        }
        return (byte) result;
    }
    
    /**
     * Seven kinds with exactly two copies give 6.
     */
    private static byte checkSevenPairs(byte[] counts)
    {
        int result = -1;
        byte pairs = 0;
        for (byte tile = 0; tile < 34; tile++)
        {
            if (counts[tile] == 2)
            {
                pairs++;
            }
        }
        
        if (pairs == 7)
        {
            result = 6;
        }
        return (byte) result;
    }
    
    // Returns {base pattern, bonus pattern}, both indexes into HAND_NAMES or -1
    public final byte[] evaluateHand(GameRecord record)
    {
        // The full hand, melds included, is fullHand plus the current tile. The win shape is judged
        // separately from hand plus the current tile, because checkWin adds the melds through
        // record.
        String allTiles = new StringBuffer().append(record.fullHand).append(record.currentTile).toString();
        // {base, bonus}. A hand that doesn't win keeps both at -1.
        byte[] result = {
                -1, -1
        };
        if (allTiles == null && allTiles.equals(""))
        {
            return result;
        }
        // Fewer than fourteen tiles can't be complete. Kongs put a fourth copy into fullHand, so a
        // winning hand may hold more than fourteen.
        if ((allTiles.length() >> 1) < 14)
        {
            return result;
        }
        // counts and suitCounts cover the full hand with melds, for the bonus checks. handCounts
        // covers only hand plus the current tile, for checkWin's shape test.
        byte[] counts = new byte[34];
        byte[] suitCounts = new byte[10];
        byte[] handCounts = new byte[34];
        byte[] handSuitCounts = new byte[10];
        byte[][] groupCounts = new byte[10][5];
        String[][] groups = new String[10][5];
        countTiles(allTiles, counts, suitCounts);
        countTiles(new StringBuffer().append(record.hand).append(record.currentTile).toString(), handCounts, handSuitCounts);
        // Kongs raise this above fourteen: one kong gives fifteen.
        byte tileCount = (byte) (allTiles.length() >> 1);
        result[0] = checkWin(record, handCounts, groupCounts, groups);
        // Bases 16 and 6 get no bonus and are returned with -1 in the second slot.
        if (result[0] != -1 && result[0] != 16 && result[0] != 6)
        {
            // For an all-triplets base, the bonus checks run in a fixed order and the first match
            // is returned.
            if (result[0] == 2)
            {
                int bigWinds = -1;
                // Each wind must have exactly three copies, giving 14.
                if (counts[SUIT_OFFSETS[3]] == 3 && counts[SUIT_OFFSETS[4]] == 3 && counts[SUIT_OFFSETS[5]] == 3 && counts[SUIT_OFFSETS[6]] == 3)
                {
                    bigWinds = 14;
                }
                if (bigWinds != -1)
                {
                    result[1] = (byte) bigWinds;
                    return result;
                }
                byte pattern;
                if ((pattern = checkBigDragons(counts)) != -1)
                {
                    result[1] = pattern;
                    return result;
                }
                if ((pattern = checkPureTerminals(counts)) != -1)
                {
                    result[1] = pattern;
                    return result;
                }
                if ((pattern = checkAllHonors(counts)) != -1)
                {
                    result[1] = pattern;
                    return result;
                }
                if ((pattern = checkLittleWinds(counts)) != -1)
                {
                    result[1] = pattern;
                    return result;
                }
                if ((pattern = checkLittleDragons(counts)) != -1)
                {
                    result[1] = pattern;
                    return result;
                }
                if ((pattern = checkMixedTerminals(counts)) != -1)
                {
                    result[1] = pattern;
                    return result;
                }
                // Under an all-triplets base, pure suit is reported as 7 rather than 4. Four B
                // triplets with a B pair give {2, 7}.
                if (checkPureSuit(suitCounts, tileCount) != -1)
                {
                    result[1] = 7;
                    return result;
                }
                // Likewise, mixed suit is reported as 5 rather than 3 here.
                if (checkMixedSuit(suitCounts, tileCount) != -1)
                {
                    result[1] = 5;
                    return result;
                } else
                {
                    return result;
                }
            }
            // A four-run hand can also be seven pairs. A1A1A2A2A3A3A4A4A5A5A6A6B1B1 splits into
            // four runs plus pair B1 and returns {1, 6} when nothing is melded.
            if (result[0] == 1)
            {
                byte pattern;
                if (record.kongCount == 0 && record.addedKongCount == 0 && record.pungCount == 0 && record.chowCount == 0)
                {
                    if ((pattern = checkSevenPairs(counts)) != -1)
                    {
                        result[1] = pattern;
                        return result;
                    }
                }
                if ((pattern = checkPureSuit(suitCounts, tileCount)) != -1)
                {
                    result[1] = pattern;
                    return result;
                }
                if ((pattern = checkMixedSuit(suitCounts, tileCount)) != -1)
                {
                    result[1] = pattern;
                    return result;
                } else
                {
                    return result;
                }
            }
            // For a mixed base, the nine-rank pattern is tested before the other bonuses.
            if (result[0] == 0)
            {
                byte pattern;
                // Suit index 1 or 2 if that suit fills the hand, otherwise 0. The pure-suit test
                // then decides whether suit 0 really holds every tile. An all-C hand gives 2.
                byte suit = (byte) (suitCounts[1] == tileCount ? 1 : suitCounts[2] == tileCount ? 2 : 0);
                // Rank 1 with three or more copies, ranks 2 to 8 with at least one, and rank 9
                // with three or more give 15.
                if (checkPureSuit(suitCounts, tileCount) != -1 && counts[SUIT_OFFSETS[suit]] >= 3 && counts[SUIT_OFFSETS[suit] + 1] > 0 && counts[SUIT_OFFSETS[suit] + 2] > 0 && counts[SUIT_OFFSETS[suit] + 3] > 0 && counts[SUIT_OFFSETS[suit] + 4] > 0 && counts[SUIT_OFFSETS[suit] + 5] > 0 && counts[SUIT_OFFSETS[suit] + 6] > 0 && counts[SUIT_OFFSETS[suit] + 7] > 0 && counts[SUIT_OFFSETS[suit] + 8] >= 3)
                {
                    result[1] = 15;
                    return result;
                }
                if ((pattern = checkBigDragons(counts)) != -1)
                {
                    result[1] = pattern;
                    return result;
                }
                if ((pattern = checkLittleWinds(counts)) != -1)
                {
                    result[1] = pattern;
                    return result;
                }
                if ((pattern = checkLittleDragons(counts)) != -1)
                {
                    result[1] = pattern;
                    return result;
                }
                if (record.kongCount == 0 && record.addedKongCount == 0 && record.pungCount == 0 && record.chowCount == 0 && (pattern = checkSevenPairs(counts)) != -1)
                {
                    result[1] = pattern;
                    return result;
                }
                if ((pattern = checkPureSuit(suitCounts, tileCount)) != -1)
                {
                    result[1] = pattern;
                    return result;
                }
                if ((pattern = checkMixedSuit(suitCounts, tileCount)) != -1)
                {
                    result[1] = pattern;
                    return result;
                } else
                {
                    return result;
                }
            } else
            {
                return result;
            }
        } else
        {
            return result;
        }
    }
    
    /**
     * Runs the same shape test as evaluateHand's base pattern on hand plus the current tile, with
     * melds taken from record, and discards the groups.
     */
    public final boolean canWin(GameRecord record)
    {
        byte[] counts = new byte[34];
        byte[] suitCounts = new byte[10];
        byte[][] groupCounts = new byte[10][5];
        String[][] groups = new String[10][5];
        // An empty currentTile just adds nothing, so this also tests the hand alone.
        countTiles(new StringBuffer().append(record.hand).append(record.currentTile).toString(), counts, suitCounts);
        if (checkWin(record, counts, groupCounts, groups) != -1)
        {
            return true;
        } else
        {
            return false;
        }
    }
    
    // Collects the tiles that can form a kong into record.kongTiles; returns 0 for a kong with the
    // current tile, 1 for a concealed kong, 2 for both and -1 for none
    public final byte findKongs(GameRecord record, byte[] counts)
    {
        // withCurrentTile marks a kong that uses the current tile. concealed marks one built from
        // tiles already held, including upgrading a melded triplet with a held fourth copy.
        int withCurrentTile = 0;
        int concealed = 0;
        // Each option appends one tile to kongTiles and takes the next kongSlots entry, so
        // optionIndex is also the option's tile position in kongTiles.
        byte optionIndex = -1;
        // -100 means no option chosen yet.
        record.kongChoice = -100;
        record.kongTiles = "";
        // A melded triplet can become a kong with the current tile, only when tileSource is 0, or
        // with its fourth copy still held in hand.
        for (byte pung = 0; pung < record.pungCount; pung++)
        {
            if (record.pungs[pung].substring(0, 2).equals(record.currentTile) && record.tileSource == 0)
            {
                withCurrentTile = 1;
                optionIndex++;
                record.kongTiles = new StringBuffer().append(record.kongTiles).append(record.currentTile).toString();
                // -2 marks an upgraded triplet in kongSlots. Other options store the tile's
                // position in hand. resetPlayer gives kongSlots three slots, which bounds the
                // number of options.
                record.kongSlots[optionIndex] = -2;
                record.kongChoice = optionIndex;
            } else
            if (record.hand.indexOf(record.pungs[pung].substring(0, 2)) != -1)
            {
                concealed = 1;
                optionIndex++;
                record.kongTiles = new StringBuffer().append(record.kongTiles).append(record.pungs[pung].substring(0, 2)).toString();
                record.kongSlots[optionIndex] = -2;
                if (record.kongChoice == -100)
                {
                    record.kongChoice = optionIndex;
                }
            }
        }
        
        // The same computation as tileIndex. currentTile must hold a tile here, because charAt(0)
        // on an empty string throws.
        byte currentIndex = (byte) (SUIT_OFFSETS[record.currentTile.charAt(0) - 65] + (Integer.parseInt(record.currentTile.substring(1, 2)) - 1));
        for (byte tile = 0; tile < 34; tile++)
        {
            // Four held copies count only when tileSource is 0. Three copies plus the current tile
            // count from any source.
            if (counts[tile] == 4 && record.tileSource == 0 || counts[tile] == 3 && currentIndex == tile)
            {
                optionIndex++;
                if (counts[tile] == 4 && record.tileSource == 0 && concealed == 0)
                {
                    concealed = 1;
                }
                if (counts[tile] == 3 && currentIndex == tile && withCurrentTile == 0)
                {
                    withCurrentTile = 1;
                }
                // kongChoice points at the first option found, except that a kong with the current
                // tile takes it over.
                if (record.kongChoice == -100 || counts[tile] == 3 && currentIndex == tile)
                {
                    record.kongChoice = optionIndex;
                }
                // Turns a slot back into a tile code. Slot 22 gives 'A' + 2 = 'C' and 22 % 9 + 1 =
                // 5, so "C5". Slot 31 gives 31 + 41 = 72, so "H1".
                String tileCode = tile < 27 ? new StringBuffer().append(String.valueOf((char) (65 + tile / 9))).append(tile % 9 + 1).toString() : new StringBuffer().append(String.valueOf((char) (tile + 68 - 27))).append("1").toString();
                record.kongTiles = new StringBuffer().append(record.kongTiles).append(tileCode).toString();
                // Stored as a tile position, not a character offset. A tile missing from hand
                // gives -1, and -1 >> 1 stays -1.
                record.kongSlots[optionIndex] = (byte) (record.hand.indexOf(tileCode) >> 1);
            }
        }
        
        // 2 when both kinds of option exist, 0 for only the current tile, 1 for only held tiles,
        // -1 for none.
        int result;
        if (withCurrentTile != 0)
        {
            if (concealed != 0)
            {
                result = 2;
            } else
            {
                result = 0;
            }
        } else
        if (concealed != 0)
        {
            result = 1;
        } else
        {
            result = -1;
        }
        return (byte) result;
    }
    
    public static boolean canPung(GameRecord record, byte[] counts)
    {
        // Never offered when tileSource is 0.
        if (record.tileSource == 0)
        {
            return false;
        }
        // True when two or more copies of the current tile are counted. The index is computed as
        // in tileIndex.
        if (counts[(byte) (SUIT_OFFSETS[record.currentTile.charAt(0) - 65] + (Integer.parseInt(record.currentTile.substring(1, 2)) - 1))] >= 2)
        {
            return true;
        } else
        {
            return false;
        }
    }
    
    // Collects the tiles that can form a run with the current tile into record.chowTiles
    public static boolean canChow(GameRecord record, byte[] counts)
    {
        boolean found = false;
        if (record.tileSource == 0)
        {
            return false;
        }
        // Only the numbered letters 'A' to 'C' can form runs.
        if (record.currentTile.charAt(0) - 65 > 2)
        {
            return false;
        }
        // Rank 1 to 9 of the current tile.
        byte rank = (byte) Integer.parseInt(record.currentTile.substring(1, 2));
        byte tileIndex = (byte) (SUIT_OFFSETS[record.currentTile.charAt(0) - 65] + (rank - 1));
        // five flags for the ranks from two below to two above the current tile
        StringBuffer neighbours = new StringBuffer();
        neighbours.append("1");
        for (byte distance = 1; distance < 3; distance++)
        {
            // Ranks outside 1 to 9 get a 0 flag without reading counts, so the index never reaches
            // into a neighbouring suit. For B1, both lower neighbours are 0.
            if (rank - distance <= 0)
            {
                neighbours.insert(0, "0");
            } else
            if (counts[tileIndex - distance] > 0)
            {
                neighbours.insert(0, "1");
            } else
            {
                neighbours.insert(0, "0");
            }
            if (rank + distance >= 10)
            {
                neighbours.append("0");
            } else
            if (counts[tileIndex + distance] > 0)
            {
                neighbours.append("1");
            } else
            {
                neighbours.append("0");
            }
        }
        
        byte partnerCount = 0;
        record.chowTiles = "";
        // Every window of three 1s is a run. Windows are scanned left to right, and indexOf blocks
        // repeats, so chowTiles lists partners in ascending rank. For "11110", windows 0 and 1
        // match and chowTiles becomes "B3B4B6". findChow depends on this order.
        for (byte start = 0; start < 3; start++)
        {
            if (neighbours.toString().substring(start, start + 3).equals("111"))
            {
                found = true;
                for (byte position = start; position < start + 3; position++)
                {
                    if (position != 2)
                    {
                        // Partner rank is the current rank plus position - 2: position 0 is two
                        // below, and position 4 is two above.
                        String partner = new StringBuffer().append(record.currentTile.substring(0, 1)).append(Integer.parseInt(record.currentTile.substring(1, 2)) + (position - 2)).toString();
                        if (record.chowTiles.indexOf(partner) == -1)
                        {
                            record.chowTiles = new StringBuffer().append(record.chowTiles).append(partner).toString();
                            // Character offset of the partner in hand, or -1 when it isn't there.
                            byte offset = (byte) record.hand.indexOf(partner);
                            // chowSlots holds each partner's tile position in hand. Four slots
                            // cover the most partners possible, r-2 to r+2 without r.
                            record.chowSlots[partnerCount] = (byte) (offset >> 1);
                            partnerCount++;
                        }
                    }
                }
            }
        }
        
        return found;
    }
    
    // Tells whether the hand is one tile away from winning
    public final boolean isReady(GameRecord record, byte[] counts)
    {
        boolean ready = false;
        byte[] work = new byte[34];
        byte[][] groupCounts = new byte[10][5];
        String[][] groups = new String[10][5];
        byte singles = 0;
        byte pairs = 0;
        byte singleSuit = 0;
        for (byte suit = 0; suit < 10; suit++)
        {
            for (byte size = 0; size < 5; size++)
            {
                groupCounts[suit][size] = 0;
                groups[suit][size] = "";
            }
            
        }
        
        // Splits the counts runs first, then triplets, pairs and singles. The result is one fixed
        // split, not splitHand's best of two.
        System.arraycopy(counts, 0, work, 0, counts.length);
        for (byte suit = 0; suit < 3; suit++)
        {
            extractSequences(suit, work, groupCounts[suit], groups[suit], (byte) 0, (byte) 9);
            extractSets(suit, (byte) 3, work, groupCounts[suit], groups[suit]);
            extractSets(suit, (byte) 2, work, groupCounts[suit], groups[suit]);
            extractSets(suit, (byte) 1, work, groupCounts[suit], groups[suit]);
        }
        
        for (byte suit = 3; suit < 10; suit++)
        {
            extractSets(suit, (byte) 3, work, groupCounts[suit], groups[suit]);
            extractSets(suit, (byte) 2, work, groupCounts[suit], groups[suit]);
            extractSets(suit, (byte) 1, work, groupCounts[suit], groups[suit]);
        }
        
        // Singles in a second suit set singles to -1, so none of the group rules below apply. A
        // single A2 with a single D1 is an example.
        for (byte suit = 0; suit < 10; suit++)
        {
            if (singles > 0 && groupCounts[suit][1] > 0)
            {
                singles = -1;
                break;
            }
            if (groupCounts[suit][1] > 0)
            {
                singleSuit = suit;
            }
            singles += groupCounts[suit][1];
            pairs += groupCounts[suit][2];
        }
        
        // Two pairs and no single: either pair can become the triplet.
        if (singles == 0)
        {
            if (pairs == 2)
            {
                ready = true;
            }
        } else
        if (singles == 1)
        {
            // One single and no pair: the single waits for its pair.
            if (pairs == 0)
            {
                ready = true;
            }
        } else
        if (singles == 2 && pairs == 1)
        {
            // Two singles in one suit beside a pair. The singles string is "low,high", so
            // characters 0 and 2 are the ranks. "4,6" (gap 2) counts as ready and "3,7" doesn't.
            byte low = (byte) Integer.parseInt(groups[singleSuit][1].substring(0, 1));
            byte high = (byte) Integer.parseInt(groups[singleSuit][1].substring(2, 3));
            if (high - low <= 2)
            {
                ready = true;
            }
        }
        // Fallback for seven pairs: six pairs and one single.
        if (!ready)
        {
            byte singleCount = 0;
            byte pairCount = 0;
            for (byte tile = 0; tile < 34; tile++)
            {
                if (counts[tile] == 1)
                {
                    singleCount++;
                }
                if (counts[tile] == 2)
                {
                    pairCount++;
                }
            }
            
            if (pairCount == 6 && singleCount == 1)
            {
                ready = true;
            }
        }
        // Fallback for the thirteen orphans in a 13-tile hand: all thirteen kinds once, or eleven
        // kinds once plus one kind doubled (11 + 2 = 13 tiles).
        if (!ready && (record.hand.length() >> 1) == 13)
        {
            byte singleCount = 0;
            byte pairCount = 0;
            for (byte suit = 0; suit <= 9; suit++)
            {
                if (counts[SUIT_OFFSETS[suit]] == 1)
                {
                    singleCount++;
                } else
                if (counts[SUIT_OFFSETS[suit]] == 2)
                {
                    pairCount++;
                }
                if (suit < 3)
                {
                    if (counts[SUIT_OFFSETS[suit] + 8] == 1)
                    {
                        singleCount++;
                    } else
                    if (counts[SUIT_OFFSETS[suit] + 8] == 2)
                    {
                        pairCount++;
                    }
                }
            }
            
            if ((singleCount == 13 && pairCount == 0) || (singleCount == 11 && pairCount == 1))
            {
                ready = true;
            }
        }
        return ready;
    }
    
    // Sorts the two-character tiles of a string by insertion
    public static String sortTiles(String tiles, int mode)
    {
        // Returns null both for null input and for an empty string, because sorted is only set
        // once a first tile exists.
        String sorted = null;
        if (tiles == null)
        {
            return null;
        }
        int tileCount = tiles.length() >> 1;
        for (byte index = 0; index < tileCount; index++)
        {
            if (index == 0)
            {
                sorted = tiles.substring(0, 2);
                continue;
            }
            String tile = tiles.substring(index << 1, index + 1 << 1);
            int sortedCount = sorted.length() >> 1;
            byte position;
            for (position = 0; position < sortedCount; position++)
            {
                String other = sorted.substring(position << 1, position + 1 << 1);
                int before = 0;
                // compareTo on two-character codes orders by letter, then by rank digit. Ranks are
                // single digits, so this is suit order then rank order.
                if (tile.compareTo(other) < 0)
                {
                    before = 1;
                }
                if (before != 1)
                {
                    // A tile goes before the first strictly larger tile, so copies of an equal
                    // tile keep their arrival order. "B3A5B1" becomes "A5B3", then "A5B1B3".
                    continue;
                }
                if (position == 0)
                {
                    sorted = new StringBuffer().append(tile).append(sorted).toString();
                } else
                {
                    sorted = new StringBuffer().append(sorted.substring(0, position << 1)).append(tile).append(sorted.substring(position << 1)).toString();
                }
                break;
            }
            
            // No larger tile was found, so the tile goes at the end.
            if (position == sortedCount)
            {
                sorted = new StringBuffer().append(sorted).append(tile).toString();
            }
        }
        
        return sorted;
    }
    
    private String shuffle(String tiles)
    {
        // The result always has as many tiles as the input. Each step scans and rebuilds the
        // remaining string, so the cost grows with the square of the length.
        short tileCount = (short) (tiles.length() >> 1);
        String remaining = tiles;
        StringBuffer buffer = new StringBuffer();
        for (short index = 0; index < tileCount; index++)
        {
            short left = (short) (remaining.length() >> 1);
            // Picks among the tiles still left, 0 to left - 1.
            short choice = (short) Math.abs(random.nextInt() % left);
            String tile = remaining.substring(choice << 1, choice + 1 << 1);
            buffer.append(tile);
            // Removes the first copy of the chosen kind. Copies are interchangeable, and one tile
            // is drawn per input tile, so the result is a reordering of tiles.
            remaining = removeTile(remaining, tile);
        }
        
        return buffer.toString();
    }
    
    // Removes the first occurrence of part from s
    public static String removeTile(String tiles, String part)
    {
        // A null tiles string returns null, and a null part returns tiles unchanged.
        if (tiles != null && part != null)
        {
            int length = part.length();
            int position;
            String result;
            // Only the first match is removed. A part that is several tiles, such as "A1A1A1",
            // matches only when those copies sit next to each other, which is why callers sort the
            // hand before removing multi-tile parts. A missing part leaves tiles as it was.
            if ((position = tiles.indexOf(part)) >= 0)
            {
                if (position == 0)
                {
                    result = tiles.substring(length);
                } else
                {
                    String head = tiles.substring(0, position);
                    result = new StringBuffer().append(head).append(tiles.substring(position + length)).toString();
                }
            } else
            {
                result = tiles;
            }
            return result;
        }
        return tiles;
    }
    
    public static void resetPlayer(GameRecord record, byte kind, String tiles)
    {
        // addedKongCount and addedKongs track upgraded triplets, kongCount and kongs track other
        // kongs, pungCount and pungs track melded triplets, and chowCount and chows track melded
        // runs.
        record.addedKongCount = 0;
        record.kongCount = 0;
        // kongs is allocated only together with addedKongs, when addedKongs is still null.
        if (record.addedKongs == null)
        {
            record.addedKongs = new String[4];
            record.kongs = new String[4];
        }
        for (byte index = 0; index < 4; index++)
        {
            record.addedKongs[index] = "";
        }
        
        record.pungCount = 0;
        record.chowCount = 0;
        if (record.pungs == null)
        {
            record.pungs = new String[4];
            record.chows = new String[4];
        }
        for (byte index = 0; index < 4; index++)
        {
            record.pungs[index] = "";
            record.chows[index] = "";
        }
        
        // discard uses kind as the row of discardCounts, so it must be 0 or 1.
        record.kind = kind;
        // fullHand and hand start equal. Melds later add to fullHand and remove from hand.
        record.fullHand = tiles;
        record.hand = tiles;
        record.currentTile = "";
        // -1 is the value chooseDiscard uses for the current tile, and discard resets pointer to
        // it.
        record.pointer = -1;
        record.discards = "";
        record.choosingChow = false;
        record.chowTiles = "";
        record.choosingKong = false;
        record.kongTiles = "";
        // Four chow slots cover the most partners canChow can list.
        if (record.chowSlots == null)
        {
            record.chowSlots = new byte[4];
        }
        for (byte index = 0; index < 4; index++)
        {
            record.chowSlots[index] = 0;
        }
        
        if (record.kongSlots == null)
        {
            record.kongSlots = new byte[3];
        }
        for (byte index = 0; index < 3; index++)
        {
            record.kongSlots[index] = 0;
        }
        
        // Thirteen entries, all cleared to zero here and copied by copyPlayer.
        if (record.raised == null)
        {
            record.raised = new byte[13];
        }
        for (byte index = 0; index < 13; index++)
        {
            record.raised[index] = 0;
        }
        
    }
    
    public final boolean addKong(GameRecord record)
    {
        // Three copies in hand plus the current tile form the kong. fullHand gains the fourth
        // copy and hand loses three.
        record.addedKongs[record.addedKongCount] = new StringBuffer().append(record.currentTile).append(record.currentTile).append(record.currentTile).append(record.currentTile).toString();
        record.addedKongCount++;
        record.fullHand = new StringBuffer().append(record.fullHand).append(record.currentTile).toString();
        // Sorting keeps fullHand grouped by letter and rank after each addition.
        record.fullHand = sortTiles(record.fullHand, 1);
        // If hand lacks three adjacent copies, removeTile leaves it unchanged while the meld has
        // already been recorded.
        record.hand = removeTile(record.hand, new StringBuffer().append(record.currentTile).append(record.currentTile).append(record.currentTile).toString());
        record.currentTile = "";
        return true;
    }
    
    // Declares the kong chosen through record.kongTiles, record.kongChoice and record.kongSlots;
    // returns 0 when a pung was upgraded and 1 for a new kong
    public final byte performKong(GameRecord record)
    {
        int result;
        // One option: kongTiles holds a single tile.
        if (record.kongTiles.length() >> 1 == 1)
        {
            // Kong of the current tile. If a melded triplet of it exists, that triplet is upgraded
            // (result 0, recorded in addedKongs). Otherwise three held copies plus the current tile
            // form a new kong (result 1, recorded in kongs).
            if (record.kongTiles.equals(record.currentTile))
            {
                // With no melded triplets there is nothing to upgrade, so the else branch forms a
                // new kong.
                if (record.pungCount > 0)
                {
                    byte pung;
                    // pung stops at pungCount when no melded triplet of the current tile exists.
                    for (pung = 0; pung < record.pungCount && !record.pungs[pung].substring(0, 2).equals(record.currentTile); pung++);
                    if (pung < record.pungCount)
                    {
                        result = 0;
                        record.addedKongs[record.addedKongCount] = new StringBuffer().append(record.currentTile).append(record.currentTile).append(record.currentTile).append(record.currentTile).toString();
                        record.addedKongCount++;
                        byte index;
                        // Removes the triplet from pungs by shifting later entries left and
                        // clearing the last: X, Y, Z with pung 0 becomes Y, Z, "".
                        for (index = 0; index < record.pungCount; index++)
                        {
                            if (index >= pung && index < record.pungCount - 1)
                            {
                                record.pungs[index] = record.pungs[index + 1];
                            }
                        }
                        
                        record.pungs[index - 1] = "";
                        record.pungCount--;
                    } else
                    {
                        result = 1;
                        record.kongs[record.kongCount] = new StringBuffer().append(record.currentTile).append(record.currentTile).append(record.currentTile).append(record.currentTile).toString();
                        record.kongCount++;
                    }
                    // fullHand gains the fourth copy. In the upgrade case, three copies are in the
                    // meld and the fourth is the current tile, so hand holds none and the
                    // three-copy removal leaves it unchanged.
                    record.fullHand = new StringBuffer().append(record.fullHand).append(record.currentTile).toString();
                    record.fullHand = sortTiles(record.fullHand, 1);
                    record.hand = removeTile(record.hand, new StringBuffer().append(record.currentTile).append(record.currentTile).append(record.currentTile).toString());
                    record.currentTile = "";
                } else
                {
                    result = 1;
                    record.kongs[record.kongCount] = new StringBuffer().append(record.currentTile).append(record.currentTile).append(record.currentTile).append(record.currentTile).toString();
                    record.kongCount++;
                    record.fullHand = new StringBuffer().append(record.fullHand).append(record.currentTile).toString();
                    record.fullHand = sortTiles(record.fullHand, 1);
                    record.hand = removeTile(record.hand, new StringBuffer().append(record.currentTile).append(record.currentTile).append(record.currentTile).toString());
                    record.currentTile = "";
                }
            } else
            {
                // Kong of a held tile other than the current one. The current tile joins the hand,
                // and the kong tiles then leave hand.
                byte pung;
                // Looks for a melded triplet of the held tile.
                for (pung = 0; pung < record.pungCount && !record.pungs[pung].substring(0, 2).equals(record.kongTiles); pung++);
                if (pung < record.pungCount)
                {
                    result = 0;
                    record.addedKongs[record.addedKongCount] = new StringBuffer().append(record.kongTiles).append(record.kongTiles).append(record.kongTiles).append(record.kongTiles).toString();
                    record.addedKongCount++;
                    byte index;
                    for (index = 0; index < record.pungCount; index++)
                    {
                        if (index >= pung && index < record.pungCount - 1)
                        {
                            record.pungs[index] = record.pungs[index + 1];
                        }
                    }
                    
                    record.pungs[index - 1] = "";
                    record.pungCount--;
                    // fullHand already holds the held fourth copy, so only the current tile is
                    // added. In hand, the current tile joins first, then one copy of the kong tile
                    // leaves.
                    record.fullHand = new StringBuffer().append(record.fullHand).append(record.currentTile).toString();
                    record.hand = new StringBuffer().append(record.hand).append(record.currentTile).toString();
                    record.fullHand = sortTiles(record.fullHand, 1);
                    record.hand = sortTiles(record.hand, 1);
                    record.hand = removeTile(record.hand, record.kongTiles);
                    record.currentTile = "";
                } else
                {
                    // Four held copies: sorting places them next to each other, so removing the
                    // four-copy string finds them in one piece.
                    result = 1;
                    record.kongs[record.kongCount] = new StringBuffer().append(record.kongTiles).append(record.kongTiles).append(record.kongTiles).append(record.kongTiles).toString();
                    record.kongCount++;
                    record.fullHand = new StringBuffer().append(record.fullHand).append(record.currentTile).toString();
                    record.hand = new StringBuffer().append(record.hand).append(record.currentTile).toString();
                    record.fullHand = sortTiles(record.fullHand, 1);
                    record.hand = sortTiles(record.hand, 1);
                    record.hand = removeTile(record.hand, record.kongs[record.kongCount - 1]);
                    record.currentTile = "";
                }
            }
        } else
        if (record.kongSlots[record.kongChoice] == -2)
        {
            // Several options: kongSlots -2 marks an upgraded triplet. Any other kongSlots value is
            // the kong tile's position in hand.
            if (record.kongTiles.substring(record.kongChoice << 1, record.kongChoice + 1 << 1).equals(record.currentTile))
            {
                byte pung;
                for (pung = 0; pung < record.pungCount && !record.pungs[pung].substring(0, 2).equals(record.currentTile); pung++);
                result = 0;
                record.addedKongs[record.addedKongCount] = new StringBuffer().append(record.currentTile).append(record.currentTile).append(record.currentTile).append(record.currentTile).toString();
                record.addedKongCount++;
                byte index;
                for (index = 0; index < record.pungCount; index++)
                {
                    if (index >= pung && index < record.pungCount - 1)
                    {
                        record.pungs[index] = record.pungs[index + 1];
                    }
                }
                
                record.pungs[index - 1] = "";
                record.pungCount--;
                record.fullHand = new StringBuffer().append(record.fullHand).append(record.currentTile).toString();
                record.fullHand = sortTiles(record.fullHand, 1);
                record.currentTile = "";
            } else
            {
                byte pung;
                // The chosen tile is a held fourth copy. The matching melded triplet is found, and
                // addedKongs is built from that triplet's tile.
                for (pung = 0; pung < record.pungCount && !record.pungs[pung].substring(0, 2).equals(record.kongTiles.substring(record.kongChoice << 1, record.kongChoice + 1 << 1)); pung++);
                result = 0;
                record.addedKongs[record.addedKongCount] = new StringBuffer().append(record.pungs[pung].substring(0, 2)).append(record.pungs[pung].substring(0, 2)).append(record.pungs[pung].substring(0, 2)).append(record.pungs[pung].substring(0, 2)).toString();
                record.addedKongCount++;
                byte index;
                for (index = 0; index < record.pungCount; index++)
                {
                    if (index >= pung && index < record.pungCount - 1)
                    {
                        record.pungs[index] = record.pungs[index + 1];
                    }
                }
                
                record.pungs[index - 1] = "";
                record.pungCount--;
                record.fullHand = new StringBuffer().append(record.fullHand).append(record.currentTile).toString();
                record.hand = new StringBuffer().append(record.hand).append(record.currentTile).toString();
                record.fullHand = sortTiles(record.fullHand, 1);
                record.hand = sortTiles(record.hand, 1);
                // After the current tile joins hand, the held fourth copy leaves.
                record.hand = removeTile(record.hand, record.kongTiles.substring(record.kongChoice << 1, record.kongChoice + 1 << 1));
                record.currentTile = "";
            }
        } else
        {
            // kongSlots holds a tile position; << 1 turns it into a character offset.
            String kongTile = record.hand.substring(record.kongSlots[record.kongChoice] << 1, record.kongSlots[record.kongChoice] + 1 << 1);
            // Three held copies plus the current tile form the kong, so three copies leave hand.
            if (kongTile.equals(record.currentTile))
            {
                result = 1;
                record.kongs[record.kongCount] = new StringBuffer().append(record.currentTile).append(record.currentTile).append(record.currentTile).append(record.currentTile).toString();
                record.kongCount++;
                record.fullHand = new StringBuffer().append(record.fullHand).append(record.currentTile).toString();
                record.fullHand = sortTiles(record.fullHand, 1);
                record.hand = removeTile(record.hand, new StringBuffer().append(record.currentTile).append(record.currentTile).append(record.currentTile).toString());
                record.currentTile = "";
            } else
            {
                // Four held copies form the kong. The current tile joins hand first, and sorting
                // puts the four copies next to each other for removal.
                result = 1;
                record.kongs[record.kongCount] = new StringBuffer().append(kongTile).append(kongTile).append(kongTile).append(kongTile).toString();
                record.kongCount++;
                record.fullHand = new StringBuffer().append(record.fullHand).append(record.currentTile).toString();
                record.hand = new StringBuffer().append(record.hand).append(record.currentTile).toString();
                record.fullHand = sortTiles(record.fullHand, 1);
                record.hand = sortTiles(record.hand, 1);
                record.hand = removeTile(record.hand, record.kongs[record.kongCount - 1]);
                record.currentTile = "";
            }
        }
        return (byte) result;
    }
    
    public final boolean addPung(GameRecord record)
    {
        // The meld has three copies, but hand gives up only two, because the third is the
        // current tile.
        record.pungs[record.pungCount] = new StringBuffer().append(record.currentTile).append(record.currentTile).append(record.currentTile).toString();
        record.pungCount++;
        // The two other copies are already in fullHand, so only the current tile is added.
        record.fullHand = new StringBuffer().append(record.fullHand).append(record.currentTile).toString();
        record.fullHand = sortTiles(record.fullHand, 1);
        // The two copies are removed as one string, so they must sit next to each other in
        // hand.
        record.hand = removeTile(record.hand, new StringBuffer().append(record.currentTile).append(record.currentTile).toString());
        record.currentTile = "";
        return true;
    }
    
    public final boolean addChow(GameRecord record, String chow)
    {
        // chow is the partner pair plus the current tile, such as "B4B6B5" from findChow, and is
        // stored sorted as "B4B5B6".
        record.chows[record.chowCount] = sortTiles(chow, 1);
        record.chowCount++;
        // The two partners already sit in fullHand, so it gains only the current tile.
        record.fullHand = new StringBuffer().append(record.fullHand).append(record.currentTile).toString();
        record.fullHand = sortTiles(record.fullHand, 1);
        // The current tile enters hand before removal because chow includes it. The three tiles
        // are removed one by one, so they need not be adjacent.
        record.hand = new StringBuffer().append(record.hand).append(record.currentTile).toString();
        record.hand = sortTiles(record.hand, 1);
        for (byte index = 0; index < 3; index++)
        {
            record.hand = removeTile(record.hand, chow.substring(index << 1, index + 1 << 1));
        }
        
        record.currentTile = "";
        return true;
    }
    
    public final boolean discard(GameRecord record, String tile)
    {
        // With no current tile, the discard comes straight out of hand and fullHand.
        if (record.currentTile.equals(""))
        {
            record.fullHand = removeTile(record.fullHand, tile);
            record.hand = removeTile(record.hand, tile);
        } else
        if (!record.currentTile.equals(tile))
        {
            // A held tile is discarded, and the current tile takes its place in both strings,
            // which are then re-sorted. Discarding the current tile itself leaves both strings
            // unchanged.
            record.fullHand = removeTile(record.fullHand, tile);
            record.hand = removeTile(record.hand, tile);
            record.fullHand = new StringBuffer().append(record.fullHand).append(record.currentTile).toString();
            record.hand = new StringBuffer().append(record.hand).append(record.currentTile).toString();
            record.fullHand = sortTiles(record.fullHand, 1);
            record.hand = sortTiles(record.hand, 1);
        }
        record.currentTile = "";
        record.pointer = -1;
        byte index = tileIndex(tile);
        // The discard is tallied under the record's kind and the tile's slot.
        discardCounts[record.kind][index]++;
        return true;
    }
    
    // Picks a run for the current tile whose other two tiles are loose in the hand
    public final String findChow(GameRecord record, byte[] counts)
    {
        byte[][] groupCounts = new byte[10][5];
        String[][] groups = new String[10][5];
        // Loose copies per 0-based rank in the current tile's suit: 2 for a pair, 1 for a single,
        // 0 for a tile inside a run or triplet.
        byte[] loose = new byte[9];
        byte partnerCount = (byte) (record.chowTiles.length() >> 1);
        // Ranks of the chowTiles entries, 0-based within the current suit, in the same ascending
        // order.
        byte[] partnerRanks = new byte[partnerCount];
        byte suit = suitIndex(record.currentTile);
        for (byte index = 0; index < partnerCount; index++)
        {
            partnerRanks[index] = (byte) (tileIndex(record.chowTiles.substring(index << 1, index + 1 << 1)) - SUIT_OFFSETS[suit]);
        }
        
        byte currentRank = (byte) (tileIndex(record.currentTile) - SUIT_OFFSETS[suit]);
        // Only tiles splitHand leaves as pairs or singles count as loose, so a run never uses
        // partners that already belong to a run or triplet.
        splitHand(counts, groupCounts, groups);
        for (byte rank = 0; rank < 9; rank++)
        {
            loose[rank] = 0;
        }
        
        for (byte index = 0; index < groupCounts[suit][2]; index++)
        {
            // Entry i starts at character 2i of a "3,7"-style string. Entry 1 there is '7', which
            // marks loose[6].
            loose[Integer.parseInt(groups[suit][2].substring(index << 1, (index << 1) + 1)) - 1] = 2;
        }
        
        for (byte index = 0; index < groupCounts[suit][1]; index++)
        {
            loose[Integer.parseInt(groups[suit][1].substring(index << 1, (index << 1) + 1)) - 1] = 1;
        }
        
        // Only neighbouring chowTiles entries are paired. With ascending order, the three run
        // shapes (two below, one on each side, two above) always appear as neighbours. With
        // chowTiles B3B4B6 and current B5, B3 B4 is tried first and returns "B3B4B5" when both are
        // loose; otherwise B4 B6 can return "B4B6B5".
        for (byte index = 0; index < partnerCount - 1; index++)
        {
            if (partnerRanks[index] == currentRank - 2 && partnerRanks[index + 1] == currentRank - 1 && loose[partnerRanks[index]] > 0 && loose[partnerRanks[index + 1]] > 0)
            {
                return new StringBuffer().append(record.chowTiles.substring(index << 1, index + 2 << 1)).append(record.currentTile).toString();
            }
            if (partnerRanks[index] == currentRank - 1 && partnerRanks[index + 1] == currentRank + 1 && loose[partnerRanks[index]] > 0 && loose[partnerRanks[index + 1]] > 0)
            {
                return new StringBuffer().append(record.chowTiles.substring(index << 1, index + 2 << 1)).append(record.currentTile).toString();
            }
            if (partnerRanks[index] == currentRank + 1 && partnerRanks[index + 1] == currentRank + 2 && loose[partnerRanks[index]] > 0 && loose[partnerRanks[index + 1]] > 0)
            {
                return new StringBuffer().append(record.chowTiles.substring(index << 1, index + 2 << 1)).append(record.currentTile).toString();
            }
        }
        
        // null when no neighbouring pair of partners is loose on both sides.
        return null;
    }
    
    // Chooses the tile to discard and stores its hand position in record.pointer (-1 for the
    // current tile)
    public final void chooseDiscard(GameRecord record, byte[] counts)
    {
        byte[][] groupCounts = new byte[10][5];
        String[][] groups = new String[10][5];
        byte[] looseCounts = new byte[34];
        byte[] looseSuitCounts = new byte[10];
        StringBuffer buffer = new StringBuffer();
        // First split, used to find the loose tiles: pairs and singles left over after runs and
        // triplets.
        splitHand(counts, groupCounts, groups);
        for (byte suit = 0; suit < 10; suit++)
        {
            for (byte index = 0; index < groupCounts[suit][2]; index++)
            {
                // Each pair is written as two tiles and each single as one, rebuilding the loose
                // tiles as a tile string.
                buffer.append(new StringBuffer().append(String.valueOf((char) (suit + 65))).append(groups[suit][2].substring(index << 1, (index << 1) + 1)).toString());
                buffer.append(new StringBuffer().append(String.valueOf((char) (suit + 65))).append(groups[suit][2].substring(index << 1, (index << 1) + 1)).toString());
            }
            
            for (byte index = 0; index < groupCounts[suit][1]; index++)
            {
                buffer.append(new StringBuffer().append(String.valueOf((char) (suit + 65))).append(groups[suit][1].substring(index << 1, (index << 1) + 1)).toString());
            }
            
        }
        
        String loose = sortTiles(buffer.toString(), 1);
        // Re-splitting the loose tiles with the current tile lets it combine with them. Loose B4
        // and B6 with current B5 become a run and drop out of the singles.
        countTiles(new StringBuffer().append(loose).append(record.currentTile).toString(), looseCounts, looseSuitCounts);
        splitHand(looseCounts, groupCounts, groups);
        // Suits are scanned from letter 'J' down to 'A': dragons, then winds, then C, B and A. The
        // first single listed in a suit has its lowest rank.
        byte suit = 9;
        while (suit >= 0)
        {
            if (groupCounts[suit][1] <= 0)
            {
                suit--;
                continue;
            }
            String tile = new StringBuffer().append(String.valueOf((char) (suit + 65))).append(groups[suit][1].substring(0, 1)).toString();
            if (!record.currentTile.equals("") && tile.equals(record.currentTile))
            {
                record.pointer = -1;
            } else
            {
                // Tile position in hand, from the character offset halved.
                record.pointer = (byte) (record.hand.indexOf(tile) >> 1);
            }
            break;
        }
        
        // With no single, the first pair in the same order supplies the discard. If there is no
        // pair either, pointer keeps its earlier value.
        if (suit < 0)
        {
            for (byte pairSuit = 9; pairSuit >= 0; pairSuit--)
            {
                if (groupCounts[pairSuit][2] > 0)
                {
                    String tile = new StringBuffer().append(String.valueOf((char) (pairSuit + 65))).append(groups[pairSuit][2].substring(0, 1)).toString();
                    if (!record.currentTile.equals("") && tile.equals(record.currentTile))
                    {
                        record.pointer = -1;
                        return;
                    }
                    record.pointer = (byte) (record.hand.indexOf(tile) >> 1);
                    return;
                }
            }
            
        }
    }
    
    public static void copyPlayer(GameRecord target, GameRecord source)
    {
        // Arrays are copied into target's existing arrays, so they must be allocated and at least
        // as long as source's. kind and any field not listed keep target's values.
        target.fullHand = source.fullHand;
        target.hand = source.hand;
        target.discards = source.discards;
        target.addedKongCount = source.addedKongCount;
        System.arraycopy(source.addedKongs, 0, target.addedKongs, 0, source.addedKongs.length);
        target.kongCount = source.kongCount;
        System.arraycopy(source.kongs, 0, target.kongs, 0, source.kongs.length);
        target.pungCount = source.pungCount;
        System.arraycopy(source.pungs, 0, target.pungs, 0, source.pungs.length);
        target.chowCount = source.chowCount;
        System.arraycopy(source.chows, 0, target.chows, 0, source.chows.length);
        target.pointer = source.pointer;
        target.choosingChow = source.choosingChow;
        target.chowTiles = source.chowTiles;
        target.choosingKong = source.choosingKong;
        target.kongTiles = source.kongTiles;
        System.arraycopy(source.chowSlots, 0, target.chowSlots, 0, source.chowSlots.length);
        System.arraycopy(source.raised, 0, target.raised, 0, source.raised.length);
        System.arraycopy(source.kongSlots, 0, target.kongSlots, 0, source.kongSlots.length);
        // The chosen option indexes are copied along with the option strings and slots they refer
        // to.
        target.chowChoice = source.chowChoice;
        target.kongChoice = source.kongChoice;
    }
}
