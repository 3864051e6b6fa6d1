package com.galtetia.vcom;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import stub.backend.BackendServer;

/**
 * The README's start: runs the backend replacement and the app (Robolectric is its host),
 * launches it through its manifest and follows a steps file (-Dsteps=..., default the launch
 * alone). After each step it prints the screen on view and saves it as target/screens/NN.png.
 * Steps: launch | wait MS | type ID TEXT | tap ID | row ID POS | select ID POS | button ok|cancel|WORD
 * | back | qr TEXT | allow | pick-video | push KEY=VALUE... | notification
 */
@RunWith(WeComTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        BackendServer server = BackendServer.start();
        try {
            String file = System.getProperty("steps", "");
            List<String> steps = file.isEmpty() ? List.of("launch", "wait 3000") : Files.readAllLines(new File(file).toPath());
            Phone phone = new Phone(System.out);
            int n = 0;
            for (String line : steps) {
                String[] w = line.trim().split(" ", 3);
                if (w[0].isEmpty() || w[0].startsWith("#")) continue;
                System.out.println("== " + (++n) + ": " + line.trim());
                switch (w[0]) {
                    case "launch": phone.launch(); break;
                    case "wait": phone.settle(Long.parseLong(w[1])); break;
                    case "type": phone.type(w[1], w.length > 2 ? w[2] : ""); break;
                    case "tap": phone.tap(w[1]); break;
                    case "row": phone.row(w[1], Integer.parseInt(w[2])); break;
                    case "select": phone.select(w[1], Integer.parseInt(w[2])); break;
                    case "button": phone.button(line.trim().substring(7)); break;
                    case "back": phone.back(); break;
                    case "qr": phone.showQrCode(line.trim().substring(3)); break;
                    case "pick-video": phone.pickVideo(); break;
                    case "allow": phone.allow(); break;
                    case "push": {
                        Bundle data = new Bundle();
                        for (String kv : line.trim().substring(5).split(" ")) {
                            data.putString(kv.substring(0, kv.indexOf('=')), kv.substring(kv.indexOf('=') + 1).replace('_', ' '));
                        }
                        phone.push(data);
                        break;
                    }
                    case "notification": phone.tapNotification(); break;
                    default: throw new IllegalArgumentException("unknown step: " + line);
                }
                System.out.println(phone.describe());
                if (phone.current() != null) phone.shoot(new File(String.format("target/screens/%02d.png", n)));
            }
        } finally {
            server.stop();
        }
    }
}
