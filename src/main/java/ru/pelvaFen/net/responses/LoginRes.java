/*
 * Holds the decrypted login answer: success, the token in auch when accepted, and the refusal
 * message in mass.
 */
package ru.pelvaFen.net.responses;

public class LoginRes {

    private boolean success;
    private String auch;
    private String mass;

    public boolean isSuccess() {
        return success;
    }

    public String getAuch() {
        return auch;
    }

    public String getMass() {
        return mass;
    }
}
