/*
 * Modal overlay that lets the player pick one card-skill item and then runs that item's picker on
 * the MahjongScreen held in battle. The pickers either swap a tile from the wall with the drawn
 * tile, swap one tile with the opponent, or swap whole hands. show() must run first: it allocates
 * the hit rectangles filled with -1, resets the cursors and sets stage to 1. draw() then records
 * the rectangles it lays out, and hitTest() and onCommand() read them along with the shared stage,
 * state.offset and cursor fields. Confirming in stages 2 to 4 spends one item, writes its count
 * through RecordStoreUtil and calls close(), which returns to the previous screen and drops all
 * per-visit state. tick() drives the blinking pointer and the scrolling item description.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import mtime.game.BaseScreen;
import mtime.game.GameConfig;
import mtime.game.GameEngine;

public final class SelectionScreen extends BaseScreen {
	
	/**
	 * Toggled between 0 and 1 by tick(). The pointer is drawn only on even values, so it blinks.
	 */
	private byte blinkCounter = 0;
	/**
	 * Scroll step of the description line. draw() moves the text 4 pixels left per step, and any
	 * change of item resets it to 0.
	 */
	private short scrollX = 0;
	private byte stage = 0;//0:关闭, 1:道具选择, 2:字符选择, 3:交换, 4:整手交换
	private short[] leftCmdRect = null;
	private short[] rightCmdRect = null;
	private short[][] itemBounds = null;//道具按钮区域
	private short[] choiceBounds = null;//字符选择区域 / 对家手牌区域
	private short[] ownSlotBounds = null;//自家手牌区域
	public MahjongScreen battle = null;
	/**
	 * Per-kind tile counts (34 kinds) filled by MahjongSolver.countTiles. They are built lazily in
	 * stage 2 and in close(), and dropped on close so the next visit recounts.
	 */
	private byte[] tileCount = null;
	private byte[] suitCounts = null;
	/**
	 * Distinct tiles present in the wall, two characters per tile, in kind order. It is built on
	 * the first stage 2 draw of a visit.
	 */
	private String choiceTiles = null;
	/**
	 * Index of the selected tile in choiceTiles, counted in tiles, not characters.
	 */
	private byte choiceIndex = 0;
	private byte slotsPerRow = 10;
	/**
	 * Row that owns the cursor in stage 3 and the index into cursorX: 0 is the own hand plus the
	 * drawn tile, 1 is the opponent's hand.
	 */
	private byte activeCursorType = 0;
	private byte[] cursorX = {0, 0};//0:自家, 1:对家

	/**
	 * Binds this screen to the engine and to its state slot. Drawing and input do nothing until
	 * show() sets stage to 1.
	 */
	public SelectionScreen (GameEngine game, Graphics graphics, byte screenId) {
		this.game = game;
		this.graphics = graphics;
		screenWidth = game.screenWidth;
		screenHeight = game.screenHeight;
		state = game.states[screenId];
		state.secondaryIndex = -1;
	}
	
	/**
	 * Paints the stage-specific panel, then a description of the selected item that scrolls in
	 * from the right edge just below the panel. Stage 0 paints nothing.
	 */
	public final void draw() {
		int boxY = 0;
		int boxH = 0;
		
		if( stage == 0 )
			return;
		
		GameEngine.fillBox(graphics,0,0,game.screenWidth,game.screenHeight,0xffffff,0,0,true);
		
		//背景图
		game.drawBackground(graphics);
		
		if( stage == 1 ) {  //道具选择
			int boxW = game.screenWidth;
			//道具按钮
			boxH = game.toolSize[1]*3+ game.font.getHeight()*3;
			boxY = (game.screenHeight-boxH-game.footerHeight)>>1;
			
			//框外
			GameEngine.fillBox(graphics, 0, boxY - 1, game.screenWidth, boxH + 2,
					0xfce018, 0, 0, false);
			//上
			game.fillPanel(graphics,0, boxY, boxW, boxH);
			
			//绘制按钮和描述
			for( byte i=0; i<GameConfig.cardSkills.length; i++ ) {
				int buttonX = 0+(game.font.getHeight()<<1);
				int buttonY = boxY+game.font.getHeight()+i*((game.font.getHeight()>>1)+game.toolSize[1]);
				//按钮
				game.drawCell(graphics,game.toolImage,i,game.toolColumns,(byte)0,buttonX, buttonY,game.toolSize[0],game.toolSize[1]);
				
				itemBounds[i][0]=(short)buttonX;
				itemBounds[i][1]=(short)buttonY;

				//按钮上-图标
				int iconX = buttonX+game.toolSize[0];
				// The selected item uses frame i of the icon strip, and every other item uses
				// frame i+5.
				byte iconFrame = (byte)(i==state.offset?i:i+5);
				int iconY = buttonY+((game.toolSize[1]-game.toolFontSize[1])>>1);
				game.drawCell(graphics,game.toolFontImage,iconFrame,(byte)0,game.toolFontRows,iconX, iconY,game.toolFontSize[0],game.toolFontSize[1]);
				
				//按钮上-乘号
				int signX = iconX+game.toolFontSize[0];
				int signY = buttonY+((game.toolSize[1]-game.xImage.getHeight())>>1);
				graphics.drawImage(game.xImage, signX, signY, Graphics.LEFT|Graphics.TOP);
				
				//按钮上-数量
				int countX = signX+game.xImage.getWidth();
				int countY = buttonY+((game.toolSize[1]-game.smallNumFrameSize[1])>>1);
				game.drawNumber(graphics, countX, countY, game.itemCounts[i], null, game.smallNumImage, game.smallNumFrameSize, game.smallNumCount, (byte)0);
				
				// The stored hit width spans the button cell plus the icon, and the height is the
				// larger of the two, so a tap on either selects the item.
				itemBounds[i][2]=(short)(game.toolSize[0]+game.toolFontSize[0]);
				itemBounds[i][3]= (game.toolSize[1] > game.toolFontSize[1]? game.toolSize[1]:game.toolFontSize[1]);
			}
			
			GameEngine.drawBorder(graphics, 0, boxY, boxW, boxH, 2, game.hintCornerImage);
			
			//按钮文字
			if( state.previousScreen == 10 ) {
				game.drawSoftKeys(graphics, "选择","返回",leftCmdRect,rightCmdRect);
			} else {
				game.drawSoftKeys(graphics, "获得","返回",leftCmdRect,rightCmdRect);
			}
			
		} else if( stage == 2 ) {  //字符选择
			
			// Builds the list of selectable tiles once per visit. Each wall tile kind with a
			// nonzero count adds a suit letter and a rank digit. For example, index 10 gives suit
			// 1 and rank 2, which is "B2". Index 30 gives suit 6 and rank 1, which is "G1".
			if(tileCount==null)
			{
				tileCount=new byte[34];
				suitCounts=new byte[10];
				MahjongSolver.countTiles(battle.rules.wall, tileCount, suitCounts);
				choiceTiles="";
				for(byte i=0;i<tileCount.length;i++)
				{
					if(tileCount[i]>0)
					{
						byte suit;
						byte rank;
						if(i<27)
						{
							suit=(byte)(i/9);
							rank=(byte)(i%9+1);
						}
						else
						{
							suit=(byte)(3+(i-27));
							rank=1;
						}
						choiceTiles+=String.valueOf((char)(suit+65))+rank;
					}
				}
			}
			
			byte choiceCount = (byte)(choiceTiles.length()>>1);
			// Rounds up. For example, 23 tiles at 10 per row gives 2 full rows plus 1 partial row,
			// so 3 rows.
			byte rowCount = (byte)(choiceCount/slotsPerRow+(((choiceCount%slotsPerRow)>0)?1:0));
			
			//道具头部
			int boxW=game.screenWidth;
			int headerH = battle.pointerImage.getHeight()+(game.cellSize[1]>>1);
			// One extra row of 1.5 cell heights is reserved at the bottom for the drawn tile and
			// the tile being picked.
			boxH = (rowCount+1)*(game.cellSize[1]+(game.cellSize[1]>>1))+headerH;
			boxY = (game.screenHeight-boxH-game.toolFontSize[1])>>1;
			//框外
			GameEngine.fillBox(graphics, 0, boxY - 1, game.screenWidth, boxH + 2,
					0xfce018, 0, 0, false);
			//上
			game.fillPanel(graphics,0, boxY, boxW, boxH);
			
			//绘制道具图标
			int iconX = (game.screenWidth-game.toolFontSize[0])>>1;
			byte itemIndex = (byte)state.offset;
			int iconY = boxY - game.toolFontSize[1];
			game.drawCell(graphics,game.toolFontImage,itemIndex,(byte)0,game.toolFontRows, iconX, iconY,game.toolFontSize[0],game.toolFontSize[1]);
			
			int listX = (game.screenWidth-slotsPerRow*game.cellSize[0])>>1;
			int listY = boxY+headerH;
			drawWrappedText(graphics,listX, listY, choiceTiles,slotsPerRow,(byte)1,(byte)1,choiceIndex);
			
			// Bounds are recorded only on the first draw after show() allocates them filled with
			// -1. Stages 2 and 3 share choiceBounds, and only one of them runs per visit.
			if(choiceBounds[0]==-1)
			{
				choiceBounds[0]=(short)listX;
				choiceBounds[1]=(short)listY;
				choiceBounds[2]=game.cellSize[0];
				choiceBounds[3]=game.cellSize[1];
			}
			
			// Bottom row: the current drawn tile at listX, and the highlighted wall tile two cells
			// to its right. This previews the swap that confirming performs.
			int bottomY = boxY+boxH-(game.cellSize[1]+(game.cellSize[1]>>1));
			
			// 自家的单张牌和选中的牌
			drawLetterPairs(graphics,listX, bottomY, battle.players[0].currentTile);
			
			int pickX = listX+(game.cellSize[0]<<1);
			
			String pickTile = choiceTiles.substring(choiceIndex<<1, (choiceIndex+1)<<1);
			drawLetterPairs(graphics,pickX,bottomY,pickTile);
			
			GameEngine.drawBorder(graphics, 0, boxY, boxW, boxH, 2, game.hintCornerImage);
			
			game.drawSoftKeys(graphics, "选择",null,leftCmdRect,null);
			
		} else if( stage == 3 ) {	// 交换
			
			//道具头部
			int boxW=game.screenWidth;
			int rowGap = battle.pointerImage.getHeight()+game.font.getHeight();
			// Four cell heights, two gaps each fitting a pointer and a text line, and one more
			// cell. This holds both labelled hand rows and the pointers above them.
			boxH = 4*game.cellSize[1]+(rowGap<<1)+game.cellSize[1];
			boxY = (game.screenHeight-boxH-game.toolFontSize[1])>>1;
			
			//框外
			GameEngine.fillBox(graphics, 0, boxY - 1, game.screenWidth, boxH + 2,
					0xfce018, 0, 0, false);
			//上
			game.fillPanel(graphics,0, boxY, boxW, boxH);
			
			//绘制道具图标
			int left = (game.screenWidth-game.toolFontSize[0])>>1;
			byte itemIndex = (byte)state.offset;
			int top = boxY - game.toolFontSize[1];
			game.drawCell(graphics,game.toolFontImage,itemIndex,(byte)0,game.toolFontRows,left,top,game.toolFontSize[0],game.toolFontSize[1]);
		
			String title = "对家";
			int textX = (game.screenWidth-game.font.stringWidth(title))>>1;
			int textY = boxY+game.cellSize[1];
			GameEngine.drawText(graphics, textX, textY, game.font, 0xf6ff39, title);
			byte opponentCount = (byte)(battle.players[1].hand.length()>>1);
			int opponentX = (game.screenWidth-opponentCount*game.cellSize[0])>>1;
			int opponentY = boxY+game.font.getHeight()+battle.pointerImage.getHeight()+game.cellSize[1];
			drawLetterPairs(graphics,opponentX, opponentY, battle.players[1].hand);
			
			if(choiceBounds[0]==-1)
			{
				choiceBounds[0]=(short)opponentX;
				choiceBounds[1]=(short)opponentY;
				choiceBounds[2]=game.cellSize[0];
				choiceBounds[3]=game.cellSize[1];
			}
			
			title = "自家";
			textX = (game.screenWidth-game.font.stringWidth(title))>>1;
			textY = boxY+boxH-(game.cellSize[1]<<1)-game.font.getHeight()-battle.pointerImage.getHeight();
			GameEngine.drawText(graphics, textX, textY, game.font, 0xf6ff39, title);

			// The own row shows the hand with the drawn tile appended last. onCommand and hitTest
			// use the same string, so the last own slot is the drawn tile.
			String hand=battle.players[0].hand+battle.players[0].currentTile;
			byte ownCount = (byte)(hand.length()>>1);
			int ownX = (game.screenWidth-ownCount*game.cellSize[0])>>1;
			int ownY = boxY+boxH-(game.cellSize[1]<<1);
			drawLetterPairs(graphics,ownX, ownY,hand);
			
			if(ownSlotBounds[0]==-1)
			{
				ownSlotBounds[0]=(short)ownX;
				ownSlotBounds[1]=(short)ownY;
				ownSlotBounds[2]=game.cellSize[0];
				ownSlotBounds[3]=game.cellSize[1];
			}
			
			// 当前光标所在行闪烁
			byte count = (byte)(battle.players[1].hand.length()>>1);
			// Centres the whole row, steps cursorX[1] cells right, then centres the pointer image
			// inside that cell.
			int pointerX = ((game.screenWidth-count*game.cellSize[0])>>1)+(cursorX[1]*game.cellSize[0])+((game.cellSize[0]-battle.pointerImage.getWidth())>>1);
			int pointerY = boxY+game.cellSize[1]+game.font.getHeight();
			// Only the row that owns the cursor blinks. The other row's pointer is drawn on every
			// frame.
			if(activeCursorType!=1||blinkCounter%2 == 0)
				graphics.drawImage(battle.pointerImage, pointerX, pointerY, Graphics.LEFT|Graphics.TOP);
			
			count = (byte)(hand.length()>>1);
			pointerX = ((game.screenWidth-count*game.cellSize[0])>>1)+(cursorX[0]*game.cellSize[0])+((game.cellSize[0]-battle.pointerImage.getWidth())>>1);
			pointerY = boxY+boxH-(game.cellSize[1]<<1)-battle.pointerImage.getHeight();
			if(activeCursorType!=0||blinkCounter%2 == 0)
				graphics.drawImage(battle.pointerImage, pointerX, pointerY, Graphics.LEFT|Graphics.TOP);
				
			GameEngine.drawBorder(graphics, 0, boxY, boxW, boxH, 2, game.hintCornerImage);
			
			game.drawSoftKeys(graphics, "选择",null,leftCmdRect,null);
			
		}else if( stage == 4 ) {  //整手交换
			
			//道具头部
			int boxW=game.screenWidth;
			int fontHeight = game.font.getHeight();
			boxH = 4*game.cellSize[1]+(fontHeight<<1)+game.cellSize[1];
			boxY = (game.screenHeight-boxH-game.toolFontSize[1])>>1;
			
			//框外
			GameEngine.fillBox(graphics, 0, boxY - 1, game.screenWidth, boxH + 2,
					0xfce018, 0, 0, false);
			//上
			game.fillPanel(graphics,0, boxY, boxW, boxH);
			
			//绘制道具图标
			int left = (game.screenWidth-game.toolFontSize[0])>>1;
			byte itemIndex = (byte)state.offset;
			int top = boxY - game.toolFontSize[1];
			game.drawCell(graphics,game.toolFontImage,itemIndex,(byte)0,game.toolFontRows,left,top,game.toolFontSize[0],game.toolFontSize[1]);
			
			String title = "对家";
			int textX = (game.screenWidth-game.font.stringWidth(title))>>1;
			int textY = boxY+game.cellSize[1];
			GameEngine.drawText(graphics, textX, textY, game.font, 0xf6ff39, title);
			int rowY=boxY+game.font.getHeight()+game.cellSize[1];
			battle.drawPlayer(graphics,0,rowY,battle.leftMargin,battle.players[1],(byte)0,true,false);
			
			title = "自家";
			textX = (game.screenWidth-game.font.stringWidth(title))>>1;
			textY = boxY+boxH-(game.cellSize[1]<<1)-game.font.getHeight();
			GameEngine.drawText(graphics, textX, textY, game.font, 0xf6ff39, title);
			rowY=boxY+boxH-(game.cellSize[1]<<1);
			byte savedPointer=battle.players[0].pointer;
			// pointer is overwritten only for this one draw and restored right after, so the
			// stored value is unchanged.
			battle.players[0].pointer=-20;
			battle.drawPlayer(graphics,0,rowY,battle.leftMargin,battle.players[0],(byte)0,true,false);
			battle.players[0].pointer=savedPointer;
			GameEngine.drawBorder(graphics, 0, boxY, boxW, boxH, 2, game.hintCornerImage);
			
			game.drawSoftKeys(graphics, "选择",null,leftCmdRect,null);
		}
	
		//显示道具详细说明
		String description=GameConfig.cardSkills[state.offset][1];
		
		// For example, with a 240-wide screen and scrollX 10, the text starts at x 200. Once its
		// right end has passed the left edge, scrollX returns to 0 and the text re-enters from the
		// right.
		int textX=game.screenWidth-(scrollX<<2);
		GameEngine.drawText(graphics, textX, boxY+boxH, game.font, 0xf6ff39, description);
		if(textX<-game.font.stringWidth(description))scrollX=0;

	}

	/**
	 * Routes key input by stage: navigation moves the selection or cursor, and the left soft key
	 * or FIRE confirms. Every confirm in stages 2 to 4 decrements the matching item count, writes
	 * it back, sets the own pointer to -1 and subPhase to 10 on battle, and closes.
	 */
	public final void onCommand(int keyCode, String label, int gameAction) {

		if( stage == 0 )
			return;
		if( stage == 1 ) 
		{ //道具选择
			if( gameAction == Canvas.LEFT || gameAction == Canvas.UP ) {
				// Item selection wraps at both ends of GameConfig.cardSkills.
				if( state.offset<=0 ) state.offset =(short) (GameConfig.cardSkills.length-1);
				else state.offset =(short) (state.offset-1);
				scrollX = 0;
				game.playEffect((byte)7);
			} else if( gameAction == Canvas.RIGHT || gameAction == Canvas.DOWN ) {
				if( state.offset>=GameConfig.cardSkills.length-1 ) state.offset = 0;
				else state.offset =(short) (state.offset+1);
				scrollX = 0;
				game.playEffect((byte)7);
			} else if( keyCode==game.leftSoftKey || gameAction == Canvas.FIRE ) {
				// Item buttons are hidden from hit testing once a choice is confirmed, whichever
				// branch follows.
				for( byte i=0; i<GameConfig.cardSkills.length; i++ ) GameEngine.clearArea( itemBounds[i] );
				// The item is used only when opened from screen 10 with at least one item in
				// stock. Otherwise the purchase dialog opens, and its answer comes back through
				// onChoice().
				if( state.previousScreen == 10 && game.itemCounts[state.offset] > 0 ) 
				{
					GameEngine.clearArea(rightCmdRect); 
					if( state.offset==0)
					{
						stage = 2;
						choiceIndex=0;
					}
					else if(state.offset==1)
					{
						stage = 3;
					}
					else if(state.offset==2)
					{
						stage = 4;
					}
				}
				else
				{
					ChoiceDialog dialog = (ChoiceDialog)game.screens[0];
					// Selects which dialog text to show, using the same minValue and paidFlag test
					// as onChoice() and onSmsSent().
					if( GameConfig.minValue != 1 || game.paidFlag!=0 )
						dialog.open(GameConfig.paymentMessages[state.offset], 0);
					else dialog.open(GameConfig.smsNoticeText, 0);
				}
				
			} else if(keyCode==game.rightSoftKey) //close
			{
				close();
			}

		} else if( stage == 2 ) 
		{ //字符选择
			byte choiceCount = (byte)(choiceTiles.length()>>1);
			byte rowCount = (byte)(choiceCount/slotsPerRow+((choiceCount%slotsPerRow)>0?1:0));
			if( gameAction == Canvas.LEFT ) {
				// LEFT from a row's first tile wraps to that row's last slot, clamped to the last
				// tile. For example, with 23 tiles, index 20 goes to 29 and is clamped to 22.
				if( (choiceIndex%slotsPerRow)==0 ) {
					choiceIndex =(byte)(choiceIndex+slotsPerRow-1);
					if(choiceIndex>=choiceCount)choiceIndex=(byte)(choiceCount-1);
				}else {
					choiceIndex--;
				}
				
				game.playEffect((byte)7);
			} else if( gameAction == Canvas.RIGHT ) {
				// RIGHT from the very last tile goes to the start of the last row. RIGHT from any
				// other row end wraps to that row's start.
				if(choiceIndex==choiceCount-1)
				{
					choiceIndex=(byte)((rowCount-1)*slotsPerRow);
				}else if( (choiceIndex%slotsPerRow)==slotsPerRow-1) {
					choiceIndex =(byte)(choiceIndex-slotsPerRow+1);
				}else {
					choiceIndex++;
				}
				game.playEffect((byte)7);
			} else if( gameAction == Canvas.UP ) {
				// UP from the top row jumps to the same column in the last row, clamped when the
				// last row is shorter. DOWN from the last row goes back to that column in the top
				// row.
				if(choiceIndex/slotsPerRow==0)
				{
					choiceIndex=(byte)((rowCount-1)*slotsPerRow+choiceIndex%slotsPerRow);
					if( choiceIndex>= choiceCount )choiceIndex=(byte)(choiceCount-1);
				}else
				{
					choiceIndex -=slotsPerRow;
				}
				game.playEffect((byte)7);
			} else if( gameAction == Canvas.DOWN ) {
				if(choiceIndex/slotsPerRow==rowCount-1)
				{
					choiceIndex%=slotsPerRow;
				}else
				{
					choiceIndex += slotsPerRow;
					if( choiceIndex>= choiceCount ) choiceIndex=(byte)(choiceCount-1);
				}
				game.playEffect((byte)7);
			} else if( keyCode==game.leftSoftKey || gameAction == Canvas.FIRE ) {
				game.itemCounts[0]--;
				RecordStoreUtil.writeInt("cp", game.itemCounts[0]);
				String removing = choiceTiles.substring(choiceIndex<<1, (choiceIndex+1)<<1);
				
				short wallIndex;
				
				// Swaps the picked wall tile with the drawn tile. The first occurrence of the
				// picked tile in the wall is replaced by the old drawn tile, and the picked tile
				// becomes the new drawn tile. Both branches build the same result.
				if( ( wallIndex=(short)battle.rules.wall.indexOf(removing) )==0) {
					
					battle.rules.wall = battle.players[0].currentTile + battle.rules.wall.substring(2);
					
				} else {
					battle.rules.wall = battle.rules.wall.substring(0,wallIndex) + battle.players[0].currentTile + battle.rules.wall.substring(wallIndex+2);
				}
				
				battle.players[0].currentTile = removing;
				
				battle.players[0].pointer = -1;
				battle.subPhase = 10;
				close();
			}

		} else if( stage == 3 ) 
		{ //交换
			// The tile count used for wrapping depends on the active row: the own row counts one
			// extra slot for the drawn tile.
			String hand=battle.players[activeCursorType].hand+(activeCursorType==0?battle.players[0].currentTile:"");
			byte slotCount = (byte)(hand.length()>>1);
			if( gameAction == Canvas.LEFT  ) {
				if(cursorX[activeCursorType]==0)cursorX[activeCursorType]=(byte)(slotCount-1);
				else cursorX[activeCursorType]--;
				game.playEffect((byte)7);
			} else if( gameAction == Canvas.RIGHT ) {
				if(cursorX[activeCursorType]==slotCount-1)cursorX[activeCursorType]=0;
				else cursorX[activeCursorType]++;
				game.playEffect((byte)7);
			} else if( gameAction == Canvas.UP  ) {
				activeCursorType=(byte)(activeCursorType==1?0:1);
				game.playEffect((byte)7);
			} else if(  gameAction == Canvas.DOWN ) {
				activeCursorType=(byte)(activeCursorType==1?0:1);
				game.playEffect((byte)7);
			}else if( keyCode==game.leftSoftKey || gameAction == Canvas.FIRE ) {
				
				game.itemCounts[1]--;
				RecordStoreUtil.writeInt("hp", game.itemCounts[1]);
				// Takes the opponent's tile under cursorX[1] out of both the opponent's hand and
				// fullHand.
				String removing = battle.players[1].hand.substring(cursorX[1]<<1, (cursorX[1]+1)<<1);

				battle.players[1].hand = MahjongSolver.removeTile(battle.players[1].hand, removing);
				
				battle.players[1].fullHand = MahjongSolver.removeTile(battle.players[1].fullHand, removing);
				
				String ownTiles=battle.players[0].hand+battle.players[0].currentTile;
				byte  ownCount = (byte)(ownTiles.length()>>1);
				String given;
				// The last own slot is the drawn tile. In that case the two tiles are exchanged
				// directly and the hand is not re-sorted. Otherwise the chosen hand tile leaves,
				// the taken tile joins, and both strings are sorted.
				if(cursorX[0]==ownCount-1)
				{
					given=battle.players[0].currentTile;
					battle.players[0].currentTile=removing;
				} else{
					given = battle.players[0].hand.substring(cursorX[0]<<1, (cursorX[0]+1)<<1);
					battle.players[0].hand = MahjongSolver.removeTile(battle.players[0].hand, given);
					
					battle.players[0].fullHand = MahjongSolver.removeTile(battle.players[0].fullHand, given);

					// 放进自家
					battle.players[0].hand +=removing;
					battle.players[0].fullHand +=removing;
					
					battle.players[0].hand  = MahjongSolver.sortTiles(battle.players[0].hand, 1);
					battle.players[0].fullHand  = MahjongSolver.sortTiles(battle.players[0].fullHand, 1);
				}
				
				// 放进对家
				battle.players[1].hand +=given;
				battle.players[1].fullHand +=given;
				
				battle.players[1].hand  = MahjongSolver.sortTiles(battle.players[1].hand, 1);
				battle.players[1].fullHand  = MahjongSolver.sortTiles(battle.players[1].fullHand, 1);
				battle.players[0].pointer = -1;
				battle.subPhase = 10;
				close();
			}

		} else if( stage == 4 )
		{ //整手交换
			if( keyCode==game.leftSoftKey || gameAction == Canvas.FIRE ) {
				
				game.itemCounts[2]--;
				RecordStoreUtil.writeInt("hx", game.itemCounts[2]);
				// The whole players are swapped through a temporary GameRecord. The own drawn tile
				// is then put back, so the player keeps the tile they held before the swap.
				String removing =battle.players[0].currentTile;
				GameRecord saved=new GameRecord();
				MahjongSolver.copyPlayer(saved, battle.players[0]);
				MahjongSolver.copyPlayer(battle.players[0], battle.players[1]);
				MahjongSolver.copyPlayer(battle.players[1], saved);
				battle.players[0].currentTile =removing;
				battle.players[0].pointer = -1;
				battle.subPhase = 10;
				close();
			}
		}
	}

	/**
	 * Maps a touch point to a key code. It returns the left or right soft-key code, or -1000 for
	 * neither, and updates the selection or cursor as a side effect. Rectangles still at -1 never
	 * match.
	 */
	public final int hitTest(int x, int y) {
		short code = -1000;

		if (x >= leftCmdRect[0]
				&& x <= leftCmdRect[0] + leftCmdRect[2]
				&& y >= leftCmdRect[1]
				&& y <= leftCmdRect[1] + leftCmdRect[3]
				&& leftCmdRect[0] >= 0 && leftCmdRect[1] >= 0)
			code = game.leftSoftKey;
		if (x >= rightCmdRect[0]
				&& x <= rightCmdRect[0] + rightCmdRect[2]
				&& y >= rightCmdRect[1]
				&& y <= rightCmdRect[1] + rightCmdRect[3]
				&& rightCmdRect[0] >= 0 && rightCmdRect[1] >= 0)
			code = game.rightSoftKey;

		if(stage==1)
		{
			for (byte id = 0; id < GameConfig.cardSkills.length; id++) {

				if (x >= itemBounds[id][0]
						&& x <= itemBounds[id][0] + itemBounds[id][2]
						&& y >= itemBounds[id][1]
						&& y <= itemBounds[id][1] + itemBounds[id][3]
						&& itemBounds[id][0] >= 0 && itemBounds[id][1] >= 0) {

					// A tap on the item that is already selected acts as the left soft key. A tap
					// on another item only selects it, and this replaces any soft-key code found
					// above.
					if (state.offset == id) {
						code = game.leftSoftKey;
					} else {
						state.offset = (short) id;
						scrollX = 0;
					}

					break;
				}
			}
		}else if(stage==2)
		{
			byte choiceCount = (byte)(choiceTiles.length()>>1);
			byte rowCount = (byte)(choiceCount/slotsPerRow+((choiceCount%slotsPerRow>0)?1:0));
			
			// The hit area covers every row, including the half-cell gaps between rows, but not
			// the final gap. Taps in a gap fall through the row loop and leave the selection
			// unchanged.
			short rangeW=(short)(slotsPerRow*choiceBounds[2]);
			short rangeH=(short)(rowCount*(choiceBounds[3]+(choiceBounds[3]>>1))-(choiceBounds[3]>>1));
			if(x >= choiceBounds[0]
			&& x <= choiceBounds[0]+rangeW
			&& y >= choiceBounds[1]
			&& y <= choiceBounds[1]+rangeH
			&& choiceBounds[0] >= 0 && choiceBounds[1] >= 0)
			{
				for(byte i=0;i<rowCount;i++)
				{
					short rowTop=(short)(i*(choiceBounds[3]+(choiceBounds[3]>>1)));
					if(y>=choiceBounds[1]+rowTop//top
					&&y<=choiceBounds[1]+rowTop+choiceBounds[3])//bottom
					{
						// Column is the distance from the list's left edge divided by the cell
						// width. For example, with cell width 20 and left edge 10, x=75 gives
						// column 3. An index past the end is clamped to the last tile.
						choiceIndex=(byte)(i*slotsPerRow+((x-choiceBounds[0])/choiceBounds[2]));
						if(choiceIndex>=choiceCount)choiceIndex=(byte)(choiceCount-1);
						break;
					}
				}
			}
		}else if(stage==3)
		{
			
			// Taps on the opponent row, then the own row, move the cursor there. A tap outside the
			// tiles of that row changes only which row is active.
			if(y >= choiceBounds[1]
			&&y <= choiceBounds[1]+choiceBounds[3])//bottom
			{
				activeCursorType=1;
				String tiles=battle.players[activeCursorType].hand;
				byte slotCount=(byte)(tiles.length()>>1);
				if(x >= choiceBounds[0]
				&& x < choiceBounds[0]+choiceBounds[2]*slotCount)
				{
					cursorX[activeCursorType]=(byte)((x-choiceBounds[0])/choiceBounds[2]);
				}
			}else if(y >= ownSlotBounds[1]
			&&y <= ownSlotBounds[1]+ownSlotBounds[3])//bottom
			{
				activeCursorType=0;
				String tiles=battle.players[activeCursorType].hand+battle.players[activeCursorType].currentTile;
				byte slotCount=(byte)(tiles.length()>>1);
				if(x >= ownSlotBounds[0]
				&& x < ownSlotBounds[0]+ownSlotBounds[2]*slotCount)
				{
					cursorX[activeCursorType]=(byte)((x-ownSlotBounds[0])/ownSlotBounds[2]);
				}
			}
			
		}

		return code;
	}

	/**
	 * Answer 0 sends an SMS, using the first code pair while minValue is 1 and paidFlag is 0 and
	 * the retry pair otherwise, then shows the sending dialog in mode 1.
	 */
	public final void onChoice(int answer) {

		if (answer == 0) {
			if (GameConfig.minValue == 1 && game.paidFlag==0) {
				game.sendSms(game.smsSendCode,game.smsSendArg);
			} else {
				game.sendSms(game.smsRetryCode,game.smsRetryArg);
			}
			ChoiceDialog dialog = (ChoiceDialog)game.screens[0];
			dialog.open("短信发送中,请稍候...", 1);
		}
	}

	public final void onSmsSent() {

		// In this case the first completed SMS only sets paidFlag and reopens the payment dialog
		// for the same item. Items are granted on a later completion.
		if (GameConfig.minValue == 1 && game.paidFlag==0) {
			ChoiceDialog dialog = (ChoiceDialog)game.screens[0];
			dialog.open(GameConfig.paymentMessages[state.offset], 0);
			game.paidFlag = 1;
			return;
		}

		int cp = 0;
		int hp = 0;
		int hx = 0;

		// Each item grants a bundle. Item 0 gives 3 of item 0 and 1 of item 1. Item 1 gives 1 of
		// item 0 and 3 of item 1. Item 2 gives 1 of item 0 and 3 of item 2. Other offsets grant
		// nothing.
		if (state.offset == 0) {
			cp=3;
			hp=1;
			hx=0;
		}
		if (state.offset == 1) {
			cp=1;
			hp=3;
			hx=0;
		}
		if (state.offset == 2)
		{
			cp=1;
			hp=0;
			hx=3;
		}
							
		if (cp > 0) {
			game.itemCounts[0] += cp;
			RecordStoreUtil.writeInt("cp", game.itemCounts[0]);
		}
		if (hp > 0 ) {
			game.itemCounts[1] += hp;
			RecordStoreUtil.writeInt("hp", game.itemCounts[1]);
		}
		if (hx > 0) {
			game.itemCounts[2] += hx;
			RecordStoreUtil.writeInt("hx", game.itemCounts[2]);
		}
	}
   /**
    * Draws a string of two-character tiles in one row, one cell width apart. The frame of each
    * tile comes from rules.tileIndex.
    */
   private void drawLetterPairs(Graphics g, int offset, int baseline, String hand) {
      for (byte j=0; j<hand.length() >> 1 ;j++) {
        byte frame=battle.rules.tileIndex(hand.substring(j << 1, (j + 1) << 1));
        game.drawCell(g, game.supImage,frame,game.supColumns,(byte)0,offset + j *game.cellSize[0],baseline,game.cellSize[0], game.cellSize[1]);
      }
   }
	/**
	 * Draws text as rows of perRow tiles spaced 1.5 cell heights apart, and draws the blinking
	 * pointer above the selected tile.
	 */
	private void drawWrappedText(Graphics graphics, int left ,int top,String text,byte perRow,byte arg1,byte arg2,byte selected)
    {
    	int rowY,selectedRowY = 0;
		byte rowCount;
		// perRow is tiles per row and selected the selected tile index. Each tile takes two
		// characters of text.
		byte count = (byte) (text.length()>> 1);
		byte end;
		byte textLength = (byte) text.length();
		rowCount=(byte)(count/perRow);
    	rowCount+=(byte)((count%perRow)>0?1:0);

		for( byte i = 0; i < rowCount; i++ )
		{
		  rowY = top+i*(game.cellSize[1]+(game.cellSize[1]>>1));
		  // The end of the row is clamped to the text length, so the last partial row is cut to
		  // the tiles that remain.
		  end =(byte)((i+1)*perRow<<1);
	      drawLetterPairs(graphics, left, rowY, text.substring((i*perRow)<<1,end>textLength?textLength:end ));
	      
	      // selectedRowY keeps the top of the row holding the selected tile, so the pointer can be
	      // drawn above it.
	      if(selected/perRow==i)selectedRowY=rowY;
		}
		
		if (blinkCounter%2 == 0 )
		{
			left+=(selected%perRow)*game.cellSize[0];
			int pointerX = left+((game.cellSize[0]-battle.pointerImage.getWidth())>>1);
			graphics.drawImage(battle.pointerImage, pointerX,selectedRowY-battle.pointerImage.getHeight(), Graphics.LEFT|Graphics.TOP);
		}
    }
	private void close()
	{ 
		// The ready-hand flag is recomputed from the own hand after a tile change, reusing
		// tileCount and suitCounts and allocating them if needed.
		if(battle.declaredReady)
		{
			if(tileCount==null)
			{
				tileCount=new byte[34];
				suitCounts=new byte[10];
			}
			
			// Only the hand is counted here; the drawn tile is not added to the counts.
			MahjongSolver.countTiles(battle.players[0].hand, tileCount, suitCounts);
			
			battle.declaredReady=battle.rules.isReady(battle.players[0],tileCount);
		}
	
		// Returns to the screen recorded by show().
		game.currentScreen = state.previousScreen;
		
		// Dropping every array makes the next show() allocate fresh ones reset to -1, so all
		// bounds are recorded again.
		leftCmdRect=null;
		rightCmdRect=null;
		itemBounds=null;
		choiceBounds=null;
		ownSlotBounds=null;
		battle=null;
		tileCount=null;
		suitCounts=null;
		choiceTiles=null;
		// Stage 0 makes draw() and onCommand return at once until show() runs again.
		stage=0;
		System.gc();
	}
	
	
	/**
	 * Called periodically. It asks for a repaint, flips the blink phase and advances the
	 * description scroll by one step.
	 */
	public final void tick() {
		
		game.needsRepaint = true;
		if (blinkCounter == 0)
			blinkCounter = 1;
		else
			blinkCounter = 0; 
		
		scrollX++;
	}
	/**
	 * Records which screen to return to and makes this screen current. The rectangle arrays are
	 * allocated and set to -1 only when close() has dropped them or on first use, which is what
	 * makes draw() record fresh bounds.
	 */
	public final void show() {
		graphics=GameEngine.screenGraphics;
		state.previousScreen = game.currentScreen;
		game.currentScreen = state.screenId;
		state.itemCount=0;
		state.tertiaryIndex=0;
		state.offset=0;
		if(leftCmdRect==null)
		{
			leftCmdRect=new short[4];
			rightCmdRect=new short[4];
			choiceBounds=new short[4];
			ownSlotBounds=new short[4];
			itemBounds = new short[GameConfig.cardSkills.length][4];
			
			for( byte i=0; i<4; i++ ) 
			{
				leftCmdRect[i]=-1;
				rightCmdRect[i]=-1;
				choiceBounds[i]=-1;
				ownSlotBounds[i]=-1;
			}
			for( byte i=0; i < GameConfig.cardSkills.length; i++ ) 
			for( byte j=0; j< 4; j++ ) 
			itemBounds[i][j] = -1;
		}
		choiceIndex=0;
		activeCursorType=0;
		cursorX[0]=0;
		cursorX[1]=0;
		blinkCounter=0;
		scrollX=0;
		// Every visit starts at item selection with the first item selected.
		stage=1;
	}
}
