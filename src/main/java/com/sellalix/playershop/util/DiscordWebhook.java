/*
 * Posts a log line to a Discord webhook as one embed whose title, description and colour come from
 * the caller. The URL is read from the current PlayerShopConfig on every call. A blank or null URL
 * turns sending off, and after a reload of the config the new URL is used. Requests go out
 * asynchronously on one lazily built HttpClient, and their outcome is only logged.
 */
package com.sellalix.playershop.util;

import com.sellalix.playershop.config.PlayerShopConfig;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

public class DiscordWebhook {

    /**
     * Shared by all sends. It is reached only through getClient, whose synchronized check lets
     * concurrent first calls build just one client.
     */
    private static HttpClient client;

    // Client créé au premier envoi seulement (aucun thread HTTP si le webhook n'est pas configuré)
    private static synchronized HttpClient getClient() {
        if (client == null) {
            client = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();
        }
        return client;
    }

    /**
     * Returns without waiting. The HTTP exchange and the logging of its result happen after this
     * method has returned.
     */
    public static void sendLog(String title, String message, int color) {
        String url = PlayerShopConfig.get().discordWebhookUrl;
        if (url == null || url.isBlank())
            return;

        try {
            JsonObject embed = new JsonObject();
            embed.addProperty("title", title);
            embed.addProperty("description", message);
            // Discord reads color as a decimal RGB integer, so red 0xFF0000 is sent as 16711680.
            embed.addProperty("color", color);

            JsonArray embeds = new JsonArray();
            embeds.add(embed);

            JsonObject body = new JsonObject();
            body.add("embeds", embeds);

            // trim() tolerates stray spaces around the URL in the config. URI.create throws
            // IllegalArgumentException on a malformed URL, and the catch below logs it.
            HttpRequest request = HttpRequest.newBuilder(URI.create(url.trim()))
                    .timeout(Duration.ofSeconds(10))
                    .header("Content-Type", "application/json")
                    .POST(HttpRequest.BodyPublishers.ofString(body.toString(), StandardCharsets.UTF_8))
                    .build();

            // Envoi hors du thread serveur
            getClient().sendAsync(request, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8))
                    .whenComplete((response, error) -> {
                        // Neither branch retries, so a failed or refused send is logged once and
                        // the message is lost.
                        if (error != null) {
                            Throwable cause = error.getCause() != null ? error.getCause() : error;
                            System.err.println("[PlayerShop] Échec de l'envoi du webhook Discord : " + cause);
                        } else if (response.statusCode() < 200 || response.statusCode() >= 300) {
                            System.err.println("[PlayerShop] Webhook Discord refusé (HTTP " + response.statusCode()
                                    + ") : " + response.body());
                        }
                    });
        } catch (Exception e) {
            // URL invalide, etc. : on ne bloque jamais la transaction
            System.err.println("[PlayerShop] Échec de l'envoi du webhook Discord : " + e);
        }
    }
}
