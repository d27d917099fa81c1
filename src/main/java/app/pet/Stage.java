package app.pet;

import javax.microedition.lcdui.Graphics;

import unnamed.GameUtil;

/**
 * Map mode: the pages shown before each level (命运抉择). 5 or confirm turns a page; the last page
 * of level 0 asks two questions answered with 1 or 2: the first sets Config.evolutionPath, the
 * second the group of three pets Config.petType is drawn from. After the last page map mode ends;
 * after the end page (level 10) the title menu comes back.
 */
public final class Stage {
   /** The question rows are on the page shown. */
   boolean askVisible = false;
   /** A question waits for its answer. */
   boolean askPending = false;
   /** The first question is answered; the second one is asked. */
   boolean askSecond = false;
   /** The second question is answered. */
   boolean askAnswered = false;
   /**
    * The second question's rows have been drawn. render sets it, so a tap that answers the first
    * question cannot also answer the second one on the same row.
    */
   boolean askChoice = false;
   /** Top of the first answer row. GameCanvas hard-codes 90 for its tap test. */
   int askY = 90;
   /** Every line of the page is drawn this much higher. */
   int scrollY = 0;
   /** Text lines per answer row. */
   int rowHeight = 2;
   private int level;
   private int page;
   private String[] pages;

   private static final String[] TITLES = new String[]{"新手关", "第1关", "第2关", "第3关", "第4关", "第5关", "第6关", "第7关", "第8关", "第9关", "终章"};
   /** Pages of each level 0..9 and of the end page 10. The last page of level 0 asks. */
   private static final String[][] PAGES = new String[][]{
      {"欢迎来到心灵世界！我是你的宠物，会陪主人走过十段旅程。按5键或确定键翻页。", "旅程开始前，命运要请主人回答两个问题。"},
      {"第一站是宁静的草原，这里的命运能量很充足。", "跟着地图上的标记认识这里的一切，然后完成目标吧。"},
      {"第二站是幽深的森林，对流层会把我吸走，要小心。"},
      {"第三站是湍急的河谷，泥沼会让我走得很慢。"},
      {"第四站是炎热的沙漠，敌人的宠物越来越强了。"},
      {"第五站是寒冷的雪原，看清敌人的光环再去碰撞。"},
      {"第六站是漂浮的云海，场景的作用千变万化。"},
      {"第七站是深邃的海底，能量在暗流中游动。"},
      {"第八站是燃烧的火山，这里的敌人非常凶狠。"},
      {"最后一站是命运之巅，旅程的终点就在前方。"},
      {"恭喜主人！我们一起走完了心灵世界的全部旅程。按5键返回主菜单。"}
   };
   private static final String[] PATHS = new String[]{"天择", "共存"};
   private static final String[] PETS = new String[]{"绵羊", "猫", "马", "企鹅", "狗", "兔子", "龙", "熊", "双鱼", "乌龟", "小鸟", "老鼠"};
   /** Rows of the second question by path: each answer is a group of three pets. */
   private static final String[][] GROUPS = new String[][]{
      {"1 绵羊、猫、马", "2 企鹅、狗、兔子"},
      {"1 龙、熊、双鱼", "2 乌龟、小鸟、老鼠"}
   };

   /**
    * Opens the first page of level i; 10 is the end page after the last level.
    */
   public final void load(int i) {
      this.level = i;
      this.pages = PAGES[i];
      this.showPage(0);
   }

   private void showPage(int n) {
      this.page = n;
      this.scrollY = 0;
      this.askVisible = this.level == 0 && n == this.pages.length - 1;
      this.askPending = this.askVisible;
      this.askSecond = false;
      this.askAnswered = false;
      this.askChoice = false;
   }

