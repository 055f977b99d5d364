/*
 * Callback that reports a click by the clicked item's integer position.
 */
package com.tallalix.music8d.interfaces;

public interface IViewClickListener {

    void onClick(int position);
}
