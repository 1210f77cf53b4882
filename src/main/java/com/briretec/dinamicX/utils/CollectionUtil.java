/*
 * Emptiness checks that treat a null List or Set as empty.
 */
package com.briretec.dinamicX.utils;

import java.util.List;
import java.util.Set;

public class CollectionUtil {
    public static boolean isEmpty(List list){
        return  list==null || list.size()<=0;
    }

    public static boolean isEmpty(Set set){
        return set ==null ||set.size()<=0;
    }
}