   /**
    * 49 and 50 (1 and 2) answer a waiting question and nothing else does; otherwise -5 or 53
    * turns the page. Other keys, -7 and 22 among them, are left to GameCanvas.
    */
   public final void handleKey(int keyCode) {
      if (this.askVisible && this.askPending) {
         if (keyCode != 49 && keyCode != 50) {
            return;
         }

         int answer = keyCode - 49;
         if (!this.askSecond) {
            Config.evolutionPath = answer;
            this.askSecond = true;
            this.askChoice = false;
         } else {
            // Path and answer pick one of the four groups of three; fate picks the pet in it.
            Config.petType = ((Config.evolutionPath << 1) + answer) * 3 + GameUtil.randomInt(0, 2);
            this.askAnswered = true;
            this.askPending = false;
         }
         return;
      }

      if (keyCode == -5 || keyCode == 53) {
         if (this.page + 1 < this.pages.length) {
            this.showPage(this.page + 1);
         } else if (this.level == 10) {
            GameScreen.isBusy = false;
            PetMenu.setState(-5, -1);
            Config.musicPlayer.play("/mid/menu.mid");
         } else {
            GameScreen.isMapMode = false;
         }
      }
   }

   public final void render(Graphics g) {
      g.setFont(Config.font);
      g.setClip(0, 0, 240, 320);
      g.setColor(0x102848);
      g.fillRoundRect(4, 4, 232, 246, 20, 20);
      g.setColor(0xFFE080);
      g.drawString(TITLES[this.level], 120, 10, Graphics.TOP | Graphics.HCENTER);
      g.setColor(0xFFFFFF);
      int y = this.drawWrapped(g, this.pages[this.page], 30 - this.scrollY);
      if (this.askVisible) {
         int top = this.askY - this.scrollY;
         if (!this.askSecond) {
            g.drawString("你希望我走哪条进化之路？", 12, top - Config.lineHeight - 5, 0);
            this.drawRow(g, "1 天择：吸收命运能量，在竞争中变强", top);
            this.drawRow(g, "2 共存：汲取花与树的能量，与世界共生", top + Config.lineHeight * this.rowHeight);
         } else if (!this.askAnswered) {
            g.drawString("你喜欢哪一类伙伴？", 12, top - Config.lineHeight - 5, 0);
            this.drawRow(g, GROUPS[Config.evolutionPath][0], top);
            this.drawRow(g, GROUPS[Config.evolutionPath][1], top + Config.lineHeight * this.rowHeight);
            this.askChoice = true;
         } else {
            g.drawString("进化之路：" + PATHS[Config.evolutionPath], 12, top, 0);
            g.drawString("命运为你选中了：" + PETS[Config.petType], 12, top + Config.lineHeight, 0);
         }
         y = top + Config.lineHeight * this.rowHeight * 2;
      }

      g.setColor(0xFFE080);
      g.drawString(this.askPending ? "按1或2选择" : "按5键继续", 120, Math.max(y + 5, 225), Graphics.TOP | Graphics.HCENTER);
      g.setColor(0xFFFFFF);
      g.drawString("菜单", 240 - (Config.charWidth << 1), 320 - Config.lineHeight, 0);
   }

   /**
    * One answer row: its text wrapped over rowHeight lines inside the frame GameCanvas tests taps
    * against (4 px above the row's top).
    */
   private void drawRow(Graphics g, String text, int top) {
      g.setColor(0x6080C0);
      g.drawRect(12, top - 4, 216, Config.lineHeight * this.rowHeight);
      g.setColor(0xFFFFFF);
      this.drawWrapped(g, text, top - 2);
   }

   /**
    * Draws text from (16, y) in lines of as many characters as fit in 208 px; returns the y below
    * the last line.
    */
   private int drawWrapped(Graphics g, String text, int y) {
      int perLine = 208 / Config.charWidth;
      while (text.length() > perLine) {
         g.drawString(text.substring(0, perLine), 16, y, 0);
         text = text.substring(perLine);
         y += Config.lineHeight;
      }
      g.drawString(text, 16, y, 0);
      return y + Config.lineHeight;
   }
}
