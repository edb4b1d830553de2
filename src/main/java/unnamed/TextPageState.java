/*
 * Public mutable page record; StoryScene keeps its wrapped lines in effectList and their count in
 * primaryIndex.
 */
package unnamed;

import java.util.Vector;

public final class TextPageState
{
    public byte screenId = -1;
    public byte previousScreen = -1;
    public Vector itemList = null;
    public short itemCount = 0;
    public Vector effectList = null;
    public short primaryIndex = -1;
    public short secondaryIndex = -1;
    public short tertiaryIndex = -1;
    public short offset = 0;
}
