/*
 * Tests the op-only transaction log GUI. Purchases must be listed newest first with their owner, a
 * non-op must be refused, and an empty log must give a message instead of an empty GUI.
 */
package com.sellalix.playershop;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class LogsTest {
    private Console console;

    @AfterEach
    void stop() {
        if (console != null) console.stop();
    }

    @Test
    void logsShowPurchasesNewestFirstToOpsOnly() throws Exception {
        console = Console.fresh();
        console.run(Console.ALICE_SHOP);
        // Bob buys 1, then 16 after the 0.3 s wait clears the purchase cooldown.
        console.run("useon Bob 0 64 0", "click Bob 10", "wait 0.3", "click Bob 12");
        // The log is written off the server thread, so the test polls until both entries show
        // before it inspects the GUI.
        Console.await(() -> console.run("Alice /playershop logs", "gui Alice").contains("[1] Bob"));

        String gui = console.run("gui Alice");
        assertTrue(gui.contains("Transactions (1/1)"), gui);
        // The 16-diamond purchase, made last, is in slot 0 ahead of the single one, so the list is
        // newest first.
        assertTrue(gui.matches("(?s).*\\[0] Bob - Achat .*16x Diamond.*\\[1] Bob - Achat .*1x Diamond.*"), gui);
        assertTrue(gui.contains("Propriétaire : Alice"), gui);
        assertTrue(console.run("Bob /playershop logs").contains("Unknown or incomplete command"));
    }

    @Test
    void emptyLogTellsThePlayer() throws Exception {
        console = Console.fresh();
        String out = console.run("join Alice op", "Alice /playershop logs", "gui Alice");
        assertTrue(out.contains("Aucune transaction enregistrée"), out);
        // With nothing logged, no GUI is opened at all.
        assertTrue(out.contains("Alice n'a pas d'interface ouverte"), out);
    }
}
