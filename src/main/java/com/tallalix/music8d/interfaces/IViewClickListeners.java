/*
 * Callback with three click methods, each receiving the clicked item's position.
 */
package com.tallalix.music8d.interfaces;

public interface IViewClickListeners {

    void onClick1(int position);
    void onClick2(int position);
    void onClick3(int position);
}
