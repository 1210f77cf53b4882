/*
 * Response model returning the nullable id of the saved collection item.
 */
package com.briretec.llm.assistant.main.network.model

import mtopsdk.mtop.domain.IMTOPDataObject
import java.io.Serializable

class CollectionSaveOutData(val id: String?) : Serializable, IMTOPDataObject
