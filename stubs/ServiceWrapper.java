// Stand-in for the Windows service wrapper's part in stopping the background service: it runs
// LanvavoBackgroundServiceLauncher.main(args) in a thread and calls its stop() when it reads a line "stop".
// From target/install: java -cp LanvavoLauncher.jar ../../stubs/ServiceWrapper.java
import com.lanvavo.launcher.LanvavoBackgroundServiceLauncher;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class ServiceWrapper {
    public static void main(String[] args) throws Exception {
        new Thread(() -> {
            try {
                LanvavoBackgroundServiceLauncher.main(args);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }).start();
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = input.readLine()) != null) {
            if (line.trim().equals("stop")) {
                LanvavoBackgroundServiceLauncher.stop();
            }
        }
    }
}
