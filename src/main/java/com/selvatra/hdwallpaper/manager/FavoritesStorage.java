/*
 * Reads the favorites from a private preferences file, where they are kept as one JSON array of
 * Wallpaper objects; a missing entry gives an empty list.
 */
package com.selvatra.hdwallpaper.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selvatra.hdwallpaper.entity.Wallpaper;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's favorite wallpapers, kept on the device as a Gson list.
 */
public class FavoritesStorage {
    public static final String PREF_NAME = "favorites";
    /**
     * The tests write this key directly with commit() to seed favorites.
     */
    public static final String FAVORITES = "FAVORITES";
    private SharedPreferences pref;

    public FavoritesStorage(Context context) {
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public List<Wallpaper> loadFavorites() {
        String json = pref.getString(FAVORITES, null);
        // No saved entry gives a new, empty, modifiable list rather than null.
        if (json == null) {
            return new ArrayList<>();
        }
        // The anonymous TypeToken subclass carries the generic type, so Gson builds Wallpaper
        // objects rather than maps.
        return new Gson().fromJson(json, new TypeToken<List<Wallpaper>>() {
        }.getType());
    }
}
