package app.pet;

/**
 * Marks a level as reached. Its only work is the side effect: the progress is saved, so Continue
 * resumes at the level and the stage help lists its page.
 */
public final class Intro {
   /**
    * Level n is reached: saved in the progress record, which HelpScreen reads to list pages
    * 0..n.
    */
   public final void show(int n) {
      new RecordStore().markLevel(n);
   }
}
