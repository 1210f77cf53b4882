/*
 * Marker interface that groups the app's MTOP data objects under IMTOPDataObject; it adds no
 * members.
 */
package com.briretec.client.base;

import mtopsdk.mtop.domain.IMTOPDataObject;

public interface BaseDO extends IMTOPDataObject {

}
