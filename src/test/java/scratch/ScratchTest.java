package scratch;

import com.dorrefen.bk.AppDriver;
import com.dorrefen.bk.R;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;
import gameserver.*;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class ScratchTest {
    static void p(String s) { System.out.println(s); }
    @Test
    public void run() throws Exception {
        GameServer server = GameServer.start();
        try {
            World world = server.worlds.get(1);
            AppDriver app = new AppDriver(server);
            app.playSeededPlayer();
            app.clickTitleButton(R.drawable.button_buildings);
            AppDriver.clickRow(app.screenView(), "0");
            for (String action : new String[] {"Habitat buildings", "Research", "Exchange resources"}) {
                AppDriver.clickRow(app.screenView(), action);
                p("SCREEN " + app.screen().getClass() + " " + AppDriver.texts(app.screenView()));
                List<String> t = AppDriver.texts(app.screenView());
                AppDriver.clickRow(app.screenView(), t.get(0));
                p("SCREEN " + app.screen().getClass() + " " + AppDriver.texts(app.screenView()));
                if (action.startsWith("Exchange")) {
                    t = AppDriver.texts(app.screenView());
                    AppDriver.clickRow(app.screenView(), t.get(0));
                    p("SCREEN " + app.screen().getClass() + " " + AppDriver.texts(app.screenView()));
                }
                t = AppDriver.texts(app.screenView());
                AppDriver.clickRow(app.screenView(), t.get(t.size() - 1));
                AppDriver.settle(); AppDriver.settle();
                if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) p("DIALOG " + AppDriver.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
                p("AFTER " + app.screen().getClass() + " orders " + world.orders.size() + " res " + world.habitats.get(12).resources);
                while (!(app.screen() instanceof com.dorrefen.bk.ui.castle.ixrotra.IxroTraViewController)) { app.activity.onBackPressed(); AppDriver.settle(); }
            }
            p("REQ " + server.requests);
        } finally {
            server.stop();
        }
    }
}
