/*
 * Groups a list of Chapters and a list of Medias images in one serializable object. Both lists are
 * set and read only through plain accessors, and toString prints them.
 */
package com.dramelor.sdk.entry;

import java.io.Serializable;
import java.util.List;

public class MyCagegory implements Serializable {
    public List<Chapters> list_chapters;
    public List<Medias> list_media;

    public List<Chapters> getList_chapters() {
        return list_chapters;
    }

    public List<Medias> getList_media() {
        return list_media;
    }

    public void setList_chapters(
            List<Chapters> list_chapters) {
        this.list_chapters = list_chapters;
    }

    public void setList_media(List<Medias> list_media) {
        this.list_media = list_media;
    }

    @Override
    public String toString() {
        // Prints each list through its own toString, so entries appear as their element classes
        // format them.
        return "MyCagegory{" +
                "list_chapters=" + list_chapters +
                ", list_media=" + list_media +
                '}';
    }
}
