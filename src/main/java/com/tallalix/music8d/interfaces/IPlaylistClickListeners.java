/*
 * Callbacks for taps on a playlist list row; position is the row's index in the list.
 */
package com.tallalix.music8d.interfaces;

/**
 * A playlist row's taps: the row (onClick1), delete (onClick2) and rename (onClick3), each with its position.
 */
public interface IPlaylistClickListeners {

    void onClick1(int position);
    void onClick2(int position);
    void onClick3(int position);
}
