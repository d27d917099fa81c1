/*
 * Runs the opening tutorial as a step machine over shared game state. The constructor resets the
 * levels and loads the first message. render either grows a speech box and draws its first page of
 * wrapped text, or, once the box is dismissed, a one-line hint for the current step. onKey pages
 * the text with a 300 ms key cooldown and dismisses the box. While the box is closed, update on
 * each call and onKey on each key test the current step's goal against GameScreen and Cleanup
 * state; on success they advance step, reopen the box with a new message and spawn what the next
 * goal needs. The last step calls advance to load level 1.
 */
package app.pet;

import javax.microedition.lcdui.Graphics;

import unnamed.GameUtil;

public final class TutorialBox {
    /**
     * Index of the current goal. It grows by one per met goal and selects the hint in render and
     * the check in update and onKey.
     */
    private int step = 0;
    /**
     * Count used by the counting goals. onKey sets it when the box closes, the closed-box key
     * branch decrements it on step 0, and render overwrites it on step 1 with a list size.
     */
    private int keysLeft = 0;
    /**
     * True while the speech box is shown and keys page its text. False while the player works on
     * the goal and the step checks run.
     */
    public boolean active = true;
    private String message = null;
    /**
     * Page geometry taken from Config: rows that fit in 100 px, characters per row in 177 px, and
     * their product as the page size. For example, lineHeight 20 and charWidth 15 give 5 rows of
     * 11 characters, 55 per page. Integer division drops partial rows.
     */
    private int rowCount = 100 / Config.lineHeight;
    private int lineLength = 177 / Config.charWidth;
    private int maxChars = rowCount * lineLength;

    private Cleanup player;
    private GameScreen game;
    /**
     * targetSeen is set once player.currentEnemy is non-null, and targetGone once it is null again
     * after that. Some step transitions reset both, so only an appearance and a disappearance
     * after that point count.
     */
    private boolean targetSeen = false;
    private boolean targetGone = false;

    
    /**
     * Width the box is drawn at. render adds 15 per call up to boxMaxWidth, and each step
     * transition sets it back to 20 to replay the grow-in.
     */
    private int boxWidth = 20;
    /**
     * True while the box is still growing. Until render clears it, update and onKey return at once
     * and no text or tail is drawn.
     */
    private boolean typing = true;
    private int boxX = 20;
	/**
	 * 240 - 20 - 10 = 210 px, the full box width.
	 */
	private int boxMaxWidth = 240 - boxX - 10;
    private int boxY = 80;
    private int boxHeight = 123;

	/**
	 * Time of the last accepted confirm key, used for the 300 ms cooldown in onKey; 0 before the
	 * first key.
	 */
	private long lastKeyTime;
    
    /**
     * Writes game.state, resets Levels and deactivates the current level before the tutorial runs.
     * active and typing start true, so render first grows the box with the opening text.
     */
    public TutorialBox(GameScreen game, Cleanup player) { 
    	this.game = game;
        this.player = player;
        game.state = 1;
        Levels.reset();
        Levels.current.setActive(false);
    	message = "下面，我们开始新的旅途吧！在这个世界中，我会以独特的移动方式漫游着，主人你只需要按动你手机里的“确定”键或“5”键，就能根据你的意志改变我的移动方向，现在，先来个热身，请主人用你的意志操控我10次吧~";
     }
    /**
     * Does the hand-off to level 1 only while GameScreen.hasDialog is true, and clears that flag
     * itself, so any later call does nothing. When the flag is false, the final step simply
     * repeats on later calls.
     */
    private void advance() {
    	if(GameScreen.hasDialog) {
    		new Intro().show(1);
    		Cleanup.level = 1;
    		game.loadLevel(1);
    		GameScreen.hasDialog = false;
    		GameScreen.isMapMode = true;
	        GameCanvas.transitioning = true;
    	}
    }

