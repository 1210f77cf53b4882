/*
 * Forwards an Mtop response to the registered IMonitorProvider, if there is one.
 */
package com.briretec.client.config.provider;

import com.briretec.client.config.AHProviderContainer;

import mtopsdk.mtop.domain.MtopResponse;

public class MonitorHelper {

    public static void commitMtop(MtopResponse response) {
        // The lookup sits inside the try, so any exception from the lookup or the provider is
        // swallowed and nothing reaches the caller.
        try {
            IMonitorProvider provider = AHProviderContainer.getInstance().get(IMonitorProvider.class);
            if (provider != null) {
                provider.commitMtop(response);
            }
        } catch (Exception e) {

        }

    }


}
