/*
 * Registers Flutter bridge event listeners under an instance tag, while removal takes only the
 * listener object.
 */
package com.briretec.client.config.provider;

import com.briretec.client.uitils.FlutterBridgeBus;

public interface IFlutterBridgeProvider {

    void addEventListener(String instanceTag, FlutterBridgeBus.OnFlutterBridgeEvent event);

    void removeEventListener(FlutterBridgeBus.OnFlutterBridgeEvent event);
}