    /**
     * Returns at once while GameScreen.showMenu is true. Every step transition sets that flag, so
     * the reopened box only starts growing after the flag is cleared.
     */
    public final void render(Graphics g) { 
    	TutorialBox tb = this;
    	if(GameScreen.showMenu) {
    		return;
    	}
    	if (tb.active) {
    		int oldColor = g.getColor();
			g.setColor(0xD2E9FF);
			// Starting from 20, the width passes 210 on the 13th call (20 + 13*15 = 215), is
			// clamped, and typing ends. That enables the text, the tail and key handling.
			tb.boxWidth+=15;
			if (tb.boxWidth >= tb.boxMaxWidth) {
				tb.boxWidth = tb.boxMaxWidth;
				tb.typing = false;
			}
			
			// Tail below the box. With the 210 px width, 210>>2 = 52, giving x1 = 72, x2 = 124 and
			// x3 = 127. The base lies on y = 203 (80 + 123) and the tip 29 px lower, at 232.
			int x1 = tb.boxX + (tb.boxMaxWidth>>2), y1 = (tb.boxY + tb.boxHeight);
			int x2 = x1 + (tb.boxMaxWidth>>2), y2 = (tb.boxY + tb.boxHeight);
			int x3 = x2 + 3, y3 = (tb.boxY + tb.boxHeight + 29);

			if(!tb.typing) {
				g.fillTriangle(x1, y1, x2, y2, x3, y3);
			}
			
			g.setColor(0xD2E9FF);
			g.fillRoundRect(tb.boxX, tb.boxY, tb.boxWidth, tb.boxHeight, 30, 30);
			g.drawRoundRect(tb.boxX, tb.boxY, tb.boxWidth, tb.boxHeight, 30, 30);
			
			// Player animation 2 plays on every frame the box is shown, whether it is still
			// growing or not.
			tb.player.playAnim(2);
			
			// Restores the caller's colour before the text block sets black.
			g.setColor(oldColor);
			
			if(!tb.typing) {
				int dy = 0;
				
				g.setColor(0x000000);
				
				g.setFont(Config.font);
				String displayMessage = null;
				// Only the first page is drawn. onKey removes a page from the front of message on
				// each accepted key, so the next page then shows here.
				if (tb.message.length() <= tb.maxChars) {
					displayMessage = new String(tb.message);
				}
				else {
					// 截取前maxChars个字符
					displayMessage = new String(tb.message.substring(0, tb.maxChars));
				}
				
				// 自动换行显示
				while (displayMessage.length() > tb.lineLength) {
					// 显示当前行
					g.drawString(displayMessage.substring(0, tb.lineLength), 120, 80 + dy * Config.lineHeight, Graphics.TOP | Graphics.HCENTER);
					// 截取剩余文本
					displayMessage = displayMessage.substring(tb.lineLength);
					dy++;
				}
				// 显示剩余文本
				g.drawString(displayMessage, 120, 80 + (dy + 1) * Config.lineHeight, Graphics.BOTTOM | Graphics.HCENTER);
				return;
			}
		} else {
			// With the box closed, a white hint for the current step is drawn at top centre. A
			// step with no case, such as the final one, draws no hint.
			if (Config.evolutionPath==0) {
				int oldColor2 = g.getColor();
				switch (tb.step) {
					case 0:
						g.setColor(0xffffff);
						g.drawString("按键剩余" + tb.keysLeft, 120, 20, Graphics.TOP | Graphics.HCENTER);
		                g.setColor(oldColor2);
		                
						break;
					case 1:
		                int oldColor = g.getColor();
		                g.setColor(0xffffff);
		                g.drawString("演示吸收能量", 120, 20, Graphics.TOP | Graphics.HCENTER);
		                g.setColor(oldColor);
		                // On step 1, keysLeft is kept equal to the size of GameScreen.shots, so
		                // the step-1 check passes once that list is empty. It refreshes only while
		                // render runs past the showMenu return.
		                tb.keysLeft = GameScreen.shots.size();
						break;
					case 2:
						g.setColor(0xffffff);
						g.drawString("寻找红色宝物", 120, 20, Graphics.TOP | Graphics.HCENTER);
		                g.setColor(oldColor2);
						break;
					case 3:
						g.setColor(0xffffff);
						g.drawString("寻找敌人，碰撞消灭它", 120, 20, Graphics.TOP | Graphics.HCENTER);
		                g.setColor(oldColor2);
						break;
					case 4:
						g.setColor(0xffffff);
						g.drawString("和场景碰撞，感受场景作用", 120, 20, Graphics.TOP | Graphics.HCENTER);
		                g.setColor(oldColor2);
						break;
				}
			}else {
				int oldColor2 = g.getColor();
				switch (tb.step) {
					case 0:
						g.setColor(0xffffff);
						g.drawString("按键剩余" + tb.keysLeft, 120, 20, Graphics.TOP | Graphics.HCENTER);
		                g.setColor(oldColor2);
						break;
					case 1:
						int oldColor1 = g.getColor();
						g.setColor(0xffffff);
						g.drawString("花剩余" + tb.keysLeft, 120, 20, Graphics.TOP | Graphics.HCENTER);
		                g.setColor(oldColor1);
						// On this path, keysLeft tracks GameScreen.missiles, to which the step-0
						// transition added three.
						tb.keysLeft = GameScreen.missiles.size();
						break;
					case 2:
						g.setColor(0xffffff);
						g.drawString("寻找红色道具", 120, 20, Graphics.TOP | Graphics.HCENTER);
		                g.setColor(oldColor2);
						break;
					case 3:
						g.setColor(0xffffff);
						g.drawString("碰撞生命之树，充满生命值", 120, 20, Graphics.TOP | Graphics.HCENTER);
		                g.setColor(oldColor2);
						break;
					case 4:
						g.setColor(0xffffff);
						g.drawString("寻找小怪，碰撞杀死它", 120, 20, Graphics.TOP | Graphics.HCENTER);
		                g.setColor(oldColor2);
						break;
					case 5:
						g.setColor(0xffffff);
						g.drawString("和场景碰撞，感受场景作用", 120, 20, Graphics.TOP | Graphics.HCENTER);
		                g.setColor(oldColor2);
						break;
				}
			}
		}
    }
    /**
     * Called repeatedly. It first records the enemy appearance and disappearance, then, only when
     * the box is fully grown and closed, tests the current step's goal. A met goal runs a common
     * transition: showMenu on, step+1, box reopened with typing true and width 20, a new message,
     * and new objects placed relative to Cleanup.posX/posY.
     */
    public final void update() { 
    	// 记录目标先出现、后又消失
    	if(player.currentEnemy != null && !targetSeen) {
    		targetSeen = true;
    	}
    	// Requires targetSeen first, so a null enemy before any appearance never counts.
    	if(!targetGone && (targetSeen && player.currentEnemy == null)) {
    		targetGone = true;
    	}
    	TutorialBox tb = this;
    	if(tb.typing) {
    		return;
    	}
    	if(!tb.active) {
    		// Script for evolutionPath 1: 0 keysLeft spent; 1 missiles list empty, via render; 2
    		// at least one pickup slot filled; 3 health ratio at least 1.0 with Cleanup.activeTrap
    		// set; 4 turrets list empty; 5 targetGone; 6 advance.
    		if(Config.evolutionPath==1) {
    			switch (tb.step) {
                case 0:
                    // Every pass sets active false again, which keeps the box closed while the
                    // goal is unmet. Only the success branch sets it back to true.
                    tb.active = false;
                    if (tb.keysLeft <= 0) {
                    	tb.keysLeft = 0;
                    	System.out.println("达成！！！");
                    	GameScreen.showMenu = true;
                    	tb.step++;
                    	tb.active = true;
                    	tb.typing = true;
                    	tb.boxWidth = 20;
                    	
                    	tb.message = "怎么样？是不是很简单，「共存」之路的进化需要寻找这个世界的能量泉源——“命运之花”，并涉取它们的能量， “命运之花”广布于富饶的心灵世界的每个角落，主人，快带我去寻找几朵“命运之花”吧！";
                        // Three missiles placed at (-100,-100), (-50,-50) and (+80,+40) from the
                        // player, for the step-1 count that render keeps.
                        Missile m6 = new Missile(Assets.getMissileImage(), Cleanup.posX - 100, Cleanup.posY - 100);
                        Missile m7 = new Missile(Assets.getMissileImage(), Cleanup.posX - 50, Cleanup.posY - 50);
                        Missile m8 = new Missile(Assets.getMissileImage(), Cleanup.posX + 80, Cleanup.posY + 40);

                        GameScreen.missiles.addElement(m6);
                        GameScreen.missiles.addElement(m7);
                        GameScreen.missiles.addElement(m8);
                    }
                    break;
                case 1:
                    tb.active = false;
                    if (tb.keysLeft <= 0) {
                    	System.out.println("达成！！！");
                    	GameScreen.showMenu = true; 
                    	tb.step++;
                    	tb.active = true;
                    	tb.typing = true;
                    	tb.boxWidth = 20;
                    	
                    	tb.message = "哈哈，好强大的能量啊！在心灵的世界中，常常能碰到很多神奇的宝物，只要得到它们我就能获得强大的新能力，主人啊~~我很想要这些宝物呀，快带我去找一个吧";

                        // Four pickups, each 120 px diagonally from the player. Energy is then set
                        // to 100.
                        Pickup p6 = Pickup.create(1, Cleanup.posX + 120, Cleanup.posY - 120);
                        GameScreen.pickups.addElement(p6);
                        Pickup p7 = Pickup.create(1, Cleanup.posX + 120, Cleanup.posY + 120);
                        GameScreen.pickups.addElement(p7);
                        Pickup p8 = Pickup.create(1, Cleanup.posX - 120, Cleanup.posY - 120);
                        GameScreen.pickups.addElement(p8);
                        Pickup p9 = Pickup.create(1, Cleanup.posX - 120, Cleanup.posY + 120);
                        GameScreen.pickups.addElement(p9);
                        Cleanup.energy = 100;
                    }
                    break;
                case 2:
                    tb.active = false;
                    if (tb.player.pickupSlots.size() >= 1) {
                        // Once one pickup is held, the remaining ones are removed from the screen.
                        GameScreen.pickups.removeAllElements();
                    	System.out.println("达成！！！");
                    	GameScreen.showMenu = true; 
                    	tb.step++;
                    	tb.active = true;
                    	tb.typing = true;
                    	tb.boxWidth = 20;
                    	
                    	tb.message = "哇，这一招真厉害，我的力量有限，一次最多只能带三个啊，主人，那边出现了一个“命运之树”，“命运之树”是永恒的象征，拥有着无穷无尽的能量，在心灵的世界中非常稀有，我真是个幸运的孩子，主人，我要“命运之树”";

                        // Resets the enemy flags so the later targetGone check only sees changes
                        // from here on.
                        tb.targetSeen = false;
                        tb.targetGone = false;

                        Trap trap = new Trap(5, Assets.getTrapImage(), Cleanup.posX - 80, Cleanup.posY - 50);
                        GameScreen.traps.addElement(trap);
                        Cleanup.hintState = 1;
                    }
                    break;
                case 3:
                    tb.active = false;
                    // Both full health and a set Cleanup.activeTrap are required; the trap was
                    // spawned on entering this step.
                    if (tb.player.getHealthRatio() >= 1.0 && Cleanup.activeTrap != null) {
                    	System.out.println("达成！！！");
                    	GameScreen.showMenu = true; 
                    	tb.step++;
                    	tb.active = true;
                    	tb.typing = true;
                    	tb.boxWidth = 20;
                    	
                    	tb.message = "在涉取“命运之花”和“命运之树”强大的能量时，很容易会吸引到其它掠食者的注意而遭到攻击，在遇到一些碍事的小不点时就直接把他们撞成小粒子吧，不过，小粒子对重视能量均衡的「共存」没有什么用处，看，主人，那边就有个凶狠的小不点，撞他撞他~~";
                    	
    					// One turret is placed 120 px right and 50 px up, with power 15. The
    					// randomInt bounds are petType rounded down to a multiple of 3, plus 6 and
    					// plus 8, each mod 12: petType 4 gives 9 and 11, and petType 7 gives 0 and
    					// 2.
    					Turret p3 = Turret.create(1, 1, GameUtil.randomInt((Config.petType / 3 * 3 + 6) % 12, (Config.petType / 3 * 3 + 8) % 12));
    					p3.power = 15;
    					p3.sprite.setPosition(Cleanup.posX + 120, Cleanup.posY - 50);
    					GameScreen.turrets.addElement(p3);
                    }
                    break;
                case 4:
                	tb.active = false;
                	if(GameScreen.turrets.size() <= 0) {
                	System.out.println("达成！！！");
                	GameScreen.showMenu = true; 
                	tb.step++;
                	tb.active = true;
                	tb.typing = true;
                	tb.boxWidth = 20;
                	
                	tb.message = "心灵世界是一个变幻莫测的世界，常常会碰到一些拥有意想不到的效果的环境，如会把宠物吸走的“对流层”，有的环境甚至带有伤害效果，但如果能掌握好这些环境，就能帮助我更好地掌握好这个世界，主人，带我去亲身感受一下这些环境吧";
                	// Enemy placed at (-160,-120) from the player; the next step waits for
                	// targetGone.
                	Enemy p2 = Enemy.create(1, Cleanup.posX - 160, Cleanup.posY - 120);
                	GameScreen.enemies.addElement(p2);
                	}
                    break;
                case 5:
                	tb.active = false;
                	if(tb.targetGone) {
                		System.out.println("达成！！！");
                    	GameScreen.showMenu = true; 
                    	tb.step++;
                    	tb.active = true;
                    	tb.typing = true;
                    	tb.boxWidth = 20;
                    	
                    	tb.message = "主人，现在你大概了解了这个世界了吧，在这个世界的每一个新的角落里都会有独特的新宝物和新环境，所以在进入新的世界前，我都会帮忙主人你更好地了解它们，下面，我们的旅程正式开始";
                    	tb.targetSeen = false;
                        tb.targetGone = false;      
                	}
                	break;
                // The final step runs again on every later call. advance switches the level only
                // while GameScreen.hasDialog is true.
                case 6:
                    tb.active = false;
                	System.out.println("开始第一关");
                	tb.advance();
                    break;
			}
    		}else {
    			// Script for evolutionPath 0, one step shorter: 0 keysLeft spent; 1 shots list
    			// empty, via render; 2 a pickup held; 3 turrets list empty; 4 targetGone; 5
    			// advance.
    			switch (tb.step) {
                case 0:
                    tb.active = false;
                    if (tb.keysLeft <= 0) {
                    	tb.keysLeft = 0;
                    	System.out.println("达成！！！");
                    	GameScreen.showMenu = true;
                    	tb.step++;
                    	tb.active = true;
                    	tb.typing = true;
                    	tb.boxWidth = 20;
                    	
                    	tb.message = "怎么样？是不是很简单，「天择」之路的进化需要通过吸取这个世界中的“命运能量”来进行，只要这些小不点出现在我的视线范围内，我就能自动把它们吸收干净";

                        // Spawned at the player's position. The step-1 count comes from
                        // GameScreen.shots in render.
                        Projectile.spawn(10, Cleanup.posX, Cleanup.posY, 0);
                    }
                    break;
                case 1:
                    tb.active = false;
                    if (tb.keysLeft <= 0) {
                    	System.out.println("达成！！！");
                    	GameScreen.showMenu = true; 
                    	tb.step++;
                    	tb.active = true;
                    	tb.typing = true;
                    	tb.boxWidth = 20;
                    	
                    	tb.message = "哈哈，好强大的能量啊！在心灵的世界中，常常能碰到很多神奇的宝物，只要得到它们我就能获得强大的新能力，主人啊~~我很想要这些宝物呀，快带我去找一个吧！";

                        Pickup p6 = Pickup.create(1, Cleanup.posX + 120, Cleanup.posY - 120);
                        GameScreen.pickups.addElement(p6);
                        Pickup p7 = Pickup.create(1, Cleanup.posX + 120, Cleanup.posY + 120);
                        GameScreen.pickups.addElement(p7);
                        Pickup p8 = Pickup.create(1, Cleanup.posX - 120, Cleanup.posY - 120);
                        GameScreen.pickups.addElement(p8);
                        Pickup p9 = Pickup.create(1, Cleanup.posX - 120, Cleanup.posY + 120);
                        GameScreen.pickups.addElement(p9);
                        Cleanup.energy = 100;
                    }
                    break;
                case 2:
                    tb.active = false;
                    if (tb.player.pickupSlots.size() >= 1) {
                        GameScreen.pickups.removeAllElements();
                    	System.out.println("达成！！！");
                    	GameScreen.showMenu = true; 
                    	tb.step++;
                    	tb.active = true;
                    	tb.typing = true;
                    	tb.boxWidth = 20;
                    	
                    	tb.message = "哇，这一招真厉害，我的力量有限，一次最多只能带三个，主人主人，你看，那边出现了一个敌人，碰撞它就能让这个敌人释放出自己的命运能量，我仿佛已经看到一堆强大的“命运能量”了，主人，快帮忙我消灭它吧";
                        tb.targetSeen = false;
                        tb.targetGone = false;
        					// Same turret placement and bounds as the step-3 turret on the other
        					// path.
        					Turret p3 = Turret.create(1, 1, GameUtil.randomInt((Config.petType / 3 * 3 + 6) % 12, (Config.petType / 3 * 3 + 8) % 12));
        					p3.power = 15;
        					p3.sprite.setPosition(Cleanup.posX + 120, Cleanup.posY - 50);
        					GameScreen.turrets.addElement(p3);
                    }
                    break;
                case 3:
                	tb.active = false;
                	if(GameScreen.turrets.size() <= 0) {
                	System.out.println("达成！！！");
                	GameScreen.showMenu = true; 
                	tb.step++;
                	tb.active = true;
                	tb.typing = true;
                	tb.boxWidth = 20;
                	
                	tb.message = "两个宠物碰撞互相碰撞会让双方都损失掉相同的能量，通常能量较弱的一方能量会被完全释放，所以，我们应该尽量避免和过于强大的敌人进行碰撞而选择较弱小的猎物，敌人的等级一般可以在它们身周的光环里可以看出";
                	Enemy p2 = Enemy.create(1, Cleanup.posX - 160, Cleanup.posY - 120);
                	GameScreen.enemies.addElement(p2);
                	}
                    break;
                case 4:
                	tb.active = false;
                	if(tb.targetGone) {
                		System.out.println("达成！！！");
                    	GameScreen.showMenu = true; 
                    	tb.step++;
                    	tb.active = true;
                    	tb.typing = true;
                    	tb.boxWidth = 20;
                    	
                    	tb.message = "主人，现在你大概了解了这个世界了吧，在这个世界的每一个新的角落里都会有独特的新宝物和新环境，所以在进入新的世界前，我都会帮忙主人你更好地了解它们，下面，我们的旅程正式开始";
                    	tb.targetSeen = false;
                        tb.targetGone = false;
                	}
                	break;
                // Final step for this path; see advance for when the level switch really happens.
                case 5:
                    tb.active = false;
                	System.out.println("开始第一关");
                	tb.advance();
                    break;
			}
    		}
    	}
    }

    
    /**
     * While the box is open, only key -5 or 53 counts: it is rate-limited, pages the message, and
     * on the last page closes the box and presets keysLeft. While the box is closed, every key
     * runs the same step checks as update, and on step 0 a -5 or 53 press also spends one count.
     */
    public final void onKey(int key) { 
    	// Keys are ignored while the box is still growing.
    	if(typing) {
    		return;
    	}
    	if (Config.evolutionPath==0) {
    		System.out.println("天择");
    		TutorialBox tb = this;
        	if (tb.active) {
        		System.out.println("天择" + tb.active + " " + tb.step);
    			if (key == -5 || key==53) {
    				System.out.println("state:" + tb.step);
    				// A press less than 300 ms after the last accepted one is dropped without
    				// updating lastKeyTime, so repeated presses do not extend the wait.
    				if((System.currentTimeMillis() - lastKeyTime) < 300) {
    					System.out.println("按键冷却中");
    	    			if(lastKeyTime == 0L) {
    	    				lastKeyTime = System.currentTimeMillis();
    	    			}
    	    			return;
    	    		}
    				lastKeyTime = System.currentTimeMillis();
    				
    				// Each accepted key drops the maxChars characters render just showed. With 55
    				// per page, a 120-character message becomes 65, then 10, and the third key
    				// closes the box.
    				if (tb.message.length() > tb.maxChars) {
    					// 跳过已显示的maxChars个字符，翻到下一页
    					tb.message = tb.message.substring(tb.maxChars);
    					return;
    				}
    				
    				// Closing the box starts the goal. keysLeft 10 gives step 0 ten presses; for
    				// step 1 it is only a starting value that render replaces with the list size.
    				tb.active = false;
    				switch (tb.step) {
    	                case 0:
    	                	tb.keysLeft = 10;
    	                    break;
    	                case 1:
    	                	tb.keysLeft = 10;
    	                	break;
    				}
    			}
    		} else {
    			// Same checks as update's script for this path, run once per key, so a goal can
    			// also be met on a key event.
    			switch (tb.step) {
                case 0:
                    tb.active = false;
                    // Only step 0 spends a count, and only for key -5 or 53; other keys still run
                    // the check.
                    if (key == -5 || key==53) {
                    	tb.keysLeft--;
                    }
                    // After ten presses keysLeft reaches 0, and the clamp and transition happen on
                    // that same key.
                    if (tb.keysLeft <= 0) {
                    	tb.keysLeft = 0;
                    	System.out.println("达成！！！");
                    	GameScreen.showMenu = true;
                    	tb.step++;
                    	tb.active = true;
                    	tb.typing = true;
                    	tb.boxWidth = 20;
                    	
                    	tb.message = "怎么样？是不是很简单，「天择」之路的进化需要通过吸取这个世界中的“命运能量”来进行，只要这些小不点出现在我的视线范围内，我就能自动把它们吸收干净";

                        Projectile.spawn(10, Cleanup.posX, Cleanup.posY, 0);
                    }
                    break;
                case 1:
                    tb.active = false;
                    if (tb.keysLeft <= 0) {
                    	System.out.println("达成！！！");
                    	GameScreen.showMenu = true; 
                    	tb.step++;
                    	tb.active = true;
                    	tb.typing = true;
                    	tb.boxWidth = 20;
                    	
                    	tb.message = "哈哈，好强大的能量啊！在心灵的世界中，常常能碰到很多神奇的宝物，只要得到它们我就能获得强大的新能力，主人啊~~我很想要这些宝物呀，快带我去找一个吧！";

                        Pickup p6 = Pickup.create(1, Cleanup.posX + 120, Cleanup.posY - 120);
                        GameScreen.pickups.addElement(p6);
                        Pickup p7 = Pickup.create(1, Cleanup.posX + 120, Cleanup.posY + 120);
                        GameScreen.pickups.addElement(p7);
                        Pickup p8 = Pickup.create(1, Cleanup.posX - 120, Cleanup.posY - 120);
                        GameScreen.pickups.addElement(p8);
                        Pickup p9 = Pickup.create(1, Cleanup.posX - 120, Cleanup.posY + 120);
                        GameScreen.pickups.addElement(p9);
                        Cleanup.energy = 100;
                    }
                    break;
                case 2:
                    tb.active = false;
                    if (tb.player.pickupSlots.size() >= 1) {
                        GameScreen.pickups.removeAllElements();
                    	System.out.println("达成！！！");
                    	GameScreen.showMenu = true; 
                    	tb.step++;
                    	tb.active = true;
                    	tb.typing = true;
                    	tb.boxWidth = 20;
                    	
                    	tb.message = "哇，这一招真厉害，我的力量有限，一次最多只能带三个，主人主人，你看，那边出现了一个敌人，碰撞它就能让这个敌人释放出自己的命运能量，我仿佛已经看到一堆强大的“命运能量”了，主人，快帮忙我消灭它吧";

    					Turret p3 = Turret.create(1, 1, GameUtil.randomInt((Config.petType / 3 * 3 + 6) % 12, (Config.petType / 3 * 3 + 8) % 12));
    					p3.power = 15;
    					p3.sprite.setPosition(Cleanup.posX + 120, Cleanup.posY - 50);
    					GameScreen.turrets.addElement(p3);
                    }
                    break;
                case 3:
                	tb.active = false;
                	if(GameScreen.turrets.size() <= 0) {
                	System.out.println("达成！！！");
                	GameScreen.showMenu = true; 
                	tb.step++;
                	tb.active = true;
                	tb.typing = true;
                	tb.boxWidth = 20;
                	
                	tb.message = "两个宠物碰撞互相碰撞会让双方都损失掉相同的能量，通常能量较弱的一方能量会被完全释放，所以，我们应该尽量避免和过于强大的敌人进行碰撞而选择较弱小的猎物，敌人的等级一般可以在它们身周的光环里可以看出";
                	Enemy p2 = Enemy.create(1, Cleanup.posX - 160, Cleanup.posY - 120);
                	GameScreen.enemies.addElement(p2);
                	}
                    break;
                case 4:
                	tb.active = false;
                	if(tb.targetGone) {
                		System.out.println("达成！！！");
                    	GameScreen.showMenu = true; 
                    	tb.step++;
                    	tb.active = true;
                    	tb.typing = true;
                    	tb.boxWidth = 20;
                    	
                    	tb.message = "主人，现在你大概了解了这个世界了吧，在这个世界的每一个新的角落里都会有独特的新宝物和新环境，所以在进入新的世界前，我都会帮忙主人你更好地了解它们，下面，我们的旅程正式开始";
                    	tb.targetSeen = false;
                        tb.targetGone = false;      
                	}
                	break;
                case 5:
                    tb.active = false;
                	System.out.println("开始第一关");
                	tb.advance();
                    break;
			}
    		}
    		}else {
    		TutorialBox tb = this;
    		System.out.println("共存");
    		// Same open-box handling as the other path, with its own keysLeft presets.
    		if (tb.active) { 
    	    	System.out.println("共存" + tb.active);
    			if (key == -5 || key==53) {
    				System.out.println("state:" + tb.step);
    				if((System.currentTimeMillis() - lastKeyTime) < 300) {
    					System.out.println("按键冷却中");
    	    			if(lastKeyTime == 0L) {
    	    				lastKeyTime = System.currentTimeMillis();
    	    			}
    	    			return;
    	    		}
    				lastKeyTime = System.currentTimeMillis();
    				
    				if (tb.message.length() > tb.maxChars) {
    					// 跳过已显示的maxChars个字符，翻到下一页
    					tb.message = tb.message.substring(tb.maxChars);
    					return;
    				}
    				
    				tb.active = false;
    				switch (tb.step) {
    	                case 0:
    	                	tb.keysLeft = 10;
    	                    break;
    	                case 1:
    	                	// Three, matching the three missiles added on entering step 1. Steps 2
    	                	// and 3 leave keysLeft unchanged.
    	                	tb.keysLeft = 3;
    	                	break;
    	                case 2:
    	                	break;
    	                case 3:
    	                	break;
    				}
    			}
    		} else {
    			// Same checks as update's evolutionPath 1 script, run once per key.
    			switch (tb.step) {
				    case 0:
				        tb.active = false;
				        if (key == -5 || key == 53) {
				            tb.keysLeft--;
				        }
				        if (tb.keysLeft <= 0) {
				            tb.keysLeft = 0;
				            System.out.println("达成！！！");
				            GameScreen.showMenu = true;
				            tb.step++;
				            tb.active = true;
				            tb.typing = true;
				            tb.boxWidth = 20;
				            
				            tb.message = "怎么样？是不是很简单，「共存」之路的进化需要寻找这个世界的能量泉源——“命运之花”，并涉取它们的能量， “命运之花”广布于富饶的心灵世界的每个角落，主人，快带我去寻找几朵“命运之花”吧！";

				            Missile m6 = new Missile(Assets.getMissileImage(), Cleanup.posX - 100, Cleanup.posY - 100);
				            Missile m7 = new Missile(Assets.getMissileImage(), Cleanup.posX - 50, Cleanup.posY - 50);
				            Missile m8 = new Missile(Assets.getMissileImage(), Cleanup.posX + 80, Cleanup.posY + 40);

				            GameScreen.missiles.addElement(m6);
				            GameScreen.missiles.addElement(m7);
				            GameScreen.missiles.addElement(m8);
				        }
				        break;
				    case 1:
				        tb.active = false;
				        if (tb.keysLeft <= 0) {
				            System.out.println("达成！！！");
				            GameScreen.showMenu = true;
				            tb.step++;
				            tb.active = true;
				            tb.typing = true;
				            tb.boxWidth = 20;
				            
				            tb.message = "哈哈，好强大的能量啊！在心灵的世界中，常常能碰到很多神奇的宝物，只要得到它们我就能获得强大的新能力，主人啊~~我很想要这些宝物呀，快带我去找一个吧";

				            Pickup p6 = Pickup.create(1, Cleanup.posX + 120, Cleanup.posY - 120);
				            GameScreen.pickups.addElement(p6);
				            Pickup p7 = Pickup.create(1, Cleanup.posX + 120, Cleanup.posY + 120);
				            GameScreen.pickups.addElement(p7);
				            Pickup p8 = Pickup.create(1, Cleanup.posX - 120, Cleanup.posY - 120);
				            GameScreen.pickups.addElement(p8);
				            Pickup p9 = Pickup.create(1, Cleanup.posX - 120, Cleanup.posY + 120);
				            GameScreen.pickups.addElement(p9);
				            Cleanup.energy = 100;
				        }
				        break;
				    case 2:
				        tb.active = false;
				        if (tb.player.pickupSlots.size() >= 1) {
				            GameScreen.pickups.removeAllElements();
				            System.out.println("达成！！！");
				            GameScreen.showMenu = true;
				            tb.step++;
				            tb.active = true;
				            tb.typing = true;
				            tb.boxWidth = 20;
				            
				            tb.message = "哇，这一招真厉害，我的力量有限，一次最多只能带三个啊，主人，那边出现了一个“命运之树”，“命运之树”是永恒的象征，拥有着无穷无尽的能量，在心灵的世界中非常稀有，我真是个幸运的孩子，主人，我要“命运之树”";

				            tb.targetSeen = false;
				            tb.targetGone = false;

				            Trap trap = new Trap(5, Assets.getTrapImage(), Cleanup.posX - 80, Cleanup.posY - 50);
				            GameScreen.traps.addElement(trap);
				            Cleanup.hintState = 1;
				        }
				        break;
				    case 3:
				        tb.active = false;
				        if (tb.player.getHealthRatio() >= 1.0 && Cleanup.activeTrap != null) {
				            System.out.println("达成！！！");
				            GameScreen.showMenu = true;
				            tb.step++;
				            tb.active = true;
				            tb.typing = true;
				            tb.boxWidth = 20;
				            
				            tb.message = "在涉取“命运之花”和“命运之树”强大的能量时，很容易会吸引到其它掠食者的注意而遭到攻击，在遇到一些碍事的小不点时就直接把他们撞成小粒子吧，不过，小粒子对重视能量均衡的「共存」没有什么用处，看，主人，那边就有个凶狠的小不点，撞他撞他~~";
				            
				            Turret p3 = Turret.create(1, 1, GameUtil.randomInt((Config.petType / 3 * 3 + 6) % 12, (Config.petType / 3 * 3 + 8) % 12));
				            p3.power = 15;
				            p3.sprite.setPosition(Cleanup.posX + 120, Cleanup.posY - 50);
				            GameScreen.turrets.addElement(p3);
				        }
				        break;
				    case 4:
				        tb.active = false;
				        if (GameScreen.turrets.size() <= 0) {
				            System.out.println("达成！！！");
				            GameScreen.showMenu = true;
				            tb.step++;
				            tb.active = true;
				            tb.typing = true;
				            tb.boxWidth = 20;
				            
				            tb.message = "心灵世界是一个变幻莫测的世界，常常会碰到一些拥有意想不到的效果的环境，如会把宠物吸走的“对流层”，有的环境甚至带有伤害效果，但如果能掌握好这些环境，就能帮助我更好地掌握好这个世界，主人，带我去亲身感受一下这些环境吧";
				            
				            Enemy p2 = Enemy.create(1, Cleanup.posX - 160, Cleanup.posY - 120);
				            GameScreen.enemies.addElement(p2);
				        }
				        break;
				    case 5:
				        tb.active = false;
				        if (tb.targetGone) {
				            System.out.println("达成！！！");
				            GameScreen.showMenu = true;
				            tb.step++;
				            tb.active = true;
				            tb.typing = true;
				            tb.boxWidth = 20;
				            
				            tb.message = "主人，现在你大概了解了这个世界了吧，在这个世界的每一个新的角落里都会有独特的新宝物和新环境，所以在进入新的世界前，我都会帮忙主人你更好地了解它们，下面，我们的旅程正式开始";
				            
				            tb.targetSeen = false;
				            tb.targetGone = false;
				        }
				        break;
				    // Last step; it hands off through advance, which acts only while
				    // GameScreen.hasDialog is true.
				    case 6:
				        tb.active = false;
				        System.out.println("开始第一关");
				        tb.advance();
				        break;
				}
    		}
    	}

    }
}
