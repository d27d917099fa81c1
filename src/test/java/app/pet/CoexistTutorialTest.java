/*
 * Runs TutorialTest.play with argument 1 as one JUnit test.
 */
package app.pet;

import org.junit.Test;

public class CoexistTutorialTest {
    @Test
    public void coexistenceTutorial() throws Exception {
        TutorialTest.play(1);
    }
}
