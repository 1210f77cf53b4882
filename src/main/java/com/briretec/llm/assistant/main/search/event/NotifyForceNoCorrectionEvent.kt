/*
 * Event with no fields, so receivers can act only on its type.
 */
package com.briretec.llm.assistant.main.search.event

class NotifyForceNoCorrectionEvent {

    constructor() {
    }
    
}
