/*
 * Turns an open-notification notice into a prompt asking the user to enable notifications.
 * onMessage checks only the first body, its material, msgId, the four material texts and whether
 * the id was already handled, and logs a drop reason at each failed step. The rest runs through
 * executeWhenForeground, which rechecks the permission, records the id and shows the dialog. The
 * three constructor lambdas default to the helpers in OpenNotificationConsumerKt and can be
 * swapped. handledMessageIds is shared state, read and written only through @Synchronized methods.
 */
package com.briretec.llm.assistant.main.notice

import com.briretec.llm.assistant.main.utils.TriggerFlowLogger

class OpenNotificationConsumer @JvmOverloads constructor(
    private val isNotificationEnabled: () -> Boolean = { areNotificationsEnabled() },
    private val showPermissionDialog: (OpenNotificationMaterial) -> Unit = { showNotificationPermissionDialog(it) },
    private val executeWhenForeground: (() -> Unit) -> Unit = { block -> NotificationForegroundRunner.run(block) }
) : NoticeManager.NoticeConsumer<OpenNotificationBody>(OpenNotificationBody::class.java) {

    override val type: String = BIZ_TYPE

    // Insertion-ordered ids of messages whose dialog was shown.
    private val handledMessageIds = linkedSetOf<String>()

    override fun onMessage(bizType: String, bodies: List<OpenNotificationBody?>) {
        TriggerFlowLogger.info("notification_receive", "bodyCount=${bodies.size}")
        // An empty list gives null here and is dropped as missing_body. Bodies after the first are
        // ignored.
        val body = bodies.firstOrNull()
        if (body == null) {
            drop("missing_body")
            return
        }
        val material = body.params?.material
        if (material == null) {
            drop("missing_material")
            return
        }
        if (body.msgId.isBlank()) {
            drop("missing_msg_id")
            return
        }
        if (!isValid(material)) {
            drop("invalid_material")
            return
        }
        // This check only reads the set. Two calls with the same new id can both pass, and then
        // the add result in markHandled decides which one shows the dialog.
        if (isHandled(body.msgId)) {
            drop("duplicate")
            return
        }
        executeWhenForeground {
            TriggerFlowLogger.info("notification_check", "msgId=${body.msgId}")
            // When permission is already granted the id stays unrecorded, so a later message with
            // that id is checked again.
            if (isNotificationEnabled()) {
                drop("permission_enabled")
                return@executeWhenForeground
            }
            // The message id is only recorded once the dialog is really going to be shown
            if (!markHandled(body.msgId)) {
                drop("duplicate")
                return@executeWhenForeground
            }
            TriggerFlowLogger.info("notification_dialog_show", "msgId=${body.msgId}")
            showPermissionDialog(material)
        }
    }

    private fun drop(reason: String) {
        TriggerFlowLogger.info("notification_drop", "reason=$reason")
    }

    @Synchronized
    private fun isHandled(msgId: String): Boolean = handledMessageIds.contains(msgId)

    @Synchronized
    private fun markHandled(msgId: String): Boolean = handledMessageIds.add(msgId)

    // Every text must contain a non-whitespace character, so a cancelText of " " fails the check.
    private fun isValid(material: OpenNotificationMaterial): Boolean {
        return material.title.isNotBlank()
            && material.body.isNotBlank()
            && material.confirmText.isNotBlank()
            && material.cancelText.isNotBlank()
    }

    companion object {
        const val BIZ_TYPE = "openNotification"
    }
}
