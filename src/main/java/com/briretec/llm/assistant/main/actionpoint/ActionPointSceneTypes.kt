/*
 * Scene type keys for action point events; APP_UPGRADE routes to the upgrade check, others to dx
 * requests.
 */
package com.briretec.llm.assistant.main.actionpoint

internal object ActionPointSceneTypes {
    const val LOGIN_SUCCEEDED = "ah_aic_login_success"
    const val HOME_ENTERED = "ah_aic_home_dx_remind"
    const val ANSWER_COMPLETED = "ah_aic_answer_completed"
    const val APP_UPGRADE = "appUpgrade"
}
