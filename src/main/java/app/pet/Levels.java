package app.pet;

import unnamed.GameMenu;
import unnamed.GameUtil;

/**
 * The data and the goal of levels 0..9. load(i) places the level's objects in GameScreen's world
 * Vectors; steps and texts drive GameScreen's walk-through; tick runs the goal in free play.
 * Positions are world points; free play starts with the pet at (120, 118).
 */
public final class Levels {
   /**
    * The last level. Passing it shows the end page instead of the loading map.
    */
   public static final int LAST = 9;
   /**
    * The enemy pets' type, named by the steps of kind 2.
    */
   public static final int PET = 1;
   /**
    * Free-play frames between two mini-games, drawn anew each time (about 27 to 54 s at 90 ms).
    */
   public static final int MINI_GAME_MIN = 300;
   public static final int MINI_GAME_MAX = 600;
   /**
    * Scene zones of each level: type, x, y. Type 17 (portal) has a fourth and fifth entry, the
    * world point of its other end.
    */
   private static final int[][][] ZONES = new int[][][]{
      {},
      {{15, 300, 20}},
      {{1, -80, -120}, {18, 320, 260}},
      {{1, 320, -60}, {4, -120, 240}},
      {{4, 300, 240}, {10, -140, -100}},
      {{3, -160, 200}, {5, 330, -40}},
      {{17, -160, -120, 360, 300}, {2, 320, -100}},
      {{6, -140, 60}, {12, 300, 300}, {16, 220, -140}},
      {{7, -160, -60}, {8, 330, 80}, {11, 80, 330}, {13, -100, 280}, {14, 280, -150}},
      {{19, -150, 260}, {20, 330, -60}, {9, -120, -140}}
   };
   /**
    * Treasures of each level: type, x, y.
    */
   private static final int[][][] TREASURES = new int[][][]{
      {},
      {{1, -60, 200}},
      {{9, 240, -80}},
      {{11, -60, -140}},
      {{20, 100, 320}},
      {{1, -100, -120}, {9, 340, 220}, {11, 100, -160}},
      {{20, 360, 300}},
      {{9, -160, 260}},
      {{11, 300, 280}},
      {{1, 300, 300}, {20, -160, 60}}
   };
   /**
    * Enemy pets of each level: power, x, y. Health is ten times the power.
    */
   private static final int[][][] PETS = new int[][][]{
      {},
      {{3, 260, 200}, {3, -100, -40}},
      {{5, -120, 260}, {5, 300, 60}},
      {{6, 280, 300}, {6, -160, 0}, {6, 120, -160}},
      {{8, -100, 280}, {8, 320, -80}, {8, 120, 380}},
      {{10, -180, 0}, {10, 240, 320}, {10, 120, -200}},
      {{12, 240, 320}, {12, -180, 240}, {12, 120, -200}},
      {{15, 340, -40}, {15, -180, -140}, {15, 60, 380}, {15, -200, 200}},
      {{18, -180, 140}, {18, 360, 300}, {18, 200, -200}, {18, -60, -200}},
      {{20, -200, 0}, {20, 360, 160}, {20, 120, -220}, {20, 140, 400}, {20, -140, 380}}
   };
   /**
    * Flowers (命运之花) of every level on the 共存 path, x and y.
    */
   private static final int[][] FLOWERS = new int[][]{{-40, 60}, {200, 160}, {60, -80}};
   /**
    * The tree (命运之树) of every level on the 共存 path: number, x, y.
    */
   private static final int[] TREE = new int[]{5, -200, 120};
   /**
    * Walk-through of each level, one row per step: kind (1 scene zone, 2 enemy pet, 3 treasure) and
    * type. Each names an object the level places.
    */
   private static final int[][][] STEPS = new int[][][]{
      {},
      {{1, 15}, {3, 1}, {2, PET}},
      {{1, 1}, {1, 18}, {3, 9}, {2, PET}},
      {{1, 4}, {3, 11}, {2, PET}},
      {{1, 10}, {3, 20}, {2, PET}},
      {{1, 3}, {1, 5}, {3, 11}, {2, PET}},
      {{1, 17}, {1, 2}, {3, 20}, {2, PET}},
      {{1, 6}, {1, 12}, {1, 16}, {2, PET}},
      {{1, 13}, {1, 14}, {3, 11}, {2, PET}},
      {{1, 19}, {1, 20}, {3, 20}, {2, PET}}
   };
   /**
    * Help box of each step: title and body.
    */
   private static final String[][][] TEXTS = new String[][][]{
      {},
      {{"疾风", "碰到疾风，宠物会一下子跑得飞快。"}, {"红色宝物", "能量满时碰到宝物就能拾取，它会向敌人发射火花。"}, {"敌人宠物", "撞散所有敌人宠物就能过关，先撞比自己弱小的。"}},
      {{"对流层", "对流层会把宠物吸走，被吸住时要耐心等它放开。"}, {"顺风", "碰到它，宠物的速度会改变一阵子。"}, {"幻影宝物", "带着它，宠物走过的地方会留下幻影。"}, {"敌人宠物", "撞散所有敌人宠物就能过关。"}},
      {{"泥沼", "泥沼会让宠物减速，尽量绕开它。"}, {"金币宝物", "带着它，宠物走过的地方会留下金币。"}, {"敌人宠物", "敌人变多了，撞散所有敌人宠物就能过关。"}},
      {{"迷雾", "在迷雾中，宠物的转向会反过来。"}, {"元气宝物", "带着它，宠物身后会不断放出元气。"}, {"敌人宠物", "撞散所有敌人宠物就能过关。"}},
      {{"花海", "碰到花海，它会绽放开来。"}, {"荆棘", "荆棘会伤害宠物，还会打落命运之树。"}, {"金币宝物", "宝物最多能带三个，好好搭配。"}, {"敌人宠物", "撞散所有敌人宠物就能过关。"}},
      {{"传送门", "碰到传送门的一端，就会出现在另一端。"}, {"漩涡", "碰到漩涡，宠物会被卷着走一阵子。"}, {"元气宝物", "带着它，宠物身后会不断放出元气。"}, {"敌人宠物", "撞散所有敌人宠物就能过关。"}},
      {{"岩浆", "岩浆会伤害宠物，看清再靠近。"}, {"暗流", "碰到暗流，宠物会被带着走很久。"}, {"气泡", "碰到气泡，宠物会被推开一小段。"}, {"敌人宠物", "强大的敌人守着能量，撞散它们就能过关。"}},
      {{"隐形陷阱", "陷阱被碰到后就会消失，但会伤害宠物。"}, {"雷云", "雷云会伤害宠物，注意自己的生命值。"}, {"金币宝物", "带着它，宠物走过的地方会留下金币。"}, {"敌人宠物", "撞散所有敌人宠物就能过关。"}},
      {{"时光漩涡", "碰到它，宠物会回到最初的状态。"}, {"元气泉", "碰到元气泉，宠物会放出元气弹。"}, {"元气宝物", "带着它，宠物身后会不断放出元气。"}, {"敌人宠物", "撞散最后的敌人，完成宠物的进化吧！"}}
   };
   /**
    * Declared after the data, which its constructor reads.
    */
   public static Levels current = new Levels();
   public int[][] steps = STEPS[0];
   public String[][] texts = TEXTS[0];
   private int level = 0;
   private boolean autoAdvance = false;
   private boolean active = false;
   /**
    * Free-play frames left until the next mini-game.
    */
   int miniGameTimer = MINI_GAME_MAX;

