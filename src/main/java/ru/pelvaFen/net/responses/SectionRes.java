/*
 * The /sections answer; res stays null when the answer has no res field.
 */
package ru.pelvaFen.net.responses;

import java.util.List;

public class SectionRes {

    private List<String> res;

    public List<String> getRes() {
        return res;
    }
}
