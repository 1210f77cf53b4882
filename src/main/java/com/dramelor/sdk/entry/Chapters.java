/*
 * Serializable holder for one chapter or section entry: a title, a level, a type and a section id,
 * all stored as strings with plain getters and setters.
 */
package com.dramelor.sdk.entry;

import java.io.Serializable;

public class Chapters implements Serializable{
    public String title;
    /**
     * Level is kept as text, and nothing here parses it or checks its range.
     */
    public String level;
    public String type;
    public String secId;

    public String getLevel() {
        return level;
    }

    public String getSecId() {
        return secId;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setSecId(String secId) {
        this.secId = secId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }
}
