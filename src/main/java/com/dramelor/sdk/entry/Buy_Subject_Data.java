/*
 * Subject entry with a name, a code and a list of child subject strings. Equality and hashing use
 * only the name and the code, so two entries that differ only in their children are equal and fall
 * into the same hash bucket.
 */
package com.dramelor.sdk.entry;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

public class Buy_Subject_Data  implements Serializable {

    public String subjectname;
    public String subjectcode;
    public List<String> chdsubject;

    public List<String> getChdsubject() {
        return chdsubject;
    }

    public String getSubjectcode() {
        return subjectcode;
    }

    public String getSubjectname() {
        return subjectname;
    }

    public void setChdsubject(List<String> chdsubject) {
        this.chdsubject = chdsubject;
    }

    public void setSubjectcode(String subjectcode) {
        this.subjectcode = subjectcode;
    }

    public void setSubjectname(String subjectname) {
        this.subjectname = subjectname;
    }
    @Override
    public boolean equals(Object o) {
        if (this == o){
            return true;
        }
        if (o != null) {
            // Requires the exact same class rather than instanceof, so an instance of a subclass
            // never equals a Buy_Subject_Data.
            if (Buy_Subject_Data.class == o.getClass()) {
                Buy_Subject_Data subject_data =(Buy_Subject_Data)o;
                // Objects.equals treats two null names, or two null codes, as equal.
                if (Objects.equals(subjectname,subject_data.subjectname)&&
                        Objects.equals(subjectcode,subject_data.subjectcode)){
                    return true;
                }else {
                    return false;
                }
            }
        }

        return false;
    }
    /**
     * Hashes the same two fields that equals compares, which keeps the two consistent; chdsubject
     * is left out of both.
     */
    @Override
    public int hashCode() {
        return Objects.hash(subjectname,subjectcode);
    }
}
