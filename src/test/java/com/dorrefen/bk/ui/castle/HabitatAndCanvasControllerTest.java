/*
 * Covers the own-castle screen with two tests. The first walks the building list, the castle list,
 * renaming and a gold-paid banner, and checks both the rows and the server's world state after
 * each confirmed request. The second creates the canvas surface through a Robolectric shadow,
 * waits until the castle has been drawn and fitted, and taps a building to open its details. Map
 * surfaces are destroyed before the server stops, because the canvas draws on its own thread.
 */
package com.dorrefen.bk.ui.castle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorrefen.bk.AppDriver;
import com.dorrefen.bk.MapSurface;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.ui.castle.building.BuildingDetailsController;
import com.dorrefen.bk.ui.castle.ixrotra.HabitatSelectionController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;

import app.mapview.BuildingMapView;
import app.mapview.BuildingStage;
import gameserver.GameServer;

/** The own castle: its canvas and list, switching castles, renaming one, raising a banner. */
@RunWith(RobolectricTestRunner.class)
public class HabitatAndCanvasControllerTest {

    private GameServer server;
    private AppDriver app;

    @Before
    public void startServer() throws Exception {
        server = GameServer.start();
        app = new AppDriver(server);
    }

    @After
    public void stopServer() {
        // Tears down the map surfaces before the server, since the canvas test creates one whose
        // drawing runs off the main thread.
        MapSurface.destroyAll();
        server.stop();
    }

    @Test
    public void switchRenameAndRaiseABanner() throws Exception {
        app.playSeededPlayer();
        app.tapTitleButtonOn(Controller.TitleButton.LEFT);
        // The left title button shows the current castle's buildings; each row joins a building
        // name and its level.
        assertTrue(app.rowTexts().toString(), app.rowTexts().contains("Chief house | Level 1"));

        // the castle list shows each castle with its resources; picking one shows it
        app.tapTitleButtonOn(Controller.TitleButton.SECONDARY_RIGHT);
        assertTrue(app.screen() instanceof HabitatSelectionController);
        // The castle list joins each castle's values and its name into one row, and the row is
        // matched whole.
        assertTrue(app.rowTexts().toString(), app.rowTexts().contains("600 | 600 | 600 | 60 | 50 | Dunmore | 130 | 40 | 20 | 5"));
        app.tapRow("Dunmore");
        assertEquals("Dunmore", app.screen().getTitleText());
        assertTrue(app.rowTexts().toString(), app.rowTexts().contains("Market | Level 1"));

        app.tapRow("Rename habitat");
        // Types the new name into the first edit field of the newest dialog; the confirm below
        // then sends changeHabitatName.
        AppDriver.edits(ShadowDialog.getLatestDialog().getWindow().getDecorView()).get(0).setText("Dunmore Keep");
        app.confirm("changeHabitatName");
        assertEquals("Dunmore Keep", app.screen().getTitleText());
        // Checks that the server's habitat 11 was renamed, not just the screen title.
        assertEquals("Dunmore Keep", server.worlds.get(1).habitats.get(11).name);

        // a banner of the chief house, for gold, then shown with its end
        app.tapRow("Chief house");
        app.tapButton("Resource production benefit | 01:00:00");
        assertTrue(AppDriver.dialogTexts().toString(), AppDriver.dialogTexts().contains(
                "Raising the banner costs 10 gold coins you currently own 200 gold coins"));
        app.confirm("activateBuff");
        // 200 gold before, minus the 10 the dialog quoted, leaves 190.
        assertEquals(190, server.worlds.get(1).players.get(1).gold);
        // Once the banner is raised, its row keeps the label but no longer shows the full
        // 01:00:00, because its remaining time has started.
        assertTrue(app.rowTexts().toString(), app.rowTexts().stream().anyMatch(
                row -> row.startsWith("Resource production benefit | ") && !row.endsWith("01:00:00")));
    }

    @Test
    @Config(shadows = MapSurface.class)
    public void aTapOnABuildingOfTheCanvasOpensItsDetails() throws Exception {
        app.playSeededPlayer();
        BuildingMapView canvas = AppDriver.views(app.screenView(), BuildingMapView.class).get(0);
        ((MapSurface) Shadow.extract(canvas)).create();
        // the castle is drawn on the canvas's own thread and fitted to the (larger) surface
        BuildingStage stage = canvas.findStage("Drill Ground");
        // Waits until the stage's on-screen rectangle is more than twice the stage's own width,
        // which holds only after the castle has been scaled up to the larger surface.
        AppDriver.settle(() -> canvas.stageToRect(stage).width() > 2 * stage.width);
        // The tap falls inside the drawn Drill Ground stage, so it reaches that building and not
        // the background.
        AppDriver.tap(canvas, canvas.stageToRect(stage));
        // Opening the details happens asynchronously, so the test waits on the screen type before
        // reading the title.
        AppDriver.settle(() -> app.screen() instanceof BuildingDetailsController);
        assertEquals("Drill ground", app.screen().getTitleText());
    }
}
