/*
 * Keeps the mod's translated strings in a static map and formats them for callers. init first
 * refreshes the en_us and fr_fr JSON files under the config directory from the copies bundled in
 * the jar, adding only keys that the config copy lacks. It then loads the chosen language,
 * preferring the config file over the bundled one. translate and translateString look keys up in
 * the last map that parsed successfully, and fall back to the key or the raw pattern instead of
 * failing.
 */
package com.sellalix.playershop.util;

import com.sellalix.playershop.config.PlayerShopConfig;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2561;
import net.minecraft.class_5250;

public class LanguageUtil {
    /**
     * loadLanguage replaces this map as a whole on each successful parse and never edits it in
     * place. Until then it is empty, so every lookup returns its key.
     */
    private static Map<String, String> translations = new HashMap<>();
    private static final Path LANG_DIR = FabricLoader.getInstance().getConfigDir().resolve("playershop/lang");
    /**
     * Stays "none" until a file parses, and keeps the last successfully loaded code if a later
     * load fails.
     */
    private static String currentLang = "none";

    public static void init() {
        String lang = PlayerShopConfig.get().language;
        if (lang == null || lang.isEmpty()) lang = "fr_fr";

        // Initialisation des fichiers par défaut et mise à jour (merge) AVANT le chargement
        System.out.println("[PlayerShop] Initializing language: " + lang);
        // Both shipped languages are refreshed whatever language is selected, and the merge must
        // finish before loadLanguage reads the file from disk.
        updateLanguageFile("en_us");
        updateLanguageFile("fr_fr");
        
        loadLanguage(lang);
    }
    
    public static String getCurrentLang() {
        return currentLang;
    }

