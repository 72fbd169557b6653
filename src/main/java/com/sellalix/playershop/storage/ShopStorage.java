/*
 * Contract shared by the storage backends. The Mongo and SQL backends need init before the other
 * calls and close last, while NbtShopStorage implements every method as a no-op.
 */
package com.sellalix.playershop.storage;

import com.sellalix.playershop.world.ShopState;

import java.util.UUID;

import net.minecraft.class_2338;
import net.minecraft.class_7225;

public interface ShopStorage {
    
    void init();
    
    void load(ShopState state, class_7225.class_7874 registry);
    
    void saveAll(ShopState state, class_7225.class_7874 registry);
    
    void saveShop(class_2338 pos, ShopState.ShopData data, class_7225.class_7874 registry);
    
    void removeShop(class_2338 pos);
    
    void savePlayerStage(UUID player, int stage);
    
    void close();
}
