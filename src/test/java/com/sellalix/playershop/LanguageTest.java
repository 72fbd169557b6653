/*
 * Tests how the mod keeps its language files in the config folder and how it picks a language. A
 * restart merges keys missing from the copied file while keeping the user's edits, and an unknown
 * language code falls back to English.
 */
package com.sellalix.playershop;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sellalix.playershop.util.LanguageUtil;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class LanguageTest {
    private Console console;

    @AfterEach
    void stop() {
        if (console != null) console.stop();
    }

    @Test
    void missingKeysAreMergedIntoTheConfigCopyKeepingEdits() throws Exception {
        Path fr = Console.MOD_DIR.resolve("lang/fr_fr.json");
        // The first start writes the French file. Stopping the server before editing keeps it from
        // being rewritten during the edit.
        console = Console.fresh();
        console.stop();
        JsonObject copy = JsonParser.parseString(Files.readString(fr)).getAsJsonObject();
        int keys = copy.size();
        copy.remove("command.playershop.fix.success");
        copy.addProperty("command.playershop.reload.success", "Rechargé !");
        Files.writeString(fr, copy.toString());

        // On restart, the removed key comes back and the key count matches the original again. The
        // edited reload text is used as written.
        console = Console.start();
        JsonObject merged = JsonParser.parseString(Files.readString(fr)).getAsJsonObject();
        assertEquals(keys, merged.size());
        assertTrue(merged.has("command.playershop.fix.success"));
        assertTrue(console.run("/playershop reload").contains("Rechargé ! (fr_fr)"));
    }

    @Test
    void unknownLanguageFallsBackToEnglish() throws Exception {
        console = Console.fresh(c -> c.addProperty("language", "xx_yy"));
        assertEquals("en_us", LanguageUtil.getCurrentLang());
        // The first `checkstage` runs before Alice joins, so only the output's ending is checked,
        // after she has joined.
        String out = console.run("/playershop checkstage Alice", "join Alice", "/playershop checkstage Alice");
        assertTrue(out.endsWith("[Server] Alice is at stage 1 (limit: 1 shops)."), out);
    }
}
