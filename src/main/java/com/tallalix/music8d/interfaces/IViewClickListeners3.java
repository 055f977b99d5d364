package com.tallalix.music8d.interfaces;

/**
 * Same methods as IViewClickListeners but a separate, unrelated type.
 */
public interface IViewClickListeners3 {

    void onClick1(int position);
    void onClick2(int position);
    void onClick3(int position);
}
