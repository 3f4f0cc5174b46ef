/*
 * Tests a knowledge's details in the library. A missing requirement is shown in red, and the
 * server refuses research with "Knowledge is missing"; once the requirement is researched, sped up
 * and finished for gold, the colour changes. A researched knowledge's details list what it
 * modifies. requiredColor reads the colour from the details screen that is currently shown.
 */
package com.dorrefen.bk.ui.castle.knowledge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.dorrefen.bk.AppDriver;
import com.dorrefen.bk.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import gameserver.GameServer;
import gameserver.World;

/** A knowledge's missing requirement shown and enforced; research sped up and finished; its modifier shown. */
@RunWith(RobolectricTestRunner.class)
public class KnowledgeDetailControllerTest {

    private GameServer server;
    private AppDriver app;

    @Before
    public void startServer() throws Exception {
        server = GameServer.start();
        app = new AppDriver(server);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void requirementShownThenResearched() throws Exception {
        World.Habitat dunmore = server.worlds.get(1).habitats.get(11);
        app.showCastle("Dunmore");
        app.tapRow("Library");
        app.tapRow("Horse Breeding");
        assertTrue(app.screen() instanceof KnowledgeDetailController);
        // While Long Bow is not yet known, the "Required" row names it in red.
        assertEquals(app.activity.getColor(R.color.red), requiredColor());
        app.tapButton("Cost");
        // The client still sends the research, and the server's refusal comes back as a dialog.
        app.answered("researchKnowledge");
        assertTrue(AppDriver.dialogTexts().toString(), AppDriver.dialogTexts().contains("Knowledge is missing"));
        // Leaves the details and returns to the library list, where Long Bow can be researched.
        app.activity.onBackPressed();

        app.tapButton("Long Bow");
        app.answered("researchKnowledge");
        // The running research's button now carries its timer, so the test matches on the prefix.
        app.tapButton("Long Bow | 00:0");
        app.confirm("speedupKnowledgeResearch");
        app.tapButton("Long Bow | 00:0");
        app.confirm("finishKnowledgeResearch");
        assertTrue(dunmore.knowledge.contains(1));
        // Speeding up and finishing cost 3 gold each: 200 − 3 − 3 = 194.
        assertEquals(200 - 3 - 3, server.worlds.get(1).players.get(1).gold);

        app.tapRow("Horse Breeding");
        // With Long Bow researched, the required name is no longer red.
        assertTrue(app.activity.getColor(R.color.red) != requiredColor());
    }

    @Test
    public void researchedKnowledgeShowsItsModifier() throws Exception {
        app.showCastle("Dunmore");
        app.tapRow("Library");
        app.tapButton("Crop Rotation");
        app.answered("researchKnowledge");
        app.tapButton("Crop Rotation | 00:0");
        app.confirm("speedupKnowledgeResearch");
        app.tapButton("Crop Rotation | 00:0");
        app.confirm("finishKnowledgeResearch");
        app.tapRow("Crop Rotation");
        assertTrue(app.screen() instanceof KnowledgeDetailController);
        int modifies = app.rowTexts().indexOf("Modifies");
        // The row right after "Modifies" names the modifier; for Crop Rotation that is Crop
        // Rotation itself.
        assertEquals(app.rowTexts().toString(), "Crop Rotation", app.rowTexts().get(modifies + 1));
    }

    /** The colour of the required knowledge's name on the details. */
    private int requiredColor() {
        // Looks for the row that holds both a Long Bow text and "Required". If there is no such
        // row, it fails with all the row texts, so the failure message shows the screen.
        for (android.view.View row : app.rows()) {
            android.view.View name = AppDriver.viewWithText(row, "Long Bow");
            if (name != null && AppDriver.texts(row).contains("Required")) {
                return ((TextView) name).getCurrentTextColor();
            }
        }
        throw new AssertionError(app.rowTexts().toString());
    }
}
