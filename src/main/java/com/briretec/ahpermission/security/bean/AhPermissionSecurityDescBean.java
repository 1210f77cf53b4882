/*
 * Serializable value holding a title and a content string, with public fields set directly or by
 * the two-argument constructor. Two beans are equal when both fields match, nulls included, and
 * hashCode uses the same two fields so the two agree.
 */
package com.briretec.ahpermission.security.bean;

import java.io.Serializable;
import java.util.Objects;

public class AhPermissionSecurityDescBean implements Serializable {
    public String title;
    public String content;

    public AhPermissionSecurityDescBean() {
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AhPermissionSecurityDescBean that = (AhPermissionSecurityDescBean) o;
        return Objects.equals(title, that.title) &&
                Objects.equals(content, that.content);
    }

    @Override
    public int hashCode() {
        return Objects.hash(title, content);
    }

    public AhPermissionSecurityDescBean(String title, String content) {
        this.title = title;
        this.content = content;
    }
}
