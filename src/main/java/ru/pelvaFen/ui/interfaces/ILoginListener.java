/*
 * Host callback for a finished login; MainActivity implements it by removing the login fragment.
 */
package ru.pelvaFen.ui.interfaces;

public interface ILoginListener {
    void onLoginSuccess();
}
