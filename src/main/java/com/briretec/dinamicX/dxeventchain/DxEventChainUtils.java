/*
 * Registers ability builders with the ability engine of DinamicX engines. The first method
 * installs a fixed set of twelve builders into one engine, each keyed by the decimal string of a
 * long id. The other two register one caller-supplied builder into a single engine or into every
 * engine in a map, and return silently on any null or empty argument.
 */
package com.briretec.dinamicX.dxeventchain;

import android.text.TextUtils;

import com.taobao.android.abilitykit.AKIBuilderAbility;
import com.taobao.android.dinamicx.DinamicXEngine;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class DxEventChainUtils
{

    /**
     * Ids that have a constant on their ability class use it, and the rest are literal values.
     * Both go through String.valueOf, so AHUT, for example, becomes "32698462422".
     */
    public static void registerDxEventChain(DinamicXEngine dinamicXEngine) {
        // One registerAbility call per builder; the twelve ids used here are all distinct.
        dinamicXEngine.getAbilityEngine().registerAbility(String.valueOf(AhToastAbility.AHTOAST), new AhToastAbility.Builder());
        dinamicXEngine.getAbilityEngine().registerAbility(String.valueOf(-3653531802082330736L), new AhLoadingAbility.Builder());
        dinamicXEngine.getAbilityEngine().registerAbility(String.valueOf(16885169038749L), new AhPopAbility.Builder());
        dinamicXEngine.getAbilityEngine().registerAbility(String.valueOf(AhStorageAbility.AHSTORAGE), new AhStorageAbility.Builder());
        dinamicXEngine.getAbilityEngine().registerAbility(String.valueOf(-3646652213349751145L), new AhOpenUrlAbility.Builder());
        dinamicXEngine.getAbilityEngine().registerAbility(String.valueOf(5706467858711278270L), new AhNotificationAbility.Builder());
        dinamicXEngine.getAbilityEngine().registerAbility(String.valueOf(4655231773539637833L), new AhLoginAbility.Builder());
        dinamicXEngine.getAbilityEngine().registerAbility(String.valueOf(8837277265380655L), new AhMtopAbility.Builder());
        dinamicXEngine.getAbilityEngine().registerAbility(String.valueOf(4655226678021271716L), new AhCacheAbility.Builder());
        dinamicXEngine.getAbilityEngine().registerAbility(String.valueOf(AhUTAbility.AHUT), new AhUTAbility.Builder());
        dinamicXEngine.getAbilityEngine().registerAbility(String.valueOf(4655227249615296831L), new AhDelayAbility.Builder());
        dinamicXEngine.getAbilityEngine().registerAbility(String.valueOf(AhSwitchCaseAbility.AHSWITCHCASE), new AhSwitchCaseAbility.Builder());
    }


    /**
     * Applies one builder instance to every engine in the map, so all engines share it; an empty
     * map, empty id or null builder makes the call a no-op.
     */
    public static void registerDxEventChainForAllEngine(ConcurrentHashMap<String, DinamicXEngine> engineMap,
                                                        String abilityId,
                                                        AKIBuilderAbility akiBuilderAbility
    ) {

        if(engineMap == null || engineMap.size() == 0) {
            return;
        }
        if(TextUtils.isEmpty(abilityId)) {
            return;
        }
        if(akiBuilderAbility == null) {
            return;
        }

        Set<Map.Entry<String, DinamicXEngine>> entrySet = engineMap.entrySet();
        for(Map.Entry<String, DinamicXEngine> entry : entrySet) {
            if(entry.getValue() instanceof DinamicXEngine) {
                entry.getValue().getAbilityEngine().registerAbility(abilityId, akiBuilderAbility);
            }
        }
    }

    /**
     * Single-engine variant with the same silent guards; nothing reports whether registration
     * happened.
     */
    public static void registerDxEventChain(DinamicXEngine dinamicXEngine,
                                                        String abilityId,
                                                        AKIBuilderAbility akiBuilderAbility) {
        if(dinamicXEngine == null) {
            return;
        }
        if(TextUtils.isEmpty(abilityId)) {
            return;
        }
        if(akiBuilderAbility == null) {
            return;
        }
        dinamicXEngine.getAbilityEngine().registerAbility(abilityId, akiBuilderAbility);
    }

}
