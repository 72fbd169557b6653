/*
 * Runs a local HTTP server as the Discord webhook target and checks what the plugin posts there.
 * The handler keeps the first embed of each JSON body in a list and answers 204, and the tests
 * poll that list with Console.await. One test checks the purchase embed, plus the eco warning sent
 * both to the hook and to ops in chat. The other checks that an empty or unreachable URL still
 * lets a purchase be logged.
 */
package com.sellalix.playershop;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class WebhookTest {
    /**
     * The handler adds embeds on the server's thread while the test thread reads them, hence the
     * copy-on-write list.
     */
    private final List<JsonObject> embeds = new CopyOnWriteArrayList<>();
    private HttpServer listener;
    private Console console;

    @BeforeEach
    void listen() throws Exception {
        // Port 0 lets the system choose a free port, which hookUrl() reads back.
        listener = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        listener.createContext("/hook", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            embeds.add(JsonParser.parseString(body).getAsJsonObject().getAsJsonArray("embeds").get(0).getAsJsonObject());
            // A length of -1 sends the 204 with no response body.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        listener.start();
    }

    @AfterEach
    void stop() {
        if (console != null) console.stop();
        listener.stop(0);
    }

    private String hookUrl() {
        return "http://localhost:" + listener.getAddress().getPort() + "/hook";
    }

    @Test
    void purchasePostsTransactionAndEcoWarningEmbeds() throws Exception {
        console = Console.fresh(c -> {
            c.addProperty("discordWebhookUrl", hookUrl());
            c.addProperty("ecoWarningThreshold", 50);
        });
        console.run(Console.ALICE_SHOP);
        console.run("useon Bob 0 64 0", "click Bob 10");
        Console.await(() -> embeds.size() == 1);
        JsonObject purchase = embeds.get(0);
        assertEquals("Transaction", purchase.get("title").getAsString());
        assertEquals("Bob a acheté 1x Diamond (5 $)", purchase.get("description").getAsString());
        // 65280 is 0x00FF00.
        assertEquals(65280, purchase.get("color").getAsInt());

        String out = console.run("wait 0.3", "click Bob 12");
        // The second purchase costs 80 $, above the threshold of 50, so it adds a transaction
        // embed and a warning. anyMatch is used because the order of those two is not fixed.
        Console.await(() -> embeds.size() == 3);
        assertTrue(embeds.stream().anyMatch(e -> e.get("title").getAsString().equals("ECO WARNING")
                && e.get("color").getAsInt() == 0xFF0000 && e.get("description").getAsString().contains("Bob")));
        Console.has(out, "Alice (chat) [ALERTE ÉCO] Bob a dépensé 80 $ en un seul achat.");
        assertFalse(out.contains("Bob (chat) [ALERTE"), "only ops are warned in game: " + out);
    }

    @Test
    void emptyOrUnreachableUrlLeavesPurchaseToComplete() throws Exception {
        // The empty URL and the one on port 1 are both expected to leave the purchase logged.
        for (String url : new String[] {"", "http://localhost:1/hook"}) {
            console = Console.fresh(c -> c.addProperty("discordWebhookUrl", url));
            console.run(Console.ALICE_SHOP);
            console.run("useon Bob 0 64 0", "click Bob 10");
            // the CSV line is written after the webhook call
            Console.await(() -> Console.csv().contains(";Bob;BUY;Diamond;1;5;$;"));
            console.stop();
        }
    }
}
