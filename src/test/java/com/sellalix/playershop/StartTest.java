/*
 * Starts a fresh Console and checks what startup leaves behind: config and two language files
 * under MOD_DIR, a transactions CSV opening with its header, five economy options, and a
 * givedisplay command whose barrel carries the IsPlayerShop tag.
 */
package com.sellalix.playershop;

import static org.junit.jupiter.api.Assertions.*;

import com.sellalix.playershop.service.EconomyManager;

import java.nio.file.Files;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class StartTest {
    private Console console;

    @AfterEach
    void stop() {
        // console is still null when fresh() threw, and the guard keeps that failure from being
        // hidden by a NullPointerException.
        if (console != null) console.stop();
    }

    @Test
    void startWritesConfigLanguagesAndLogAndRegistersCommands() throws Exception {
        console = Console.fresh();
        assertTrue(Files.exists(Console.MOD_DIR.resolve("config.json")));
        assertTrue(Files.exists(Console.MOD_DIR.resolve("lang/en_us.json")));
        assertTrue(Files.exists(Console.MOD_DIR.resolve("lang/fr_fr.json")));
        assertTrue(Files.readString(Console.MOD_DIR.resolve("transactions.csv")).startsWith("DATE;JOUEUR;ACTION;ITEM"));
        assertEquals(5, EconomyManager.getAllOptions().size());

        String out = console.run("join Alice op", "Alice /playershop givedisplay Alice", "inv Alice");
        assertTrue(out.contains("1x PlayerShop (minecraft:barrel)"), out);
        assertTrue(out.contains("IsPlayerShop:1b"), out);
    }
}