    /**
     * Makes sure the config copy of one language holds every key of the bundled copy. Existing
     * values are kept even when the bundled text differs, and keys absent from the bundle stay, so
     * admin edits survive. Example: bundled {a, b} and config {a: custom} give {a: custom, b:
     * bundled value}, written back once. If there is no bundled file for the code, nothing on disk
     * is touched.
     */
    private static void updateLanguageFile(String langCode) {
        try {
            if (!Files.exists(LANG_DIR)) Files.createDirectories(LANG_DIR);
            
            Path target = LANG_DIR.resolve(langCode + ".json");
            
            // 1. Charger la version interne (New keys check)
            Map<String, String> internalMap;
            String internalPath = "assets/playershop/lang/" + langCode + ".json";
            
            try (InputStream in = LanguageUtil.class.getClassLoader().getResourceAsStream(internalPath)) {
                if (in == null) {
                    System.err.println("[PlayerShop] Could not find internal language file: " + internalPath);
                    return; // Pas de fichier source à checker
                }
                try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                    internalMap = new com.google.gson.Gson().fromJson(reader, new TypeToken<Map<String, String>>() {}.getType());
                }
            }
            
            // 2. Si le fichier cible n'existe pas, on le crée directement
            if (!Files.exists(target)) {
                saveMapToFile(target, internalMap);
                System.out.println("[PlayerShop] Generated default language file: " + target);
                return;
            }
            
            // 3. Charger le fichier cible existant
            Map<String, String> externalMap;
             try (InputStream in = Files.newInputStream(target);
                  InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                externalMap = new com.google.gson.Gson().fromJson(reader, new TypeToken<Map<String, String>>() {}.getType());
            } catch (Exception e) {
                // An unreadable or malformed file counts as empty, so the merge copies every
                // bundled key and the save replaces the old content.
                System.err.println("[PlayerShop] Error reading existing language file: " + target + ". Overwriting.");
                externalMap = new HashMap<>();
            }
            
            // Gson returns null for an empty file, which is handled like an unreadable one.
            if (externalMap == null) externalMap = new HashMap<>();

            // 4. Merge : Ajouter les clés manquantes de l'interne vers l'externe
            boolean changed = false;
            for (Map.Entry<String, String> entry : internalMap.entrySet()) {
                if (!externalMap.containsKey(entry.getKey())) {
                    externalMap.put(entry.getKey(), entry.getValue());
                    changed = true;
                }
            }
            
            // 5. Sauvegarder si changements
            if (changed) {
                saveMapToFile(target, externalMap);
                System.out.println("[PlayerShop] Updated language file with new keys: " + target);
            }
            
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Writes the map as pretty-printed UTF-8 JSON, replacing earlier content. I/O errors are only
     * printed, so callers cannot tell a failed save from a good one.
     */
    private static void saveMapToFile(Path path, Map<String, String> map) {
        try (Writer writer = new OutputStreamWriter(Files.newOutputStream(path), StandardCharsets.UTF_8)) {
            // Utiliser Gson pretty print
            com.google.gson.Gson gson = new com.google.gson.GsonBuilder().setPrettyPrinting().create();
            gson.toJson(map, writer);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * A missing source or any exception retries with en_us, and the equals check stops the
     * recursion when en_us itself fails. A null parse result only logs, leaving the previous map
     * and currentLang in use.
     */
    private static void loadLanguage(String langCode) {
        Path externalFile = LANG_DIR.resolve(langCode + ".json");
        InputStream stream = null;
        boolean isExternal = false;
        
        try {
            if (Files.exists(externalFile)) {
                stream = Files.newInputStream(externalFile);
                isExternal = true;
            } else {
                // Fallback internal
                 String internalPath = "assets/playershop/lang/" + langCode + ".json";
                 stream = LanguageUtil.class.getClassLoader().getResourceAsStream(internalPath);
            }

            if (stream == null) {
                System.err.println("[PlayerShop] Language file not found: " + langCode + ". Switching to en_us.");
                if (!langCode.equals("en_us")) {
                    loadLanguage("en_us");
                }
                return;
            }
            
            try (InputStreamReader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
                Map<String, String> newTranslations = new com.google.gson.Gson().fromJson(reader, new TypeToken<Map<String, String>>() {}.getType());
                
                if (newTranslations != null) {
                    translations = newTranslations;
                    currentLang = langCode;
                    System.out.println("[PlayerShop] Loaded " + translations.size() + " translations for " + langCode + " (Source: " + (isExternal ? "Config File" : "Internal") + ")");
                } else {
                     System.err.println("[PlayerShop] Failed to parse language file (empty or invalid JSON): " + langCode);
                }
            }
        } catch (Exception e) {
            System.err.println("[PlayerShop] Error loading language " + langCode);
            e.printStackTrace();
            if (!langCode.equals("en_us")) {
                System.out.println("[PlayerShop] Falling back to en_us due to error.");
                loadLanguage("en_us");
            }
        } finally {
            // Closing the raw stream here also covers paths that return or throw before the reader
            // exists. A second close after the reader closed it has no effect.
            if (stream != null) {
                try { stream.close(); } catch (IOException e) { e.printStackTrace(); }
            }
        }
    }

    /**
     * Uses the key itself as the pattern when it has no translation, then wraps the formatted text
     * with class_2561.method_43470. A pattern whose specifiers don't match args, such as "%d sold"
     * given "x", makes String.format throw, and "%d sold" is returned unformatted.
     */
    public static class_5250 translate(String key, Object... args) {
        String format = translations.getOrDefault(key, key);
        try {
            return class_2561.method_43470(String.format(format, args));
        } catch (Exception e) {
            // Si le formatage plante (args incorrects), on renvoie la chaine brute
            return class_2561.method_43470(format);
        }
    }
    
    /**
     * Same lookup and fallbacks as translate, but returns a plain String instead of a class_5250.
     */
    public static String translateString(String key, Object... args) {
        String format = translations.getOrDefault(key, key);
        try {
            return String.format(format, args);
        } catch (Exception e) {
            return format;
        }
    }
}
