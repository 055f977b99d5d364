/*
 * ConvertTo8d uses song_broadcast as a string through toString(), so renaming that constant
 * changes its key.
 */
package com.tallalix.music8d.utils;

/**
 * Keys of intent extras and broadcast actions, used by their names.
 */
public enum AppEnums {
    items, position, title, url, type, id, update_app, open_link, song_broadcast
}
