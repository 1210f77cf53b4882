/*
 * Member benefit cards and items response; either nullable list may be missing.
 */
package com.briretec.llm.assistant.main.network.model

import java.io.Serializable

import mtopsdk.mtop.domain.IMTOPDataObject

class EquityCardInfoOutData(
    val memberBenefitCards: List<MemberBenefitCard>?,
    val memberBenefitItems: List<MemberBenefitItem>?,
) : IMTOPDataObject, Serializable
