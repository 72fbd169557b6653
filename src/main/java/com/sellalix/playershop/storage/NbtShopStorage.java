package com.sellalix.playershop.storage;

import com.sellalix.playershop.world.ShopState;

import java.util.UUID;

import net.minecraft.class_2338;
import net.minecraft.class_7225;

/**
 * Every method is a no-op, so with this storage nothing is read or written outside ShopState, and
 * load leaves the state untouched.
 */
public class NbtShopStorage implements ShopStorage {

    @Override
    public void init() {
        // Le NBT n'a pas besoin d'initialisation de connexion
    }

    @Override
    public void load(ShopState state, class_7225.class_7874 registry) {
        // Rien à faire.
    }

    @Override
    public void saveAll(ShopState state, class_7225.class_7874 registry) {
        // Rien à faire.
    }

    @Override
    public void saveShop(class_2338 pos, ShopState.ShopData data, class_7225.class_7874 registry) {
        // Rien à faire.
    }

    @Override
    public void removeShop(class_2338 pos) {
        // Rien à faire.
    }

    @Override
    public void savePlayerStage(UUID player, int stage) {
        // Rien à faire.
    }

    @Override
    public void close() {
        // Rien à faire.
    }
}