   /**
    * A new current level: no goal and no mini-games until a level is loaded.
    */
   public static final void reset() {
      current = new Levels();
   }

   /**
    * When set, reaching the goal moves on to the next level (GameScreen sets it for levels 1..9;
    * the tutorial moves on by itself).
    */
   public final void setAutoAdvance(boolean on) {
      this.autoAdvance = on;
   }

   /**
    * While active, a mini-game starts now and then in free play.
    */
   public final void setActive(boolean on) {
      this.active = on;
   }

   /**
    * Empties the world and places the objects of level i (0..9). Level 0 starts empty: the tutorial
    * adds its objects one task at a time and counts them.
    */
   public final void load(int i) {
      this.level = i;
      this.steps = STEPS[i];
      this.texts = TEXTS[i];
      this.active = true;
      this.miniGameTimer = GameUtil.randomInt(MINI_GAME_MIN, MINI_GAME_MAX);
      clearWorld();
      int n;
      int[] row;
      for(n = 0; n < ZONES[i].length; ++n) {
         row = ZONES[i][n];
         Enemy e = Enemy.create(row[0], row[1], row[2]);
         if (row.length > 3) {
            e.anchor.setPosition(row[3], row[4]);
         }

         GameScreen.enemies.addElement(e);
      }

      for(n = 0; n < TREASURES[i].length; ++n) {
         row = TREASURES[i][n];
         GameScreen.pickups.addElement(Pickup.create(row[0], row[1], row[2]));
      }

      // The enemy pets are of the pet group two groups after the player's, as in the tutorial:
      // with petType 4 they are pets 9, 10, 11, 9 and so on.
      for(n = 0; n < PETS[i].length; ++n) {
         row = PETS[i][n];
         Turret t = Turret.create(PET, row[0], (Config.petType / 3 * 3 + 6 + n % 3) % 12);
         t.sprite.setPosition(row[1], row[2]);
         GameScreen.turrets.addElement(t);
      }

      if (i != 0 && Config.evolutionPath == 1) {
         for(n = 0; n < FLOWERS.length; ++n) {
            GameScreen.missiles.addElement(new Missile(Assets.getMissileImage(), FLOWERS[n][0], FLOWERS[n][1]));
         }

         GameScreen.traps.addElement(new Trap(TREE[0], Assets.getTrapImage(), TREE[1], TREE[2]));
      }

   }

   private static void clearWorld() {
      GameScreen.enemies.removeAllElements();
      GameScreen.turrets.removeAllElements();
      GameScreen.shots.removeAllElements();
      GameScreen.missiles.removeAllElements();
      GameScreen.traps.removeAllElements();
      GameScreen.pickups.removeAllElements();
      GameScreen.smokes.removeAllElements();
      GameScreen.effects.removeAllElements();
      GameScreen.sparks.removeAllElements();
   }

   /**
    * Runs every free-play frame. The goal: every enemy pet of the level is gone. Then the next
    * level is saved as reached and the loading map (fireworks) comes up, whose confirm loads
    * GameScreen.defaultLevel; after the last level the end page comes instead. Otherwise, while
    * active, a mini-game starts when its timer runs out.
    */
   public final void tick() {
      if (this.autoAdvance && GameScreen.turrets.size() == 0) {
         this.autoAdvance = false;
         this.active = false;
         clearWorld();
         if (this.level >= LAST) {
            GameScreen.isBusy = true;
         } else {
            new Intro().show(this.level + 1);
            GameScreen.defaultLevel = this.level + 1;
            GameScreen.isLoadingMap = true;
         }

         return;
      }

      if (this.active) {
         --this.miniGameTimer;
         if (this.miniGameTimer <= 0) {
            this.miniGameTimer = GameUtil.randomInt(MINI_GAME_MIN, MINI_GAME_MAX);
            GameMenu.INSTANCE.setState(0);
            GameCanvas.instance.inSubScreen = true;
         }
      }

   }
}
