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
    static void dialog() {
        android.app.AlertDialog d = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        p("DIALOG " + AppDriver.texts(d.getWindow().getDecorView()));
        d.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
    }
    @Test
    public void run() throws Exception {
        GameServer server = GameServer.start();
        try {
            World world = server.worlds.get(1);
            AppDriver app = new AppDriver(server);
            app.playSeededPlayer();
            app.activity.findViewById(R.id.bar_player_button).performClick(); AppDriver.settle();
            AppDriver.clickRow(app.screenView(), "Event list1");
            p("SCREEN " + app.screen().getClass() + " " + AppDriver.texts(app.screenView()));
            AppDriver.clickRow(app.screenView(), "Carn");
            p("SCREEN " + app.screen().getClass() + " " + AppDriver.texts(app.screenView()));
            AppDriver.clickRow(app.screenView(), "Dunmore");
            p("SCREEN " + app.screen().getClass() + " " + AppDriver.texts(app.screenView()) + " current " + app.activity.getBkContext().session.getHabitat().getId());
        } finally {
            server.stop();
        }
    }
}
