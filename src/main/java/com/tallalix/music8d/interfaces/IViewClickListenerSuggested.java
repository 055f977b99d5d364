/*
 * Callback that reports a click by passing the clicked item's text.
 */
package com.tallalix.music8d.interfaces;

public interface IViewClickListenerSuggested {

    void onClick(String text);
}
