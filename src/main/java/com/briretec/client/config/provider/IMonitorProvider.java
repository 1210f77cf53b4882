/*
 * Receives Mtop responses for monitoring, forwarded here by MonitorHelper when registered.
 */
package com.briretec.client.config.provider;

import mtopsdk.mtop.domain.MtopResponse;

public interface IMonitorProvider {
    void commitMtop(MtopResponse response);
}
