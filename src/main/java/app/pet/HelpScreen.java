/*
 * Shows a two-level help viewer: a scrolling list of page titles, and a detail view for one page
 * with a preview animation, a mini-map strip and wrapped text. loadPages must run first. It reads
 * saved progress to decide how many pages exist, loads the images, and parses each page from a
 * packed resource into helpText. paint and handleKey then share selected, scrollOffset and
 * arrowFrames, while GameCanvas.subState picks the view: -1 for the list, -14 for the detail.
 * Leaving the list with the back key drops the loaded data and sets itemCount to 0, so paint then
 * draws only the blank background.
 */
package app.pet;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class HelpScreen {
	/**
	 * Index of the current page in helpText; handleKey keeps it within 0..itemCount-1.
	 */
	private int selected=0;
	/**
	 * Row of the selected page inside the visible list window, so the first drawn page is
	 * selected-scrollOffset.
	 */
	private int scrollOffset = 0;
	/**
	 * Number of list rows that fit on screen, computed at the end of loadPages.
	 */
	private int visibleCount=0;
	int itemCount = 0;
	/**
	 * Mode 2 selects the tool pages, which have icons and sprite previews; other values select the
	 * stage pages.
	 */
	private int mode;
	private AnimSprite preview = null;
	private Image[] icons;
	private Image miniMap;
	private Image arrows;
	
	public final void loadPages(int mode){
		//打开描述文件，并获取章名，以及文本
		this.mode=mode;
		// Each load starts at the first page, with no arrow highlight left over from an earlier
		// visit.
		selected=0;
		scrollOffset=0;
		arrowFrames=0;
		RecordStore   rs=new RecordStore();
		// With no progress recorded, only the first page is listed. Otherwise the list holds
		// getLevel()+1 pages.
		if (rs.readInt(rs.progressKey)!=0) { //获取通关模式
			itemCount=rs.getLevel()+1;
		}else{
			itemCount=1;
		}
		try {  
			background=Image.createImage("/menu/menu.png");
			miniMap=Image.createImage("/ui/miniMap.png");
			arrows=Image.createImage("/ui/leftright.png");
		}catch (Exception e) {
			e.printStackTrace();
		}
		// Both arrays hold 20 pages, indexed by page number minus one.
		helpText=new String[20][];
		icons=new Image[20];
		// In mode 2, the third field of each page is an icon id, parsed from its decimal string.
		if (mode==2) {//技能模式
			for (int i = 0; i < itemCount; i++) {
				helpText[i]=readPage(i+1,"/help/tool1.str");
				icons[i]=Assets.loadIcon(Integer.parseInt(helpText[i][2]));
			}
		}else{
			for (int i = 0; i < itemCount; i++) {
				helpText[i]=readPage(i+1,"/help/stage1.str");
			}
		}
		
		visibleCount=0;
		// Counts rows until visibleCount*(lineHeight+5)+100 reaches 320. With lineHeight 15, 10
		// rows give 300 and 11 give 320, so visibleCount ends at 11.
		while(visibleCount*(Config.lineHeight+5)+100<320){
			visibleCount++;//屏幕中标题栏可以显示多少项
		}
	}
	private String[][] helpText=null;
	/**
	 * Reads page number index (1-based) from a stream of records, each a UTF title, a UTF body and
	 * an int id. The index-1 earlier records are read and discarded, because their lengths vary.
	 * The result holds the title, the body and the id as a decimal string; a failed read leaves
	 * the remaining fields null.
	 */
	private String[] readPage(int index,String path){
		String[] helps=new String[3];
		InputStream is=getClass().getResourceAsStream(path);
		DataInputStream dis= new DataInputStream(is);
		for (int i = 1; i < index; i++) {
			try {
				dis.readUTF();
				dis.readUTF();
				dis.readInt();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		try {
			helps[0]=dis.readUTF();
			helps[1]=dis.readUTF();
			helps[2]=Integer.toString(dis.readInt());
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			dis.close();
		} catch (IOException e) {
		}
		return helps;
	}
	
	private Image background;

	/**
	 * Wrap width for the detail text in characters: 200 pixels divided by the character width.
	 */
	private int charsPerLine=200/Config.charWidth;//一行多少个字
	/**
	 * Positive after a move right and negative after a move left; paint steps it one toward 0 per
	 * frame, so the alternate arrow shows for three paints.
	 */
	private int arrowFrames=0;//箭头动画的进度

	public final void paint(Graphics g) {
		g.setColor(0xffff00);
		g.fillRect(0,0, 240, 320);
		if(itemCount==0){
			return;
		}
		switch(GameCanvas.subState){
			default:
			break;

			case -1:
			g.setFont(Config.font);
			
			if(mode==2){
				// The menu image is a stack of 13 equal strips; strip 7 is the heading for tool
				// help and strip 6 the heading for stage help.
				g.drawRegion(background ,0,background.getHeight()/13*7,background.getWidth(),background.getHeight()/13,0,14,10,Graphics.TOP|Graphics.LEFT);
			}else{
				g.drawRegion(background ,0,background.getHeight()/13*6,background.getWidth(),background.getHeight()/13,0,14,10,Graphics.TOP|Graphics.LEFT);
			}
			//背景大框的宽度计算
			int widthRect=(Config.charWidth*5+240)>>>1;
			// With charWidth 12, widthRect is (60+240)/2 = 150 and leftRect is (240-150)/2 = 45,
			// which centres the box.
			int leftRect=(240-widthRect)>>>1;
			g.setColor(0xf1d8a0);
			g.fillRoundRect(leftRect,40,widthRect,(visibleCount+1)*(Config.lineHeight+5)+10,10,10);
			g.setColor(0xc75318);
			g.drawRoundRect(leftRect,40,widthRect,(visibleCount+1)*(Config.lineHeight+5)+10,10,10);
			//返回键的底框
			g.setColor(0x58d0f8);
			int backBoxWidth=Config.charWidth<<1;
			g.fillRoundRect(240-backBoxWidth-4,320-Config.lineHeight-6,backBoxWidth+4,Config.lineHeight+6,10,10);
			g.setColor(0xd8f8f8);
			g.fillRoundRect(240-backBoxWidth-3,320-Config.lineHeight-4,backBoxWidth+4-3,Config.lineHeight+2,10,10);
			
			//文字内容，
			int idx = selected - scrollOffset;
			// Draws up to visibleCount+1 rows starting at page selected-scrollOffset and stops
			// after the last page; the row where i equals scrollOffset is the selected one and is
			// drawn in blue.
			for (int i = 0; i <= visibleCount&&idx<itemCount; i++, idx++) {
				g.setColor(0xc75318);// 边框
				g.drawRoundRect(leftRect + 3, 43 + i * (Config.lineHeight + 3), widthRect - 15, Config.lineHeight + 3 + 2, 10, 10);
				if (scrollOffset == i) {
					g.setColor(0, 0, 255);//已选择
				} else {
					g.setColor(255, 0, 0);
				}
				if(mode==2){
					g.drawImage(icons[idx],leftRect+7, 46 + i * (Config.lineHeight + 3),0);
				}
				g.drawString(helpText[idx][0], leftRect + 30 + (Config.charWidth>>>1), 46 + i * (Config.lineHeight + 3), 0);
			}

			g.setColor(255, 0, 0);
			g.drawString("返回", 238, 317, Graphics.RIGHT|Graphics.BASELINE);
			
			break;
			case -14:
			String rightText="";
			// Page 7 has no preview outside mode 1, so a text note takes its place.
			if (selected==7&&mode!=1) {
				g.setColor(0);
				g.drawString("无效果显示",120,160,Graphics.HCENTER|Graphics.BASELINE);
			}else if(preview!=null){
				// Tool ids 11 and 14 load no preview of their own: opened first, there is none.
				preview.draw(g ,120,118);
				preview.nextFrame();
			}
			//计算说明文字要占多少行
			int wrapLines=0;
			rightText=helpText[selected][1];
			// Counts the full lines of charsPerLine characters before the last, shorter line; a
			// body two and a half lines long gives wrapLines 2.
			while(rightText.length()>charsPerLine){
				rightText=rightText.substring(charsPerLine);
				wrapLines++;
			}
			//文字超出时，大框向上扩展的高度
			int extraHeight=0;
			// The box starts at y 214 with height 106-lineHeight and grows upward by extraHeight. For
			// example, lineHeight 15 with wrapLines 4 gives 105-91, so extraHeight is 14.
			if ((wrapLines+3)*Config.lineHeight>106-Config.lineHeight) {
				extraHeight=(wrapLines+3)*Config.lineHeight-(106-Config.lineHeight);
			}
			
			int mapWidth=miniMap.getWidth();
			// The mini-map image holds 9 strips; page n shows strip n-1, and page 0 shares strip
			// 0.
			int mapHeight=miniMap.getHeight()/9;
			g.setColor(0x96e1ff);
			g.fillRect(0, 10, 240, mapHeight+10);
			
			g.setColor(0xffff00);
			g.fillRoundRect(150,15,240,Config.lineHeight+5,30,30);
			g.drawRegion(miniMap,0,((selected-1)<0?0:(selected-1))*mapHeight,mapWidth,mapHeight,0,0,15,0);
			//文字
			g.setColor(0x96e1ff);
			int textX=5+Config.charWidth;
			
			// The arrows image holds four frames side by side. Frames 2 and 3 are always drawn at
			// the left and right edges; frame 1 covers the right arrow while arrowFrames is
			// positive, and frame 0 covers the left arrow while it is negative.
			int frameWidth=arrows.getWidth()>>>2;
			g.fillRoundRect(5,214-extraHeight,228,106-Config.lineHeight+extraHeight,30,30);
			g.drawRegion(arrows,frameWidth<<1,0,frameWidth,arrows.getHeight(),0,1,214-extraHeight+(106-Config.lineHeight+extraHeight)/2,Graphics.LEFT|Graphics.VCENTER);
			g.drawRegion(arrows,frameWidth*3,0,frameWidth,arrows.getHeight(),0,239,214-extraHeight+(106-Config.lineHeight+extraHeight)/2,Graphics.RIGHT|Graphics.VCENTER);
			if (arrowFrames>0) {
				arrowFrames--;
				g.drawRegion(arrows,frameWidth,0,frameWidth,arrows.getHeight(),0,239,214-extraHeight+(106-Config.lineHeight+extraHeight)/2,Graphics.RIGHT|Graphics.VCENTER);
			} else if (arrowFrames<0) {
				arrowFrames++;
				g.drawRegion(arrows,0,0,frameWidth,arrows.getHeight(),0,1,214-extraHeight+(106-Config.lineHeight+extraHeight)/2,Graphics.LEFT|Graphics.VCENTER);
			}
			g.setColor(0);
			// Page 0 gets its own label; every other page is labelled with its number.
			if(selected!=0){
				g.drawString("第"+selected+"关",150+Config.charWidth,15, 0);
			}else{
				g.drawString("新手关",150+Config.charWidth,15, 0);
			}
			g.drawString(helpText[selected][0],textX,220-extraHeight, 0);
			
			int charLine=0;
			rightText=helpText[selected][1];
			// Draws the body in slices of charsPerLine characters below the title, one lineHeight
			// apart, shifted up by extraHeight like the box.
			while(rightText.length()>charsPerLine){
				g.drawString(rightText.substring(0,charsPerLine),textX,220+(1+charLine)*Config.lineHeight-extraHeight, 0);
				rightText=rightText.substring(charsPerLine);
				charLine++;
			}
			g.drawString(rightText,textX,220+ (1+charLine)*Config.lineHeight-extraHeight, 0);
			
			g.drawString("按确定键或5号键返回",120,320,Graphics.HCENTER|Graphics.BASELINE);
			break;

		}
	}
	
	public final void handleKey(int key){
		// The pointerDown test only blocks list navigation; in the detail view, keys always apply.
		if(!GameCanvas.pointerDown||GameCanvas.subState!=-1){
		    if (GameCanvas.subState==-1) {
		        switch(key){
		    		case -1://上
					case 1:
					case 50:
					if(selected>0){
						selected--;
						// The selected row moves up one, and stays at the top row once the window
						// can go no further.
						if(scrollOffset<=1){
							scrollOffset=0;
						}else{
							scrollOffset--;
						}
					}
					break;
					case -2://下
					case 6:
					case 56:
					if(selected<itemCount-1){
						selected++;
						// The selected row moves down until it reaches the last visible row, after
						// which the window scrolls instead.
						if(scrollOffset>=visibleCount-1){
							scrollOffset=visibleCount-1;
						}else{
							scrollOffset++;
						}
					}
					break;
		    	}
		    }else{
		    	switch(key){
		    		default:
		    		break;
		    		case -3://左
					case 2:
					case 52:
					if(selected>0){
						selected--;
						if(scrollOffset<=1){
							scrollOffset=0;
						}else{
							scrollOffset--;
						}
						arrowFrames=-3;
					}
					break;
					case -4://右
					case 5:
					case 54:
					if(selected<itemCount-1){
						selected++;
						if(scrollOffset>=visibleCount-1){
							scrollOffset=visibleCount-1;
						}else{
							scrollOffset++;
						}
						arrowFrames=3;
					}
		        }
		        // After a page change the preview is reloaded for the new page; in mode 2, ids 14,
		        // 11 and 17 keep whatever preview was loaded before.
		        if(mode==2){
			        if (Integer.parseInt(helpText[selected][2])!=14&&Integer.parseInt(helpText[selected][2])!=11&&Integer.parseInt(helpText[selected][2])!=17) {
						preview =Assets.loadSprite(Integer.parseInt(helpText[selected][2]));
						System.out.println(selected);
					}
		        }else{
			        preview =Assets.loadPreview(Integer.parseInt(helpText[selected][2]));
		        }
		    }
		}
	    
	    switch(key){
	    	case -7://右软键
	        case 22:
			// Works only from the list view. It returns to the menu and releases the pages and
			// images; itemCount 0 stops paint from drawing them until loadPages runs again.
			if(GameCanvas.subState==-1){
				PetMenu.setState(-13,-1);
				itemCount=0;
				preview =null;
				this.helpText = null;
				if(icons!=null){
					icons=null;
				}
	        	miniMap=null;
	        	background=null;
	        	System.gc();
			}
			break;
	        
        	case -5://确定键
        	case 53:
		    // The preview is loaded before the view toggles, so entering the detail view shows the
		    // selected page; the same key returns to the list.
		    if(mode==2){
		    	if (Integer.parseInt(helpText[selected][2])!=14&&Integer.parseInt(helpText[selected][2])!=11&&Integer.parseInt(helpText[selected][2])!=17) {
					preview =Assets.loadSprite(Integer.parseInt(helpText[selected][2]));
				}
	        }else{
		        preview =Assets.loadPreview(Integer.parseInt(helpText[selected][2]));
	        }
			if(GameCanvas.subState==-1){
				GameCanvas.subState =-14;
			}
			else{
				GameCanvas.subState =-1;
			}
			break;
	    }
	}
}
