/*
 * Runs the server's main entry point with a scripted console that drops dirt and stone and then
 * purges. It then checks that the report of 2 removed items reached standard output.
 */
package com.example.itempurge;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import net.minecraft.server.Main;

/** The server stand-in loads the mod from its descriptor, as the README starts it. */
class StartTest {

    @Test
    void serverLoadsTheModAndRunsItsCommandsUntilTheConsoleEnds() throws Exception {
        Files.deleteIfExists(Path.of("config", "itempurge.json"));
        // Kept so the finally block restores the real streams for later tests, even if main
        // throws.
        InputStream in = System.in;
        PrintStream out = System.out;
        ByteArrayOutputStream console = new ByteArrayOutputStream();
        System.setIn(new ByteArrayInputStream("drop minecraft:dirt\ndrop minecraft:stone\n/itempurge now\n".getBytes(UTF_8)));
        System.setOut(new PrintStream(console, true, UTF_8));
        try {
            // The assertion runs only once main returns after reading the three lines.
            Main.main(new String[0]);
        } finally {
            System.setIn(in);
            System.setOut(out);
        }
        assertTrue(console.toString(UTF_8).contains("✔ [ItemPurge] Removed 2 dropped items."));
    }
}
