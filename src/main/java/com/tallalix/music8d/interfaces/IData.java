/*
 * Callbacks a screen implements to show or hide progress, show an error, or show the raw response
 * text.
 */
package com.tallalix.music8d.interfaces;

public interface IData {
    void showProgress();

    void hideProgress();

    void displayError(String message);

    void displayData(String response);
}
