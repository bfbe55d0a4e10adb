// Stands in for a device starting the app: brings up the stand-in hosts, launches MainActivity and prints its screen.
package host;

import android.app.Application;

import app.altevo.vltk1m.main.MainActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Run with: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 * (the name does not end in Test, so the normal test run skips it).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File root = Files.createTempDirectory("primary").toFile();
        ConfigServer server = Hosts.start(app, root);
        try {
            Game.writePatchList(app, server.gameVersion);
            Hosts.grantGameTree(app);
            MainActivity activity = Hosts.launch().get();
            Screen.settle(activity);
            System.out.println("server: " + server.configUrl());
            System.out.println("game data folder: " + Game.dataFolder(app));
            System.out.print(Screen.describe(activity));
        } finally {
            server.stop();
            Files.walk(root.toPath()).sorted(java.util.Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        }
    }
}
